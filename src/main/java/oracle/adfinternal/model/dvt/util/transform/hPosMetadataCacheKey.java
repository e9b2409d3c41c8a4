package oracle.adfinternal.model.dvt.util.transform;

/**
 * Key of a value found by hierarchical position: pages, edge, hPos (by content), member layer,
 * index and type.
 */
public class hPosMetadataCacheKey extends CacheKey
{
}
