package oracle.adfinternal.model.dvt.util.transform;

/**
 * Key of a member QDR: pages, edge, layer, slice and flags.
 */
public class MemberQDRCacheKey extends CacheKey
{
}
