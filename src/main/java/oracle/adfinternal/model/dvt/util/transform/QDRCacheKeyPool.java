package oracle.adfinternal.model.dvt.util.transform;

/**
 * Pool of {@link QDRCacheKey}s.
 */
public class QDRCacheKeyPool extends CacheKey.Pool<QDRCacheKey>
{
  public QDRCacheKeyPool(int size)
  {
    super(size, QDRCacheKey::new);
  }

  /**
   * @return a lent key for the pairs of the QDR
   */
  public QDRCacheKey getCacheKeyFromPool(QDRLite qdr)
  {
    return lend(qdr);
  }
}
