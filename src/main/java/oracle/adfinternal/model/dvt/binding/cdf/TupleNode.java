/*
 * Reads per-layer attribute values of one tuple row for its parent EdgeNode, which asks for types
 * such as "extent", "startSlice" or "memberMetadataLayerSpan" by layer name. getValue first tries
 * one "wholeTuple" attribute whose SliceRecord holds a MemberRecord per layer, and caches every
 * layer's attributes from it. When that attribute is undefined or not a SliceRecord, each value is
 * fetched on its own through the definition's attribute map, uncached.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.adf.share.logging.ADFLogger;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * TupleNode class
 */ 
public class TupleNode 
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
  public TupleNode( CDFDefinition def, 
                   JUCtrlHierBinding hierBinding,
                   EdgeNode parent,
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
    m_parent = parent;
    m_def = def; 
  }
  
  /*---------------------------------------------------------------------
   * Begin JUCtrlHierNodeBinding Method Overrides
   *---------------------------------------------------------------------*/
  
  //---------------------------------------------------------------------------- 
  /**
   *
   * @return Object
   * @param layer String
   */ 
  protected Object getKeyValue(String layer)
  {
    // The key of a layer is simply its "value" attribute, read through the same cached lookup as
    // any other type.
    return getValue(layer, "value");
  }
  
  //---------------------------------------------------------------------------- 
  /**
   *
   * @return Object
   * @param layer String
   * @param type String
   */ 
  protected Object getValue(String layer, String type)
  {
    // A miss here means no whole-tuple record has been read yet for this layer, so the whole
    // record is read now.
    Map<String, Object> layerMap = m_dataCache.get(layer);
      if( layerMap == null )
    {
      try
      {
          // look up the whole tuple record and cache the attributes of all its layers
          Object obj = getAttribute(layer + "wholeTuple");    
          if(obj instanceof SliceRecord)
          {
            SliceRecord map = (SliceRecord)obj;    
            Set<Integer> layers = map.keySet();
            // Each member record is cached under its own "layerName" entry rather than the integer
            // key, so later lookups for any layer of this tuple hit the cache.
            for(int l:layers)
            {        
              MemberRecord member = map.get(l);
              String layerName = (String)member.get("layerName");
              Map<String, Object> attrMap = new HashMap<String, Object>();
              m_dataCache.put(layerName, attrMap);
              Set<String> attrs = member.keySet();
              for(String attr : attrs)
              {
                attrMap.put(attr, member.get(attr));
              }
            }
            // Every other layer stays cached even when the requested one is absent; only this
            // lookup logs and yields null.
            layerMap = m_dataCache.get(layer);
            if(layerMap == null)
            {
              ADFLogger logger = ADFLogger.createADFLogger("oracle.adf.model");
              String msg = "Layer " + layer + " not found in Structure Definition.";
              logger.severe(msg);
              return null;
            }
            return layerMap.get(type);
          }
        }
      catch(NoDefException e)
        {
              // attr isn't there so we just go get it directly by the old way
        }
        // Also reached when the whole-tuple value is null or not a SliceRecord; results on this
        // path are never cached, so each call repeats the lookup.
        return getAttrDirectly(layer, type);
      }
      return layerMap.get(type);
  }
  
  private Object getAttrDirectly(String layer, String type)
  {
    // The attribute map turns a layer and type into a row attribute name; no mapping gives null
    // rather than an error.
    String attrName = m_def.getAttributeMap().getAttribute(layer, type);
    if(attrName == null )
    {
      return null;
    }
    else
    {
      try
      {
          return getAttribute(attrName);
      }
      catch(NoDefException e)
      {
        ADFLogger logger = ADFLogger.createADFLogger("oracle.adf.model");      
        String msg = "Attribute " + attrName + " not found in Structure Definition.\n\n"+ e.getMessage();
        logger.severe(msg, e);    
        // Rethrown after logging so callers still see the undefined attribute.
        throw e;    
      }
    }
    
  }
  
  /*
   * End of JUCtrlHierNodeBinding Method Overrides
   */
  
  /*---------------------------------------------------------------------
   * Begin Private Members
   *---------------------------------------------------------------------*/ 
   
  protected CDFDefinition m_def = null;
  protected EdgeNode m_parent = null;
  /**
   * Maps a layer name to its attribute-name-to-value map; it is filled only from whole-tuple
   * records.
   */
  private Map<String, Map<String, Object>> m_dataCache = 
    new HashMap<String, Map<String, Object>>();  
}
