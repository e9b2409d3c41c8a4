package oracle.adfinternal.model.dvt.util.transform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;

/**
 * The rows of a row projection read into one column per layer of its layout. When the layout
 * holds the measure layer, each projection row becomes one table row per data column, whose
 * "DataLayer" value is that data column's name.
 */
public class ResultTable
{
  /** The layout entry that stands for the measure layer. */
  public static final String DATA_LAYER = "DataLayer";

  /**
   * @throws TransformException when the projection lacks a column the layout names or maps
   */
  public ResultTable(RowProjection proj) throws TransformException
  {
    m_layout = proj.getLayout();
    String[] measures = proj.getDataColumns();
    int perRow = 1;
    for (String[] edge : m_layout)
    {
      if (Arrays.asList(edge).contains(DATA_LAYER))
        perRow = measures.length;
    }
    m_rowCount = proj.getRowCount() * perRow;
    for (String[] edge : m_layout)
    {
      for (String layer : edge)
      {
        Object[] values = new Object[m_rowCount];
        for (int r = 0; r < m_rowCount; r++)
          values[r] = DATA_LAYER.equals(layer) ? measures[r % perRow] : proj.getValue(r / perRow, layer);
        m_values.put(layer, values);

        Map<String, String> columns = proj.getMetadataColumns(layer);
        if (columns == null)
          continue;
        Map<String, Object[]> metadata = new HashMap<String, Object[]>();
        for (Map.Entry<String, String> entry : columns.entrySet())
        {
          Object[] column = new Object[m_rowCount];
          for (int r = 0; r < m_rowCount; r++)
            column[r] = proj.getValue(r / perRow, entry.getValue());
          metadata.put(entry.getKey(), column);
        }
        m_metadata.put(layer, metadata);
      }
    }
  }

  /**
   * @return per edge the layer (column) names, as the projection laid them out
   */
  public String[][] getLayout()
  {
    return m_layout;
  }

  public int getRowCount()
  {
    return m_rowCount;
  }

  /**
   * @return the layer's value in each row
   */
  public Object[] getColumn(String layer)
  {
    return m_values.get(layer);
  }

  /**
   * @return the layer's metadata of this type in each row, or null when no column is mapped for it
   */
  public Object[] getMetadataColumn(String layer, String type)
  {
    Map<String, Object[]> metadata = m_metadata.get(layer);
    return (metadata == null) ? null : metadata.get(type);
  }

  protected String[][] m_layout;
  protected int m_rowCount;
  protected Map<String, Object[]> m_values = new HashMap<String, Object[]>();
  protected Map<String, Map<String, Object[]>> m_metadata = new HashMap<String, Map<String, Object[]>>();
}
