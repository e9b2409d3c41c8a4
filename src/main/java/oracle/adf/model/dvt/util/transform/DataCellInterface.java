package oracle.adf.model.dvt.util.transform;

/**
 * One data cell of a projection.
 */
public interface DataCellInterface
{
  /**
   * @return the cell's raw value, or null
   */
  Object getValue();

  /**
   * @return the value formatted for display, or null when there is no value
   */
  String getFormattedValue();
}
