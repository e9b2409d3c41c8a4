package oracle.adf.model.dvt.binding.cdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDefinition;
import oracle.adfinternal.model.dvt.binding.cdf.EdgeNode;
import oracle.adfinternal.model.dvt.binding.cdf.QueryNode;
import oracle.dss.util.MetadataMap;

/**
 * What a CDF data access reads through: the edge nodes of a CDF binding, by edge, and the data
 * control behind the binding.
 */
public class CDFDataModel
{
  public CDFDataModel(CDFDefinition def)
  {
    m_def = def;
  }

  /**
   * @return the edge nodes under the query node, at the edge the data map gives each (null where
   *   an edge has none); null when the binding has no query row
   */
  public List<EdgeNode> getEdgeNodes()
  {
    if (m_edgeNodes == null)
    {
      List queries = getCubicBinding().getRootNodeBinding().getChildren();
      if (queries.isEmpty())
        return null;
      QueryNode query = (QueryNode)queries.get(0);
      m_edgeNodes = new ArrayList<EdgeNode>();
      for (Object child : query.getChildren())
      {
        EdgeNode node = (EdgeNode)child;
        int edge = m_def.getEdgeForDefName(query.getHierTypeBinding().getStructureDefName() + "." +
                                           node.getHierTypeBinding().getAccessorName());
        while (m_edgeNodes.size() <= edge)
          m_edgeNodes.add(null);
        m_edgeNodes.set(edge, node);
      }
    }
    return m_edgeNodes;
  }

  public CubicDataControl getCDFDataControl()
  {
    return (CubicDataControl)getCubicBinding().getDataControl();
  }

  /**
   * @param propertyName "propertyCubeMax" or "propertyCubeMin"
   * @return the data control's cube maximum or minimum of the measure, null when it offers none
   */
  public Object getDCProperty(String propertyName, String measureName)
  {
    CubicDataControl.Property prop = "propertyCubeMax".equals(propertyName) ? CubicDataControl.Property.CUBE_MAX
      : "propertyCubeMin".equals(propertyName) ? CubicDataControl.Property.CUBE_MIN : null;
    if (prop == null)
      return null;
    return getCDFDataControl().getProperty(getCubicBinding().getIteratorBinding().getIteratorDefName(),
                                           null, prop, measureName);
  }

  /**
   * @return true when the data map puts the query's row edge on the columns, so that the data
   *   control's edges (columns first) are the data access's rows and columns swapped
   */
  public boolean edgesReversed()
  {
    return m_def.getQueryEdge(0) == 1;
  }

  /**
   * @return the query row's edge number for this edge, which indexes the definition's edge
   *   attribute map
   */
  public int getEdge(int edge)
  {
    return m_def.getQueryEdge(edge);
  }

  public CubicBinding getCubicBinding()
  {
    return m_def.getCubicBinding();
  }

  /**
   * Drops the node tree, which the binding then builds again from its query.
   */
  public void clearCache()
  {
    m_edgeNodes = null;
    getCubicBinding().refresh();
  }

  /**
   * @return edge to its current slice, which the view sets (a page edge's page, for one); an
   *   edge missing from it is at slice 0
   */
  public Map<Integer, Long> getSliceMap()
  {
    return m_sliceMap;
  }

  /**
   * @return true when the data control finds the slices of a QDR itself
   */
  public boolean implementsGetSlices()
  {
    return getCDFDataControl() instanceof CubicDataAbstractImpl.GetSlicesProvider;
  }

  /**
   * @return the member metadata that the tuple rows carry for every member, whatever the
   *   attribute map binds: the start layer and the depth (layer span)
   */
  public MetadataMap getSupportedMetadataMap()
  {
    return new MetadataMap("memberMetadataLayerStart", "memberMetadataLayerSpan");
  }

  protected CDFDefinition m_def;
  protected List<EdgeNode> m_edgeNodes = null;
  protected Map<Integer, Long> m_sliceMap = new HashMap<Integer, Long>();
}
