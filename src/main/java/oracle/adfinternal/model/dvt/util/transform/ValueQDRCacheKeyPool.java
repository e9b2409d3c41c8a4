package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * Pool of {@link ValueQDRCacheKey}s.
 */
public class ValueQDRCacheKeyPool extends CacheKey.Pool<ValueQDRCacheKey>
{
  public ValueQDRCacheKeyPool(int size)
  {
    super(size, ValueQDRCacheKey::new);
  }

  /**
   * @return a lent key for the positions (a, b) and the flags
   */
  public ValueQDRCacheKey getCacheKeyFromPool(MemberInterface[][] pages, int a, int b, int flags)
  {
    return lend(pages, a, b, flags);
  }
}
