package example;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.cube.LayerTypePair;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.cube.StrDefAttrMap;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataMapHandler;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDefinition;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDefinitionState;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * Job J3, CDF data access end to end: a data map in the binding XML, a data control over its own
 * sales rows, and everything a view reads through one CDFDataAccessImpl.
 */
public class CdfPart
{
  /** Region, Year, whether the year drills down to quarters, Sales, Units. */
  static final String[] COLUMNS = {"Region", "Year", "YearDrill", "Sales", "Units"};
  static final Object[][] ROWS = {
    {"East", "2022", 0, 100, 10}, {"East", "2023", 1, 120, 12}, {"West", "2022", 0, 80, 8},
    {"West", "2023", 1, 90, 9}, {"West", "2024", 1, 95, 11}, {"North", "2023", 1, 60, 5}};
  /** The query's layout: the measures on the columns, Region and Year on the rows. */
  static final String[][] LAYOUT = {{"DataLayer"}, {"Region", "Year"}};
  static final String[] MEASURES = {"Sales", "Units"};
  static final String QUERY = "example.SalesQuery";
  static final String XML =
    "<tree IterBinding='SalesQuery'><cubeDataMap isCDFQuery='true' caching='true'>" +
    "<columnEdge value='" + QUERY + ".columnEdge'/><rowEdge value='" + QUERY + ".rowEdge'/>" +
    "</cubeDataMap></tree>";
  /** Row edge tuples read at a time: fewer than the row edge's slices. */
  static final int ROW_FETCH_SIZE = 4;

  public static void run()
  {
    try
    {
      SalesControl dc = new SalesControl();
      CDFDataAccessImpl da = buildDataAccess(dc);
      System.out.println("== CDF data access ==");
      System.out.println("edges " + da.getEdgeCount() + ", extents " + da.getEdgeExtent(0) + " x " + da.getEdgeExtent(1));
      for (int e = 0; e < 2; e++)
      {
        System.out.print("edge " + e + " layers " + da.getLayerCount(e) + ":");
        for (int l = 0; l < da.getLayerCount(e); l++)
          System.out.print(" " + da.getLayerMetadata(e, l, "layerName"));
        System.out.println();
      }
      for (int s : new int[]{0, 2, 3})
        System.out.println("row slice " + s + ": Region " + da.getMemberMetadata(1, 0, s, "value") + " (label " +
          da.getMemberMetadata(1, 0, s, "label") + ", extent " + da.getMemberExtent(1, 0, s) + ", start slice " +
          da.getMemberStartSlice(1, 0, s) + ", start layer " + da.getMemberStartLayer(1, 0, s) + ", depth " +
          da.getMemberDepth(1, 0, s) + "), Year " + da.getMemberMetadata(1, 1, s, "value") + " drillState " +
          da.getMemberMetadata(1, 1, s, "drillState") + ", slice label '" + da.getSliceLabel(1, s, "label") +
          "', members " + da.getSliceMemberCount(1, s));
      System.out.println("row slice 5, past the first range page of " + ROW_FETCH_SIZE + ": " + da.getSliceLabel(1, 5, "value"));

      System.out.println("cell (row 0, col 0) " + da.getValue(0, 0, "dataValue") + ", data control calls " + dc.m_getValuesCalls);
      System.out.println("cell (row 3, col 1) " + da.getValue(3, 1, "dataValue") + ", data control calls " + dc.m_getValuesCalls +
        " (inside the look-ahead block of " + Arrays.toString(dc.m_lastLookAhead) + " columns x rows)");
      System.out.println("Sales cube max " + da.getValue(0, 0, "dataCubeMax") + " (data control), min " +
        da.getValue(0, 0, "dataCubeMin") + " (over all cells)");
      System.out.println("setValue(130, row 1, col 0) " + da.setValue(130, 1, 0, "dataValue") + ", read back " +
        da.getValue(1, 0, "dataValue") + ", Sales cube max now " + da.getValue(0, 0, "dataCubeMax"));

      int[] hPos = da.getMemberHPos(1, 1, 5);
      System.out.println("hPos of row slice 5 " + Arrays.toString(hPos) + ", back to slice " +
        da.getAbsoluteFromContext(1, new long[]{hPos[0], hPos[1]}, 1));
      System.out.println("first " + Arrays.toString(da.getFirstHPos(1)) + ", last " + Arrays.toString(da.getLastHPos(1)) +
        ", next of [0, 1] " + Arrays.toString(da.getNextHPos(1, new int[]{0, 1})) + ", previous of [1, 0] " +
        Arrays.toString(da.getPrevHPos(1, new int[]{1, 0})));
      System.out.println("siblings: regions " + da.getMemberSiblingCount(1, new int[]{1}, 0) + ", years of West " +
        da.getMemberSiblingCount(1, new int[]{1, 0}, 1) + "; member at [1, 2]: " + da.getMemberMetadata(1, new int[]{1}, 1, 2, "value") +
        " drillState " + da.getMemberMetadata(1, new int[]{1}, 1, 2, "drillState"));

      System.out.println("findMembers 'WEST' case-insensitive " + Arrays.toString(da.findMembers(1, new int[]{1}, 0, "WEST", "value", 0x80)) +
        ", findMember 'North' backwards " + da.findMember(1, new int[]{2}, 0, "North", "value", 0x100));

      QDR cell = da.getValueQDR(3, 1, 0);
      System.out.println("value QDR (row 3, col 1) " + cell + ", slice QDR row 5 " + da.getSliceQDR(1, 5, 0) +
        ", member QDR " + da.getMemberQDR(1, 0, 3, 0) + ", by position " + da.getMemberQDR(1, new int[]{1, 2}, 1, 0) +
        ", layer QDR " + da.getLayerQDR(1, 1, 0));
      System.out.println("slices of that cell's QDR " + Arrays.toString(da.getSlicesFromQDR(cell, null, null)));

      System.out.println("unique Years " + da.getUniqueMemberMetadata(1, 1, new String[]{"value", "drillState"}, 0, -1));
      System.out.println("corresponding Years " + da.getCorrespondingMemberMetadata("Year", new String[]{"2024", "2021"},
        new String[]{"value", "isTotal"}, false));

      System.out.println("data map without isCDFQuery='true': " +
        CDFDataMapHandler.getDefinitionState(element(XML.replace("isCDFQuery='true'", "")), "cubeDataMap", "rowEdge", "columnEdge", false));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * @return the data access of a CDF binding over a new data control's sales rows
   */
  static CDFDataAccessImpl buildDataAccess() throws Exception
  {
    return buildDataAccess(new SalesControl());
  }

  static CDFDataAccessImpl buildDataAccess(SalesControl dc) throws Exception
  {
    CDFDefinitionState state = CDFDataMapHandler.getDefinitionState(element(XML), "cubeDataMap", "rowEdge", "columnEdge", false);
    CDFDefinition def = new CDFDefinition(state, attrMap(), LAYOUT);
    def.setFetchSize(1, ROW_FETCH_SIZE);
    // the binding registers itself with the definition, whose data access reads its nodes
    new CubicBinding(new JUIteratorBinding("SalesQuery", dc, List.of(dc.m_query)), def);
    return def.createDataAccess();
  }

  static DefElement element(String xml) throws Exception
  {
    return new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
  }

  /**
   * The structure of the query row: "&lt;layer&gt;&lt;type&gt;" attributes for the metadata of each
   * layer, and the extent and symmetry of each edge.
   */
  @SuppressWarnings("unchecked")
  static StrDefAttrMap attrMap()
  {
    AttributeMap attrs = new AttributeMap();
    for (String[] layers : LAYOUT)
      for (String layer : layers)
        for (String type : new String[]{"layerName", "value", "label", "extent", "startSlice", "wholeTuple",
                                        "dimIsMeasure", "drillState", "isTotal"})
          attrs.put(layer + type, new LayerTypePair(layer, type));
    Map<String, String>[] edgeAttrs = new Map[2];
    for (int e = 0; e < 2; e++)
    {
      String edge = (e == 0) ? "columnEdge" : "rowEdge";
      edgeAttrs[e] = Map.of(edge + "Extent", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT,
                            edge + "Symmetric", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC);
    }
    return new StrDefAttrMap(edgeAttrs, attrs);
  }

  /**
   * The sales rows, pivoted by the query's layout.
   */
  static class SalesProjection implements RowProjection
  {
    public String[][] getLayout()
    {
      return LAYOUT;
    }

    public String[] getDataColumns()
    {
      return MEASURES;
    }

    public int getRowCount()
    {
      return ROWS.length;
    }

    public Object getValue(int row, String column) throws TransformException
    {
      int c = SalesControl.col(column);
      if (c < 0)
        throw new TransformException("no column " + column);
      return ROWS[row][c];
    }

    public Map<String, String> getMetadataColumns(String layer)
    {
      return "Year".equals(layer) ? Map.of("drillState", "YearDrill") : null;
    }
  }

  /**
   * The data control: its query row over the sales rows, cells summed from the rows that hold a
   * cell's members, write-back into those rows, and the cube maximum of a measure.
   */
  static class SalesControl extends CubicDataAbstractImpl
  {
    SalesControl() throws TransformException
    {
      m_query = new EdgeCollection(new SalesProjection(), attrMap(), null, null);
    }

    public Object getDefinition(String name, int kind)
    {
      return null;
    }

    public Object getProperty(String queryID, QDRInterface context, Property prop, String layerName)
    {
      if (prop != Property.CUBE_MAX)
        return null;
      return Arrays.stream(m_rows).mapToInt(row -> (Integer)row[col(layerName)]).max().getAsInt();
    }

    public Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr)
    {
      return sum(new HashMap<String, Object>(qdr));
    }

    /**
     * @param start {column, row}; lookAhead how many of each, -1 for the rest of the edge
     */
    public Map[][] getValues(QueryId id, long[] start, QDR[] keyPath, long[] lookAhead)
    {
      m_getValuesCalls++;
      m_lastLookAhead = lookAhead;
      int cols = (int)((lookAhead[0] < 0) ? extent("columnEdge") - start[0] : lookAhead[0]);
      int rows = (int)((lookAhead[1] < 0) ? extent("rowEdge") - start[1] : lookAhead[1]);
      Map[][] block = new Map[cols][rows];
      for (int c = 0; c < cols; c++)
        for (int r = 0; r < rows; r++)
        {
          Map<String, Object> members = members("columnEdge", start[0] + c);
          members.putAll(members("rowEdge", start[1] + r));
          block[c][r] = new HashMap<String, Object>();
          block[c][r].put("dataValue", sum(members));
        }
      return block;
    }

    public boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type)
    {
      Map<String, Object> members = new HashMap<String, Object>();
      for (String dim : keyPath.getDims())
        members.put(dim, keyPath.getDimMember(dim).getData());
      String measure = (String)members.remove("DataLayer");
      List<Object[]> rows = rows(members);
      for (Object[] row : rows)
        row[col(measure)] = data;
      return !rows.isEmpty();
    }

    long extent(String edge)
    {
      return (Long)m_query.get(edge + "Extent");
    }

    /**
     * @return the members of a slice of its query's edge, layer name to value
     */
    Map<String, Object> members(String edge, long slice)
    {
      Iterator<?> tuples = ((Collection<?>)m_query.get(edge)).iterator();
      for (long s = 0; s < slice; s++)
        tuples.next();
      Map<?, ?> tuple = (Map<?, ?>)tuples.next();
      Map<String, Object> members = new HashMap<String, Object>();
      for (String layer : LAYOUT[CubicEdgeGenerationUtils.getEdgeNumber(edge)])
        members.put(layer, tuple.get(layer + "value"));
      return members;
    }

    /**
     * @param members layer name to value, the measure under "DataLayer"
     * @return the measure summed over the rows that hold the other members, null when none does
     */
    Integer sum(Map<String, Object> members)
    {
      String measure = (String)members.remove("DataLayer");
      List<Object[]> rows = rows(members);
      return rows.isEmpty() ? null : rows.stream().mapToInt(row -> (Integer)row[col(measure)]).sum();
    }

    List<Object[]> rows(Map<String, Object> members)
    {
      return Arrays.stream(m_rows).filter(row -> members.entrySet().stream()
        .allMatch(m -> m.getValue().equals(row[col(m.getKey())]))).collect(Collectors.toList());
    }

    static int col(String name)
    {
      return Arrays.asList(COLUMNS).indexOf(name);
    }

    /** Its own copy of the rows, which setValue writes into. */
    Object[][] m_rows = Arrays.stream(ROWS).map(Object[]::clone).toArray(Object[][]::new);
    EdgeCollection m_query;
    int m_getValuesCalls = 0;
    long[] m_lastLookAhead;
  }
}
