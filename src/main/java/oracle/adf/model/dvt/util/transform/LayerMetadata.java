package oracle.adf.model.dvt.util.transform;

/**
 * The layer-level metadata types of a cube, as opposed to the metadata of a layer's members.
 */
public class LayerMetadata
{
  /** The layer's name. */
  public static final String LAYER_NAME = "layerName";
  /** The layer's display label, another way to name a layer. */
  public static final String LAYER_LABEL = "layerLabel";
  /** Boolean.TRUE for the measure layer, Boolean.FALSE for any other. */
  public static final String DIM_IS_MEASURE = "dimIsMeasure";

  /**
   * @return true when the type is read per layer rather than per member
   */
  public static boolean isLayerMetadata(String type)
  {
    return LAYER_NAME.equals(type) || LAYER_LABEL.equals(type) || DIM_IS_MEASURE.equals(type);
  }
}
