package oracle.adfinternal.model.dvt.binding.transform;

import java.util.Arrays;

/**
 * One user drill: a member (target) of a column, under the members of the outer columns (the
 * qdr), opened to the column's child in the hierarchy.
 */
public class Drill
{
  /**
   * What a drill does to the layout: nothing, insert the child layer after the parent, replace
   * the parent with the child, or add the child while the data is filtered to the target.
   */
  public enum DrillType { NONE, INSERT, REPLACE, FILTER }

  private String m_id;
  private String[] m_qdrCols;
  private Object[] m_qdrTargets;
  private String m_column;
  private Object m_target;
  private String m_childColumn;

  Drill(String id, String[] qdrCols, Object[] qdrTargets, String column, Object target,
        String childColumn)
  {
    m_id = id;
    m_qdrCols = qdrCols;
    m_qdrTargets = qdrTargets;
    m_column = column;
    m_target = target;
    m_childColumn = childColumn;
  }

  public String getColumn()
  {
    return m_column;
  }

  public Object getTarget()
  {
    return m_target;
  }

  public String[] getQDRCols()
  {
    return m_qdrCols;
  }

  public Object[] getQDRTargets()
  {
    return m_qdrTargets;
  }

  public String getChildColumn()
  {
    return m_childColumn;
  }

  /**
   * @param id the column plus the target, as a string
   * @return true when the drill is on that member under those outer members
   */
  boolean isAt(String id, String[] qdrCols, Object[] qdrTargets)
  {
    return m_id.equals(id) && Arrays.equals(m_qdrCols, qdrCols) &&
           Arrays.equals(m_qdrTargets, qdrTargets);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < m_qdrCols.length; i++)
      sb.append(m_qdrCols[i]).append('=').append(m_qdrTargets[i]).append(", ");
    return sb.append(m_column).append('=').append(m_target).append(" -> ")
             .append(m_childColumn).toString();
  }
}
