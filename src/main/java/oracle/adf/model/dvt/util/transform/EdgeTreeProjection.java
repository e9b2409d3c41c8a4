package oracle.adf.model.dvt.util.transform;

import java.util.List;

/**
 * The members of one edge as a tree: the children of a member of one layer are members of the
 * next layer. A member without children above the last layer spans the layers below it.
 */
public interface EdgeTreeProjection
{
  int getLayerCount();

  /**
   * @return the metadata of this type for the layer (such as "layerName"), or null
   */
  Object getLayerMetadata(int layer, String type);

  /**
   * @param member a member of the tree, or null for the members of the top layer
   * @return the child members, in order; empty when there are none
   */
  List<?> getChildren(Object member) throws TransformException;

  /**
   * @return the member's metadata of this type (such as "value" or "label"), or null for a type
   *   the tree does not know
   */
  Object getMemberMetadata(Object member, String type);
}
