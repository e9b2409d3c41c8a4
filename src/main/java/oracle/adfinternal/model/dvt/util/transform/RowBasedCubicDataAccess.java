package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;
import oracle.adf.model.dvt.util.transform.LayerMetadata;
import oracle.adf.model.dvt.util.transform.TransformException;

/**
 * A cube pivoted from the rows of a result table: each edge takes the layers its layout names,
 * and the members of a layer are the values of its column under each member of the layer above,
 * in the order they first appear in the rows.
 */
public class RowBasedCubicDataAccess extends EdgeTreeBasedCubicDataAccess
{
  public RowBasedCubicDataAccess(ResultTable table) throws TransformException
  {
    super(pivot(table));
  }

  private static EdgeTreeProjection[] pivot(ResultTable table)
  {
    String[][] layout = table.getLayout();
    EdgeTreeProjection[] edges = new EdgeTreeProjection[layout.length];
    for (int e = 0; e < layout.length; e++)
      edges[e] = new RowEdge(table, layout[e]);
    return edges;
  }

  /**
   * The member tree of one edge, grouped from the table's rows.
   */
  private static class RowEdge implements EdgeTreeProjection
  {
    RowEdge(ResultTable table, String[] layers)
    {
      m_table = table;
      m_layers = layers;
      for (int r = 0; r < table.getRowCount(); r++)
      {
        Member parent = m_root;
        for (int l = 0; l < layers.length; l++)
        {
          Object value = table.getColumn(layers[l])[r];
          Member member = parent.m_children.get(value);
          if (member == null)
          {
            member = new Member(l, value, r);
            parent.m_children.put(value, member);
          }
          parent = member;
        }
      }
    }

    public int getLayerCount()
    {
      return m_layers.length;
    }

    /**
     * @return the column name for "layerName", whether it is the measure layer for
     *   "dimIsMeasure", else null
     */
    public Object getLayerMetadata(int layer, String type)
    {
      if (LayerMetadata.LAYER_NAME.equals(type))
        return m_layers[layer];
      if (LayerMetadata.DIM_IS_MEASURE.equals(type))
        return Boolean.valueOf(ResultTable.DATA_LAYER.equals(m_layers[layer]));
      return null;
    }

    public List<?> getChildren(Object member)
    {
      Member parent = (member == null) ? m_root : (Member)member;
      return new ArrayList<Member>(parent.m_children.values());
    }

    /**
     * "value" is the member's value. Any other type comes from the column mapped for the layer and
     * type, in the row where the member first appears; unmapped, "label" is the value's string,
     * "isTotal" is false and any other type is null.
     */
    public Object getMemberMetadata(Object member, String type)
    {
      Member m = (Member)member;
      if ("value".equals(type))
        return m.m_value;
      Object[] column = m_table.getMetadataColumn(m_layers[m.m_layer], type);
      if (column != null)
        return column[m.m_row];
      if ("label".equals(type))
        return (m.m_value == null) ? null : m.m_value.toString();
      if ("isTotal".equals(type))
        return Boolean.FALSE;
      return null;
    }

    private ResultTable m_table;
    private String[] m_layers;
    private Member m_root = new Member(-1, null, -1);
  }

  /**
   * A member of a row edge: its layer, its value and the first row it appears in.
   */
  private static class Member
  {
    Member(int layer, Object value, int row)
    {
      m_layer = layer;
      m_value = value;
      m_row = row;
    }

    int m_layer;
    Object m_value;
    int m_row;
    Map<Object, Member> m_children = new LinkedHashMap<Object, Member>();
  }
}
