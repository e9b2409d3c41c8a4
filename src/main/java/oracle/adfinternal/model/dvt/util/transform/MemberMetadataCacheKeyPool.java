package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * Pool of {@link MemberMetadataCacheKey}s.
 */
public class MemberMetadataCacheKeyPool extends CacheKey.Pool<MemberMetadataCacheKey>
{
  public MemberMetadataCacheKeyPool(int size)
  {
    super(size, MemberMetadataCacheKey::new);
  }

  /**
   * @return a lent key; the callers pass layer -1, slice -1 or type null for values that do not
   * depend on them
   */
  public MemberMetadataCacheKey getCacheKeyFromPool(MemberInterface[][] pages, int edge, int layer,
                                                    long slice, String type)
  {
    return lend(pages, edge, layer, slice, type);
  }
}
