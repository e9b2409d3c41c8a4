package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.binding.common.LiteralDataItemDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeDataLayerDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.adfinternal.model.dvt.binding.transform.LiteralDataMember;
import oracle.adfinternal.model.dvt.binding.transform.RawDataCell;
import oracle.adfinternal.model.dvt.binding.transform.TransformNode;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinitionState;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.binding.meta.AccessorDefinition;
import oracle.binding.meta.AttributeDefinition;
import oracle.binding.meta.DefinitionContainer;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.util.MetadataMap;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.dss.util.QDRMember;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * Job J4, tree definition: Region rows whose "Year" accessor gives Year rows with Sales, laid out,
 * drilled and read through a TreeDefinition.
 */
public class TreePart
{
  static final String QUERY = "SalesQuery";
  /** Region, its label, then year and sales pairs. */
  static final Object[][] REGIONS = {
    {"East", "Eastern region", 2023, 120, 2024, 135},
    {"West", "Western region", 2023, 80, 2024, 95}};

  /**
   * @return a tree definition over the rows, bound, laid out as Year on edge 0 and Region on edge 1
   */
  public static TreeDefinition buildTree()
  {
    SalesControl dc = new SalesControl();
    TreeDefinition def = new TreeDefinition(newState());
    new CubicBinding(new JUIteratorBinding(QUERY, dc, dc.m_regions), def);
    def.setLayoutFromStructureDef(dc.m_query, new String[][] {{"Year"}, {"Region"}});
    def.remapLayers(dc.m_region);
    return def;
  }

  public static void run()
  {
    try
    {
      SalesControl dc = new SalesControl();
      TreeDefinition def = new TreeDefinition(newState());
      CubicBinding binding = new CubicBinding(new JUIteratorBinding(QUERY, dc, dc.m_regions), def);
      System.out.println("Tree definition: original layout " + show(def.getOriginalLayout()));
      def.setLayout(QUERY, dc, new String[][] {{}, {"example.Region", "example.Year", "example.Month"}}, false,
                    "Region", new String[][] {{}, {"Region"}}, null);
      System.out.println("  setLayout, drill layer Region: " + show(def.getLayout()) + ", def names "
        + show(def.getDefNameLayout()));
      def.setLayout(QUERY, dc, new String[][] {{"example.Region"}, {"example.Year"}}, true, null, null, null);
      System.out.println("  setLayout, replace: " + show(def.getLayout()));
      def.setLayoutFromStructureDef(dc.m_query, new String[][] {{"Year"}, {"Region"}});
      System.out.println("  setLayoutFromStructureDef: " + show(def.getLayout()) + ", tree top edge "
        + def.getDefinitionState().getTreeTopEdge());
      def.remapLayers(dc.m_region);
      System.out.println("  remapLayers(example.Region): " + show(def.getLayout()) + ", tree top edge "
        + def.getDefinitionState().getTreeTopEdge() + ", getDefName(Year) " + def.getDefName("Year"));
      System.out.print("  type bindings:");
      for (JUCtrlHierTypeBinding type : def.getTypeBindings())
        System.out.print(" " + type.getStructureDefName() + Arrays.toString(type.getAccessorNames()));
      System.out.println();

      System.out.println("  data layer " + def.getDataLayer().getMetadata("layerName") + ", attributes "
        + def.getDataLayerObject().getDataAttributes());
      for (MemberInterface member : def.getDataItems())
        System.out.println("    " + member.getClass().getSimpleName() + " " + member.getMetadata("value") + " \""
          + member.getMetadata("label") + "\"" + (member instanceof LiteralDataMember ?
          " = " + ((LiteralDataMember)member).getLiteralValue() : ""));
      TreeDefinition renamed = buildTree();
      renamed.setLayerInterface("example.Year", renamed.getDataLayer());
      System.out.println("  data layer after setLayerInterface(example.Year, measure layer): "
        + renamed.getDataLayer().getMetadata("layerName"));

      System.out.println("  node tree:");
      printTree(def.getNodeTree(), "    ");
      TransformNode east = def.getNodeTree().getChildren().get(0);
      def.drill(east.getQDR(), 1);
      binding.refresh();
      System.out.println("  drill(" + east.getQDR() + ", 1): tree starts at " + label(def.getNodeTree())
        + ", drill parent label " + def.getDrillParentLabel());
      printTree(def.getNodeTree(), "    ");
      System.out.println("  getData(" + Map.of("Year", 2023) + ") under the drill parent: "
        + show(def.getData(new HashMap<String, Object>(Map.of("Year", 2023)))));
      def.drill(east.getQDR(), 16);
      binding.refresh();
      System.out.println("  drill(.., 16): tree starts at " + label(def.getNodeTree()) + ", drill parent label "
        + def.getDrillParentLabel());
      TransformNode west = def.getNodeTree().getChildren().get(1);
      QDR west2024 = west.getChildren().get(1).getQDR();
      def.drill(west.getQDR(), 64);
      def.drill(west2024, 32);
      System.out.println("  drill(" + west.getQDR() + ", 64): drilled " + def.isDrilled(west.getQDR()) + ", "
        + def.getAggregatePosition(west.getQDR()) + "; drill(" + west2024 + ", 32): "
        + def.getAggregatePosition(west2024) + "; once more: " + def.drill(west2024, 32) + ", drilled "
        + def.isDrilled(west2024));

      binding.refresh();
      printTree(def.getNodeTree(), null);
      Map<String, Object> cell = new HashMap<String, Object>(Map.of("Region", "West", "Year", 2024));
      System.out.println("  getData(" + cell + ") (a node): " + show(def.getData(cell)));
      cell = new HashMap<String, Object>(Map.of("Year", 2024));
      System.out.println("  getData(" + cell + ") (aggregate): " + show(def.getData(cell)));
      System.out.println("  repeats: edge 0 (Year) " + def.repeats(0) + ", edge 1 (Region) " + def.repeats(1));
      MetadataMap types = def.getSupportedMetadataMap();
      def.setLeafOnly(true);
      MetadataMap leafTypes = def.getSupportedMetadataMap();
      def.setLeafOnly(false);
      System.out.println("  supported metadata: label " + (types.containsType("label") >= 0) + ", drillState "
        + (types.containsType("drillState") >= 0) + "; leaf only: drillState " + (leafTypes.containsType("drillState") >= 0));

      QDR qdr = new QDR();
      qdr.addDimMemberPair("Region", new QDRMember(0, "East"));
      qdr.addDimMemberPair("Year", new QDRMember(0, 2024));
      Object[] keyPath = def.createKeyPath(qdr, "ALL", "NEW", null, "+");
      String token = def.getKeyPathManager().getToken(keyPath);
      System.out.println("  createKeyPath(" + qdr + "): " + Arrays.toString(keyPath) + " -> node "
        + label((TransformNode)Utils.getNode(token, binding, -1)));
      qdr.addDimMemberPair("Year", new QDRMember(0, "ALL"));
      System.out.println("  createKeyPath(" + qdr + "): " + Arrays.toString(def.createKeyPath(qdr, "ALL", "NEW", null, "+")));
      TreeDefinition.AttributeDefInfos infos = def.getAttributeDefInfos();
      Object[] dcePath = {2024, "East", null, null};
      QDRInterface fromPath = infos.createQDRInterface(dcePath);
      System.out.println("  attribute-def infos of " + infos.size() + " levels, leaf layer " + infos.getLeafLayer()
        + "; createQDRInterface(" + Arrays.toString(dcePath) + "): " + fromPath
        + "; getAttributeDef " + attrDef(infos, Map.of("Region", "East", "Year", 2024)) + ", "
        + attrDef(infos, Map.of("Region", "East", "DataLayer", "Label")));
      System.out.println("  findDataAttributeDef(Sales): " + def.findDataAttributeDef("Sales").getName()
        + ", findAttributeDefByDCEPath([East, 2024], Label): "
        + def.findAttributeDefByDCEPath(new Object[] {"East", 2024}, "Label").getName()
        + ", findLayerNameByKeyPathLength 1: " + def.findLayerNameByKeyPathLength(1) + ", 2: "
        + def.findLayerNameByKeyPathLength(2));
      System.out.println("  mistake: getDefName(Quarter), a layer not in the layout: " + def.getDefName("Quarter"));
    }
    catch (TransformException e)
    {
      System.out.println("  failed: " + e.getMessage());
    }
  }

  /**
   * The binding's definition of the tree: Region rows (value Name, label Label, data Sales) on
   * edge 1, and a data layer of Sales and a constant Target.
   */
  static TreeDefinitionState newState()
  {
    TreeLayerDefinition region = new TreeLayerDefinition("Name");
    region.setDefName("example.Region");
    region.setLayerName("Region");
    region.setLabelAttribute("Label");
    region.setDataAttributes(new ArrayList<String>(List.of("Sales")));
    ArrayList<TreeEdgeDefinition> edges = new ArrayList<TreeEdgeDefinition>();
    edges.add(new TreeEdgeDefinition());
    edges.add(new TreeEdgeDefinition());
    edges.get(1).add(region);
    List<DataItemDefinition> items = List.of(new DataItemDefinition("Sales", null),
                                             new LiteralDataItemDefinition("Target", "Sales target", 100));
    return new TreeDefinitionState(edges, new TreeDataLayerDefinition("DataLayer", items));
  }

  static void printTree(TransformNode node, String indent)
  {
    if (indent == null)
    {
      for (TransformNode child : node.getChildren())
        printTree(child, null);
      return;
    }
    System.out.println(indent + label(node) + " " + node.getQDR() + " key " + Arrays.toString(node.getRowKey().getKeyValues()));
    for (TransformNode child : node.getChildren())
      printTree(child, indent + "  ");
  }

  static String label(TransformNode node)
  {
    try
    {
      return (node.getRow() == null) ? "(root)" : String.valueOf(node.getMember().getMetadata("label"));
    }
    catch (TransformException e)
    {
      return e.getMessage();
    }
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
   * The data control: it serves the rows' structure definitions, sums Sales over the rows a QDR
   * covers, and tells whether a layer's values repeat among its rows.
   */
  static class SalesControl extends CubicDataAbstractImpl
  {
    SalesControl()
    {
      StructureDefinition year = new StructureDefinition("example.Year", new DefinitionContainer(
        attr("Name", "layerName", "Year"), attr("Label"), attr("Sales", "label", "Sales amount", "format", "#,##0.0")),
        new DefinitionContainer());
      m_region = new StructureDefinition("example.Region", new DefinitionContainer(
        attr("Name", "layerName", "Region"), attr("Label")), new DefinitionContainer(new AccessorDefinition(year)));
      m_query = new StructureDefinition(QUERY, new DefinitionContainer(),
                                        new DefinitionContainer(new AccessorDefinition(m_region)));
      for (StructureDefinition sd : List.of(m_query, m_region, year))
        m_structures.put(sd.getFullName(), sd);
      for (Object[] r : REGIONS)
      {
        List<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
        for (int i = 2; i < r.length; i += 2)
          years.add(Map.of("Name", r[i], "Label", "FY" + r[i], "Sales", r[i + 1]));
        m_regions.add(Map.of("Name", r[0], "Label", r[1], "Year", years));
      }
    }

    static AttributeDefinition attr(String name, String... props)
    {
      Map<String, Object> map = new HashMap<String, Object>();
      for (int i = 0; i < props.length; i += 2)
        map.put(props[i], props[i + 1]);
      return new AttributeDefinition(name, map);
    }

    public Object getDefinition(String name, int kind)
    {
      return (kind == 20) ? m_structures.get(name) : null;
    }

    public Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr)
    {
      double sum = 0;
      Object measure = (qdr.get("DataLayer") != null) ? qdr.get("DataLayer") : "Sales";
      for (Map<String, Object> region : m_regions)
        for (Map<String, Object> year : (List<Map<String, Object>>)region.get("Year"))
          if (matches(qdr, "Region", region) && matches(qdr, "Year", year))
            sum += ((Number)year.get(measure)).doubleValue();
      return sum;
    }

    static boolean matches(Map qdr, String layer, Map<String, Object> row)
    {
      return qdr.get(layer) == null || qdr.get(layer).equals(row.get("Name"));
    }

    public Object getProperty(String queryID, QDRInterface context, Property prop, String layerName)
    {
      if (prop != Property.REPEATS)
        return null;
      List<Object> values = new ArrayList<Object>();
      for (Map<String, Object> region : m_regions)
      {
        if ("Region".equals(layerName))
          values.add(region.get("Name"));
        for (Map<String, Object> year : (List<Map<String, Object>>)region.get("Year"))
          if ("Year".equals(layerName))
            values.add(year.get("Name"));
      }
      return values.size() > new java.util.HashSet<Object>(values).size();
    }

    /** Cell blocks are for CDF bindings; a tree reads its rows. */
    public Map[][] getValues(QueryId id, long[] start, QDR[] keyPath, long[] lookAhead)
    {
      return null;
    }

    public boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type)
    {
      return false;
    }

    StructureDefinition m_query;
    StructureDefinition m_region;
    Map<String, StructureDefinition> m_structures = new LinkedHashMap<String, StructureDefinition>();
    List<Map<String, Object>> m_regions = new ArrayList<Map<String, Object>>();
  }
}
