/*
 * Turns user drill gestures on a DataAccess cursor into changes to the transform definition: drill
 * records in the definition state's drill table, plus layers added to or removed from edges
 * through the cubic editor. The public drill and pivot methods resolve a location into a
 * DrillLocStruct with _getDrillInfo. They then call addDrill, removeDrill or hideDrill, which
 * update the table and the layout according to the definition's drill type. REPLACE drills stash
 * the replaced layer definition in the definition state's replace-drill map so removeDrill can put
 * it back, and INSERT drills add aggregation filters to totals. The protected getters report drill
 * state, parent label and hierarchy relevance for one member.
 */
package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.List;

import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.binding.common.TotalDefinition;
import oracle.adfinternal.model.dvt.util.transform.Filter;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirectorException;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

/**
 * Handles the creation/maintenance of drill locations for the binding.
 * User drills get captured in the DefinitionState's DrillTable.
 */
public class RowsetDrillHandler
{
  /**
   * Definition whose state, hierarchy table and cubic editor every method reads and changes; it is
   * dereferenced without checks, so it must be non-null.
   */
  private TransformDefinition m_def = null;

  public RowsetDrillHandler(TransformDefinition def)
  {
    m_def = def;
  }

  /**
   * Only the first slice member with non-null "drillState" metadata decides the result, because
   * both branches return. For example, state 1 with drillBack false adds a drill, while state 1
   * with drillBack true removes one with no target. A state of 0 with drillBack false matches
   * neither branch, so the loop moves to the next slice. The method returns false when da is null,
   * drilling is off, or no member carries a drill state.
   */
  public boolean drill(int edge, int layer, int[] slice, boolean drillBack, DataAccess da)
    throws EdgeOutOfRangeException, LayerOutOfRangeException,
           SliceOutOfRangeException, DataDirectorException
  {
    if (da == null || !isDrillable())
      return false;

    for (int s = 0; s < slice.length; s++)
    {
      if (da != null)
      {
        Integer drillStateObj = (Integer)da.getMemberMetadata(edge, layer,
                                                              slice[s],
                                                              "drillState");
        if (drillStateObj!=null)
        {
          DrillLocStruct dls = _getDrillInfo(da, edge, layer, slice[s]);
          int drillState = drillStateObj;

          // 1 = can drill down, 2 = can drill up
          if (drillState == 1 && !drillBack)
            return addDrill(dls);
          else if (drillState==2 || drillBack)
            return removeDrill(dls, drillBack, false) != null;
        }
      }
    }
    return false;
  }

  /**
   * Always returns true, and only INSERT hides drills. Source-edge layers 0..fromLayer are scanned
   * inclusively and target-edge layers 0..toLayer-1 exclusively. For example, fromLayer=1 and
   * toLayer=2 both scan layers 0 and 1. Slice -1 gives a null target, so every drill on each
   * scanned column is hidden. Because allTargets is true, removeDrill strips filters from totals
   * but leaves the layers in place.
   */
  public boolean pivot(int fromEdge, int toEdge, int fromLayer, int toLayer, int flags, DataAccess da)
    throws EdgeOutOfRangeException, LayerOutOfRangeException
  {
    // For insert drills, hide any drills on the source edge at or above the layer being moved,
    // and any drills on the target edge above the layer the moved layer is placed at.
    // Finally, we want to unhide any drills that have become relevant
    // (rules for relevancy are in the _isDrillRelevant() helper method)
    List<Drill> hiddenDrills = new ArrayList<Drill>();

    if (m_def.getDrillType()==Drill.DrillType.INSERT)
    {
      List<Drill> drillList = new ArrayList<Drill>();

      // move from
      int layerCount = da.getLayerCount(fromEdge);
      for (int l=0; l<=fromLayer && l<layerCount; l++)
      {
        try
        {
          DrillLocStruct dls = _getDrillInfo(da, fromEdge, l, -1);
          Drill[] drills = hideDrill(dls, false, true);
          if (drills != null)
            for (int i=0; i<drills.length; i++)
              hiddenDrills.add(drills[i]);
        }
        catch(SliceOutOfRangeException e) {}
      }
  
      // move to
      layerCount = da.getLayerCount(toEdge);
      for (int l=0; l<toLayer && l<layerCount; l++)
      {
        try
        {
          DrillLocStruct dls = _getDrillInfo(da, toEdge, l, -1);
          Drill[] drills = hideDrill(dls, false, true);
          if (drills != null)
            for (int i=0; i<drills.length; i++)
              hiddenDrills.add(drills[i]);
        }
        catch(SliceOutOfRangeException e) {}
      }
    }
      
    // Passing the drills hidden in this call keeps them from being re-added straight away.
    unHideRelevantDrills(hiddenDrills);
    return true;
  }

  /**
   * Re-adds, through addDrill, each hidden drill whose column is relevant again and that was not
   * hidden by the current pivot; a missing drill table means nothing is re-added.
   */
  private void unHideRelevantDrills(List<Drill> justHiddenDrills)
  {
    DrillTable drillTable = m_def.getDefinitionState().getDrills();
    Drill[] hiddenDrills = drillTable == null ? null : drillTable.getHidden();

    for (int i=0; i<(hiddenDrills==null?0:hiddenDrills.length); i++)
      if (_isDrillRelevant(hiddenDrills[i].getColumn(), false) && !justHiddenDrills.contains(hiddenDrills[i]))
      {
        addDrill(new DrillLocStruct(hiddenDrills[i]));
      }
  }
  
  public boolean isDrillable()
  {
    return m_def.getDrillType()!=null && m_def.getDrillType()!=Drill.DrillType.NONE;
  }

  /**
   * The layout only changes when the drill table accepts the new entry. If the drilled column's
   * child is on no edge, the child's layer definition is cloned from the hierarchy and inserted
   * after the parent. If the child is already laid out and the type is INSERT, the drill's filters
   * are merged into the child's totals. False comes back only from a failed clone or from the
   * cubic editor's addLayer.
   */
  private boolean addDrill(DrillLocStruct dls)
  {                              
    if (m_def.getDefinitionState().getDrills().add(dls.m_id,dls.m_qdrColumns,dls.m_qdrTargets,dls.m_column,dls.m_target,dls.m_childColumn))
    {
      String childColumn = m_def.getHierarchies().getChild(dls.m_column);
      if (childColumn != null)
      {
        int[] childInfo = m_def.findEdge(childColumn);
        if (childInfo==null)
        {
          int[] colInfo = m_def.findEdge(dls.m_column);
          // findEdge yields edge then layer, so two entries are needed before either is read.
          if (colInfo.length>1)
          {
            int edge = colInfo[0];
            int layer = colInfo[1];
            if (m_def.getDrillType()==Drill.DrillType.REPLACE)
            { // remove the existing layer and stash it somewhere
              // so we can add it back when we drill up
              LayerDefinition layerDef = m_def.getDefinitionState().getEdge(edge).get(layer);
              if (m_def.getCubicEditor().removeLayer(edge,layer))
              {
                m_def.getDefinitionState().getReplaceDrillLayers().put(dls.m_column,layerDef);
                // After the parent layer is removed, decrementing makes layer+1 the parent's old
                // slot. For example, a parent at layer 2 is removed, layer becomes 1, and the
                // child is added at 2; under INSERT the child would go in at 3, directly below the
                // parent.
                layer--;
              }
            }

            // Stays null unless the type is INSERT, so children added by REPLACE or FILTER drills
            // carry no total.
            TotalDefinition total = null;
            if(m_def.getDrillType()==Drill.DrillType.INSERT )
            {
              Filter[] filter = dls.getFilters();
              HierarchyTable.HierInfo hierInfo = m_def.getHierarchies().getHierInfo(dls.m_column);
              if (hierInfo!=null)
              {
                total = new TotalDefinition(hierInfo.m_aggType,
                                                          hierInfo.m_label==null?"":hierInfo.m_label,
                                                          hierInfo.m_childLoc,true);
                total.setAggregationFilters(filter);
              }
            }
            
            try
            {
              // get the child layerDefinition        
              LayerDefinition layerDef = (LayerDefinition)
                        m_def.getHierarchies().getHierInfo(dls.m_column).m_child.clone();
              layerDef.setCreatedByDrilling(true);
              layerDef.setTotalDefinition(total);
              return m_def.getCubicEditor().addLayer(edge, layer+1, layerDef);
            }
            catch (CloneNotSupportedException csne)
            { 
              return false; 
            }   
          }
          // drill insert down to existing data item
          // add filter information to the data item's total definition
        } else if (m_def.getDrillType()==Drill.DrillType.INSERT)
        { // drilling into existing row
          // add filter information to existing total definition
          Filter[] filter = dls.getFilters();
          LayerDefinition layerDef = m_def.getDefinitionState().getLayerDefinitionByLayerName(childColumn);
          if (layerDef!=null && layerDef.getTotalDefinition()!=null)
          {            
             TotalDefinition[] totalDef = layerDef.getTotalDefinition();
             if (totalDef!=null)
                for (int i=0;i<totalDef.length;i++)
                  m_def.addFilterToTotal(totalDef[i],filter);
          }
          else
          {
            // With no existing totals on the child layer, a fresh total is built from the
            // hierarchy info and given the drill's filters.
            HierarchyTable.HierInfo hierInfo = m_def.getHierarchies().getHierInfo(dls.m_column);
            if (hierInfo!=null)
            {
              TotalDefinition total = new TotalDefinition(hierInfo.m_aggType,
                      hierInfo.m_label==null?"":hierInfo.m_label,
                      hierInfo.m_childLoc,true);
              total.setAggregationFilters(filter);
              layerDef.setTotalDefinition(total);
            }
          }
        }
      }
    }
    return true;
  }

  // hides the drill down
  private Drill[] hideDrill(DrillLocStruct dls, boolean drillBack, boolean allTargets)
  {
    return removeDrill(dls,drillBack,allTargets,true);
  }
  
  private Drill[] removeDrill(DrillLocStruct dls, boolean drillBack, boolean allTargets)
  {
    return removeDrill(dls,drillBack,allTargets,false);
  }

  /**
   * For each drill the table removes, the method undoes its layout effect when the child column is
   * on an edge. INSERT takes the drill's filters out of the child total and drops the child layer
   * only when that succeeds and allTargets is false. Other types drop the child layer; REPLACE
   * then restores the stashed parent layer at the same position. Returns the table's result,
   * possibly null.
   */
  private Drill[] removeDrill(DrillLocStruct dls, boolean drillBack, boolean allTargets, boolean hide)
  {    
    // True when drilling back or when the location has no target, for example one built with slice
    // -1; the table then removes without matching a target.
    boolean removeRegardless = (drillBack?null:dls.m_target)==null; // when drilling back, we don't have a target
    Drill[] removedDrills = m_def.getDefinitionState().getDrills().remove(dls.m_column,drillBack?null:dls.m_target,removeRegardless,hide);
    if (removedDrills!=null)
    {
      for (int i=0; i<removedDrills.length; i++)
      {
        int[] info = m_def.findEdge(removedDrills[i].getChildColumn());
        if (info!=null && info.length>1)
        {
          int edge = info[0];
          int layer = info[1];

          if (m_def.getDrillType()==Drill.DrillType.INSERT)
          {
            DrillLocStruct newDls = new DrillLocStruct(removedDrills[i]);
            Filter[] filters = newDls.getFilters();
            if (m_def.removeFilterFromTotal(removedDrills[i].getChildColumn(),filters) && !allTargets)
            {
              m_def.getCubicEditor().removeLayer(edge,layer);
            }
          }
          else if (m_def.getCubicEditor().removeLayer(edge, layer))
          {
             if (m_def.getDrillType()==Drill.DrillType.REPLACE)
             {
               LayerDefinition layerDef = m_def.getDefinitionState().getReplaceDrillLayers().remove(removedDrills[i].getColumn());
               if (layerDef!=null)
               {
                 // Totals are cleared from the stashed parent before it goes back on the edge.
                 layerDef.setTotalDefinition((TotalDefinition[])null);
                 // add it back
                 m_def.getCubicEditor().addLayer(edge, layer, layerDef);
               }
             }
          }
        }
      }
    }
    return removedDrills;
  }

  protected String getDrillParentLabel(DataAccess da, int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    DrillLocStruct dls = _getDrillInfo(da,edge,layer,slice);
    return _getDrillParentLabel(dls);
  }

  protected String getDrillParentLabel(DataAccess da, int edge, int[] hPos, int memberLayer, int hIndex)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    DrillLocStruct dls = _getDrillInfo(da,edge,hPos,memberLayer,hIndex);
    return _getDrillParentLabel(dls);
  }

  protected Integer getDrillState(DataAccess da, int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    DrillLocStruct dls = _getDrillInfo(da,edge,layer,slice);
    return _getDrillState(dls);
  }

  protected Integer getDrillState(DataAccess da, int edge, int[] hPos, int memberLayer, int hIndex)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    DrillLocStruct dls = _getDrillInfo(da,edge,hPos,memberLayer,hIndex);
    return _getDrillState(dls);
  }

  /**
   * Slice -1 means only the layer's column name matters here.
   */
  protected Boolean getHierarchical(DataAccess da, int edge, int layer)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    DrillLocStruct dls = _getDrillInfo(da,edge,layer,-1);
    return _isDrillRelevant(dls.m_column, false);
  }

  private String _getDrillParentLabel(DrillLocStruct dls)
  {
    Object obj = m_def.getDrills().getDrillParentLabel(dls.m_column);
    return obj!=null?obj.toString():null;
  }

  /**
   * True when the column has a hierarchy child and sits on an edge, and either the child is on no
   * edge or it is the next layer of that same edge. For example, column at edge 1 layer 0 with
   * child at edge 1 layer 1 gives true, while a child at edge 0 layer 1 gives false. With
   * zeroTotalRelevant, a laid-out child layer with no total definition gives false.
   */
  private boolean _isDrillRelevant(String column, boolean zeroTotalRelevant)
  {
    String childCol = m_def.getHierarchies().getChild(column);
    if (childCol != null)
    {
      int[] edgeLayer = m_def.findEdge(column);
      if (edgeLayer != null && edgeLayer.length>1)
      {
        int[] childEdgeLayer = childCol != null ? m_def.findEdge(childCol) : null;
        if (childEdgeLayer == null || childEdgeLayer.length<=1)
          return true;

        if (zeroTotalRelevant)
        {
        // in the case of drilling, if the context has changed to a point that this
        // drill placed a total with zero values, a drill returned with hasChildren
        // will return true. So need to exclude any zero total metric layers here.
          LayerDefinition layerDef = m_def.getDefinitionState().getLayerDefinitionByLayerName(childCol);
          if ((layerDef != null && layerDef.getTotalDefinition()==null))
            return false;
        }

        // verify it's the next labels in the same edge
        if (edgeLayer[0] == childEdgeLayer[0] &&
            (childEdgeLayer[1] - edgeLayer[1]) == 1)
          return true;
      }
    }
    return false;
  }
  
  // 0 = no drill, 1 = can drill down, 2 = can drill up
  private Integer _getDrillState(DrillLocStruct dls)
  {
    if (dls==null)
      return 0;
    
    if (dls.m_isTotal)
      return 0;
    
    switch (m_def.getDrillType())
    {
      case INSERT:
        if (_isDrillRelevant(dls.m_column, true))
        {
          if (m_def.getDrills().drilled(dls.m_qdrColumns,dls.m_qdrTargets,dls.m_column,dls.m_target))
            return 2;
          return 1;
        }
        break;
        
      case FILTER:
      case REPLACE:
        if (m_def.getHierarchies().hasChild(dls.m_column))
        {
          if (m_def.getDrills().drilled(dls.m_qdrColumns,dls.m_qdrTargets,dls.m_column,dls.m_target))
            return 2;
          return 1;
        }
        break;
      default:
        break;
    }
    return 0;
  }

  /**
   * The qdr path holds the names of all layers above the target layer and, when slice is at least
   * 0, the member values at that slice. Slice -1 leaves the targets empty, the target null and
   * isTotal false. The id joins column and target, so column Region with target East gives
   * "RegionEast".
   */
  private DrillLocStruct _getDrillInfo(DataAccess da, int edge, int layer, int slice)
    throws EdgeOutOfRangeException,LayerOutOfRangeException, SliceOutOfRangeException
  {
    String column = (String)da.getLayerMetadata(edge,layer,"layerName");
    if ("__ArtificialLayer".equals(column))
    { // this edge has an implicit layer.  we need to look one deeper to target the specific layer
      layer++;
      column = (String)da.getLayerMetadata(edge,layer,"layerName");
    }
    // Returns null when skipping an artificial layer moves past the last layer.
    if (layer>=da.getLayerCount(edge))
      return null;
      
    List<String> qdrColList = new ArrayList<String>();
    List<Object> qdrTargList = new ArrayList<Object>();
    for (int l=0;l<layer;l++)
    {
      qdrColList.add((String)da.getLayerMetadata(edge,l,"layerName"));
      if (slice>-1)
        qdrTargList.add(da.getMemberMetadata(edge,l,slice,"value"));
    }
    String[] qdrColumns = qdrColList.toArray(new String[0]);
    Object[] qdrTargets = qdrTargList.toArray(new Object[0]);
    
    Object target = slice>-1?da.getMemberMetadata(edge,layer,slice,"value"):null;
    Boolean isTotal = slice>-1?(Boolean)da.getMemberMetadata(edge,layer,slice,"isTotal"):Boolean.FALSE;
    
    String childCol = m_def.getHierarchies().getChild(column);
    return new DrillLocStruct(column+target,qdrColumns,qdrTargets,column,target,childCol,isTotal instanceof Boolean?isTotal.booleanValue():false);
  }

  /**
   * Hierarchical variant: each outer layer l takes its member value from index hPos[l], and the
   * target comes from hIndex at memberLayer. Unlike the slice form, it has no layer-count check.
   */
  private DrillLocStruct _getDrillInfo(DataAccess da, int edge, int[] hPos, int memberLayer, int hIndex)
    throws EdgeOutOfRangeException,LayerOutOfRangeException, SliceOutOfRangeException
  {
    String column = (String)da.getLayerMetadata(edge,memberLayer, "layerName");
    if ("__ArtificialLayer".equals(column))
    { // this edge has an implicit layer.  we need to look one deeper to target the specific layer
      memberLayer++;
      column = (String)da.getLayerMetadata(edge,memberLayer,"layerName");
    }
    String[] qdrColumns = new String[memberLayer];
    Object[] qdrTargets = new Object[memberLayer];
    
    for (int l=0;l<qdrColumns.length;l++)
    {
      qdrColumns[l] = (String)da.getLayerMetadata(edge,l,"layerName");
      qdrTargets[l] = da.getMemberMetadata(edge,hPos,l,hPos[l],"value");
    }

    Object target = da.getMemberMetadata(edge,hPos,memberLayer,hIndex,"value");
    Boolean isTotal = (Boolean)da.getMemberMetadata(edge,hPos,memberLayer,hIndex,"isTotal");
    String childCol = m_def.getHierarchies().getChild(column);
    return new DrillLocStruct(column+target,qdrColumns,qdrTargets,column,target,childCol,isTotal instanceof Boolean?isTotal.booleanValue():false);
  }

  /**
   * Value holder for one drill location: outer-layer column names and values, the drilled column
   * and member, its hierarchy child, and whether the member is a total.
   */
  private class DrillLocStruct
  {
    public String m_id=null;
    public String[] m_qdrColumns = new String[0];
    public Object[] m_qdrTargets = new Object[0];
    public String m_column = null;
    public Object m_target = null;
    public String m_childColumn = null;
    public boolean m_isTotal = false;

    /**
     * A location rebuilt from a stored drill is never marked as a total.
     */
    public DrillLocStruct(Drill drill)
    {
      this(drill.getColumn() + drill.getTarget(), drill.getQDRCols(), drill.getQDRTargets(), drill.getColumn(), drill.getTarget(), drill.getChildColumn(),false);
    }

    public DrillLocStruct(String id, String[] qdrColumns, Object[] qdrTargets, String column, Object target, String childCol, boolean isTotal)
    {
      m_id = id;
      m_qdrColumns = qdrColumns;
      m_qdrTargets = qdrTargets;
      m_column=column;
      m_target=target;
      m_childColumn=childCol;
      m_isTotal = isTotal;
    }

    /**
     * Return an array holding a single filter on the drill target,
     * with the qdr members ANDed into it
     **/
    public Filter[] getFilters()
    {
      // Column Product with target TV and qdr Region=East yields Product=TV AND Region=East. The
      // qdr terms are skipped entirely when either array is null or the lengths differ.
      Filter[] retVal = new Filter[] { new Filter(m_column, Filter.Operator.EQUALS, m_target) };

      if (m_qdrColumns!=null && m_qdrTargets!=null && m_qdrColumns.length==m_qdrTargets.length)
      {
        for (int f=0;f<m_qdrColumns.length;f++)
          retVal[0].add(Filter.BooleanOperator.AND,m_qdrColumns[f],Filter.Operator.EQUALS,m_qdrTargets[f]);
      }
      return retVal;
    }
  }
}
