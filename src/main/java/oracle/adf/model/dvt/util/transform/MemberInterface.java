package oracle.adf.model.dvt.util.transform;

/**
 * A member of a layer, such as one data item of the data layer.
 */
public interface MemberInterface
{
  /**
   * Where the aggregate of a drilled member is placed among its children.
   */
  public enum AggregatePosition { BEFORE, AFTER, NONE }

  /**
   * @param type the metadata type, such as "label" or "value"
   */
  Object getMetadata(String type) throws TransformException;
}
