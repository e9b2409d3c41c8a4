package oracle.adf.model.cube;

import java.util.HashMap;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.model.dvt.util.transform.EdgeTreeBasedCubicDataAccess;
import oracle.adfinternal.model.dvt.util.transform.ResultTable;
import oracle.adfinternal.model.dvt.util.transform.RowBasedCubicDataAccess;
import oracle.dss.util.CDFDataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;

/**
 * EdgeCollection hash map contains tuples for each edge.
 */
public class EdgeCollection extends HashMap
{
  /**
   * Create a Map that holds an hash collections, one for each edge.
   * @param da The DataAccess interface from the CDFResultFormatFactory.
   * @param map The StructureDef-Attribute Usage mapping.
   * @param layerNameType This defines how to get the layer name out of the layers of the NestedTuples.
   * See CDFDataAccess.getLayerMetadata for valid values.
   * @param changeMap - null or map showing which level values should be changed
   */
  public EdgeCollection(CDFDataAccess da, StrDefAttrMap map, String layerNameType, Map<String, String> changeMap)
  {
    super();
    m_da = da;
    m_map = map;
    // A null layerNameType keeps the default "layerName" metadata type instead of overwriting it.
    m_layerNameType = (layerNameType == null) ? m_layerNameType : layerNameType;
    m_changeMap = changeMap;
    // map must not be null; both edge-attribute and attribute maps are taken from it once, here.
    m_edgeAttrMap = m_map.getEdgeAttrMap();
    m_attrMap = m_map.getAttributeMap();
  }

   /**
   * Create a Map that holds an hash collections, one for each edge.
   * @param da The DataAccess interface from the CDFResultFormatFactory.
   * @param map The StructureDef-Attribute Usage mapping.
   */
   public EdgeCollection(CDFDataAccess da, StrDefAttrMap map )
   {
     this(da, map, null, null);
   }
   
  
  /**
   * Create a Map that holds an hash collections, one for each edge.
   * 
   * @param edgeTreeArray
   * @param map The StructureDef-Attribute Usage mapping.
   * @param layerNameType This defines how to get the layer name out of the layers of the NestedTuples.
   * See CDFDataAccess.getLayerMetadata for valid values.
   * @param changeMap - null or map showing which level values should be changed
   */
  public EdgeCollection(EdgeTreeProjection[] edgeTreeArray, StrDefAttrMap map, String layerNameType, Map<String, String> changeMap) throws TransformException
  {
    this(new EdgeTreeBasedCubicDataAccess(edgeTreeArray), map, layerNameType, changeMap);
  }
  
   /**
   * Create a Map that holds an hash collections, one for each edge.
   * 
   * @param edgeTreeArray
   * @param map The StructureDef-Attribute Usage mapping.
   */
  public EdgeCollection( EdgeTreeProjection[] edgeTreeArray, StrDefAttrMap map ) throws TransformException
  {
    this( edgeTreeArray, map, null, null );
  }
  
  /**
   * Create a Map that holds an hash collections, one for each edge.
   * 
   * @param rowProj
   * @param map
   * @param layerNameType
   * @param changeMap
   * @throws TransformException
   */
  public EdgeCollection(RowProjection rowProj, StrDefAttrMap map, 
      String layerNameType, Map<String, String> changeMap)
      throws TransformException
  {
    this(new RowBasedCubicDataAccess(new ResultTable(rowProj)), map, 
        layerNameType, changeMap);
  }  
  
  public EdgeCollection(RowProjection rowProj, 
      StrDefAttrMap map, Map<String, String> edgeAttrMap) throws TransformException
  {
    // layerNameType and changeMap are passed as null, so the default "layerName" type applies and
    // no layer names are renamed.
    this(new RowBasedCubicDataAccess(new ResultTable(rowProj)), map, null, null);
  }
  
  /**
   * Returns the layer index whose (renamed) name equals layerName, or -1. The cache is keyed by
   * edge and name.
   */
  protected int getLayer(String layerName, int edge, boolean logError) throws Exception
  {
    // Try to find the layer for this edge.
    Integer layerLoc = m_layerMap.get(edge + ":" + layerName);
    if( layerLoc == null )
    {
      int layerCount = m_da.getLayerCount(edge);
      for( int l = 0; l < layerCount; l++ )
      {
        // Metadata names pass through the change map first, so layerName must be the changed name
        // when a mapping exists.
        if( layerName.equals(getRealLayerName((String)m_da.getLayerMetadata(edge, l, m_layerNameType))) )
        {
          m_layerMap.put(edge + ":" + layerName, new Integer(l));
          return l;
        }
      }
      if( logError )
      {
        ADFLogger logger = ADFLogger.createADFLogger("oracle.adf.model");
        logger.warning("Could not find layer "+layerName+" in map of edge!");
      }
      // Misses are not cached; each later call for the same name rescans the edge.
      return -1;
    }
    else
      return layerLoc.intValue();
  }
  
  /**
   * Unmapped names, and any name when there is no change map, come back unchanged.
   */
  protected String getRealLayerName(String layer)
  {
    if( m_changeMap != null )
    {
      String newVal = m_changeMap.get(layer);
      if( newVal != null )
        return newVal;
    }
    return layer;
  }
  
  /**
   * If the metadata type is "layerName" then the actual type type which is configured must be used.
   * @param type will the metadata type of the attribute of interested.
   */
  protected String getProperLayerMetadataMapType(String type)
  {
    // type must not be null. Only the literal "layerName" is swapped for the configured type.
    if( type.equals("layerName") )
    {
      return m_layerNameType; 
    }
    return type;
  }
  
  /**
   * The first edge, scanning from 0, that has a matching layer wins and is cached. Misses return
   * -1 uncached.
   */
  private int getEdge(String layer) throws EdgeOutOfRangeException, LayerOutOfRangeException
  {
    Integer edgeLoc = m_edgeMap.get(layer);
    if( edgeLoc == null )
    {
      for( int e = 0; e < m_da.getEdgeCount(); e++ )
      {
        int layerCount = m_da.getLayerCount(e);
        for( int l = 0; l < layerCount; l++ )
        {
          if( layer.equals(getRealLayerName((String)m_da.getLayerMetadata(e, l, m_layerNameType))) )
          {
            m_edgeMap.put(layer, new Integer(e));
            return e;
          }
        }      
      }
      return -1;
            
    }
    else
      return edgeLoc.intValue();
  }

  @Override
  public Object get(Object key)
  {
    int edge = -1; // The edge, 0=row, 1=col, 2=page, 3...N = section
    String usage = null; // The attribute usage, which kind of attribute it is.
    //first attempt to get attribute using key as direct supplied attribute.
    if( m_edgeAttrMap != null )
    {
      for( int e = 0; e < m_edgeAttrMap.length; e++ )
      {
        // When several edge maps hold the key, the lowest edge number wins.
        usage = m_edgeAttrMap[e].get(key);
        if( usage != null )
        {
          edge = e;
          break;
        }
      }
    }
    
    // If no edge map names the key, the key itself is taken as the usage, so keys must be Strings.
    if( usage == null )
      usage = (String)key;
    
    // True for usages related to structure def and not the actual values.
    // Handle the cases where the value of an attribute is from the structure def instead
    // of the value tree.
    if( CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EDGETYPE.equals(usage) )
    {
      // Edges 0 and 1, and -1 when no edge map matched, count as axes. Edge 2 and above count as
      // pages.
      if( edge < 2 )
        return "edgeTypeAxis";
      else
        return "edgeTypePage";
    }
    else if( CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT.equals(usage) )
    {
      // An out-of-range edge is reported, and control then continues to the attribute lookup below
      // rather than returning.
      try
      {
        return (m_da.getEdgeExtent(edge));
      }
      catch( EdgeOutOfRangeException e )
      {
        Utils.reportException( null, e, ADFLogger.createADFLogger("oracle.adf.model"));
      }
    }
    else if( CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC.equals(usage) )
    {
      try
      {
        return (m_da.getEdgeSymmetric(edge));
      }
      catch( EdgeOutOfRangeException e )
      {
        Utils.reportException( null, e, ADFLogger.createADFLogger("oracle.adf.model"));
      }
    }
    // Otherwise this is a legit attribute which has an associated edge.
    LayerTypePair layerType = m_attrMap.get((String)key);
    if( layerType != null )
    {
        // Find the edge for this attribute which we have not already done.
      try
      {
        String type = layerType.m_metadataType;
        // Edge resolution happens here, even if an edge map already gave one. An unknown layer
        // yields -1, which then fails inside the try and ends in null.
        edge = getEdge(layerType.m_layer);
        int layer = getLayer(layerType.m_layer, edge, true);
        Object rawVal = m_da.getLayerMetadata(edge, layer, getProperLayerMetadataMapType(type));
        // Only layer names go through the change map; other metadata is returned raw.
        if( !(type.equals("layerName")) )
          return rawVal;
        else
          return getRealLayerName((String)rawVal);
      }
      catch( Exception e )
      {
        String msg = "Looking for information about: " + usage + " from key=" +
                             key + " on edge=" + edge + " for layer name: " + layerType.m_layer;
        ADFLogger logger = ADFLogger.createADFLogger("oracle.adf.model");
        logger.severe(msg + "\n\n" + e.getMessage(), e);
        return null;
      }
    }
    else
    {
      // Otherwise try to get them by edge.
      TupleCollection edgeTuple = (TupleCollection)super.get(key);
      if( edgeTuple == null )
      {
        // We have not got this edge yet, create it for future access.
        edge = CubicEdgeGenerationUtils.getEdgeNumber((String)key);
        if( edge > -1 )
        {
          // Passing this as parent lets the tuples share the layer cache, the renaming and the
          // layer-name type.
          edgeTuple = new TupleCollection(edge, m_da, m_map.getAttributeMap(), this);
          super.put((String)key, edgeTuple);
        }
      }
      return edgeTuple;
    }
  }
  
  private static final long serialVersionUID = 1L;
  protected CDFDataAccess m_da = null;
  protected StrDefAttrMap m_map = null;
  protected String m_layerNameType = "layerName";
  protected Map<String,String> m_changeMap = null;
  protected Map<String,String>[] m_edgeAttrMap = null;
  protected AttributeMap m_attrMap = null;  
  protected HashMap<String, Integer> m_layerMap = new HashMap<String, Integer>();
  protected HashMap<String, Integer> m_edgeMap = new HashMap<String, Integer>();
}
