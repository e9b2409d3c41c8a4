package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.cube.StrDefAttrMap;
import oracle.adf.model.dvt.binding.cdf.CDFDataModel;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.dss.util.DataDirectorException;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;

/**
 * The definition of a CDF binding: which edge of the query row goes on which edge of the
 * binding (from the data map), the attribute mapping shared with the query row, and the layout.
 * Edges are numbered as the data map numbers them (0 columns, 1 rows); when the data map puts
 * the query's row edge on the columns, the edges are reversed.
 */
public class CDFDefinition
{
  /**
   * @param state the state read from the data map
   * @param map the attribute mapping of the query row
   * @param queryLayout the layer names of each edge of the query row, by query edge number
   */
  public CDFDefinition(CDFDefinitionState state, StrDefAttrMap map, String[][] queryLayout)
  {
    m_state = state;
    m_map = map;
    m_queryLayout = queryLayout;
  }

  /**
   * @return the fetch size set for the edge, or -1 when none is set
   */
  public long getFetchSize(int edge)
  {
    Long size = m_fetchSizes.get(edge);
    return (size == null) ? -1 : size.longValue();
  }

  /**
   * Sets how many tuples of the edge its node reads at a time.
   */
  public void setFetchSize(int edge, long size)
  {
    m_fetchSizes.put(edge, size);
  }

  /**
   * @param defName "&lt;query structure def name&gt;.&lt;edge accessor name&gt;"
   * @return the edge the data map gives this definition name, or -1
   */
  public int getEdgeForDefName(String defName)
  {
    for (Map.Entry<Integer, String> entry : m_state.getEdgeMap().entrySet())
    {
      if (defName.equals(entry.getValue()))
        return entry.getKey();
    }
    return -1;
  }

  /**
   * @return the number of the query row's edge that the data map puts on this edge, from its
   *   accessor name; -1 when the data map names none
   */
  public int getQueryEdge(int edge)
  {
    String defName = m_state.getEdgeMap().get(edge);
    if (defName == null)
      return -1;
    return CubicEdgeGenerationUtils.getEdgeNumber(defName.substring(defName.lastIndexOf('.') + 1));
  }

  /**
   * @return the layer names of each edge of the binding: the query layout in the data map's edge
   *   order; an edge with no query edge has none
   */
  public String[][] getLayout()
  {
    if (m_layout == null)
    {
      int count = m_state.getEdgeMap().isEmpty() ? 0 : m_state.getEdgeMap().lastKey() + 1;
      m_layout = new String[count][];
      for (int edge = 0; edge < count; edge++)
      {
        int queryEdge = getQueryEdge(edge);
        if (queryEdge >= 0 && queryEdge < m_queryLayout.length)
          m_layout[edge] = m_queryLayout[queryEdge];
      }
    }
    return m_layout;
  }

  /**
   * @return per query edge, attribute usage (CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_*) to the
   *   name of the query row attribute that has it: the inverse of the mapping's edge attributes
   */
  @SuppressWarnings("unchecked")
  public Map<String, String>[] getEdgeAttributeMap()
  {
    if (m_edgeAttributeMap == null)
    {
      Map<String, String>[] edgeAttrMap = m_map.getEdgeAttrMap();
      m_edgeAttributeMap = new Map[(edgeAttrMap == null) ? 0 : edgeAttrMap.length];
      for (int edge = 0; edge < m_edgeAttributeMap.length; edge++)
      {
        m_edgeAttributeMap[edge] = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : edgeAttrMap[edge].entrySet())
          m_edgeAttributeMap[edge].put(entry.getValue(), entry.getKey());
      }
    }
    return m_edgeAttributeMap;
  }

  /**
   * @return attribute name to (layer, metadata type), answering getAttribute(layer, type)
   */
  public AttributeMap getAttributeMap()
  {
    return m_map.getAttributeMap();
  }

  public CubicBinding getCubicBinding()
  {
    return m_cubicBinding;
  }

  public void setCubicBinding(CubicBinding binding)
  {
    m_cubicBinding = binding;
  }

  /**
   * @return the rule of the query level: its structure and the accessors of the edges, in edge
   *   order, so that the query node gets one edge node per edge
   */
  public JUCtrlHierTypeBinding[] getTypeBindings()
  {
    if (m_typeBindings == null)
    {
      String queryDefName = null;
      List<String> accessors = new ArrayList<String>();
      for (String defName : m_state.getEdgeMap().values())
      {
        if (defName != null)
        {
          int dot = defName.lastIndexOf('.');
          queryDefName = defName.substring(0, dot);
          accessors.add(defName.substring(dot + 1));
        }
      }
      m_typeBindings = new JUCtrlHierTypeBinding[]
        { new JUCtrlHierTypeBinding(queryDefName, accessors.toArray(new String[accessors.size()])) };
    }
    return m_typeBindings;
  }

  /**
   * @return a data access over the edge nodes of this definition's binding, with this layout,
   *   the binding iterator's name as query id and the data map's caching
   */
  public CDFDataAccessImpl createDataAccess() throws DataDirectorException
  {
    CDFDataAccessImpl da = new CDFDataAccessImpl(getLayout(),
      m_cubicBinding.getIteratorBinding().getIteratorDefName(), new CDFDataModel(this));
    da.m_caching = m_state.isCaching();
    return da;
  }

  protected CDFDefinitionState m_state;
  protected StrDefAttrMap m_map;
  protected String[][] m_queryLayout;
  protected String[][] m_layout = null;
  protected Map<String, String>[] m_edgeAttributeMap = null;
  protected Map<Integer, Long> m_fetchSizes = new HashMap<Integer, Long>();
  protected CubicBinding m_cubicBinding = null;
  protected JUCtrlHierTypeBinding[] m_typeBindings = null;
}
