/*
 * Turns structure definitions from a data control into a two-edge tree layout of
 * TreeLayerDefinition entries kept in a TreeDefinitionState, and answers layout, drill, key-path
 * and data-cell queries for a cubic binding. setLayout or setLayoutFromStructureDef rebuild the
 * edges and reset the layer map, the per-edge repeat cache and the attribute info. remapLayers
 * then refreshes layer names and picks the tree top edge. getNodeTree walks from the root binding
 * node down to the drill parent. getData tries a QDR-to-node-token cache before asking the data
 * control for an aggregate. The drill methods and clearCaches drop the caches so they are rebuilt
 * on later calls.
 */
package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.TreeProjection;
import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManager;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManagerProvider;
import oracle.adfinternal.model.dvt.binding.common.KeyValueMap;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.binding.meta.AccessorDefinition;
import oracle.binding.meta.AttributeDefinition;
import oracle.binding.meta.DefinitionContainer;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.util.MetadataMap;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.dss.util.QDRMember;
import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.uicli.binding.JUCtrlActionBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;

/*PUBLIC CLASS*/
public class TreeDefinition extends CDCDefinition
  implements TreeProjection, KeyPathManagerProvider {
  private static ADFLogger m_logger = ADFLogger.createADFLogger(TreeDefinition.class);
  /*PROTECTED MEMBERS*/
  protected TreeDefinitionState           m_defState;
  /**
   * Def name to LayerInterface, filled by setLayerInterface and emptied on every layout rebuild;
   * getDataLayerName searches it for the measure layer.
   */
  protected LayerMap                      m_layerMap = new LayerMap();
  protected KeyPathManager                m_keyPathManager;
  protected JUCtrlActionBinding           m_dataAction = null;
  /**
   * Node token per QDR, filled through mapQDR; getData resolves a cached token back to a node
   * before falling back to an aggregate query.
   */
  protected HashMap<QDRLite, String>      m_qdrMap = null;
  protected KeyValueMap<QDRLite, List>    m_memberQDRMap = null;
  protected AttributeDefInfos             m_attributeDefInfo = null;
  /**
   * Attribute info keyed by key-path length; the AttributeDefInfos constructor and the findBy*
   * methods read it, and nothing in this class fills it.
   */
  protected Map<Integer, AttributeDefInfo>  m_attributeDefInfoByKeyPathLength = null;
  /**
   * Per-edge cache of the data control's REPEATS property, filled lazily by repeats() and cleared
   * whenever the layout is rebuilt.
   */
  protected HashMap<Integer, Boolean>     m_repeatVals = new HashMap<Integer, Boolean>();
  /*CONSTRUCTORS*/
  public TreeDefinition(TreeDefinitionState defState) {
    m_defState = defState;
    m_qdrMap = new HashMap<QDRLite, String>();
    m_memberQDRMap = new KeyValueMap<QDRLite, List>();
    m_keyPathManager= new KeyPathManager();
  }
  public TreeDefinitionState getDefinitionState() {
    return m_defState;
  }
  @Override
  public void clearCaches() {
    // Clears the maps in place instead of replacing them, so callers holding the map from
    // getMemberQDRMap or getKeyPathManager see the empty state.
    if (m_qdrMap != null) {
      m_qdrMap.clear();
    }
    if (m_memberQDRMap != null) {
      m_memberQDRMap.clear();
    }
    if (m_keyPathManager != null) {
      m_keyPathManager.clear();
    }
    // Dropping the attribute info forces getAttributeDefInfos to rebuild it from the current node
    // tree on the next call.
    m_attributeDefInfo = null;
    if (getDataLayerObject() != null) {
      (getDataLayerObject()).clearCaches();
    }
  }
  public boolean isNoCollapseLeaves(int edge) {
    return false;
  }
  public boolean placeDataItemsAlone() {
    return true;
  }
  public void setQueryNode(boolean queryNode) {
    m_defState.setQueryNode(queryNode);
  }
  public boolean isQueryNode() {
    return m_defState.isQueryNode();
  }
  /**
   * Returns null rather than an empty array when the data layer has no data members.
   */
  public MemberInterface[] getDataItems() {
    ArrayList<MemberInterface> members = getDataLayerObject().getDataMembers();
    if (members != null && members.size() > 0) {
      return members.toArray(new MemberInterface[members.size()]);
    }
    return null;
  }
  @Override
  public boolean isFetched(Object fetchConstraints) {
    return true;
  }
  /*PUBLIC METHODS*/
  @Override
  public LayerInterface getDataLayer() {
    return getDataLayerObject();
  }
  /**
   * Creates the data layer lazily from the state's data layer definition and renames it on every
   * call if the measure layer's name has changed since.
   */
  public DataLayer getDataLayerObject() {
    if (m_dataLayer == null) {
      m_dataLayer = new TreeDataLayer(m_defState.getDataLayer(), this);
    }
    try {
      String dataLayerName = m_layerMap.getDataLayerName();
      // The layerName property is only rewritten when a measure layer exists in the layer map and
      // its name differs from the data layer's current value.
      if (dataLayerName != null &&
          !dataLayerName.equals(m_dataLayer.getValue())) {
        m_dataLayer.put("layerName", dataLayerName);
      }
    } catch (TransformException e) {
      // A failure while reading layer metadata is reported and the data layer is still returned
      // with its previous name.
      Utils.reportException(getCubicBinding(), e, m_logger);
    }
    return m_dataLayer;
  }
  public void refresh() {
    // Unlike clearCaches, this swaps in fresh instances and leaves the attribute info and the data
    // layer caches untouched.
    m_qdrMap = new HashMap<QDRLite, String>();
    m_memberQDRMap = new KeyValueMap<QDRLite, List>();
    m_keyPathManager= new KeyPathManager();
  }
  /**
   * Walks the accessor tree depth first, adding one layer definition per child structure to the
   * current edge and moving to edge + direction when a layer starts the next edge of newLayout.
   */
  private ArrayList<TreeEdgeDefinition> _setLayoutFromStructureDef(ArrayList<TreeEdgeDefinition> edges,
                                                       StructureDefinition structureDef,
                                                       int edge, int layer, int direction,
                                                       String[][] newLayout) {
    // Recursion ends here at a structure with no accessors.
    if (structureDef == null || structureDef.getAccessorDefinitions() == null) {
      return edges;
    }
    Iterator iter = structureDef.getAccessorDefinitions().iterator();
    AccessorDefinition ad = null;
    StructureDefinition sd = null;
    String defName = null;
    TreeLayerDefinition oldLayerDef = null;
    String layerName = null;
    List<String> allAttrs = null;
    List<String> dataAttrs = null;
    while (iter.hasNext()) {
      ad = (AccessorDefinition)iter.next();
      if (ad == null) {
        continue;
      }
      sd = ad.getStructure();
      if (sd == null) {
        continue;
      }
      defName = sd.getFullName();
      // An unknown def name borrows its value and label attributes from the first layer
      // definition, so new layers still get display attributes.
      oldLayerDef = m_defState.getLayerDefinitionByDefName(defName);
      if (oldLayerDef == null) {
        oldLayerDef = m_defState.getFirstLayerDefinition();
      }
      Object val = getSDAttributePropertyValue("layerName", 
                                               sd.getAttributeDefinitions());
      if (val instanceof String) {
        layerName = (String)val;
      }
      // Only the attribute matching the layout's current data attribute name is kept as a data
      // attribute; every other attribute is left off.
      AttrRet attrRet = getAttrs(sd.getAttributeDefinitions());
      allAttrs = attrRet.m_attrs;
      dataAttrs = new ArrayList<String>();
      if (attrRet.m_dataLoc > -1) {
        dataAttrs.add(allAttrs.get(attrRet.m_dataLoc));
      }
      // Example with direction 1 and newLayout {{A,B},{C}}: A and B fail the check against C and
      // go to edge 0; C equals newLayout[1][0], so edge becomes 1 and layer resets.
      if (edge + direction >= 0 && edge + direction < newLayout.length) {
        String breakToCheck = newLayout[edge + direction].length > 0 ? 
            newLayout[edge + direction][0] : null;
        // An empty next edge also switches once the current edge's layer count is reached, so
        // layers beyond newLayout's size spill over.
        if ((layerName != null && layerName.equals(breakToCheck)) ||
            (breakToCheck == null && layer >= newLayout[edge].length)) {
          edge += direction;
          layer = -1;
        }
      }
      TreeLayerDefinition newLayerDef = 
        new TreeLayerDefinition(oldLayerDef != null ? 
                                oldLayerDef.getValueAttribute() : null);
      newLayerDef.setDefName(defName);
      newLayerDef.setLayerName(layerName);
      newLayerDef.setLabelAttribute(oldLayerDef != null ? 
                                    oldLayerDef.getLabelAttribute() : null);
      newLayerDef.setDataAttributes(dataAttrs);
      newLayerDef.setChildAccessor(getAccessorName(sd));
      edges.get(edge).add(newLayerDef);
      // edge and layer are loop variables, so a switch made for one sibling accessor also holds
      // for the siblings after it.
      layer++;
      _setLayoutFromStructureDef(edges, sd, edge, layer, 
                                 direction, newLayout);
    }
    return edges;
  } 
  /**
   * Holds the attribute names of a structure and the index of its data attribute, or -1 when none
   * matches.
   */
  private class AttrRet {
    public int              m_dataLoc = -1;
    public List<String>     m_attrs = null;
    public AttrRet(List<String> attrs, int dataLoc) {
      m_attrs = attrs;
      m_dataLoc = dataLoc;
    }
  }
  /**
   * Reads the edges already stored in the state, so during a rebuild it returns the data attribute
   * of the previous layout, not the one being built.
   */
  private String getDataName() {
    for (TreeEdgeDefinition edgeDef : m_defState.m_edges) {
      for (TreeLayerDefinition layerDef : edgeDef) {
        List<String> data = layerDef.getDataAttributes();
        if (data != null && data.size() > 0) {
          return data.get(0);
        }
      }
    }
    return null;
  }
  /**
   * dataLoc counts only non-null attribute definitions, so it indexes the returned list, not the
   * container.
   */
  private AttrRet getAttrs(DefinitionContainer dc) {
    if (dc == null) {
      return null;
    }
    int dataLoc = -1;
    int loc = 0;
    String dataAttrName = getDataName();
    List<String> list = new ArrayList<String>();
    Iterator attrIter = dc.iterator();
    AttributeDefinition attrSD = null;
    while (attrIter.hasNext()) {
      attrSD = (AttributeDefinition)attrIter.next();
      if (attrSD != null) {
        if (dataAttrName != null && dataAttrName.equals(attrSD.getName())) {
          dataLoc = loc;
        }
        list.add(attrSD.getName());
        loc++;
      }
    }
    return new AttrRet(list, dataLoc);
  }
  /**
   * Counts edges that are non-null and non-empty; for example {{A},{},null} gives 1.
   */
  private int getEdgeCount(String[][] layout) {
    if (layout == null) {
      return 0;
    }
    int count = 0;
    for (int e = 0; e < layout.length; e++) {
      if (layout[e] != null && layout[e].length > 0) {
        count++;
      }
    }
    return count;
  }
  /**
   * Returns the name of the structure behind the first accessor only, or null when there are no
   * accessors.
   */
  private String getAccessorName(StructureDefinition structureDef) {
    Iterator accessors = structureDef.getAccessorDefinitions().iterator();
    if (accessors.hasNext()) {
      StructureDefinition sd = ((AccessorDefinition)accessors.next()).getStructure();
      return sd.getName();
    }
    return null;
  }
  /**
   * With direction 1 the edge must stay below edgeCount; with any other direction it only has to
   * be non-negative.
   */
  private boolean countOK(int edge, int direction, int edgeCount) {
    if (direction == 1) {
      return edge < edgeCount;
    }
    return edge >= 0;
  }
  @Override
  public void setLayout(String queryID,
                        DCDataControl dc,
                        String[][] defLayout,
                        boolean replace,
                        String drillLayerName,
                        String[][] oldCDCLayout,
                        String measLayerName) {
    // Builds a new layout from defLayout, one layer definition per def name the data control can
    // resolve, then replaces the state's edges.
    ArrayList<TreeEdgeDefinition> edges = _newEdgeStructure();
    // The layer map, repeat cache, attribute info and type bindings all describe the old layout,
    // so they are reset before rebuilding.
    m_layerMap.clear();
    m_repeatVals.clear();
    m_attributeDefInfo = null;
    m_defState.clearTypeBindings();
    StructureDefinition structureDef = (StructureDefinition)dc.getDefinition(queryID, 20);
    if (structureDef != null) {
      m_defState.getQueryLayer().setChildAccessor(getAccessorName(structureDef));
    }
    int startEdge = 0;
    int direction = 1;
    int edgeCount = defLayout != null ? defLayout.length : 0;
    //Only entire lowest-level arrays are swapped and String is immutable,
    //so a shallow clone is enough.
    String[][] defLayoutCopy = defLayout.clone();
    String[][] oldCDCLayoutCopy = oldCDCLayout != null ? oldCDCLayout.clone() : null;
    // With the tree on top edge 0, edges 0 and 1 of both layout copies are swapped, so the drill
    // position and the edge indices below refer to the swapped order.
    if (m_defState.getTreeTopEdge() == 0 && defLayoutCopy.length > 1) {
      String[] temp = defLayoutCopy[1];
      defLayoutCopy[1] = defLayoutCopy[0];
      defLayoutCopy[0] = temp;
      if (oldCDCLayoutCopy != null) {
        temp = oldCDCLayoutCopy[1];
        oldCDCLayoutCopy[1] = oldCDCLayoutCopy[0];
        oldCDCLayoutCopy[0] = temp;
      }
    }
    // Position of the drilled layer in the old layout, or {-1,-1} when there is no drill layer or
    // old layout.
    int[] drillEdgeAndLayer = _getEdgeAndLayer(drillLayerName, oldCDCLayoutCopy);
    int drillEdge = drillEdgeAndLayer[0];
    int drillLayer = drillEdgeAndLayer[1];
    String defName = null;
    TreeLayerDefinition oldLayerDef = null;
    StructureDefinition currSD = null;
    for (int e = 0; e < defLayoutCopy.length; e++) {
      if (defLayoutCopy[e] == null) {
        continue;
      }
      for (int l = 0; l < defLayoutCopy[e].length; l++) {
        defName = defLayoutCopy[e][l];
        oldLayerDef = m_defState.getLayerDefinitionByDefName(defName);
        if (oldLayerDef == null) {
          // A def name without an existing layer definition is kept only when replace is set or it
          // lies on the drilled edge at or below the drill layer; for example a drill at {1,2}
          // keeps new layers 2, 3 and so on of edge 1.
          if (!(replace || 
                (drillEdge != -1 && drillLayer != -1 &&
                 drillEdge == e && drillLayer <= l))) {
            continue;
          }
          oldLayerDef = m_defState.getFirstLayerDefinition();
        }
        currSD = (StructureDefinition)dc.getDefinition(defName, 20);
        // Def names the data control cannot resolve to a structure are dropped from the new
        // layout.
        if (currSD == null) {
          continue;
        }
        addLayerEntry(currSD, edges, e, defName, oldLayerDef);
      }
    }
    m_defState.setEdges(edges);
  }
  /**
   * Scans edges in order and then layers, returning the first match as {edge, layer}.
   */
  private int[] _getEdgeAndLayer(String layer, String[][] layout) {
    if (layer == null || layout == null) {
      return new int[]{-1, -1};
    }
    for (int e = 0; e < layout.length; e++) {
      if (layout[e] == null) {
        continue;
      }
      for (int l = 0; l < layout[e].length; l++) {
        if (layer.equals(layout[e][l])) {
          return new int[]{e, l};
        }
      }
    }
    return new int[]{-1, -1};
  }
  /**
   * Builds one layer definition for currSD, taking its layer name from the first attribute
   * carrying a layerName property, and appends it to the given edge.
   */
  private void addLayerEntry(StructureDefinition currSD,
                             ArrayList<TreeEdgeDefinition> edges, 
                             int edge, String defName,
                             TreeLayerDefinition oldLayerDef) {
    String layerName = null;
    List<String> allAttrs = null;
    List<String> dataAttrs = null;
    // Only the first non-null layerName property among the attributes counts; if none has one, the
    // layer name stays null.
    Object val = getSDAttributePropertyValue("layerName", 
                                             currSD.getAttributeDefinitions());
    if (val instanceof String) {
      layerName = (String)val;
    }
    AttrRet attrRet = getAttrs(currSD.getAttributeDefinitions());
    allAttrs = attrRet.m_attrs;
    dataAttrs = new ArrayList<String>();
    if (attrRet.m_dataLoc > -1) {
      dataAttrs.add(allAttrs.get(attrRet.m_dataLoc));
    }
    TreeLayerDefinition layerDef = 
      new TreeLayerDefinition(oldLayerDef != null ? 
                              oldLayerDef.getValueAttribute() : null);
    layerDef.setDefName(defName);
    layerDef.setLayerName(layerName);
    layerDef.setLabelAttribute(oldLayerDef != null ? 
                               oldLayerDef.getLabelAttribute() : null);
    layerDef.setDataAttributes(dataAttrs);
    layerDef.setChildAccessor(getAccessorName(currSD));
    edges.get(edge).add(layerDef);
  }
  /**
   * Rebuilds the layout by walking the structure tree instead of a def-name layout, placing layers
   * on edges according to newLayout.
   */
  public void setLayoutFromStructureDef(StructureDefinition structureDef, 
                                        String[][] newLayout) {
    ArrayList<TreeEdgeDefinition> edges = _newEdgeStructure();
    m_layerMap.clear();
    m_repeatVals.clear();
    int treeTopEdge = m_defState.getTreeTopEdge();
    // A tree top edge of -1 is treated as edge 1.
    int edge = (treeTopEdge == -1) ? 1 : treeTopEdge;
    // Layers flow forward from edge 0 only when the tree is on top edge 0 and at least two edges
    // are non-empty; otherwise they flow backward, and from edge 0 that never switches edges
    // because edge -1 is out of range.
    int direction = (treeTopEdge == 0 && getEdgeCount(newLayout) > 1) ? 1 : -1;
    m_defState.clearTypeBindings();
    m_attributeDefInfo = null;
    if (structureDef != null) {
      m_defState.getQueryLayer().setChildAccessor(getAccessorName(structureDef));
    }
    edges = _setLayoutFromStructureDef(edges, structureDef, edge, 0, 
                                       direction, newLayout);
    if (edges != null) {
      m_defState.setEdges(edges);
    }
  }
  /**
   * Always exactly two edges, so edge indices 0 and 1 are the only valid ones for the add calls.
   */
  private ArrayList<TreeEdgeDefinition> _newEdgeStructure() {
    ArrayList<TreeEdgeDefinition> edges = new ArrayList<TreeEdgeDefinition>();
    edges.add(new TreeEdgeDefinition());
    edges.add(new TreeEdgeDefinition());
    return edges;
  }
  @Override
  public String[][] getLayout() {
    return m_defState.getLayout(false);
  }
  @Override
  public String[][] getDefNameLayout() {
    return m_defState.getLayout(true);
  }
  /**
   * Cached per edge; the data control is asked about the edge's first layer name, and a null layer
   * name is passed when that edge is missing or empty.
   */
  public boolean repeats(int edge) {
    Boolean repeatObj = m_repeatVals.get(edge);
    if (repeatObj == null) {
      CubicDataControl cdc = getCubicDataControl(m_cubicBinding);
      // Without a cubic data control nothing is cached, and the result is false.
      if (cdc != null) {
        String[][] layout = getLayout();
        String layer = null;
        if (layout != null && layout.length > edge &&
            layout[edge] != null && layout[edge].length > 0) {
          layer = layout[edge][0];
        }
        Object obj = cdc.getProperty(m_cubicBinding.getIteratorBinding().getIteratorDefName(),
                                     null, CubicDataControl.Property.REPEATS, layer);
        // Any non-Boolean property value, including null, is stored as false.
        if (obj instanceof Boolean) {
          repeatObj = (Boolean)obj;
        } else {
          repeatObj = Boolean.FALSE;
        }
        m_repeatVals.put(edge, repeatObj);
      }
    }
    return repeatObj == null ? false : repeatObj.booleanValue();
  }
  @Override
  public TransformNode getNodeTree() {
    TransformNode root = (TransformNode)m_cubicBinding.getRootNodeBinding();
    if (root == null) {
      return null;
    }
    if (m_defState.isQueryNode()) {
      root = root.getCurrentChild();
    }
    TransformNode node = null;
    // scan down from the root to find the drill parent
    QDR qdr = m_defState.getDrillParent();
    if (qdr != null) {
      // At each level the first child whose QDR is a superset of the drill parent is taken; if no
      // child qualifies, node becomes null and the root is returned.
      for (node=root;
           node != null && !qdr.equals(node.getQDR());) {
        ArrayList<TransformNode> children = node.getChildren();
        node = null;
        if (children != null) {
          for (TransformNode child : children) {
            if (child.getQDR().isSupersetOf(qdr)) {
              node = child;
              break;
            }
          }
        }
      }
    }
    return ((node != null) ? node : root);
  }

  @Override
  public CubicBinding getCubicBinding() {
    return m_cubicBinding;
  }

  @Override
  public JUCtrlHierTypeBinding[] getTypeBindings() {
    return m_defState.getTypeBindings(getCubicBinding().getIteratorBinding());
  }

  /**
   * A null layer interface is ignored, so an earlier entry for the same def name stays.
   */
  public void setLayerInterface(String defName, LayerInterface layerInt) {
    if (layerInt == null) {
      return;
    }
    m_layerMap.put(defName, layerInt);
  }

  public void remapLayers(StructureDefinition structureDef) {
    _remapLayers(structureDef, false);
  }

  /**
   * topMapped is threaded through the recursion so only the first structure processed sets the
   * tree top edge.
   */
  private void _remapLayers(StructureDefinition structureDef,
                            boolean topMapped) {
    if (structureDef == null || structureDef.getAccessorDefinitions() == null) {
      return;
    }

    //map the top layer first
    if (!m_defState.isQueryNode()) {
      // With the query node in use the top structure is skipped, so the first child accessor's
      // layer decides the top edge.
      topMapped = _processStructureDefinition(structureDef, topMapped, false);
    }
    Iterator iter = structureDef.getAccessorDefinitions().iterator();
    AccessorDefinition ad = null;
    StructureDefinition sd = null;
    while (iter.hasNext()) {
      ad = (AccessorDefinition)iter.next();
      if (ad == null) {
        continue;
      }
      sd = ad.getStructure();
      topMapped = _processStructureDefinition(sd, topMapped, true);
    }
  }
  /**
   * Sets the tree top edge from this structure's layer when no top is mapped yet, updates its
   * layer name from the layerName property, and optionally descends into its accessors.
   */
  private boolean _processStructureDefinition(StructureDefinition sd,
                                              boolean topMapped,
                                              boolean recurse) {
    TreeLayerDefinition layerDef = null;
    if (sd != null) {
      layerDef = m_defState.getLayerDefinitionByDefName(sd.getFullName());
      if (!topMapped) {
        m_defState.setTreeTopEdge(m_defState.getEdgeAndLayer(layerDef)[0]);
        topMapped = true;
      }
      if (layerDef != null) {
        Object val = getSDAttributePropertyValue("layerName", 
                                                 sd.getAttributeDefinitions());
        if (val instanceof String) {
          layerDef.setLayerName((String)val);
        }
      }
      if (recurse) {
        _remapLayers(sd, topMapped);
      }
    }
    return topMapped;
  }
  /**
   * Returns the first non-null value of the property across the attributes, or null.
   */
  private Object getSDAttributePropertyValue(String property, DefinitionContainer dc) {
    if (dc == null) {
      return null;
    }
    Iterator attrIter = dc.iterator();
    AttributeDefinition attrSD = null;
    while (attrIter.hasNext()) {
      attrSD = (AttributeDefinition)attrIter.next();
      if (attrSD == null) {
        continue;
      }
      Object value = attrSD.getProperty(property);
      if (value != null) {
        return value;
      }
    }
    return null;
  }  
  @Override
  public String getDefName(String layerName) {
    TreeLayerDefinition layerDef = m_defState.getLayerDefinitionByLayerName(layerName);
    return layerDef != null ? layerDef.getDefName() : null;
  }
  /**
   * Label of the drill parent node's member; null when there is no drill parent, no node or
   * member, or no label, and also after a reported metadata error.
   */
  public String getDrillParentLabel() {
    if (m_defState.getDrillParent() != null) {
      try {
        TransformNode node = getNodeTree();
        if (node == null) {
          return null;
        }
        MemberInterface member = node.getMember();
        if (member != null) {
          Object retVal = member.getMetadata("label");
          if (retVal == null) {
            return null;
          }
          return retVal.toString();
        }
      } catch (TransformException te) {
        Utils.reportException(m_cubicBinding, te, m_logger);
      }  
    }
    return null;
  }
  /**
   * Fills in the drill parent's dimension members, with entries of the caller's qdr overriding
   * matching keys, so lookups always see the full drill context.
   */
  public DataCellInterface getData(Map<String, Object> qdr) {
    QDR drillParent = m_defState.getDrillParent();
    if (drillParent != null) {
      QDRLite fullQdr = new QDRLite(drillParent);
      for (String key : qdr.keySet()) {
        fullQdr.put(key, qdr.get(key));
      }
      qdr = fullQdr;
    }
    String token = m_qdrMap.get(qdr);
    if (token != null) {
      TransformNode node = (TransformNode)Utils.getNode(token, m_cubicBinding, -1);
      if (node != null) {
        return node.getDataCell(qdr);  //Uses the full qdr including the drill parent
      }
    }
    CubicDataControl cdc = getCubicDataControl(m_cubicBinding);
    if (cdc != null) {
      String queryID = m_cubicBinding.getIteratorBinding().getIteratorDefName();
      // Fallback when no cached node gives a cell: the data control's default aggregate is wrapped
      // in a raw cell, and the attribute def is picked from the deepest layer present in the qdr.
      Object value = cdc.getAggregate(queryID, null, CubicDataControl.AggType.AGGTYPE_DEFAULT, qdr);
      if (value != null) {
        return new RawDataCell(value, getAttributeDefInfos().getAttributeDef(qdr),
                               m_cubicBinding.getLocaleContext(), m_cubicBinding);
      }
    }
    return null;
  }
  /**
   * drillState is advertised only when there is no cubic data control and the tree is not
   * leaf-only.
   */
  @Override
  public MetadataMap getSupportedMetadataMap() {
    CubicDataControl cdc = getCubicDataControl(m_cubicBinding);
    if (cdc != null) {
      return super.getSupportedMetadataMap();
    }
    if (!isLeafOnly()) {
      MetadataMap map = super.getSupportedMetadataMap();
      map.addType("drillState");
      return map;
    }
    return super.getSupportedMetadataMap();
  }
  /**
   * Flag 16 always removes with drill-back; an already drilled QDR is removed otherwise; flags 64
   * and 32 place the aggregate before or after; flag 1 adds with replace; any other value adds
   * with no aggregate position.
   */
  public boolean drill(QDR qdr, int flags) {
    if (isDrilled(qdr) || flags == 16) {
      removeDrill(qdr, flags == 16);
    } else {
      MemberInterface.AggregatePosition position = null;
      if (flags == 64) {
        position = MemberInterface.AggregatePosition.BEFORE;
      } else if (flags == 32) {
        position = MemberInterface.AggregatePosition.AFTER;
      } else {
        position = MemberInterface.AggregatePosition.NONE;
      }
      addDrill(qdr, position, flags == 1);
    }
    //Always clear caches
    clearCaches();
    return true;
  }
  public void addDrill(QDR qdr, MemberInterface.AggregatePosition position, boolean replace) {
    m_defState.addDrill(qdr, position, replace);
  }
  public void removeDrill(QDR qdr, boolean drillBack) {
    m_defState.removeDrill(qdr, drillBack);
  }
  public boolean isDrilled(QDR qdr) {
    return m_defState.isDrilled(qdr);
  }
  public MemberInterface.AggregatePosition getAggregatePosition(QDR qdr) {
    return m_defState.getAggregatePosition(qdr);
  }
  protected void mapQDR(QDRLite qdr, String token) {
    m_qdrMap.put(qdr , token);
  }
  protected void mapMemberQDR(QDRLite qdr, Object[] keyValues) {
    m_memberQDRMap.put(qdr, Arrays.asList(keyValues));
  }
  @Override
  public KeyPathManager getKeyPathManager() {
    return m_keyPathManager;
  }
  public KeyValueMap<QDRLite, List> getMemberQDRMap() {
    return m_memberQDRMap;
  }
  /**
   * Builds one key value per non-data layer, visiting edges in layout order when the top edge is 0
   * and in reverse otherwise; for two edges with top edge 1, edge 1 is read first.
   */
  public Object[] createKeyPath(QDRInterface qdr,
                                Object qdrSkip,
                                Object qdrAppend,
                                Object pathSkip,
                                Object pathAppend) {
    if (qdr == null) {
      return null;
    }
    String[][] layout = getLayout();
    int treeTopEdge = m_defState.getTreeTopEdge();
    int topEdge = (treeTopEdge == -1) ? 1 : treeTopEdge;
    ArrayList keyPath = new ArrayList();
    for (int edge = 0; edge < layout.length; edge++) {
      int realEdge = ((topEdge == 0) ? edge : layout.length - edge - 1);
      for (int layer = 0; layer < layout[realEdge].length; layer++) {
        if (!"DataLayer".equals(layout[realEdge][layer])) {
          QDRMember member = qdr.getDimMember(layout[realEdge][layer]);
          // A layer missing from the qdr yields pathSkip; qdrSkip and qdrAppend must be non-null
          // when any member is present, since equals is called on them.
          if (member == null) {
            keyPath.add(pathSkip);
          } else {
            Object data = member.getData();
            if (qdrSkip.equals(data)) {
              keyPath.add(pathSkip);
            } else if (qdrAppend.equals(data)) {
              keyPath.add(pathAppend);
            } else {
              keyPath.add(data);
            }
          }
        }
      }
    }
    return keyPath.toArray(new Object[keyPath.size()]);
  }

  public void setLeafOnly(boolean leafOnly) {
    m_defState.setLeafOnly(leafOnly);
  }
  public boolean isLeafOnly() {
    return m_defState.isLeafOnly();
  }
  /**
   * Built lazily from the current node tree and dropped by clearCaches and layout rebuilds, so it
   * follows the latest drill state.
   */
  public AttributeDefInfos getAttributeDefInfos() {
    if (m_attributeDefInfo == null) {
      m_attributeDefInfo = new AttributeDefInfos();    
    }
    return m_attributeDefInfo;
  }
  Map<Integer, AttributeDefInfo> getAttributeDefInfoByKeyPathLength() {
    if (m_attributeDefInfoByKeyPathLength == null) {
      m_attributeDefInfoByKeyPathLength = new HashMap<Integer, AttributeDefInfo>();
    }
    return m_attributeDefInfoByKeyPathLength;
  }
  @Override
  public String[][] getOriginalLayout() {
    return m_defState.getOriginalLayout();
  }
  /**
   * Def name to layer interface, used mainly to find which layer is the measure layer.
   */
  public class LayerMap extends HashMap<String, LayerInterface> {
    private static final long serialVersionUID = 1L;
    /**
     * HashMap order is unspecified, so when several layers report dimIsMeasure the returned name
     * is whichever is met first.
     */
    public String getDataLayerName() throws TransformException {
      for (String defName : keySet()) {
        LayerInterface layerInt = get(defName);
        if (isMeasure(layerInt)) {
          return m_defState.getLayerDefinitionByDefName(defName).getLayerName();
        }
      }
      return null;
    }
    /**
     * A layer counts as a measure only when its dimIsMeasure metadata is Boolean true; a missing
     * value or a null layer gives false.
     */
    public boolean isMeasure(LayerInterface layerInt) throws TransformException {
      if (layerInt != null) {
        Boolean val = (Boolean)layerInt.getMetadata("dimIsMeasure");
        if (val != null) {
          return val.booleanValue();
        }
      }
      return false;
    }
  }
  /**
   * Attribute info ordered from the top layer down, one entry per key-path length starting at the
   * current node's row key length.
   */
  public class AttributeDefInfos extends ArrayList<AttributeDefInfo> {
    private static final long serialVersionUID = 1L;
    public AttributeDefInfos() {
      TransformNode node = getNodeTree();
      if (node != null) {
        Key rowKey = node.getRowKey();
        if (rowKey != null && rowKey.getKeyValues() != null) {
          int length = rowKey.getKeyValues().length;
          AttributeDefInfo info = null;
          // Starting at the row key length, for example 2, entries 2, 3, 4 and so on are added
          // until a length has no entry in the key-path-length map.
          for (int i = length;
                (info = m_attributeDefInfoByKeyPathLength.get(i)) != null;
                 i++) {
            add(info);
          }
        }
      }
    }
    public AttributeDefInfo getAttributeDefInfo(Map<String, Object> qdr) {
      // Searches from the deepest layer upward, returning the first layer whose name has a
      // non-null value in the qdr.
      for (int i = size() - 1; i >= 0; i--) {
        AttributeDefInfo info = get(i);
        if (qdr.get(info.m_layerName) != null) {
          return info;
        }
      }
      return null;
    }
    /**
     * A null layer matches only an entry whose layer name is also null.
     */
    public AttributeDefInfo getAttributeDefInfo(String layer) {
      for (AttributeDefInfo info : this) {
        if (layer == null) {
          if (info.m_layerName == null) {
            return info;
          }
        } else if (layer.equals(info.m_layerName)) {
          return info;
        }
      }
      return null;
    }
    /**
     * @param qdr qdr is a map that may include the DataLayer key
     * @return AttributeDef to be used for label and display
     */
    public AttributeDef getAttributeDef(Map<String, Object> qdr) {
      AttributeDefInfo info = getAttributeDefInfo(qdr);
      if (info != null) {
        String attrName = null;
        // An explicit DataLayer member names the attribute; otherwise the layer definition's first
        // data attribute is used.
        Object member = qdr.get("DataLayer");
        if (member != null) {
          attrName = member.toString();
        } else {
          TreeLayerDefinition layerDef = m_defState.getLayerDefinitionByLayerName(info.m_layerName);
          if (layerDef != null) {
            List<String> data = layerDef.getDataAttributes();
            if (data != null && data.size() > 0) {
              attrName = data.get(0);
            }
          }
        }
        if (attrName != null) {
          return info.getAttributeDef(attrName);
        }
      }
      return null;
    }
    /**
     * Pairs keyPath[i] with entry keyPath.length - 2 - i; for length 3, keyPath[1] goes to entry 0
     * and keyPath[0] to entry 1, and the last key is never used.
     */
    public QDRInterface createQDRInterface(Object[] keyPath) {
      if (keyPath != null) {
        QDR qdr = new QDR("DataLayer");
        for (int i = keyPath.length - 2; i >= 0; i--) {
          AttributeDefInfo def = get(keyPath.length - 2 - i);
          // Layers with no name and null key values are left out of the QDR.
          if (def.m_layerName != null && keyPath[i] != null) {
            qdr.addDimMemberPair(def.m_layerName, new QDRMember(0, keyPath[i]));
          }
        }
        return qdr;
      }
      return null;
    }
    /**
     * The last entry is the leaf layer; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    public String getLeafLayer() {
      return get(size() - 1).m_layerName;
    }
  }
  /**
   * Attribute definitions available for one layer, found by a linear search on name.
   */
  public static class AttributeDefInfo {
    public String           m_layerName;
    public AttributeDef[]   m_attrDefs;
    public AttributeDefInfo(String layerName, AttributeDef[] attrDefs) {
      m_layerName = layerName;
      m_attrDefs  = attrDefs;
    }
    public AttributeDef getAttributeDef(Object name) {
      if (m_attrDefs != null) {
        for (int i = 0; i < m_attrDefs.length; i++) {
          // Each entry of m_attrDefs must be non-null, since getName is called on every one until
          // a match.
          if (m_attrDefs[i].getName().equals(name)) {
            return m_attrDefs[i];
          }
        }
      }
      return null;
    }
  }
  /**
   * Looks only in the leaf (last) layer's attribute definitions.
   */
  public AttributeDef findDataAttributeDef(String name) {
    AttributeDefInfos infos = getAttributeDefInfos();
    AttributeDefInfo leafInfo = infos.get(infos.size() - 1);
    return findAttributeDefByName(leafInfo.m_attrDefs, name);
  }
  public AttributeDef findLayerLabelAttributeDef(String layer) {
    return null;
  }
  /**
   * The number of values in the path selects the layer's attribute info; null or an unknown length
   * gives null.
   */
  public AttributeDef findAttributeDefByDCEPath(Object[] vals, String name) {
    if (vals != null) {
      AttributeDefInfo info = m_attributeDefInfoByKeyPathLength.get(vals.length);
      if (info !=null) {
        return info.getAttributeDef(name);
      }
    }
    return null;
  }
  /**
   * Layer name for a key path of the given length, or null when no info is stored for that length.
   */
  public String findLayerNameByKeyPathLength(int length) {
    AttributeDefInfo info = m_attributeDefInfoByKeyPathLength.get(length);
    if (info !=null) {
      return info.m_layerName;
    }
    return null;  
  }
}
