package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * Pool of {@link hPosMetadataCacheKey}s.
 */
public class hPosMetadataCacheKeyPool extends CacheKey.Pool<hPosMetadataCacheKey>
{
  public hPosMetadataCacheKeyPool(int size)
  {
    super(size, hPosMetadataCacheKey::new);
  }

  /**
   * @return a lent key; hPos is compared by content and copied when the key is cloned
   */
  public hPosMetadataCacheKey getCacheKeyFromPool(MemberInterface[][] pages, int edge, long[] hPos,
                                                  int memberLayer, long hIndex, String type)
  {
    return lend(pages, edge, hPos, memberLayer, hIndex, type);
  }
}
