package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * What a CDF data map holds: the structure definition name of each edge, the gauge flag and
 * whether the data access caches.
 */
public class CDFDefinitionState
{
  public void setGauge(boolean gauge)
  {
    m_gauge = gauge;
  }

  public void setCaching(boolean caching)
  {
    m_caching = caching;
  }

  public boolean isCaching()
  {
    return m_caching;
  }

  /**
   * @param edge the edge (0 columns, 1 rows)
   * @param defName "&lt;query structure def name&gt;.&lt;edge accessor name&gt;", or null when
   *   the data map has no element for this edge
   */
  public void setEdgeMap(int edge, String defName)
  {
    m_edgeMap.put(edge, defName);
  }

  /**
   * @return edge to structure definition name, in edge order
   */
  public SortedMap<Integer, String> getEdgeMap()
  {
    return m_edgeMap;
  }

  protected boolean m_gauge = false;
  protected boolean m_caching = true;
  protected SortedMap<Integer, String> m_edgeMap = new TreeMap<Integer, String>();
}
