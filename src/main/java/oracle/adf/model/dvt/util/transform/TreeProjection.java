package oracle.adf.model.dvt.util.transform;

/**
 * A projection of data as a tree whose data items form a layer of their own.
 */
public interface TreeProjection
{
  /**
   * @return the data (measure) layer of the tree
   */
  LayerInterface getDataLayer();

  /**
   * @param fetchConstraints what the caller is about to read
   * @return true when that data is already at hand
   */
  boolean isFetched(Object fetchConstraints);
}
