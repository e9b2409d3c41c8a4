package oracle.adfinternal.model.dvt.util.transform;

/**
 * Key of the slices found for a QDR: the QDR's pairs.
 */
public class QDRCacheKey extends CacheKey
{
}
