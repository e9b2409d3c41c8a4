package oracle.adf.model.cube;

/**
 * The layer and the metadata type that a structure-def attribute is bound to.
 */
public class LayerTypePair
{
  /**
   * @param layer the layer name, after any renaming through a change map
   * @param metadataType the metadata type, such as "value", "layerName" or "wholeTuple"
   */
  public LayerTypePair(String layer, String metadataType)
  {
    m_layer = layer;
    m_metadataType = metadataType;
  }

  String m_layer;
  String m_metadataType;
}
