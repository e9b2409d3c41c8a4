package example;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.cube.LayerTypePair;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.cube.StrDefAttrMap;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataMapHandler;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeDataLayerDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.adfinternal.model.dvt.binding.transform.Drill;
import oracle.adfinternal.model.dvt.binding.transform.RowsetDrillHandler;
import oracle.adfinternal.model.dvt.binding.transform.TransformNode;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinitionState;
import oracle.binding.meta.AccessorDefinition;
import oracle.binding.meta.AttributeDefinition;
import oracle.binding.meta.DefinitionContainer;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.util.CDFDataAccess;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * One small set of sales rows seen as cube rows, read through a CDF binding's data access, bound
 * as a tree and drilled from years to quarters.
 */
public class CubeExample
{
  static final String[] COLUMNS = {"Region", "Year", "Quarter", "YearDrill", "Sales", "Units"};
  /** YearDrill: 1 when the year drills down to its quarters. */
  static final Object[][] ROWS = {
    {"East", 2022, "Q1", 0, 100, 10},
    {"East", 2023, "Q1", 1, 50, 5},
    {"East", 2023, "Q2", 1, 70, 7},
    {"West", 2022, "Q1", 0, 80, 8},
    {"West", 2023, "Q1", 1, 40, 4},
    {"West", 2023, "Q2", 1, 50, 5},
    {"West", 2024, "Q1", 1, 95, 11},
    {"North", 2023, "Q2", 1, 60, 5}};
  static final String[] MEASURES = {"Sales", "Units"};
  static final String DATA_LAYER = "DataLayer";
  /** The cube rows: Region on the columns, Year and Quarter on the rows. */
  static final String[][] CUBE = {{"Region"}, {"Year", "Quarter"}};
  /** The CDF query: the measures on the columns, Region and Year on the rows. */
  static final String[][] QUERY_LAYOUT = {{DATA_LAYER}, {"Region", "Year"}};
  static final String[] TYPES = {"value", "label", "extent", "startSlice", "layerName", "dimIsMeasure", "drillState"};
  static final String QUERY = "SalesQuery";
  static final String XML = "<tree><cubeDataMap isCDFQuery='true'><columnEdge value='example.SalesQuery.columnEdge'/>"
    + "<rowEdge value='example.SalesQuery.rowEdge'/></cubeDataMap></tree>";

  public static void main(String[] args) throws Exception
  {
    StrDefAttrMap map = attrMap("Region", "Year", "Quarter", DATA_LAYER);
    printCube("a caller's CDFDataAccess", new EdgeCollection(new CrossCube(), map));
    printCube("edge trees", new EdgeCollection(new EdgeTreeProjection[] {new RowTree(CUBE[0]), new RowTree(CUBE[1])}, map));
    printCube("a row projection", new EdgeCollection(new Projection(new String[][] {CUBE[0], CUBE[1], {DATA_LAYER}}), map, null));
    SalesControl dc = new SalesControl();
    CDFDataAccessImpl da = cdf(dc);
    tree(dc);
    drill(dc, da);
  }

  /** The row edge's tuples, Year/Quarter. */
  static void printCube(String source, EdgeCollection ec)
  {
    StringBuilder line = new StringBuilder("Cube rows from " + source + ", row edge extent " + ec.get("rowEdgeExtent") + ":");
    for (Object tuple : (Collection<?>)ec.get("rowEdge"))
      line.append(" ").append(((Map<?, ?>)tuple).get("Yearvalue")).append("/").append(((Map<?, ?>)tuple).get("Quartervalue"));
    System.out.println(line);
  }

  /** A CDF binding from the data map XML over the data control's query row, and its data access. */
  static CDFDataAccessImpl cdf(SalesControl dc) throws Exception
  {
    DefElement element = new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    CDFDefinition def = new CDFDefinition(CDFDataMapHandler.getDefinitionState(element, "cubeDataMap", "rowEdge",
      "columnEdge", false), attrMap(DATA_LAYER, "Region", "Year"), QUERY_LAYOUT);
    def.setFetchSize(1, 4); // row edge tuples read at a time: fewer than the query's row edge has
    // the binding registers itself with the definition, whose data access reads its nodes
    new CubicBinding(new JUIteratorBinding(QUERY, dc, List.of(dc.m_queryRow)), def);
    CDFDataAccessImpl da = def.createDataAccess();
    int last = da.getEdgeExtent(1) - 1;
    System.out.println("CDF data access: " + da.getEdgeExtent(0) + " x " + da.getEdgeExtent(1) + ", row " + last
      + " past the first range page: " + da.getSliceLabel(1, last, "value")
      + ", cell (3, 1) " + da.getValue(3, 1, "dataValue") + " at " + da.getValueQDR(3, 1, 0));
    return da;
  }

  /** The tree definition over the data control's Region and Year rows, drilled to a region and back. */
  static void tree(SalesControl dc) throws TransformException
  {
    TreeDefinition def = boundTree(dc, new String[][] {{"Year"}, {"Region"}});
    System.out.println("Tree definition, layout " + Arrays.deepToString(def.getLayout()) + ":");
    printTree(def.getNodeTree(), "");
    TransformNode first = def.getNodeTree().getChildren().get(0);
    def.drill(first.getQDR(), 1);
    def.getCubicBinding().refresh();
    printTree(def.getNodeTree(), null);
    System.out.println("drill down to " + def.getDrillParentLabel() + ": Sales of 2022 "
      + def.getData(Map.of("Year", 2022)).getFormattedValue());
    def.drill(first.getQDR(), 16);
    def.getCubicBinding().refresh();
    System.out.println("drill back: Sales of 2023 (the data control's aggregate) "
      + def.getData(Map.of("Year", 2023)).getFormattedValue());
  }

  /** A tree definition bound to the data control's Region rows, laid out from its structure. */
  static TreeDefinition boundTree(SalesControl dc, String[][] layout)
  {
    TreeLayerDefinition region = new TreeLayerDefinition("Name");
    region.setLabelAttribute("Label");
    region.setDataAttributes(List.of("Sales"));
    ArrayList<TreeEdgeDefinition> edges = new ArrayList<TreeEdgeDefinition>(List.of(new TreeEdgeDefinition(),
                                                                                    new TreeEdgeDefinition()));
    edges.get(1).add(region);
    TreeDefinition def = new TreeDefinition(new TreeDefinitionState(edges, new TreeDataLayerDefinition(DATA_LAYER,
      List.of(new DataItemDefinition("Sales", null)))));
    new CubicBinding(new JUIteratorBinding(QUERY, dc, dc.regions()), def);
    def.setLayoutFromStructureDef(dc.m_queryDef, layout);
    return def;
  }

  /** Prints the nodes below an indent; with a null indent it only walks them, which maps their QDRs. */
  static void printTree(TransformNode node, String indent) throws TransformException
  {
    if (indent != null && node.getRow() != null)
      System.out.println(indent + node.getMember().getMetadata("label") + " " + node.getQDR());
    for (TransformNode child : node.getChildren())
      printTree(child, (indent == null) ? null : indent + "  ");
  }

  /** Rowset drilling of a Year of the CDF query's rows, on a tree definition laid out as those rows. */
  static void drill(SalesControl dc, CDFDataAccessImpl da) throws Exception
  {
    int slice = 1; // its Year drills down: drillState 1
    System.out.println("Rowset drilling of row " + slice + ", " + da.getSliceLabel(1, slice, "value") + ":");
    TreeDefinition def = boundTree(dc, new String[][] {{}, QUERY_LAYOUT[1]});
    TreeLayerDefinition quarter = new TreeLayerDefinition("Name");
    quarter.setLayerName("Quarter");
    def.getDefinitionState().getHierarchies().add("Year", "Quarter", quarter, CubicDataControl.AggType.AGGTYPE_DEFAULT,
                                                  "Year total", MemberInterface.AggregatePosition.AFTER);
    RowsetDrillHandler handler = new RowsetDrillHandler(def);
    for (Drill.DrillType type : new Drill.DrillType[] {Drill.DrillType.INSERT, Drill.DrillType.REPLACE,
                                                       Drill.DrillType.FILTER})
    {
      def.getDefinitionState().setDrillType(type);
      System.out.println("  " + type + ": down " + handler.drill(1, 1, new int[] {slice}, false, da) + " "
        + Arrays.deepToString(def.getLayout()) + ", back " + handler.drill(1, 1, new int[] {slice}, true, da) + " "
        + Arrays.deepToString(def.getLayout()));
    }
  }

  /** The structure def's mapping: "&lt;layer&gt;&lt;type&gt;", "&lt;edge&gt;Extent", "&lt;edge&gt;Symmetric". */
  @SuppressWarnings("unchecked")
  static StrDefAttrMap attrMap(String... layers)
  {
    AttributeMap attrs = new AttributeMap();
    for (String layer : layers)
      for (String type : TYPES)
        attrs.put(layer + type, new LayerTypePair(layer, type));
    Map<String, String>[] edgeAttrs = new Map[2];
    for (String edge : new String[] {"columnEdge", "rowEdge"})
      edgeAttrs[CubicEdgeGenerationUtils.getEdgeNumber(edge)] = Map.of(edge + "Extent",
        CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT, edge + "Symmetric", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC);
    return new StrDefAttrMap(edgeAttrs, attrs);
  }

  static int col(String name)
  {
    return Arrays.asList(COLUMNS).indexOf(name);
  }

  /** The rows holding these members, column to value; a "DataLayer" entry is skipped. */
  static List<Object[]> match(Map<?, ?> members)
  {
    return Arrays.stream(ROWS).filter(row -> members.entrySet().stream().allMatch(m -> DATA_LAYER.equals(m.getKey())
      || Objects.equals(m.getValue(), row[col((String)m.getKey())]))).collect(Collectors.toList());
  }

  /** The values of the column in these rows, each once, in the order they first appear. */
  static List<Object> distinct(List<Object[]> rows, String column)
  {
    return rows.stream().map(row -> row[col(column)]).distinct().collect(Collectors.toList());
  }

  /** The caller's own cube: on each edge, one slice per row, each member one slice wide. */
  static class CrossCube implements CDFDataAccess
  {
    public int getEdgeCount()
    {
      return CUBE.length;
    }

    public int getLayerCount(int edge)
    {
      return CUBE[edge].length;
    }

    public Object getLayerMetadata(int edge, int layer, String type)
    {
      return "layerName".equals(type) ? CUBE[edge][layer] : null;
    }

    public long getEdgeExtent(int edge)
    {
      return ROWS.length;
    }

    public boolean getEdgeSymmetric(int edge)
    {
      return true;
    }

    public int getMemberExtent(int edge, int layer, int slice)
    {
      return 1;
    }

    public int getMemberStartSlice(int edge, int layer, int slice)
    {
      return slice;
    }

    public int getMemberStartLayer(int edge, int layer, int slice)
    {
      return layer;
    }

    public int getMemberDepth(int edge, int layer, int slice)
    {
      return 1;
    }

    public Object getMemberMetadata(int edge, int layer, int slice, String type)
    {
      Object value = ROWS[slice][col(CUBE[edge][layer])];
      return "value".equals(type) ? value : "label".equals(type) ? String.valueOf(value) : null;
    }
  }

  /** An edge tree over the rows: a member is the list of its values from the top layer down. */
  static class RowTree implements EdgeTreeProjection
  {
    RowTree(String[] layers)
    {
      m_layers = layers;
    }

    public int getLayerCount()
    {
      return m_layers.length;
    }

    public Object getLayerMetadata(int layer, String type)
    {
      return "layerName".equals(type) ? m_layers[layer] : null;
    }

    public List<?> getChildren(Object member)
    {
      List<?> path = (member == null) ? List.of() : (List<?>)member;
      Map<String, Object> members = new HashMap<String, Object>();
      for (int l = 0; l < path.size(); l++)
        members.put(m_layers[l], path.get(l));
      return distinct(match(members), m_layers[path.size()]).stream()
        .map(value -> Stream.concat(path.stream(), Stream.of(value)).collect(Collectors.toList())).collect(Collectors.toList());
    }

    public Object getMemberMetadata(Object member, String type)
    {
      List<?> path = (List<?>)member;
      return ("value".equals(type) || "label".equals(type)) ? path.get(path.size() - 1) : null;
    }

    String[] m_layers;
  }

  /** The rows laid out by a layout, with the drill state column of Year. */
  static class Projection implements RowProjection
  {
    Projection(String[][] layout)
    {
      m_layout = layout;
    }

    public String[][] getLayout()
    {
      return m_layout;
    }

    public String[] getDataColumns()
    {
      return MEASURES;
    }

    public int getRowCount()
    {
      return ROWS.length;
    }

    public Object getValue(int row, String column)
    {
      return ROWS[row][col(column)];
    }

    public Map<String, String> getMetadataColumns(String layer)
    {
      return "Year".equals(layer) ? Map.of("drillState", "YearDrill") : null;
    }

    String[][] m_layout;
  }

  /**
   * The data control of both bindings: the CDF query row and its cells (summed over the quarters),
   * the tree's Region rows and their structure definitions, and aggregates. It offers no
   * properties and takes no writes.
   */
  static class SalesControl extends CubicDataAbstractImpl
  {
    SalesControl() throws TransformException
    {
      m_queryRow = new EdgeCollection(new Projection(QUERY_LAYOUT), attrMap(DATA_LAYER, "Region", "Year"), null, null);
      StructureDefinition year = new StructureDefinition("example.Year", new DefinitionContainer(attr("Name", "Year"),
        new AttributeDefinition("Sales", null)), new DefinitionContainer());
      StructureDefinition region = new StructureDefinition("example.Region", new DefinitionContainer(attr("Name", "Region")),
                                                           new DefinitionContainer(new AccessorDefinition(year)));
      m_queryDef = new StructureDefinition(QUERY, new DefinitionContainer(),
                                           new DefinitionContainer(new AccessorDefinition(region)));
      for (StructureDefinition sd : List.of(m_queryDef, region, year))
        m_structures.put(sd.getFullName(), sd);
    }

    static AttributeDefinition attr(String name, String layerName)
    {
      return new AttributeDefinition(name, Map.of("layerName", layerName));
    }

    /** The tree's rows: per Region its label and its Year rows, with Sales summed over the quarters. */
    List<Map<String, Object>> regions()
    {
      List<Map<String, Object>> regions = new ArrayList<Map<String, Object>>();
      for (Object region : distinct(Arrays.asList(ROWS), "Region"))
      {
        List<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
        for (Object year : distinct(match(Map.of("Region", region)), "Year"))
          years.add(Map.of("Name", year, "Label", "FY" + year, "Sales", sum(Map.of("Region", region, "Year", year))));
        regions.add(Map.of("Name", region, "Label", region + " region", "Year", years));
      }
      return regions;
    }

    public Object getDefinition(String name, int kind)
    {
      return (kind == 20) ? m_structures.get(name) : null;
    }

    public Object getProperty(String queryID, QDRInterface context, Property prop, String layerName)
    {
      return null;
    }

    public Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr)
    {
      return sum(qdr);
    }

    /** Columns are the measures, rows the query's Region and Year pairs. */
    public Map[][] getValues(QueryId id, long[] start, QDR[] keyPath, long[] lookAhead)
    {
      List<Object[]> tuples = Arrays.stream(ROWS).map(row -> List.of(row[0], row[1])).distinct()
        .map(List::toArray).collect(Collectors.toList());
      int cols = (int)((lookAhead[0] < 0) ? MEASURES.length - start[0] : lookAhead[0]);
      int rows = (int)((lookAhead[1] < 0) ? tuples.size() - start[1] : lookAhead[1]);
      Map[][] block = new Map[cols][rows];
      for (int c = 0; c < cols; c++)
        for (int r = 0; r < rows; r++)
        {
          Object[] tuple = tuples.get((int)start[1] + r);
          block[c][r] = Map.of("dataValue", sum(Map.of("Region", tuple[0], "Year", tuple[1],
                                                       DATA_LAYER, MEASURES[(int)start[0] + c])));
        }
      return block;
    }

    public boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type)
    {
      return false;
    }

    /** The measure (the "DataLayer" member, else Sales) summed over the rows holding the other members. */
    Integer sum(Map<?, ?> members)
    {
      int measure = col((String)(members.containsKey(DATA_LAYER) ? members.get(DATA_LAYER) : MEASURES[0]));
      List<Object[]> rows = match(members);
      return rows.isEmpty() ? null : rows.stream().mapToInt(row -> (Integer)row[measure]).sum();
    }

    EdgeCollection m_queryRow;
    StructureDefinition m_queryDef;
    Map<String, StructureDefinition> m_structures = new HashMap<String, StructureDefinition>();
  }
}
