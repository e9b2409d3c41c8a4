package oracle.adfinternal.model.dvt.binding.transform;

import java.util.HashMap;

import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * The drillable columns: each parent column with its child column and how a drill into it is
 * laid out.
 */
public class HierarchyTable
{
  private HashMap<String, HierInfo> m_hierarchies = new HashMap<String, HierInfo>();

  /**
   * What a drill from a parent column places.
   */
  public static class HierInfo
  {
    /** the child column */
    public String m_childColumn;
    /** the template of the child layer, cloned by each drill that places it */
    public LayerDefinition m_child;
    /** the aggregation of the total placed with the child */
    public CubicDataControl.AggType m_aggType;
    /** the label of that total */
    public String m_label;
    /** where that total sits among the children */
    public MemberInterface.AggregatePosition m_childLoc;
  }

  /**
   * Makes child the child column of column.
   */
  public void add(String column, String child, LayerDefinition childLayer,
                  CubicDataControl.AggType aggType, String label,
                  MemberInterface.AggregatePosition childLoc)
  {
    HierInfo info = new HierInfo();
    info.m_childColumn = child;
    info.m_child = childLayer;
    info.m_aggType = aggType;
    info.m_label = label;
    info.m_childLoc = childLoc;
    m_hierarchies.put(column, info);
  }

  /**
   * @return the child column, or null when the column has none
   */
  public String getChild(String column)
  {
    HierInfo info = m_hierarchies.get(column);
    return info == null ? null : info.m_childColumn;
  }

  public boolean hasChild(String column)
  {
    return m_hierarchies.containsKey(column);
  }

  /**
   * @return how a drill from the column is laid out, or null when the column has no child
   */
  public HierInfo getHierInfo(String column)
  {
    return m_hierarchies.get(column);
  }
}
