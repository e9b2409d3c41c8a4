/*
 * Builds the whole chain in a fixed order: an EdgeCollection over the Projection becomes the
 * control's query, the parsed data map gives the definition state, the definition gets a row fetch
 * size of 4, and a CubicBinding ties an iterator binding over the control to the definition before
 * the data access is created. The Control answers getValues from the cells written by setValue or
 * else from 100 * column + row, and records each call so that tests can check the start,
 * look-ahead and key path.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.cube.LayerTypePair;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.cube.StrDefAttrMap;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.util.FetchHint;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * The whole CDF chain over small Region/Year rows: data map XML, definition, binding, data
 * access. The measures Sales and Units are on the columns; the data control's cell at
 * (column c, row r) of its own edges is 100 * c + r. A "&lt;layer&gt;Drill" column gives that
 * layer's drillState.
 */
public class CdfFixture
{
  /**
   * Rows of one region are adjacent, so the row slices group as East 0-1, West 2-4 and North 5.
   */
  static final String[] COLUMNS = {"Region", "Year"};
  static final Object[][] ROWS = {{"East", "2022"}, {"East", "2023"}, {"West", "2022"},
    {"West", "2023"}, {"West", "2024"}, {"North", "2023"}};
  static final String[][] LAYOUT = {{"DataLayer"}, {"Region", "Year"}};

  public static String xml(String mapAttrs, boolean reversed)
  {
    // Reversed swaps which query edge each data map edge names: columnEdge gets 'Q.rowEdge' and
    // rowEdge gets 'Q.columnEdge'.
    return "<tree><cubeDataMap " + mapAttrs + "><columnEdge value='Q." + (reversed ? "rowEdge" : "columnEdge") +
      "'/><rowEdge value='Q." + (reversed ? "columnEdge" : "rowEdge") + "'/></cubeDataMap></tree>";
  }

  static DefElement element(String xml) throws Exception
  {
    // Parses the XML with the default JAXP builder and wraps its root element.
    return new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
  }

  static CDFDefinitionState state(String xml) throws Exception
  {
    // The tests expect null here for maps without a CDF query or without edges.
    return CDFDataMapHandler.getDefinitionState(element(xml), "cubeDataMap", "rowEdge", "columnEdge", false);
  }

  CdfFixture() throws Exception
  {
    this(ROWS, xml("isCDFQuery='true'", false));
  }

  /**
   * Row edge fetch size 4 on the query's row edge.
   */
  CdfFixture(Object[][] rows, String xml) throws Exception
  {
    this(COLUMNS, rows, LAYOUT[1], xml);
  }

  /**
   * @param rowLayers the columns laid out on the rows, under the measures on the columns
   */
  public CdfFixture(String[] columns, Object[][] rows, String[] rowLayers, String xml) throws Exception
  {
    m_columns = Arrays.asList(columns);
    m_rows = rows;
    m_layout = new String[][]{{"DataLayer"}, rowLayers};
    AttributeMap attrs = new AttributeMap();
    // Every layer gets nine attribute types, so "Region" yields "RegionwholeTuple",
    // "RegiondrillState" and so on.
    for (String[] layers : m_layout)
      for (String layer : layers)
        for (String type : new String[]{"layerName", "value", "label", "extent", "startSlice", "wholeTuple", "dimIsMeasure",
                                        "drillState", "isTotal"})
          attrs.put(layer + type, new LayerTypePair(layer, type));
    @SuppressWarnings("unchecked")
    Map<String, String>[] edgeAttrs = new Map[2];
    // Only extent and symmetric attributes are mapped, for edge 0 as columnEdge and edge 1 as
    // rowEdge.
    for (int e = 0; e < 2; e++)
      edgeAttrs[e] = Map.of((e == 0 ? "columnEdge" : "rowEdge") + "Extent", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT,
                            (e == 0 ? "columnEdge" : "rowEdge") + "Symmetric", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC);
    StrDefAttrMap map = new StrDefAttrMap(edgeAttrs, attrs);
    // The query must exist before the CubicBinding, which is given a list holding it.
    m_dc.m_query = new EdgeCollection(new Projection(), map, null, null);
    m_def = new CDFDefinition(state(xml), map, m_layout);
    // The fetch size goes to the edge bound to Q.rowEdge, which is edge 0 when the map is
    // reversed.
    m_def.setFetchSize(m_def.getEdgeForDefName("Q.rowEdge"), 4);
    // The binding is not kept here; tests reach it through m_def.getCubicBinding().
    new CubicBinding(new JUIteratorBinding("Q", m_dc, List.of(m_dc.m_query)), m_def);
    m_da = m_def.createDataAccess();
  }

  EdgeNode edge(int edge)
  {
    // The edge nodes of the data access's data map, indexed by the data access's own edge number.
    return m_da.m_dm.getEdgeNodes().get(edge);
  }

  class Projection implements RowProjection
  {
    public String[][] getLayout()
    {
      return m_layout;
    }

    public String[] getDataColumns()
    {
      return new String[]{"Sales", "Units"};
    }

    public int getRowCount()
    {
      return m_rows.length;
    }

    public Object getValue(int row, String column)
    {
      // A column missing from m_columns gives index -1 and fails on the array read.
      return m_rows[row][m_columns.indexOf(column)];
    }

    public Map<String, String> getMetadataColumns(String layer)
    {
      // drillState is mapped only when a "<layer>Drill" column exists; the default columns have
      // none, so drillState reads as null.
      return m_columns.contains(layer + "Drill") ? Map.of("drillState", layer + "Drill") : null;
    }
  }

  /**
   * Counts its getValues calls and keeps their arguments; cells written by setValue override.
   * It answers the slices of a QDR with m_slices, when set, and keeps the last fetch hint.
   */
  static class Control extends CubicDataAbstractImpl
    implements CubicDataAbstractImpl.GetSlicesProvider, CubicDataAbstractImpl.FetchInfoProvider
  {
    public void setFetchHint(FetchHint hint)
    {
      m_hint = hint;
    }

    public int[] getSlicesFromPairs(QueryId queryId, QDRInterface qdr, int[] startSlices, int[] endSlices)
    {
      return m_slices;
    }

    public Object getDefinition(String name, int kind)
    {
      return null;
    }

    public Object getProperty(String queryID, QDRInterface context, Property prop, String layerName)
    {
      // Only CUBE_MAX is answered, from m_cubeMax; every other property is null.
      return (prop == Property.CUBE_MAX) ? m_cubeMax : null;
    }

    public Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr)
    {
      return null;
    }

    public Map[][] getValues(QueryId id, long[] start, QDR[] keyPath, long[] lookAhead)
    {
      m_calls++;
      m_start = start;
      m_keyPath = keyPath;
      m_lookAhead = lookAhead;
      // A negative look-ahead means up to the edge's end: with start row 4 and 6 rows that is 2
      // rows; otherwise the look-ahead is the count.
      int cols = (int)((lookAhead[0] < 0) ? extent("columnEdge") - start[0] : lookAhead[0]);
      int rows = (int)((lookAhead[1] < 0) ? extent("rowEdge") - start[1] : lookAhead[1]);
      // The block is indexed [column][row], matching the start and look-ahead order.
      Map[][] block = new Map[cols][rows];
      for (int c = 0; c < cols; c++)
        for (int r = 0; r < rows; r++)
        {
          List<Long> pos = List.of(start[0] + c, start[1] + r);
          block[c][r] = new HashMap<String, Object>();
          // A written cell, even a null one, replaces the formula value 100 * column + row.
          block[c][r].put("dataValue", m_written.getOrDefault(pos, 100 * pos.get(0) + pos.get(1)));
        }
      return block;
    }

    public boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type)
    {
      // Records the write under its position and keeps the key path as a one-element array; this
      // control accepts every write.
      m_written.put(List.of(pos[0], pos[1]), data);
      m_keyPath = new QDR[]{keyPath};
      return true;
    }

    long extent(String edge)
    {
      // The extent of an edge is the number of tuples in the query's collection for it.
      return ((Collection<?>)m_query.get(edge)).size();
    }

    EdgeCollection m_query;
    FetchHint m_hint = null;
    Object m_cubeMax = null;
    int[] m_slices = null;
    int m_calls = 0;
    long[] m_start;
    long[] m_lookAhead;
    QDR[] m_keyPath;
    Map<List<Long>, Object> m_written = new HashMap<List<Long>, Object>();
  }

  List<String> m_columns;
  Object[][] m_rows;
  String[][] m_layout;
  Control m_dc = new Control();
  CDFDefinition m_def;
  public CDFDataAccessImpl m_da;
}
