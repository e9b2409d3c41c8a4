package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.HashMap;

/**
 * The metadata of one member: metadata type (such as "layerName" or "value") to value.
 */
public class MemberRecord extends HashMap<String, Object>
{
  private static final long serialVersionUID = 1L;
}
