package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.dvt.binding.cdf.CDFDataModel;
import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.model.dvt.util.transform.TransformUtils;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

//---------------------------------------------------------------------------- 
/**
 * EdgeNode class for managing query and result tree edge nodes.
 */
public class EdgeNode 
  extends JUCtrlHierNodeBinding
{
  /**
   * Default Constructor.
   * @param def CDFDefinition
   * @param hierBinding
   * @param parent
   * @param iterBinding JUIteratorBinding
   * @param typeBinding JUCtrlHierTypeBinding
   * @param row Row
   * @param expandable boolean
   */
  public EdgeNode( CDFDefinition def,
                   JUCtrlHierBinding hierBinding,
                   QueryNode parent,
                   JUIteratorBinding iterBinding,
                   JUCtrlHierTypeBinding typeBinding,
                   Row row,
                   boolean expandable )
  {   
    super( hierBinding, 
           parent, 
           iterBinding, 
           typeBinding, 
           row, 
           expandable );
    
    m_parent=parent;
    m_def = def;

    // The fetch size is looked up by the key "<parent structure def name>.<accessor name>". A
    // value of -1 means no fetch size is configured for that edge.
    long fetchSize = 
      m_def.getFetchSize( def.getEdgeForDefName(parent.getHierTypeBinding().
                                                  getStructureDefName() +
                                                "." +
                                                typeBinding.getAccessorName()) );
    if( fetchSize != -1 )
    {
      // The view object and the child iterator get the same range size so that they page in step.
      // The cast to int truncates fetch sizes beyond the int range.
      getChildIteratorBinding().getViewObject().setRangeSize( (int)fetchSize );
      getChildIteratorBinding().setRangeSize( (int)fetchSize );
    }
    else
    {
      // Set range size on type binding
      int rangeSize =  getHierBinding().getRangeSize();
      // Without a fetch size, the hierarchy's range size is used. It is also handed to the type
      // binding under the "RangeSize" key.
      getChildIteratorBinding().getViewObject().setRangeSize( rangeSize );
      getChildIteratorBinding().setRangeSize( rangeSize );
      HashMap rangeSizeMap = new HashMap();
      rangeSizeMap.put("RangeSize", rangeSize);
      typeBinding.init(rangeSizeMap); 
    }    
    
    
  }
  
  /*---------------------------------------------------------------------
   * Begin JUCtrlHierNodeBinding Method Overrides
   *---------------------------------------------------------------------*/
  //---------------------------------------------------------------------------- 
  /**
   * Releases the node and clears its caches.
   * @param flags release flags
   */ 
  @Override
  public void release( int flags )
  {
    // After the parent has released, the lazily computed values go back to their "not computed"
    // sentinels. This way getExtent and isSymmetric recompute instead of returning stale values.
    super.release(flags);
    if ( m_hPosToSliceCache != null )
      m_hPosToSliceCache.clear(); 
    if ( m_sliceToHPosCache != null )
      m_sliceToHPosCache.clear();

    m_extent = -1;
    m_parent = null;
    m_def = null;
    m_isSymmetric = null;
  }
  
  /*---------------------------------------------------------------------
   * End of JUCtrlHierNodeBinding Method Overrides
   *---------------------------------------------------------------------
   * Begin CDF Metadata Interface Methods
   *---------------------------------------------------------------------*/


  //---------------------------------------------------------------------------- 
  /**
   *
   * @return String
   * @param edge int
   * @param dm CDF Edge
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */  
  protected String getDataLayer(int edge, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    // if it hasn't been set then loop thru layers and find first dataLayer
    String dataLayer = m_parent.getDataLayer();  
    
    // The data layer is cached on the parent query node and shared by its edge nodes. The layout
    // is scanned only on a miss, and null is returned when no layer reports dimIsMeasure.
    if(dataLayer == null)
    {
      String[][] layout = m_def.getLayout();
      if(layout == null) return null;
      
      Object val = null;
      if(layout[edge] != null)
      {
        for(int l=0; l <layout[edge].length; l++)
        {
          val = getLayerMetadata(edge, l, "dimIsMeasure", dm);
          // Only a Boolean true counts. A missing or non-Boolean value skips the layer.
          if(val instanceof Boolean && (Boolean)val == true)
          {
            // found it - save it in the parent
            // so you don't have to calculate it every time
            m_parent.setDataLayer(layout[edge][l]);
            return layout[edge][l];
          }
        }
      }
    }
    return dataLayer;
  }
  
  // the following methods correspond to the CDFMetaData interface methods
  //---------------------------------------------------------------------------- 
  /**
   *
   * @param edge int
   * @param dm CDF Edge
   * @return long
   */ 
  public long getExtent(int edge, CDFDataModel dm)
  {
    // The extent is computed once per node. If the attribute is missing or not a Long, m_extent
    // stays -1, so the lookup is retried on the next call.
    if (m_extent == -1)
    {
      // The edge index is remapped through the data model before it indexes the edge attribute
      // map.
      edge = dm.getEdge(edge);
      // get the real extent chain
      String attrName =
        m_def.getEdgeAttributeMap()[edge].get( CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT );

      Object value = getParent().getAttribute(attrName);
      if( value instanceof Long )
        m_extent = ((Long)value).longValue();
    } 
    return m_extent;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   *
   * @return boolean
   * @param edge int
   * @param dm CDF Edge
   */ 
  public boolean isSymmetric(int edge, CDFDataModel dm)
  {
    if(m_isSymmetric == null)
    {
      // False is stored before the lookup. A missing or non-Boolean attribute is therefore cached
      // as non-symmetric and not looked up again.
      m_isSymmetric = false;      
      edge = dm.getEdge(edge);
      // get the real isSymmetric chain
      String attrName =
        m_def.getEdgeAttributeMap()[edge].get( CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC );

      Object value = getParent().getAttribute(attrName);
      if( value instanceof Boolean )
        m_isSymmetric = ((Boolean)value).booleanValue();
   }
    return m_isSymmetric.booleanValue();
  }
  
  /**
   * Patch up the range if needed.
   * The rows returned for an hierNode may not be queried at init time.
   * If a slice is requested that *should* be handled by this edgeNode
   * that has not been queried, then we will just reset the range so that
   * it IS queried.
   * 
   * @param iterator - the DCIteratorBinding in question
   * @param rowIndex - the requested row index
   * @return - the reset start range 
   */
  private int _bringInToRange(DCIteratorBinding iterator, int rowIndex)
  {
    // Snapshot of the range before any move, kept so it can be recorded as history if the range
    // changes.
    int[] startRange = getCurrentRange(0);
    
    // grab the current range
    boolean execute=false;
    int start = iterator.getRangeStart();
    // The query is re-run when the row lies before the range start, or at or past its end. A
    // non-positive size never triggers a move past the start. Example: start 50, size 25 covers
    // rows 50..74, so row 75 moves the range and row 74 does not.
    if(rowIndex < start)
    {
      execute = true;
    }
    else if(rowIndex > start)
    {
      int size =  iterator.getRangeSize();
      if(size > 0)
        if(start + size <= rowIndex)
          execute = true;
    }
    
    if(execute)
    {
      // reset the range
      iterator.setRangeStart(rowIndex);
      int[] currRange = getCurrentRange(0);
      // this could be the exact same start/range - if so don't reset them
      if(startRange[0] != currRange[0] || startRange[1] != currRange[1])
      {
        // Slot 1 keeps the range as it was before this move.
        m_historicalRange[1] = startRange;
      }
      // clear the children cache - we just reset the range
      _clearChildren();

      // execute the query if needed
      iterator.executeQueryIfNeeded();
      // The start is re-read because callers offset slices by it. It may differ from the row index
      // that was requested.
      start = iterator.getRangeStart();
  
    }
    return start;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Utility routine for clearing the children.
   **/
  private void _clearChildren()
  {
    myUpdateValuesFromRows(null, true);
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Returns the current range for this node's iterator binding.
   * @param history the history of ranges
   * @return the current range for this node's iterator binding.
   */
  protected int[] getCurrentRange(int history)
  {
    // Only index 1 is served from history, and it is null until a range move has been recorded.
    // Index 0, negative indices and indices out of bounds return the live range.
    if(history < m_historicalRange.length && history > 0)
      return m_historicalRange[history];
    int rangeStart = getChildIteratorBinding().getRangeStart();
    // A negative start is clamped to 0.
    if(rangeStart < 0)
      rangeStart = 0;
    int rangeSize = getChildIteratorBinding().getRangeSize();
    // The end is inclusive. For example, start 20 and size 10 give {20, 29}.
    int rangeEnd = rangeStart + rangeSize - 1;
    return new int[]{rangeStart , rangeEnd};
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * get the child (TupleNode) at the specified slice.
   * @param edge the edge index
   * @param slice slice into parent node that has the tuples as children
   * @return the TupleNode that represents the tuple
   * @throws SliceOutOfRangeException
   */ 
  private TupleNode getChild(int edge, int slice, CDFDataModel dm) 
    throws SliceOutOfRangeException
  {
    int[] range = getCurrentRange(0);
    int rangeStart = range[0];
    int rangeEnd = range[1];
    // The slice falls outside the inclusive window, so the window is moved to start at the slice.
    if(slice < rangeStart || slice > rangeEnd)
    {
      // only another range has been queried - not the one that 
      // contains the requested slice - so let's go get it
      rangeStart = _bringInToRange(getChildIteratorBinding(), slice);
    }
    
    List<TupleNode> children = getChildren();
    if( children != null && 
        (slice-rangeStart) < children.size() ) 
    {        
        // Children are indexed relative to the range start. For example, slice 57 with range start
        // 50 is child 7.
        return children.get(slice-rangeStart); 
    }
    else
    {
      ADFLogger.
        createADFLogger("oracle.adf.model")
          .severe("Could not get children of node at edge: " + edge + " slice: " + slice);

      // When the slice has no loaded child, the exception reports the edge extent as the bound.
      throw new SliceOutOfRangeException(slice, (int)getExtent(edge, dm), null);
    }
    
  }
  
  /** 
   * Utility routine to get the layer list, logging when it cannot be found
   * @param edge - the edge
   * @param layer - the layer on the edge
   * @return the layout (list of layers) for a given edge, or null if not found
   */
  private String[] getLayerList(int edge, int layer)
  {
    String[][] layout = m_def.getLayout();
    // Null tells callers the edge or layer is not in the layout. Each caller then falls back to
    // its own default.
    if(layout == null || layout.length <= edge || layout[edge] == null)
    {
      ADFLogger.
        createADFLogger( "oracle.adf.model")
          .severe("Could not find layer in layout at edge: " + edge + ", layer: " + layer);          
      return null;
    }
    if(layer >= layout[edge].length)
    {
      ADFLogger.
        createADFLogger( "oracle.adf.model")
          .severe("Could not find layer in layout at edge: " + edge + ", layer: " + layer);
      return null;
    }    
    return layout[edge];
  }
  
  //---------------------------------------------------------------------------- 
  /** 
   * Get the starting layer for a slice at the given layer.
   * @param edge the edge index
   * @param layer target layer
   * @param slice slice for which the member layer is requested
   * @param dm CDF Datastate
   * @return the starting layer of the member
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */ 
  public int getMemberStartLayer(int edge, int layer, long slice, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    TupleNode tuple = getChild(edge, (int)slice, dm);
    if(tuple != null)
    {
      String[] layerList = getLayerList(edge, layer);
      if(layerList == null)
      {
        return 0;
      }
      
      // get the start layer
      Object value = tuple.getValue(layerList[layer], "memberMetadataLayerStart");
      // A missing or non-numeric start falls back to the requested layer itself.
      if(value instanceof Number)
      {
        return ((Number)value).intValue();
      }
    }
    
    // not found - so just return the layer
    return layer;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Gets the depth of the member at the specified layer and slice.
   * @param edge the edge index
   * @param layer starting layer of member
   * @param slice slice into the layer
   * @param dm CDF Edge
   * @return the number of layers starting at startLayer that the member contains
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */  
  public int getMemberDepth(int edge, int layer, long slice, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    TupleNode tuple = getChild(edge, (int)slice, dm);
    if(tuple != null)
    {
      // get the actual layer name and span layer/attr
      String[] layerList = getLayerList(edge, layer);
      if(layerList == null)
      {
        return 0;
      }
      
      // get the span
      Object value = tuple.getValue(layerList[layer], "memberMetadataLayerSpan");
      // A missing or non-numeric span counts as depth 1.
      if(value instanceof Number)
      {
        return ((Number)value).intValue();
      }
    }
    // not found
    return 1;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Get the count of members within a slice.
   * The count represents the repeat count at the largest common layer of the slice. For example, assume location is denormalized on month so you have state/month/month/month/sales.
   * getSliceMemberCount skips the duplicated months and returns 3 (state, month, sales).
   * @param edge the edge index
   * @param slice slice into the layer
   * @param dm CDF Edge
   * @return the number of members contained in the slice
   * @throws SliceOutOfRangeException
   */ 
  public int getSliceMemberCount(int edge, long slice, CDFDataModel dm)
    throws SliceOutOfRangeException
  {
    TupleNode tuple = getChild(edge, (int)slice, dm);
    if( tuple != null )
    {
      String[] layerList = null;
      try
      {
        layerList = getLayerList(edge, 0);
        if(layerList == null)
        {
          return 0;
        }
        int count = 0;
        // The loop advances by each member's depth, so layers spanned by one member count once.
        // For example, five layers with depths 1, 3, 1 give a count of 3.
        for(int layer=0, depth=0; layer < layerList.length; layer+=depth, count++)
        {
          depth = getMemberDepth(edge, layer, slice, dm);
        }
        return count;
      }
      catch(LayerOutOfRangeException e)
      {
        // Layer errors are reported through the cubic binding, and the count falls back to 0.
        Utils.reportException
          ( m_def.getCubicBinding(), 
            e, 
            ADFLogger.createADFLogger("oracle.adf.model") );
      }
    }
    return 0;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Get layer level metadata
   * @param edge the edge index
   * @param layer target layer
   * @param type Attribute type
   * @param dm CDF Edge
   * @return Object
   * @throws LayerOutOfRangeException
   */  
  public Object getLayerMetadata(int edge, int layer, String type, CDFDataModel dm) 
    throws LayerOutOfRangeException
  {
    // get the actual layer name and attr
    String[] layerList = getLayerList(edge, layer);
    // Layer metadata is read from the parent row, which all tuples share. Member metadata, by
    // contrast, is read from each tuple.
    String attrName = 
      m_def.getAttributeMap().
        getAttribute(layerList[layer], TransformUtils.convertLayerMetadataMap(type));
    if(attrName != null)
    {
      return getParent().getAttribute(attrName);
    }
    // not found
    return null;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Get the extent of the member that encompasses the indicated slice.
   * @param edge the edge index
   * @param layer layer of slice for which the extent of the encompassing member is
   * requested
   * @param slice slice for which the extent of the encompassing member is
   * requested
   * @param dm CDF Edge
   * @return number of slices encompassed by the slice at the specified layer
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */
  public long getMemberExtent(int edge, int layer, long slice, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    TupleNode tuple = getChild(edge, (int)slice, dm);
    if(tuple != null)
    {
      // get the actual layer name and attr
      String[] layerList = getLayerList(edge, layer);      
      if(layerList == null)
      {
        return 0;
      }
      
      // get the extent
      Object value = tuple.getValue(layerList[layer], "extent");
      // A missing extent counts as 1, meaning the member covers only its own slice.
      if(value instanceof Number)
      {
        return ((Number)value).longValue();
      }
    }
    
    return 1;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   *
   * @param edge int
   * @param layer int
   * @param slice long
   * @param dm CDF Edge
   * @return long
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */  
  public long getMemberStartSlice(int edge, int layer, long slice, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    TupleNode tuple = getChild(edge, (int)slice, dm);
    if(tuple != null)
    {
      // get the actual layer name and attr
      String[] layerList = getLayerList(edge, layer);      
      if(layerList == null)
      {
        return 0;
      }
      
      // get the start slice
      Object value = tuple.getValue(layerList[layer], "startSlice");
      if(value instanceof Number)
      {
        return ((Number)value).longValue();
      }
    }
    
    // A missing start slice means the member starts at the requested slice.
    return slice;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Get member metadata
   * @param edge the edge index
   * @param layer target layer
   * @param slice slice in layer
   * @param type Attribute type
   * @param dm CDF Edge
   * @return Object
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */ 
  public Object getMemberMetadata(int edge, int layer, long slice, 
                                  String type, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    TupleNode tuple = getChild(edge, (int)slice, dm);
    if(tuple != null)
    {      
      // get the actual layer name and layer/attr
      String[] layerList = getLayerList(edge, layer);
      if(layerList == null)
      {
        return 0;
      }
      return tuple.getValue(layerList[layer], TransformUtils.convertMetadataMap(type));
    }
    return null;
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Converts an hPos to the corresponding absolute value.
   * @param edge the edge index
   * @param hPos Hierarchical position
   * @param memberLayer the member layer
   * @param dm CDF Edge
   * @return slice that it maps to
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */ 
  public long getAbsoluteFromContext(int edge, long[] hPos, int memberLayer, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    long slice = -1;
    Long val = null;
    // A null position maps to slice 0.
    if(hPos == null) return 0;
    
    if(isSymmetric(edge, dm))
    {
      // simply multiply index by member extent
      slice = 0;
      // On a symmetric edge, the slice is the sum of hPos[l] times the extent of the member at
      // layer l. For example, hPos {2,1} with extents 6 and 2 gives 2*6 + 1*2 = 14.
      for(int l=0; l < hPos.length; l++)
      {
        slice += (hPos[l] * getMemberExtent(edge, l, 0, dm));
      }
      return slice;
    }
    
     // try to find in cache, by the positions read up to memberLayer
    String key = Arrays.toString(Arrays.copyOf(hPos, memberLayer + 1));
    val = m_hPosToSliceCache.get(key);
    if(val == null)
    {
      long currSlice = 0;
      long count = 0;
      long extent = getExtent(edge, dm); 

      // On a non-symmetric edge, each layer up to memberLayer advances past hPos[l] members by
      // their actual extents. For example, with members of extent 4 then 3 at layer 0, hPos {2}
      // reaches slice 7.
      for(int l=0; l <= memberLayer; l++)
      {        
        count=0;
        while(count < hPos[l] && currSlice < extent)
        {
        // count indices
          currSlice += getMemberExtent(edge, l, currSlice, dm);
          count++;
        }
        // Reaching the edge extent means the position points past the last slice.
        if(currSlice >= extent)
        {
          throw new SliceOutOfRangeException((int)hPos[l], (int)extent);
        }
      }
      val = currSlice;
      // put in cache
      m_hPosToSliceCache.put(key, val);
    }
    return val.longValue();
  }
  
  //---------------------------------------------------------------------------- 
  /**
   * Gets the hPos corresponding to the slice index.
   * @param edge the edge index
   * @param layer target layer
   * @param slice slice index
   * @param dm CDF Edge
   * @return the hierarchical position of the layer slice tuple/point on the specified edge
   * @throws LayerOutOfRangeException
   * @throws SliceOutOfRangeException
   */  
  public long[] getMemberHPos(int edge, int layer, long slice, CDFDataModel dm) 
    throws LayerOutOfRangeException, SliceOutOfRangeException
  {
    // An empty array is returned when the layout has no entry for the layer.
    long[] hPos = new long[0];

    if(isSymmetric(edge, dm))
    {
      String[] layerList = getLayerList(edge, layer);      
      if(layerList == null)
      {
        return hPos;
      }
      hPos = new long[layer+1];
      long remainingSlice = slice;
      long extent = 0;
      for(int l=0; l < hPos.length; l++)
      {
        extent = getMemberExtent(edge, l, slice, dm);
        // The quotient is the index at this level and the remainder carries down. For example,
        // slice 14 with extent 6 gives index 2 and remainder 2.
        hPos[l] = remainingSlice/extent;
        remainingSlice = remainingSlice % extent;
      }
      return hPos;        
    }
    
    // Non-symmetric results are cached per slice at full depth, so a request for any layer can be
    // served by truncating the cached array.
    Long key = Long.valueOf(slice);
    long[] val = m_sliceToHPosCache.get( key );
    if(val == null)
    {
      String[] layerList = getLayerList(edge, 0);
      if(layerList == null)
      {
        return null;
      }
      
      val = new long[layerList.length];
      long currSlice = 0;
      long currCount = 0;
      long overallExtent = getExtent(edge, dm); 
      
      long extent;
      for(int l=0; l < val.length; l++)
      {
        currCount=0;
        extent = getMemberExtent(edge, l, currSlice, dm);
        // Whole members are skipped until the one containing the slice is reached. For example,
        // with extents 4 and 3, slice 5 skips one member, giving a count of 1 and currSlice 4.
        while(currSlice + extent <= slice)
        {
        // count indices
          currSlice += extent;
          currCount++;
          extent = getMemberExtent(edge, l, currSlice, dm);
        }
        // Running past the overall extent means the slice is not on this edge.
        if(currSlice >= overallExtent)
        {
          throw new SliceOutOfRangeException((int)currSlice, (int)overallExtent);
        }
        val[l] = currCount;
      }
    }
    // put in cache
    m_sliceToHPosCache.put( key, val);
    // return only the first (layer+1) entries    
    long[] retVal = new long[layer+1];
    // A fresh array is built, so callers never hold the cached one.
    for(int i=0; i < retVal.length; i++)
    {
      retVal[i] = val[i];
    }
    return retVal;
  }

  /*---------------------------------------------------------------------
   * End of CDF Metadata Interface Methods Overrides
   *---------------------------------------------------------------------
   * Begin Private Members
   *---------------------------------------------------------------------*/
   
  protected CDFDefinition m_def;
  protected Boolean m_isSymmetric;
  protected long m_extent=-1;
  protected QueryNode m_parent = null;

  // caches between hierarchical positions and slices
  protected Hashtable<String,Long> m_hPosToSliceCache = new Hashtable<String,Long>();
  protected Hashtable<Long,long[]> m_sliceToHPosCache =  new Hashtable<Long,long[]>();

  // keeps track of previous ranges so they can be returned
  // when asking for the "current" range with a history index
  protected int[][] m_historicalRange = new int[2][]; 
}
