package oracle.adfinternal.model.dvt.util.transform;

/**
 * Key of a value or slice QDR: pages, two positions (row and column, or edge and slice) and flags.
 */
public class ValueQDRCacheKey extends CacheKey
{
}
