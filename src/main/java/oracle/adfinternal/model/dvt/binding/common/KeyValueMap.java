package oracle.adfinternal.model.dvt.binding.common;

import java.util.HashMap;

/**
 * Maps keys, such as member QDRs, to the values they stand for, such as key paths.
 */
public class KeyValueMap<K, V> extends HashMap<K, V>
{
  private static final long serialVersionUID = 1L;
}
