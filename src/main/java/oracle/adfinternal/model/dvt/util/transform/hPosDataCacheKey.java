package oracle.adfinternal.model.dvt.util.transform;

/**
 * Key of a cell value: pages, row, column and data type.
 */
public class hPosDataCacheKey extends CacheKey
{
}
