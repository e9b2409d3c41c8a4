package oracle.adf.model.cube;

import java.util.Map;

/**
 * The StructureDef-Attribute Usage mapping of a cube: which attributes of the query row are edge
 * attributes, and which are bound to layer or member metadata.
 */
public class StrDefAttrMap
{
  /**
   * @param edgeAttrMap per edge number, edge attribute name to usage
   *   (CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_*); may be null
   * @param attrMap attribute name to (layer, metadata type)
   */
  public StrDefAttrMap(Map<String, String>[] edgeAttrMap, AttributeMap attrMap)
  {
    m_edgeAttrMap = edgeAttrMap;
    m_attrMap = attrMap;
  }

  public Map<String, String>[] getEdgeAttrMap()
  {
    return m_edgeAttrMap;
  }

  public AttributeMap getAttributeMap()
  {
    return m_attrMap;
  }

  protected Map<String, String>[] m_edgeAttrMap;
  protected AttributeMap m_attrMap;
}
