package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * Pool of {@link hPosDataCacheKey}s.
 */
public class hPosDataCacheKeyPool extends CacheKey.Pool<hPosDataCacheKey>
{
  public hPosDataCacheKeyPool(int size)
  {
    super(size, hPosDataCacheKey::new);
  }

  /**
   * @return a lent key for the cell (row, col) and the data type
   */
  public hPosDataCacheKey getCacheKeyFromPool(MemberInterface[][] pages, long row, long col,
                                              String type)
  {
    return lend(pages, row, col, type);
  }
}
