/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The metadata types a data access supports.
 */
public class MetadataMap
{
  public MetadataMap(String... types)
  {
    m_types.addAll(Arrays.asList(types));
  }

  /**
   * @return the position of the type, or -1 when it is not supported
   */
  public int containsType(String type)
  {
    return m_types.indexOf(type);
  }

  public void addType(String type)
  {
    if (!m_types.contains(type))
      m_types.add(type);
  }

  protected List<String> m_types = new ArrayList<String>();
}
