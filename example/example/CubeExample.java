package example;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.cube.LayerTypePair;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.cube.StrDefAttrMap;
import oracle.adf.model.cube.TupleCollection;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.util.FetchHint;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataMapHandler;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDefinition;
import oracle.adfinternal.model.dvt.binding.common.LiteralDataItemDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeDataLayerDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.adfinternal.model.dvt.binding.transform.CubicEditor;
import oracle.adfinternal.model.dvt.binding.transform.Drill;
import oracle.adfinternal.model.dvt.binding.transform.LiteralDataMember;
import oracle.adfinternal.model.dvt.binding.transform.RawDataCell;
import oracle.adfinternal.model.dvt.binding.transform.RowsetDrillHandler;
import oracle.adfinternal.model.dvt.binding.transform.TransformNode;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinitionState;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.binding.meta.AccessorDefinition;
import oracle.binding.meta.AttributeDefinition;
import oracle.binding.meta.DefinitionContainer;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.util.CDFDataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.MetadataMap;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.dss.util.QDRMember;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * One small set of sales rows seen as cube rows, read through a CDF binding's data access, bound
 * as a tree and drilled from years to quarters.
 */
public class CubeExample
{
  static final String[] COLUMNS = {"Region", "RegionLabel", "Year", "Quarter", "QuarterLabel", "YearDrill",
                                   "Sales", "Units"};
  /** YearDrill: 1 when the year drills down to its quarters. */
  static final Object[][] ROWS = {
    {"East", "Eastern region", 2022, "Q1", "Jan-Mar", 0, 100, 10},
    {"East", "Eastern region", 2023, "Q1", "Jan-Mar", 1, 50, 5},
    {"East", "Eastern region", 2023, "Q2", "Apr-Jun", 1, 70, 7},
    {"West", "Western region", 2022, "Q1", "Jan-Mar", 0, 80, 8},
    {"West", "Western region", 2023, "Q1", "Jan-Mar", 1, 40, 4},
    {"West", "Western region", 2023, "Q2", "Apr-Jun", 1, 50, 5},
    {"West", "Western region", 2024, "Q1", "Jan-Mar", 1, 95, 11},
    {"North", "Northern region", 2023, "Q2", "Apr-Jun", 1, 60, 5}};
  static final String[] MEASURES = {"Sales", "Units"};
  static final String DATA_LAYER = "DataLayer";
  /** The hierarchy of the rows' layers, outermost first. */
  static final List<String> HIERARCHY = List.of("Region", "Year", "Quarter");
  /** The cube rows: Region on the columns, Year and Quarter on the rows. */
  static final String[][] CUBE = {{"Region"}, {"Year", "Quarter"}};
  /** The CDF query: the measures on the columns, Region and Year on the rows. */
  static final String[][] QUERY_LAYOUT = {{DATA_LAYER}, {"Region", "Year"}};
  /** The caller's layer labels, another layer-name type. */
  static final Map<String, String> LAYER_LABELS = Map.of("Region", "Area", "Year", "Yr", "Quarter", "Qtr");
  static final String[] TYPES = {"value", "label", "extent", "startSlice", "memberMetadataLayerStart",
    "memberMetadataLayerSpan", "layerName", "dimIsMeasure", "wholeTuple", "drillState", "isTotal"};
  static final String QUERY = "SalesQuery";
  static final String XML =
    "<tree IterBinding='" + QUERY + "'><cubeDataMap isCDFQuery='true' caching='true'>" +
    "<columnEdge value='example." + QUERY + ".columnEdge'/><rowEdge value='example." + QUERY + ".rowEdge'/>" +
    "</cubeDataMap></tree>";
  /** Row edge tuples read at a time: fewer than the query's row edge has. */
  static final int ROW_FETCH_SIZE = 4;

  public static void main(String[] args) throws Exception
  {
    cubeRows();
    SalesControl dc = new SalesControl();
    CDFDataAccessImpl da = cdf(dc);
    tree(dc);
    drill(dc, da);
  }

  /**
   * J1: the rows as cube rows from a caller's CDFDataAccess, from edge trees and from a row
   * projection.
   */
  static void cubeRows() throws TransformException
  {
    StrDefAttrMap map = attrMap("Region", "Year", "Quarter", DATA_LAYER);
    EdgeTreeProjection[] trees = {new RowTree(CUBE[0]), new RowTree(CUBE[1])};
    EdgeCollection rows = new EdgeCollection(new Projection(new String[][] {CUBE[0], CUBE[1], {DATA_LAYER}}), map, null);
    printCube("a caller's CDFDataAccess", new EdgeCollection(new CrossCube(), map));
    printCube("edge trees", new EdgeCollection(trees, map));
    printCube("a row projection", rows);
    System.out.println("  dimIsMeasure: DataLayer " + rows.get("DataLayerdimIsMeasure") + ", Year "
      + rows.get("YeardimIsMeasure"));
    System.out.println("layerName of Year: plain " + new EdgeCollection(trees, map).get("YearlayerName")
      + ", renamed " + new EdgeCollection(trees, attrMap("Region", "Fiscal year", "Quarter"), "layerName",
        Map.of("Year", "Fiscal year")).get("Fiscal yearlayerName")
      + ", as layerLabel " + new EdgeCollection(trees, attrMap("Area", "Yr", "Qtr"), "layerLabel", null).get("YrlayerName"));
    TupleCollection rowEdge = (TupleCollection)rows.get("rowEdge");
    rowEdge.setRangeStart(2);
    StringBuilder line = new StringBuilder("row edge from slice 2:");
    for (Object tuple : rowEdge)
      line.append(" ").append(((Map<?, ?>)tuple).get("Yearvalue")).append("/").append(((Map<?, ?>)tuple).get("Quartervalue"));
    System.out.println(line);
    System.out.println("mistake, key \"Sales\" (no attribute, no edge): " + rows.get("Sales"));
  }

  static void printCube(String source, EdgeCollection ec)
  {
    System.out.println("Cube rows from " + source + ":");
    for (int e = 0; e < CUBE.length; e++)
    {
      String edge = (e == 0) ? "columnEdge" : "rowEdge";
      Collection<?> tuples = (Collection<?>)ec.get(edge);
      System.out.println("  " + edge + ": " + tuples.size() + " tuples");
      int slice = 0;
      for (Object tuple : tuples)
      {
        Map<?, ?> rec = (Map<?, ?>)tuple;
        StringBuilder line = new StringBuilder("    " + slice++ + ":");
        for (String l : CUBE[e])
          line.append(" ").append(l).append("=").append(rec.get(l + "value")).append(" [").append(rec.get(l + "label"))
            .append(", extent ").append(rec.get(l + "extent")).append(", start ").append(rec.get(l + "startSlice"))
            .append(", layer ").append(rec.get(l + "memberMetadataLayerStart")).append(" span ")
            .append(rec.get(l + "memberMetadataLayerSpan")).append("]");
        System.out.println(line);
      }
    }
    Map<?, ?> first = (Map<?, ?>)((Collection<?>)ec.get("rowEdge")).iterator().next();
    System.out.println("  whole tuple of row 0: " + first.get("YearwholeTuple"));
    System.out.println("  edges: column " + edgeAttrs(ec, "columnEdge") + "; row " + edgeAttrs(ec, "rowEdge") + "; page "
      + ec.get("pageEdgeType"));
  }

  static String edgeAttrs(EdgeCollection ec, String edge)
  {
    return ec.get(edge + "Type") + " extent " + ec.get(edge + "Extent") + " symmetric " + ec.get(edge + "Symmetric");
  }

  /**
   * J2/J3: a CDF binding from the data map XML over the data control's query row, read through its
   * data access.
   */
  static CDFDataAccessImpl cdf(SalesControl dc) throws Exception
  {
    CDFDefinition def = new CDFDefinition(CDFDataMapHandler.getDefinitionState(element(XML), "cubeDataMap", "rowEdge",
      "columnEdge", false), attrMap(DATA_LAYER, "Region", "Year"), QUERY_LAYOUT);
    def.setFetchSize(1, ROW_FETCH_SIZE);
    // the binding registers itself with the definition, whose data access reads its nodes
    new CubicBinding(new JUIteratorBinding(QUERY, dc, List.of(dc.m_queryRow)), def);
    CDFDataAccessImpl da = def.createDataAccess();
    System.out.println("== CDF data access ==");
    System.out.println("edges " + da.getEdgeCount() + ", extents " + da.getEdgeExtent(0) + " x " + da.getEdgeExtent(1));
    for (int e = 0; e < 2; e++)
    {
      StringBuilder line = new StringBuilder("edge " + e + " layers " + da.getLayerCount(e) + ":");
      for (int l = 0; l < da.getLayerCount(e); l++)
        line.append(" ").append(da.getLayerMetadata(e, l, "layerName"));
      System.out.println(line);
    }
    for (int s : new int[] {0, 2, 3})
      System.out.println("row " + s + ": Region " + da.getMemberMetadata(1, 0, s, "value") + " (label "
        + da.getMemberMetadata(1, 0, s, "label") + ", extent " + da.getMemberExtent(1, 0, s) + ", start slice "
        + da.getMemberStartSlice(1, 0, s) + ", start layer " + da.getMemberStartLayer(1, 0, s) + ", depth "
        + da.getMemberDepth(1, 0, s) + "), Year " + da.getMemberMetadata(1, 1, s, "value") + " drillState "
        + da.getMemberMetadata(1, 1, s, "drillState") + ", slice label '" + da.getSliceLabel(1, s, "label")
        + "', members " + da.getSliceMemberCount(1, s));
    int last = da.getEdgeExtent(1) - 1;
    System.out.println("row " + last + ", past the first range page of " + ROW_FETCH_SIZE + ": "
      + da.getSliceLabel(1, last, "value"));

    System.out.println("cell (0, 0) " + da.getValue(0, 0, "dataValue") + ", data control calls " + dc.m_getValuesCalls);
    System.out.println("cell (3, 1) " + da.getValue(3, 1, "dataValue") + ", data control calls " + dc.m_getValuesCalls
      + " (look-ahead " + Arrays.toString(dc.m_lastLookAhead) + " columns x rows)");
    System.out.println("Sales cube max " + da.getValue(0, 0, "dataCubeMax") + " (data control), min "
      + da.getValue(0, 0, "dataCubeMin") + " (over the cells)");
    System.out.println("setValue(130, 1, 0) " + da.setValue(130, 1, 0, "dataValue") + ", read back "
      + da.getValue(1, 0, "dataValue") + ", Sales cube max now " + da.getValue(0, 0, "dataCubeMax"));
    da.setFetchHint(new FetchHint(new int[] {0, 2}, new int[] {1, last}));
    System.out.println("fetch hint received: start " + Arrays.toString(dc.m_fetchHint.getStartSlices()) + ", end "
      + Arrays.toString(dc.m_fetchHint.getEndSlices()));

    int[] hPos = da.getMemberHPos(1, 1, last);
    System.out.println("hPos of row " + last + " " + Arrays.toString(hPos) + ", back to slice "
      + da.getAbsoluteFromContext(1, new long[] {hPos[0], hPos[1]}, 1));
    System.out.println("first " + Arrays.toString(da.getFirstHPos(1)) + ", last " + Arrays.toString(da.getLastHPos(1))
      + ", next of [0, 1] " + Arrays.toString(da.getNextHPos(1, new int[] {0, 1})) + ", previous of [1, 0] "
      + Arrays.toString(da.getPrevHPos(1, new int[] {1, 0})));
    System.out.println("siblings: regions " + da.getMemberSiblingCount(1, new int[] {1}, 0) + ", years of "
      + da.getMemberMetadata(1, new int[] {1}, 0, 1, "value") + " " + da.getMemberSiblingCount(1, new int[] {1, 0}, 1)
      + "; member at [1, 2]: " + da.getMemberMetadata(1, new int[] {1}, 1, 2, "value") + " drillState "
      + da.getMemberMetadata(1, new int[] {1}, 1, 2, "drillState"));
    System.out.println("findMembers 'WEST' case-insensitive " + Arrays.toString(da.findMembers(1, new int[] {1}, 0,
      "WEST", "value", 0x80)) + ", findMember 'North' backwards " + da.findMember(1, new int[] {2}, 0, "North", "value",
      0x100));

    QDR cell = da.getValueQDR(3, 1, 0);
    System.out.println("QDRs: value (3, 1) " + cell + ", slice row " + last + " " + da.getSliceQDR(1, last, 0)
      + ", member " + da.getMemberQDR(1, 0, 3, 0) + ", by position " + da.getMemberQDR(1, new int[] {1, 2}, 1, 0)
      + ", layer " + da.getLayerQDR(1, 1, 0));
    System.out.println("slices of that value QDR " + Arrays.toString(da.getSlicesFromQDR(cell, null, null)));
    System.out.println("unique Years " + da.getUniqueMemberMetadata(1, 1, new String[] {"value", "drillState"}, 0, -1));
    System.out.println("corresponding Years " + da.getCorrespondingMemberMetadata("Year", new String[] {"2024", "2021"},
      new String[] {"value", "isTotal"}, false));
    System.out.println("data map without isCDFQuery='true': " + CDFDataMapHandler.getDefinitionState(
      element(XML.replace("isCDFQuery='true'", "")), "cubeDataMap", "rowEdge", "columnEdge", false));
    return da;
  }

  static DefElement element(String xml) throws Exception
  {
    return new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
  }

  /**
   * J4: the tree definition over the data control's Region rows and their Year rows.
   */
  static void tree(SalesControl dc) throws TransformException
  {
    TreeDefinition def = new TreeDefinition(treeState());
    CubicBinding binding = new CubicBinding(new JUIteratorBinding(QUERY, dc, dc.regions()), def);
    System.out.println("== Tree definition ==");
    System.out.println("original layout " + show(def.getOriginalLayout()));
    def.setLayout(QUERY, dc, new String[][] {{}, {"example.Region", "example.Year", "example.Month"}}, false, "Region",
                  new String[][] {{}, {"Region"}}, null);
    System.out.println("setLayout, drill layer Region: " + show(def.getLayout()) + ", def names "
      + show(def.getDefNameLayout()));
    def.setLayout(QUERY, dc, new String[][] {{"example.Region"}, {"example.Year"}}, true, null, null, null);
    System.out.println("setLayout, replace: " + show(def.getLayout()));
    def.setLayoutFromStructureDef(dc.m_queryDef, new String[][] {{"Year"}, {"Region"}});
    System.out.println("setLayoutFromStructureDef: " + show(def.getLayout()) + ", tree top edge "
      + def.getDefinitionState().getTreeTopEdge());
    def.remapLayers(dc.m_regionDef);
    System.out.println("remapLayers(example.Region): " + show(def.getLayout()) + ", tree top edge "
      + def.getDefinitionState().getTreeTopEdge() + ", getDefName(Year) " + def.getDefName("Year"));
    StringBuilder line = new StringBuilder("type bindings:");
    for (JUCtrlHierTypeBinding type : def.getTypeBindings())
      line.append(" ").append(type.getStructureDefName()).append(Arrays.toString(type.getAccessorNames()));
    System.out.println(line);

    System.out.println("data layer " + def.getDataLayer().getMetadata("layerName") + ", attributes "
      + def.getDataLayerObject().getDataAttributes());
    for (MemberInterface member : def.getDataItems())
      System.out.println("  " + member.getClass().getSimpleName() + " " + member.getMetadata("value") + " \""
        + member.getMetadata("label") + "\"" + ((member instanceof LiteralDataMember)
        ? " = " + ((LiteralDataMember)member).getLiteralValue() : ""));
    TreeDefinition renamed = boundTree(dc, new String[][] {{"Year"}, {"Region"}});
    renamed.setLayerInterface("example.Year", renamed.getDataLayer());
    System.out.println("data layer after setLayerInterface(example.Year, it): " + renamed.getDataLayer().getMetadata("layerName"));

    System.out.println("node tree:");
    printTree(def.getNodeTree(), "  ");
    TransformNode first = def.getNodeTree().getChildren().get(0);
    Object year = first.getChildren().get(0).getMember().getMetadata("value");
    def.drill(first.getQDR(), 1);
    binding.refresh();
    System.out.println("drill(" + first.getQDR() + ", 1): tree starts at " + label(def.getNodeTree())
      + ", drill parent label " + def.getDrillParentLabel());
    printTree(def.getNodeTree(), "  ");
    System.out.println("getData(" + Map.of("Year", year) + ") under it: "
      + show(def.getData(new HashMap<String, Object>(Map.of("Year", year)))));
    def.drill(first.getQDR(), 16);
    binding.refresh();
    System.out.println("drill(.., 16): tree starts at " + label(def.getNodeTree()) + ", drill parent label "
      + def.getDrillParentLabel());
    TransformNode second = def.getNodeTree().getChildren().get(1);
    TransformNode leaf = second.getChildren().get(1);
    def.drill(second.getQDR(), 64);
    def.drill(leaf.getQDR(), 32);
    System.out.println("drill(" + second.getQDR() + ", 64): drilled " + def.isDrilled(second.getQDR()) + ", "
      + def.getAggregatePosition(second.getQDR()) + "; drill(" + leaf.getQDR() + ", 32): "
      + def.getAggregatePosition(leaf.getQDR()) + "; once more: " + def.drill(leaf.getQDR(), 32) + ", drilled "
      + def.isDrilled(leaf.getQDR()));

    binding.refresh();
    printTree(def.getNodeTree(), null);
    Map<String, Object> cell = new HashMap<String, Object>();
    for (String dim : leaf.getQDR().getDims())
      cell.put(dim, leaf.getQDR().getDimMember(dim).getData());
    System.out.println("getData(" + cell + ") (a node): " + show(def.getData(cell)));
    cell.remove("Region");
    System.out.println("getData(" + cell + ") (aggregate): " + show(def.getData(cell)));
    System.out.println("repeats: edge 0 (Year) " + def.repeats(0) + ", edge 1 (Region) " + def.repeats(1));
    MetadataMap types = def.getSupportedMetadataMap();
    def.setLeafOnly(true);
    MetadataMap leafTypes = def.getSupportedMetadataMap();
    def.setLeafOnly(false);
    System.out.println("supported metadata: label " + (types.containsType("label") >= 0) + ", drillState "
      + (types.containsType("drillState") >= 0) + "; leaf only: drillState " + (leafTypes.containsType("drillState") >= 0));

    QDR qdr = new QDR();
    for (String dim : leaf.getQDR().getDims())
      qdr.addDimMemberPair(dim, leaf.getQDR().getDimMember(dim));
    Object[] keyPath = def.createKeyPath(qdr, "ALL", "NEW", null, "+");
    String token = def.getKeyPathManager().getToken(keyPath);
    System.out.println("createKeyPath(" + qdr + "): " + Arrays.toString(keyPath) + " -> node "
      + label((TransformNode)Utils.getNode(token, binding, -1)));
    qdr.addDimMemberPair("Year", new QDRMember(0, "ALL"));
    System.out.println("createKeyPath(" + qdr + "): " + Arrays.toString(def.createKeyPath(qdr, "ALL", "NEW", null, "+")));
    TreeDefinition.AttributeDefInfos infos = def.getAttributeDefInfos();
    Object[] dcePath = {keyPath[1], keyPath[0], null, null};
    System.out.println("attribute-def infos: " + infos.size() + " levels, leaf layer " + infos.getLeafLayer()
      + "; createQDRInterface(" + Arrays.toString(dcePath) + "): " + infos.createQDRInterface(dcePath)
      + "; getAttributeDef " + attrDef(infos, Map.of("Region", keyPath[0], "Year", keyPath[1])) + ", "
      + attrDef(infos, Map.of("Region", keyPath[0], DATA_LAYER, "Label")));
    System.out.println("findDataAttributeDef(Sales): " + def.findDataAttributeDef("Sales").getName()
      + ", findAttributeDefByDCEPath(" + Arrays.toString(keyPath) + ", Label): "
      + def.findAttributeDefByDCEPath(keyPath, "Label").getName() + ", findLayerNameByKeyPathLength 1: "
      + def.findLayerNameByKeyPathLength(1) + ", 2: " + def.findLayerNameByKeyPathLength(2));
    System.out.println("mistake, getDefName(Quarter), a layer not in the layout: " + def.getDefName("Quarter"));
  }

  /**
   * The tree binding's definition: Region rows (value Name, label Label, data Sales) on edge 1,
   * and a data layer of Sales and a constant Target.
   */
  static TreeDefinitionState treeState()
  {
    TreeLayerDefinition region = new TreeLayerDefinition("Name");
    region.setDefName("example.Region");
    region.setLayerName("Region");
    region.setLabelAttribute("Label");
    region.setDataAttributes(new ArrayList<String>(List.of("Sales")));
    ArrayList<TreeEdgeDefinition> edges = new ArrayList<TreeEdgeDefinition>(List.of(new TreeEdgeDefinition(),
                                                                                    new TreeEdgeDefinition()));
    edges.get(1).add(region);
    List<DataItemDefinition> items = List.of(new DataItemDefinition("Sales", null),
                                             new LiteralDataItemDefinition("Target", "Sales target", 100));
    return new TreeDefinitionState(edges, new TreeDataLayerDefinition(DATA_LAYER, items));
  }

  /**
   * @return a tree definition bound to the data control's Region rows, laid out from its structure
   */
  static TreeDefinition boundTree(SalesControl dc, String[][] layout)
  {
    TreeDefinition def = new TreeDefinition(treeState());
    new CubicBinding(new JUIteratorBinding(QUERY, dc, dc.regions()), def);
    def.setLayoutFromStructureDef(dc.m_queryDef, layout);
    return def;
  }

  /**
   * Prints the nodes below an indent; with a null indent it only walks them, which maps their QDRs.
   */
  static void printTree(TransformNode node, String indent) throws TransformException
  {
    if (indent != null)
      System.out.println(indent + label(node) + " " + node.getQDR() + " key " + Arrays.toString(node.getRowKey().getKeyValues()));
    for (TransformNode child : node.getChildren())
      printTree(child, (indent == null) ? null : indent + "  ");
  }

  static String label(TransformNode node) throws TransformException
  {
    return (node.getRow() == null) ? "(root)" : String.valueOf(node.getMember().getMetadata("label"));
  }

  static String attrDef(TreeDefinition.AttributeDefInfos infos, Map<String, Object> pairs)
  {
    Map<String, Object> qdr = new HashMap<String, Object>(pairs);
    return qdr + " " + infos.getAttributeDef(qdr).getName();
  }

  static String show(DataCellInterface cell)
  {
    return (cell == null) ? "null" : cell.getFormattedValue() + " (" + ((RawDataCell)cell).getAttributeDef().getName() + ")";
  }

  static String show(String[][] layout)
  {
    return Arrays.deepToString(layout);
  }

  /**
   * J5: rowset drilling of the first drillable Year of the CDF query's rows, on a tree definition
   * laid out as those rows, with Year drilling to Quarter.
   */
  static void drill(SalesControl dc, CDFDataAccessImpl da) throws Exception
  {
    int slice = 0;
    while (!Integer.valueOf(1).equals(da.getMemberMetadata(1, 1, slice, "drillState")))
      slice++;
    System.out.println("== Rowset drilling, row " + slice + " (" + da.getMemberMetadata(1, 0, slice, "value") + ", "
      + da.getMemberMetadata(1, 1, slice, "value") + ") ==");
    for (Drill.DrillType type : new Drill.DrillType[] {Drill.DrillType.INSERT, Drill.DrillType.REPLACE,
                                                       Drill.DrillType.FILTER})
    {
      TreeDefinition def = drillTree(dc, type);
      RowsetDrillHandler handler = new RowsetDrillHandler(def);
      System.out.println(type + ": layout " + show(def.getLayout()));
      System.out.println("  drill down -> " + handler.drill(1, 1, new int[] {slice}, false, da) + "; " + show(def));
      System.out.println("  drill back -> " + handler.drill(1, 1, new int[] {slice}, true, da) + "; " + show(def));
      handler.drill(1, 1, new int[] {slice}, false, da);
      // the user moves row layer 1 to the columns and back
      CubicEditor editor = def.getCubicEditor();
      LayerDefinition moved = def.getDefinitionState().getEdge(1).get(1);
      editor.removeLayer(1, 1);
      editor.addLayer(0, 0, moved);
      handler.pivot(1, 0, 1, 0, 0, da);
      System.out.println("  pivot row layer 1 to the columns: " + show(def));
      editor.removeLayer(0, 0);
      editor.addLayer(1, 1, moved);
      handler.pivot(0, 1, 0, 1, 0, da);
      System.out.println("  pivot it back: " + show(def));
    }
    TreeDefinition def = drillTree(dc, Drill.DrillType.NONE);
    RowsetDrillHandler handler = new RowsetDrillHandler(def);
    System.out.println("NONE: isDrillable " + handler.isDrillable() + ", drill down -> "
      + handler.drill(1, 1, new int[] {slice}, false, da));
    def.getDefinitionState().setDrillType(Drill.DrillType.INSERT);
    System.out.println("INSERT, drill on Region " + da.getMemberMetadata(1, 0, 0, "value") + " (drillState "
      + da.getMemberMetadata(1, 0, 0, "drillState") + ") -> " + handler.drill(1, 0, new int[] {0}, false, da) + "; "
      + show(def));
  }

  /**
   * @return a tree definition laid out as the CDF query's rows, whose Year column drills to Quarter
   */
  static TreeDefinition drillTree(SalesControl dc, Drill.DrillType type)
  {
    TreeDefinition def = boundTree(dc, new String[][] {{}, QUERY_LAYOUT[1]});
    TreeLayerDefinition quarter = new TreeLayerDefinition("Name");
    quarter.setDefName("example.Quarter");
    quarter.setLayerName("Quarter");
    def.getDefinitionState().setDrillType(type);
    def.getDefinitionState().getHierarchies().add("Year", "Quarter", quarter, CubicDataControl.AggType.AGGTYPE_DEFAULT,
                                                  "Year total", MemberInterface.AggregatePosition.AFTER);
    return def;
  }

  /**
   * The drill table, the layout and the totals of the Quarter layer.
   */
  static String show(TreeDefinition def)
  {
    LayerDefinition quarter = def.getDefinitionState().getLayerDefinitionByLayerName("Quarter");
    return "drills " + def.getDrills() + ", layout " + show(def.getLayout()) + ((quarter == null) ? ""
      : ", Quarter " + (quarter.isCreatedByDrilling() ? "(by drilling) " : "") + "totals "
        + Arrays.toString(quarter.getTotalDefinition()));
  }

  /**
   * The structure def's mapping: per layer an attribute "&lt;layer&gt;&lt;type&gt;" for each type,
   * and per edge "&lt;edge&gt;Type", "&lt;edge&gt;Extent" and "&lt;edge&gt;Symmetric".
   */
  @SuppressWarnings("unchecked")
  static StrDefAttrMap attrMap(String... layers)
  {
    AttributeMap attrs = new AttributeMap();
    for (String layer : layers)
      for (String type : TYPES)
        attrs.put(layer + type, new LayerTypePair(layer, type));
    Map<String, String>[] edgeAttrs = new Map[3];
    String[] edges = {"columnEdge", "rowEdge", "pageEdge"};
    for (int e = 0; e < edges.length; e++)
      edgeAttrs[e] = Map.of(edges[e] + "Type", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EDGETYPE,
                            edges[e] + "Extent", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT,
                            edges[e] + "Symmetric", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC);
    return new StrDefAttrMap(edgeAttrs, attrs);
  }

  static int col(String name)
  {
    return Arrays.asList(COLUMNS).indexOf(name);
  }

  /**
   * @param members column to value; the "DataLayer" entry is not a column and is skipped
   * @return the rows holding these members
   */
  static List<Object[]> match(Object[][] rows, Map<?, ?> members)
  {
    return Arrays.stream(rows).filter(row -> members.entrySet().stream().allMatch(m -> DATA_LAYER.equals(m.getKey())
      || Objects.equals(m.getValue(), row[col((String)m.getKey())]))).collect(Collectors.toList());
  }

  /**
   * @return the values of the column in these rows, each once, in the order they first appear
   */
  static List<Object> distinct(List<Object[]> rows, String column)
  {
    return rows.stream().map(row -> row[col(column)]).distinct().collect(Collectors.toList());
  }

  /**
   * The caller's own cube: each edge is the cross product of its layers' values.
   */
  static class CrossCube implements CDFDataAccess
  {
    public int getEdgeCount()
    {
      return CUBE.length;
    }

    public int getLayerCount(int edge) throws EdgeOutOfRangeException
    {
      if (edge < 0 || edge >= CUBE.length)
        throw new EdgeOutOfRangeException(edge, CUBE.length, null);
      return CUBE[edge].length;
    }

    public Object getLayerMetadata(int edge, int layer, String type) throws EdgeOutOfRangeException
    {
      String name = CUBE[edge][layer];
      return "layerName".equals(type) ? name : "layerLabel".equals(type) ? LAYER_LABELS.get(name) : null;
    }

    List<Object> members(int edge, int layer)
    {
      return distinct(Arrays.asList(ROWS), CUBE[edge][layer]);
    }

    /** The slices one member of the layer spans: the product of the member counts below. */
    int span(int edge, int layer)
    {
      return IntStream.range(layer + 1, CUBE[edge].length).map(l -> members(edge, l).size()).reduce(1, (a, b) -> a * b);
    }

    public long getEdgeExtent(int edge) throws EdgeOutOfRangeException
    {
      getLayerCount(edge);
      return span(edge, -1);
    }

    public boolean getEdgeSymmetric(int edge)
    {
      return true;
    }

    public int getMemberExtent(int edge, int layer, int slice)
    {
      return span(edge, layer);
    }

    public int getMemberStartSlice(int edge, int layer, int slice)
    {
      return slice - slice % span(edge, layer);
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
      List<Object> members = members(edge, layer);
      Object value = members.get(slice / span(edge, layer) % members.size());
      return "value".equals(type) ? value : "label".equals(type) ? String.valueOf(value) : null;
    }
  }

  /**
   * An edge tree over the rows: a member is the list of its values from the top layer down.
   */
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
      return "layerName".equals(type) ? m_layers[layer] : "layerLabel".equals(type) ? LAYER_LABELS.get(m_layers[layer]) : null;
    }

    public List<?> getChildren(Object member)
    {
      List<?> path = (member == null) ? List.of() : (List<?>)member;
      Map<String, Object> members = new HashMap<String, Object>();
      for (int l = 0; l < path.size(); l++)
        members.put(m_layers[l], path.get(l));
      List<List<Object>> children = new ArrayList<List<Object>>();
      for (Object value : distinct(match(ROWS, members), m_layers[path.size()]))
      {
        List<Object> child = new ArrayList<Object>(path);
        child.add(value);
        children.add(child);
      }
      return children;
    }

    /** The label is the member's path. */
    public Object getMemberMetadata(Object member, String type)
    {
      List<?> path = (List<?>)member;
      if ("value".equals(type))
        return path.get(path.size() - 1);
      return "label".equals(type) ? path.stream().map(String::valueOf).collect(Collectors.joining("/")) : null;
    }

    String[] m_layers;
  }

  /**
   * The rows laid out by a layout, with the label columns of Region and Quarter and the drill
   * state column of Year.
   */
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

    public Object getValue(int row, String column) throws TransformException
    {
      if (col(column) < 0)
        throw new TransformException("no column " + column);
      return ROWS[row][col(column)];
    }

    public Map<String, String> getMetadataColumns(String layer)
    {
      Map<String, String> columns = new HashMap<String, String>();
      if (col(layer + "Label") >= 0)
        columns.put("label", layer + "Label");
      if ("Year".equals(layer))
        columns.put("drillState", "YearDrill");
      return columns;
    }

    String[][] m_layout;
  }

  /**
   * The data control of both bindings, over its own copy of the rows: the CDF query row and its
   * cells (summed over the quarters), the tree's Region rows and their structure definitions,
   * aggregates, properties, and the last fetch hint.
   */
  static class SalesControl extends CubicDataAbstractImpl implements CubicDataAbstractImpl.FetchInfoProvider
  {
    SalesControl() throws TransformException
    {
      m_queryRow = new EdgeCollection(new Projection(QUERY_LAYOUT), attrMap(DATA_LAYER, "Region", "Year"), null, null);
      StructureDefinition year = new StructureDefinition("example.Year", new DefinitionContainer(
        attr("Name", "layerName", "Year"), attr("Label"), attr("Sales", "label", "Sales amount", "format", "#,##0.0")),
        new DefinitionContainer());
      m_regionDef = new StructureDefinition("example.Region", new DefinitionContainer(
        attr("Name", "layerName", "Region"), attr("Label")), new DefinitionContainer(new AccessorDefinition(year)));
      m_queryDef = new StructureDefinition(QUERY, new DefinitionContainer(),
                                           new DefinitionContainer(new AccessorDefinition(m_regionDef)));
      for (StructureDefinition sd : List.of(m_queryDef, m_regionDef, year))
        m_structures.put(sd.getFullName(), sd);
    }

    static AttributeDefinition attr(String name, String... props)
    {
      Map<String, Object> map = new HashMap<String, Object>();
      for (int i = 0; i < props.length; i += 2)
        map.put(props[i], props[i + 1]);
      return new AttributeDefinition(name, map);
    }

    /**
     * @return the tree's rows: per Region its label and its Year rows, each with its Sales summed
     *   over the quarters
     */
    List<Map<String, Object>> regions()
    {
      List<Map<String, Object>> regions = new ArrayList<Map<String, Object>>();
      for (Object region : distinct(Arrays.asList(m_rows), "Region"))
      {
        List<Object[]> rows = match(m_rows, Map.of("Region", region));
        List<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
        for (Object year : distinct(rows, "Year"))
          years.add(Map.of("Name", year, "Label", "FY" + year, "Sales", sum(Map.of("Region", region, "Year", year))));
        regions.add(Map.of("Name", region, "Label", rows.get(0)[col("RegionLabel")], "Year", years));
      }
      return regions;
    }

    public Object getDefinition(String name, int kind)
    {
      return (kind == 20) ? m_structures.get(name) : null;
    }

    /**
     * REPEATS: whether a value of the layer recurs under another parent in the hierarchy;
     * CUBE_MAX: the largest cell of the measure. CUBE_MIN is left to the data access.
     */
    public Object getProperty(String queryID, QDRInterface context, Property prop, String layerName)
    {
      if (prop == Property.REPEATS)
      {
        List<String> path = HIERARCHY.subList(0, HIERARCHY.indexOf(layerName) + 1);
        return distinct(Arrays.asList(m_rows), layerName).size() < Arrays.stream(m_rows)
          .map(row -> path.stream().map(c -> row[col(c)]).collect(Collectors.toList())).distinct().count();
      }
      if (prop != Property.CUBE_MAX)
        return null;
      Integer max = null;
      for (long s = 0; s < extent("rowEdge"); s++)
      {
        Map<String, Object> members = members("rowEdge", s);
        members.put(DATA_LAYER, layerName);
        Integer value = sum(members);
        if (value != null && (max == null || value > max))
          max = value;
      }
      return max;
    }

    public Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr)
    {
      return sum(qdr);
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

    /**
     * The cell sums its rows, so the first of them takes the difference.
     */
    public boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type)
    {
      Map<String, Object> members = new HashMap<String, Object>();
      for (String dim : keyPath.getDims())
        members.put(dim, keyPath.getDimMember(dim).getData());
      List<Object[]> rows = match(m_rows, members);
      if (rows.isEmpty())
        return false;
      int measure = col((String)members.get(DATA_LAYER));
      rows.get(0)[measure] = (Integer)rows.get(0)[measure] + (Integer)data - sum(members);
      return true;
    }

    public void setFetchHint(FetchHint hint)
    {
      m_fetchHint = hint;
    }

    long extent(String edge)
    {
      return (Long)m_queryRow.get(edge + "Extent");
    }

    /**
     * @return the members of a slice of the query row's edge, layer name to value
     */
    Map<String, Object> members(String edge, long slice)
    {
      Iterator<?> tuples = ((Collection<?>)m_queryRow.get(edge)).iterator();
      for (long s = 0; s < slice; s++)
        tuples.next();
      Map<?, ?> tuple = (Map<?, ?>)tuples.next();
      Map<String, Object> members = new HashMap<String, Object>();
      for (String layer : QUERY_LAYOUT[CubicEdgeGenerationUtils.getEdgeNumber(edge)])
        members.put(layer, tuple.get(layer + "value"));
      return members;
    }

    /**
     * @param members layer name to value; the measure is the "DataLayer" member, else the first
     * @return the measure summed over the rows holding the other members, null when none does
     */
    Integer sum(Map<?, ?> members)
    {
      int measure = col((String)(members.containsKey(DATA_LAYER) ? members.get(DATA_LAYER) : MEASURES[0]));
      List<Object[]> rows = match(m_rows, members);
      return rows.isEmpty() ? null : rows.stream().mapToInt(row -> (Integer)row[measure]).sum();
    }

    /** Its own copy of the rows, which setValue writes into. */
    Object[][] m_rows = Arrays.stream(ROWS).map(Object[]::clone).toArray(Object[][]::new);
    EdgeCollection m_queryRow;
    StructureDefinition m_queryDef;
    StructureDefinition m_regionDef;
    Map<String, StructureDefinition> m_structures = new LinkedHashMap<String, StructureDefinition>();
    int m_getValuesCalls = 0;
    long[] m_lastLookAhead;
    FetchHint m_fetchHint;
  }
}
