package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.HashMap;

/**
 * The whole record of one tuple: layer index to that layer's member record.
 */
public class SliceRecord extends HashMap<Integer, MemberRecord>
{
  private static final long serialVersionUID = 1L;
}
