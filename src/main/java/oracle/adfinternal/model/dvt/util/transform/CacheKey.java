package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Base of the cache keys: the values a cached result depends on. Keys compare by value, and
 * arrays by content. A pooled key is refilled for every lookup, so it is cloned before it is
 * stored.
 */
abstract class CacheKey implements Cloneable
{
  void setFields(Object... fields)
  {
    m_fields = fields;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o != null) && (o.getClass() == getClass()) &&
           Arrays.deepEquals(m_fields, ((CacheKey)o).m_fields);
  }

  @Override
  public int hashCode()
  {
    return Arrays.deepHashCode(m_fields);
  }

  /**
   * An independent copy: arrays and QDRLite fields are copied too, so refilling or changing the
   * original leaves the copy as it was.
   */
  @Override
  public Object clone()
  {
    try
    {
      CacheKey copy = (CacheKey)super.clone();
      copy.m_fields = (Object[])copy(m_fields);
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new TransformRuntimeException(e.getMessage(), e);
    }
  }

  private static Object copy(Object field)
  {
    if (field instanceof long[])
    {
      return ((long[])field).clone();
    }
    if (field instanceof QDRLite)
    {
      return ((QDRLite)field).clone();
    }
    if (field instanceof Object[])
    {
      Object[] array = ((Object[])field).clone();
      for (int i = 0; i < array.length; i++)
      {
        array[i] = copy(array[i]);
      }
      return array;
    }
    return field;
  }

  protected Object[] m_fields = null;

  /**
   * Lends keys filled with the values of one lookup. It starts with the given number of keys and
   * makes a new one whenever it is empty, so keys that are never returned do no harm.
   */
  static class Pool<K extends CacheKey>
  {
    Pool(int size, Supplier<K> factory)
    {
      m_factory = factory;
      for (int i = 0; i < size; i++)
      {
        m_free.push(factory.get());
      }
    }

    K lend(Object... fields)
    {
      K key = m_free.isEmpty() ? m_factory.get() : m_free.pop();
      key.setFields(fields);
      return key;
    }

    /**
     * Takes a key back for reuse; null (no key was lent) is ignored.
     */
    public void returnCacheKeyToPool(K key)
    {
      if (key != null)
      {
        m_free.push(key);
      }
    }

    private final Supplier<K> m_factory;
    private final ArrayDeque<K> m_free = new ArrayDeque<K>();
  }
}
