package oracle.adf.model.dvt.util.transform;

/**
 * A layer of a projection, such as the data (measure) layer of a tree.
 */
public interface LayerInterface
{
  /**
   * @param type the metadata type, such as "layerName" or "dimIsMeasure"
   * @return the layer's metadata of that type, or null when it has none
   */
  Object getMetadata(String type) throws TransformException;
}
