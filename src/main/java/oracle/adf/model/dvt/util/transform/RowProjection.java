package oracle.adf.model.dvt.util.transform;

import java.util.Map;

/**
 * A flat row set and the layout that pivots it into a cube: each layer of an edge is one column
 * of the rows, and the layout entry "DataLayer" is the measure layer, whose members are the data
 * column names.
 */
public interface RowProjection
{
  /**
   * @return per edge (0 columns, 1 rows, 2 page) the column names of its layers, outermost first
   */
  String[][] getLayout();

  /**
   * @return the data (measure) column names
   */
  String[] getDataColumns();

  int getRowCount();

  /**
   * @return the value of the row in this column
   * @throws TransformException when the projection has no such column
   */
  Object getValue(int row, String column) throws TransformException;

  /**
   * @return the columns that hold member metadata of this layer, by metadata type (such as
   *   "label", "isTotal" or "drillState"); null or empty when there are none
   */
  Map<String, String> getMetadataColumns(String layer);
}
