package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.binding.common.TreeDataLayerDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.dss.util.QDR;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;

/**
 * The persistent state of a TreeDefinition: the layers on each edge, the data layer, the edge that
 * holds the tree's top layer, and the drills made by QDR.
 */
public class TreeDefinitionState extends DefinitionState
{
  /**
   * @param edges the layers of each edge as the binding defines them; they also give the original
   *   layout and the template of new layers
   * @param dataLayer the definition of the data layer
   */
  public TreeDefinitionState(ArrayList<TreeEdgeDefinition> edges, TreeDataLayerDefinition dataLayer)
  {
    m_edges = edges;
    m_dataLayer = dataLayer;
    m_originalLayout = getLayout(false);
  }

  /**
   * The live list of the edge's layers: editing it edits the layout.
   */
  @Override
  public TreeEdgeDefinition getEdge(int edge)
  {
    return m_edges.get(edge);
  }

  public void setEdges(ArrayList<TreeEdgeDefinition> edges)
  {
    m_edges = edges;
  }

  /**
   * @param defNames true for the structure definition names, false for the layer names
   * @return the layout as [edge][layer]
   */
  public String[][] getLayout(boolean defNames)
  {
    String[][] layout = new String[m_edges.size()][];
    for (int e = 0; e < layout.length; e++)
    {
      TreeEdgeDefinition edge = m_edges.get(e);
      layout[e] = new String[edge.size()];
      for (int l = 0; l < layout[e].length; l++)
        layout[e][l] = defNames ? edge.get(l).getDefName() : edge.get(l).getLayerName();
    }
    return layout;
  }

  /**
   * @return the layer names as the binding first defined them
   */
  public String[][] getOriginalLayout()
  {
    return m_originalLayout;
  }

  @Override
  public TreeLayerDefinition getLayerDefinitionByLayerName(String layerName)
  {
    for (TreeEdgeDefinition edge : m_edges)
      for (TreeLayerDefinition layerDef : edge)
        if (layerName != null && layerName.equals(layerDef.getLayerName()))
          return layerDef;
    return null;
  }

  public TreeLayerDefinition getLayerDefinitionByDefName(String defName)
  {
    for (TreeEdgeDefinition edge : m_edges)
      for (TreeLayerDefinition layerDef : edge)
        if (defName != null && defName.equals(layerDef.getDefName()))
          return layerDef;
    return null;
  }

  /**
   * @return the tree's top layer, or null when the layout is empty
   */
  public TreeLayerDefinition getFirstLayerDefinition()
  {
    ArrayList<TreeLayerDefinition> layers = getTreeLayers();
    return layers.isEmpty() ? null : layers.get(0);
  }

  /**
   * @return {edge, layer} of the definition, or {-1, -1} when it is not in the layout
   */
  public int[] getEdgeAndLayer(TreeLayerDefinition layerDef)
  {
    for (int e = 0; e < m_edges.size(); e++)
    {
      int l = m_edges.get(e).indexOf(layerDef);
      if (l != -1)
        return new int[] { e, l };
    }
    return new int[] { -1, -1 };
  }

  /**
   * @return the edge of the tree's top layer; -1 when not known, which is taken as edge 1
   */
  public int getTreeTopEdge()
  {
    return m_treeTopEdge;
  }

  public void setTreeTopEdge(int treeTopEdge)
  {
    m_treeTopEdge = treeTopEdge;
  }

  /**
   * @return the definition of the query level, the level above the tree's top layer
   */
  public TreeLayerDefinition getQueryLayer()
  {
    return m_queryLayer;
  }

  public TreeDataLayerDefinition getDataLayer()
  {
    return m_dataLayer;
  }

  public boolean isQueryNode()
  {
    return m_queryNode;
  }

  public void setQueryNode(boolean queryNode)
  {
    m_queryNode = queryNode;
  }

  public boolean isLeafOnly()
  {
    return m_leafOnly;
  }

  public void setLeafOnly(boolean leafOnly)
  {
    m_leafOnly = leafOnly;
  }

  /**
   * One type binding per layer, from the tree's top layer down, each naming the layer's structure
   * and its child accessor. When the tree is rooted at a query node, the query level comes first,
   * under the iterator's definition name. They are kept until clearTypeBindings.
   */
  public JUCtrlHierTypeBinding[] getTypeBindings(DCIteratorBinding iterBinding)
  {
    if (m_typeBindings == null)
    {
      ArrayList<JUCtrlHierTypeBinding> bindings = new ArrayList<JUCtrlHierTypeBinding>();
      if (m_queryNode)
        bindings.add(newTypeBinding(iterBinding.getIteratorDefName(), m_queryLayer.getChildAccessor()));
      for (TreeLayerDefinition layerDef : getTreeLayers())
        bindings.add(newTypeBinding(layerDef.getDefName(), layerDef.getChildAccessor()));
      m_typeBindings = bindings.toArray(new JUCtrlHierTypeBinding[bindings.size()]);
    }
    return m_typeBindings;
  }

  public void clearTypeBindings()
  {
    m_typeBindings = null;
  }

  /**
   * Records a drill on the member. A replacing drill also makes the member the drill parent, the
   * node the tree then starts at.
   */
  public void addDrill(QDR qdr, MemberInterface.AggregatePosition position, boolean replace)
  {
    m_drills.put(qdr, position);
    if (replace)
      m_drillParents.add(qdr);
  }

  /**
   * Removes the drill on the member. Drilling back also gives the drill parent back to the one
   * before the member became drill parent, or to none.
   */
  public void removeDrill(QDR qdr, boolean drillBack)
  {
    m_drills.remove(qdr);
    int index = m_drillParents.indexOf(qdr);
    if (drillBack && index != -1)
      m_drillParents.subList(index, m_drillParents.size()).clear();
  }

  public boolean isDrilled(QDR qdr)
  {
    return m_drills.containsKey(qdr);
  }

  /**
   * @return where the drilled member's aggregate goes, or null when it is not drilled
   */
  public MemberInterface.AggregatePosition getAggregatePosition(QDR qdr)
  {
    return m_drills.get(qdr);
  }

  /**
   * @return the QDR of the member the tree starts at, or null for the whole tree
   */
  public QDR getDrillParent()
  {
    return m_drillParents.isEmpty() ? null : m_drillParents.get(m_drillParents.size() - 1);
  }

  /**
   * The layers from the tree's top layer down: edge by edge from the top edge, in order when it is
   * edge 0 and in reverse otherwise.
   */
  private ArrayList<TreeLayerDefinition> getTreeLayers()
  {
    ArrayList<TreeLayerDefinition> layers = new ArrayList<TreeLayerDefinition>();
    int count = m_edges.size();
    for (int i = 0; i < count; i++)
      layers.addAll(m_edges.get((m_treeTopEdge == 0) ? i : count - 1 - i));
    return layers;
  }

  private static JUCtrlHierTypeBinding newTypeBinding(String defName, String accessor)
  {
    return (accessor == null) ? new JUCtrlHierTypeBinding(defName) : new JUCtrlHierTypeBinding(defName, accessor);
  }

  ArrayList<TreeEdgeDefinition> m_edges;
  protected String[][] m_originalLayout;
  protected TreeLayerDefinition m_queryLayer = new TreeLayerDefinition(null);
  protected TreeDataLayerDefinition m_dataLayer;
  protected int m_treeTopEdge = -1;
  protected boolean m_queryNode = false;
  protected boolean m_leafOnly = false;
  protected JUCtrlHierTypeBinding[] m_typeBindings = null;
  protected LinkedHashMap<QDR, MemberInterface.AggregatePosition> m_drills =
    new LinkedHashMap<QDR, MemberInterface.AggregatePosition>();
  protected ArrayList<QDR> m_drillParents = new ArrayList<QDR>();
}
