package oracle.adf.model.cube;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps structure-def attribute names to the layer and metadata type they are bound to.
 */
public class AttributeMap extends HashMap<String, LayerTypePair>
{
  private static final long serialVersionUID = 1L;

  /**
   * The reverse look-up.
   * @return the attribute bound to this layer and metadata type, or null when there is none
   */
  public String getAttribute(String layer, String type)
  {
    for (Map.Entry<String, LayerTypePair> entry : entrySet())
    {
      LayerTypePair pair = entry.getValue();
      if (pair.m_layer.equals(layer) && pair.m_metadataType.equals(type))
        return entry.getKey();
    }
    return null;
  }
}
