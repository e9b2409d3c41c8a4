package oracle.adf.model.cube;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.adf.model.dvt.util.transform.LayerMetadata;
import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.cdf.MemberRecord;
import oracle.adfinternal.model.dvt.binding.cdf.SliceRecord;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.dss.util.CDFDataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.javatools.annotations.Concealed;

/**
 * TupleCollection holds the tuples of a given edge.
 */
public class TupleCollection extends AbstractCollection
{
  /**
   * @param edge - the edge for which TupleCollection is being created
   * @param da the data access of the cube
   * @param attributeMap the map of the structure def get into the attr usage and back
   * @param parent the EdgeCollection that created this object
   */
  public TupleCollection(int edge, CDFDataAccess da, 
      AttributeMap attributeMap, EdgeCollection parent)
  {
    this.m_edge = edge;
    this.m_da = da;
    this.m_attrMap = attributeMap;
    this.m_parent = parent;
  }
  
  /**
   * @param rangeStart - the start point for the iterator
   */
  public void setRangeStart(int rangeStart)
  {
    this.m_rangeStart = rangeStart;
  }
  
  
  protected long getEdgeExtent(int edge)  throws EdgeOutOfRangeException
  {
    // The extent is fetched once and cached, with -1 as the "not yet fetched" marker. Later
    // changes in the data access are not seen.
    if (m_edgeExtent == -1)
      m_edgeExtent = m_da.getEdgeExtent(edge);
    // The long extent is narrowed to int.
    return (int)m_edgeExtent;
  }

  @Override
  public int size()
  {
    try
    {
      return (int) this.getEdgeExtent(this.m_edge);
    }
    catch (EdgeOutOfRangeException e)
    {
      Utils.reportException( null, e, ADFLogger.createADFLogger("oracle.adf.model"));
    }
    //WARNING: return 0 if an exception occurs; normally exception will not occur
    return 0;
  }

  @Override
  public Iterator iterator()
  {
    return new TupleIterator();
  }
  
  public class TupleIterator implements Iterator
  {
    /**
     * The start index is copied when the iterator is made, so setRangeStart affects only iterators
     * created afterwards.
     */
    protected long m_currSlice = m_rangeStart;
    
    @Override
    public boolean hasNext()
    {
      try
      {
        return (m_currSlice < TupleCollection.this.getEdgeExtent(m_edge));
      }
      catch( EdgeOutOfRangeException e )
      {
        Utils.reportException( null, e, ADFLogger.createADFLogger("oracle.adf.model"));
      }
      //WARNING: return false if an exception occurs; normally the exception will not occur
      return false;
    }

    @Override
    public Object next()
    {
      // Past the end, null is returned rather than an exception thrown.
      if( hasNext() )
        return new TupleRecord(m_currSlice++);
      return null;
    }

    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
  
  /**
   * Can query data from m_da with AttributeCollection(attrName=TupleCollection.WHOLE_TUPLE) 
   * OR AttributeCollection(attrName=anyAttributeName) where anyAttributeName is mapped
   * in the StructureDef XML file.  Get pulls calculated from metadata type to look up 
   * in DataProvider.  So the metadata type for the selected attr is queried and not the values
   * of the entire tuple.
   */
  public class TupleRecord extends HashMap
  {
    private static final long serialVersionUID = 1L;
    protected long m_slice = -1;

    public TupleRecord(long slice)
    {
      this.m_slice = slice;
    }
    
    /**
     * When getting attribute the whole tuple is always queried, even for one 
     * data provider column.  m_sliceRecord holds all attributes (layer and members) 
     * for a tuple thus only needing to be created once and cutting down
     * on the amount of work done in get.
     */
    private SliceRecord m_sliceRecord = null;
    
    /**
     * Layer metadata types read per layer. Every other type reads per member at this slice, and
     * unknown types fall through as member metadata names.
     */
    private Object getAttribute(String type, int layer) throws Exception
    {
      if( LayerMetadata.isLayerMetadata(type) )
      {
        Object rawVal = m_da.getLayerMetadata(m_edge, layer, m_parent.getProperLayerMetadataMapType(type));
        // Only the "layerName" type is passed through the parent's change map.
        if( type.equals("layerName") )
        {
          return (m_parent.getRealLayerName((String)rawVal));
        }
        else
          return rawVal;
      }
      if( "extent".equals(type) )
      {
        return m_da.getMemberExtent(m_edge, layer, (int)m_slice);
      }
      else if( "startSlice".equals(type) )
      {
        return m_da.getMemberStartSlice(m_edge, layer, (int)m_slice);
      }
      else if( "memberMetadataLayerStart".equals(type) )
      {
        return m_da.getMemberStartLayer(m_edge, layer, (int)m_slice);
      }
      else if( "memberMetadataLayerSpan".equals(type) )
      {
        return m_da.getMemberDepth(m_edge, layer, (int)m_slice);
      }
      else
        // Must be just a plain-old member metadata record
        return m_da.getMemberMetadata(m_edge, layer, (int)m_slice, type);
    }

    @Override
    public Object get(Object key)
    {
      // The slice record is built on the first get, whatever the key, and reused for every later
      // key of this tuple.
      if( m_sliceRecord == null )
      {
        // Need to build up the slice record
        m_sliceRecord = new SliceRecord();
        
        // First get all layer metadata values as well as members values for the layers that the attributes exist for.
        LayerTypePair layerType = null;
        Set<String> keys = m_attrMap.keySet();
        try
        {
          for (String attrName : keys)
          {
            layerType = m_attrMap.get(attrName);
            // logError is false because attributes mapped to other edges are expected to miss
            // here.
            int layer = m_parent.getLayer(layerType.m_layer, m_edge, false);
            // Only handle attributes whose layer is valid for this edge.
            if (layer >= 0 && layer < m_da.getLayerCount(m_edge))
            {

              // The entire member record is not retrieved, just the attribute members for that layer.
              Object attrVal = getAttribute(layerType.m_metadataType, layer);
              // Check if there is a member record, if not create one.
              MemberRecord memRec = m_sliceRecord.get(layer);
              if( memRec == null )
              {
                memRec = new MemberRecord();
                m_sliceRecord.put(layer, memRec);
              }
              memRec.put(layerType.m_metadataType, attrVal);
            }
          }
          
          // Have to get the layer span and layer start since entire member record is not being retrieved in above code.
          for( int layer = 0; layer < m_da.getLayerCount(m_edge); layer++ )
          {
            // A layer without mapped attributes has no record yet.
            if( m_sliceRecord.get(layer) == null )
              m_sliceRecord.put(layer, new MemberRecord());
            m_sliceRecord.get(layer).put("memberMetadataLayerStart", getAttribute("memberMetadataLayerStart",layer));
            m_sliceRecord.get(layer).put("memberMetadataLayerSpan", getAttribute("memberMetadataLayerSpan",layer));
          }
        }
        catch( Exception e )
        {
          // On failure the partly filled record is kept and never rebuilt; later gets read from
          // it.
          ADFLogger logger = ADFLogger.createADFLogger("oracle.adf.model");
          String msg = "Attribute/column " + key + " not found for edge = " + m_edge +
          ", slice = " + m_slice + "\nStructureDef is likely out of sync with DataProvider objects." +
          "\n\n" + e.getMessage();
          logger.severe(msg, e);
        }
      }
      
      // Check if it is to return the entire tuple or just the attribute we want.
      LayerTypePair layerType = m_attrMap.get((String)key);
      // The key must be in the attribute map. A "wholeTuple" type returns every layer's member
      // record at once.
      if( WHOLE_TUPLE.equals(layerType.m_metadataType) )
        return m_sliceRecord;
      else
      {
        // Otherwise return just the attribute we asked for.
        try
        {
          // Any lookup or record error is logged and yields null.
          int layer = m_parent.getLayer(layerType.m_layer, m_edge, true);
          MemberRecord mrec = m_sliceRecord.get(layer);
          return mrec.get(layerType.m_metadataType);
        }
        catch( Exception e )
        {
          ADFLogger logger = ADFLogger.createADFLogger("oracle.adf.model");
          String msg = "Attribute/column " + key + " not found for edge = " + m_edge +
          ", slice = " + m_slice + "\nStructureDef is likely out of sync with DataProvider objects." +
          "\n\n" + e.getMessage();
          logger.severe(msg, e);
          return null;
        }
      }
    }
  } // end TupleRecord
  
  /**
   * Metadata type value that makes get return the whole slice record instead of one attribute.
   */
  @Concealed
  public static final String WHOLE_TUPLE = "wholeTuple";
  
  protected int m_edge = -1; // The edge, 0=row, 1=col, 2=page, 3...N = section
  protected CDFDataAccess m_da = null;
  protected AttributeMap m_attrMap = null;  
  protected long m_edgeExtent = -1;
  protected EdgeCollection m_parent = null;
  protected int m_rangeStart=0;
}
