package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.List;

/**
 * The user drills of a definition, in the order they were made, and the drills that pivots have
 * hidden. A hidden drill is inactive until it is added again.
 */
public class DrillTable
{
  private List<Drill> m_drills = new ArrayList<Drill>();
  private List<Drill> m_hidden = new ArrayList<Drill>();

  /**
   * Records a drill, or brings back the hidden drill at that location.
   * @param id the column plus the target, as a string
   * @return false when a drill is already recorded there
   */
  public boolean add(String id, String[] qdrCols, Object[] qdrTargets, String column,
                     Object target, String childColumn)
  {
    for (Drill d : m_drills)
      if (d.isAt(id, qdrCols, qdrTargets))
        return false;

    for (Drill d : m_hidden)
      if (d.isAt(id, qdrCols, qdrTargets))
      {
        m_hidden.remove(d);
        return m_drills.add(d);
      }
    return m_drills.add(new Drill(id, qdrCols, qdrTargets, column, target, childColumn));
  }

  /**
   * Removes the drills on the column at that target, or at every target with removeRegardless.
   * @param hide true to keep the removed drills as hidden ones
   * @return the removed drills, or null when there were none
   */
  public Drill[] remove(String column, Object target, boolean removeRegardless, boolean hide)
  {
    List<Drill> removed = new ArrayList<Drill>();
    for (Drill d : m_drills)
      if (d.getColumn().equals(column) &&
          (removeRegardless || target.equals(d.getTarget())))
        removed.add(d);

    if (removed.isEmpty())
      return null;
    m_drills.removeAll(removed);
    if (hide)
      m_hidden.addAll(removed);
    return removed.toArray(new Drill[0]);
  }

  /**
   * @return the drills hidden by pivots
   */
  public Drill[] getHidden()
  {
    return m_hidden.toArray(new Drill[0]);
  }

  /**
   * @return true when a drill is recorded on that member under those outer members
   */
  public boolean drilled(String[] qdrCols, Object[] qdrTargets, String column, Object target)
  {
    for (Drill d : m_drills)
      if (d.isAt(column + target, qdrCols, qdrTargets))
        return true;
    return false;
  }

  /**
   * @return the target of the latest drill that opened the column, or null
   */
  public Object getDrillParentLabel(String column)
  {
    for (int i = m_drills.size() - 1; i >= 0; i--)
      if (m_drills.get(i).getChildColumn().equals(column))
        return m_drills.get(i).getTarget();
    return null;
  }

  @Override
  public String toString()
  {
    return m_drills + " hidden " + m_hidden;
  }
}
