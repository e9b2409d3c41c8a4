/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Dimension/member pairs in the order they were added. Two QDRs are equal when they hold the
 * same pairs.
 */
public class QDR implements QDRInterface
{
  public QDR()
  {
  }

  /**
   * @param measureDim the name of the measure dimension
   */
  public QDR(String measureDim)
  {
    m_measureDim = measureDim;
  }

  public Vector<String> getDims()
  {
    return new Vector<String>(m_pairs.keySet());
  }

  public QDRMember getDimMember(String dim)
  {
    return m_pairs.get(dim);
  }

  public void addDimMemberPair(String dim, QDRMember member)
  {
    m_pairs.put(dim, member);
  }

  /**
   * True when every pair of this QDR is also in the other, that is, this QDR covers a region
   * that holds the other's cells.
   */
  public boolean isSupersetOf(QDRInterface other)
  {
    if (other == null)
      return false;
    for (Map.Entry<String, QDRMember> pair : m_pairs.entrySet())
    {
      if (!pair.getValue().equals(other.getDimMember(pair.getKey())))
        return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof QDR) && m_pairs.equals(((QDR)o).m_pairs);
  }

  @Override
  public int hashCode()
  {
    return m_pairs.hashCode();
  }

  @Override
  public String toString()
  {
    return (m_measureDim == null ? "" : m_measureDim) + m_pairs;
  }

  protected String m_measureDim = null;
  protected Map<String, QDRMember> m_pairs = new LinkedHashMap<String, QDRMember>();
}
