package oracle.adfinternal.model.dvt.util.transform;

/**
 * Key of member and layer metadata: pages, edge, layer, slice and metadata type.
 */
public class MemberMetadataCacheKey extends CacheKey
{
}
