/* Stand-in for the host binding framework's oracle.jbo.Key. */
package oracle.jbo;

import java.util.Arrays;

/**
 * The key of a row: its key values, outermost first.
 */
public class Key
{
  public Key(Object[] keyValues)
  {
    m_keyValues = keyValues;
  }

  public Object[] getKeyValues()
  {
    return m_keyValues;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof Key) && Arrays.equals(m_keyValues, ((Key)o).m_keyValues);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(m_keyValues);
  }

  protected Object[] m_keyValues;
}
