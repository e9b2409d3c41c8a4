/* Stand-in for the host binding framework's JUCtrlHierTypeBinding. */
package oracle.jbo.uicli.binding;

import java.util.HashMap;
import java.util.Map;

/**
 * The rule for one level of a tree binding: the structure of its rows and the accessors that lead
 * to their children.
 */
public class JUCtrlHierTypeBinding
{
  /**
   * @param structureDefName the full name of the rows' structure definition
   * @param accessorNames the accessors to the children; a node whose rule names several gets one
   *   child per accessor, holding the same row
   */
  public JUCtrlHierTypeBinding(String structureDefName, String... accessorNames)
  {
    m_structureDefName = structureDefName;
    m_accessorNames = accessorNames;
  }

  public String getStructureDefName()
  {
    return m_structureDefName;
  }

  /**
   * @return the first accessor, or null for a leaf level
   */
  public String getAccessorName()
  {
    return (m_accessorNames.length > 0) ? m_accessorNames[0] : null;
  }

  public String[] getAccessorNames()
  {
    return m_accessorNames;
  }

  /**
   * Takes the level's properties, such as "RangeSize".
   */
  public void init(Map properties)
  {
    m_properties.putAll(properties);
  }

  public Object getProperty(String name)
  {
    return m_properties.get(name);
  }

  protected String m_structureDefName;
  protected String[] m_accessorNames;
  protected Map<Object, Object> m_properties = new HashMap<Object, Object>();
}
