package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * Pool of {@link MemberQDRCacheKey}s.
 */
public class MemberQDRCacheKeyPool extends CacheKey.Pool<MemberQDRCacheKey>
{
  public MemberQDRCacheKeyPool(int size)
  {
    super(size, MemberQDRCacheKey::new);
  }

  /**
   * @return a lent key for the member at (edge, layer, slice) and the flags
   */
  public MemberQDRCacheKey getCacheKeyFromPool(MemberInterface[][] pages, int edge, int layer,
                                               int slice, int flags)
  {
    return lend(pages, edge, layer, slice, flags);
  }
}
