/*
 * Tests TreeDefinition over a fixed query structure, in which Q holds Region rows that each hold
 * Year rows with Sales, and a Control data control that sums Sales for aggregates. Helpers build a
 * TreeDefinitionState with Region on edge 1, attach the definition to a CubicBinding over the rows
 * and lay it out from the structure definitions. The tests then check the layouts produced for
 * each tree top edge, the data items, drilling by QDR, values from getData, key paths and the
 * attribute definitions each layer resolves to. Several tests walk the node tree before their
 * lookups.
 */
package oracle.adfinternal.model.dvt.binding.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.binding.common.LiteralDataItemDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeDataLayerDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.binding.meta.AccessorDefinition;
import oracle.binding.meta.AttributeDefinition;
import oracle.binding.meta.DefinitionContainer;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.dss.util.QDRMember;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * TreeDefinition over Region rows whose "Year" accessor gives Year rows with Sales:
 * East 2023 120, 2024 135; West 2023 80, 2024 95.
 */
public class TreeDefinitionTest
{
  /**
   * In Year rows, Name carries the layerName property and Sales carries the label that the data
   * item later reports.
   */
  static final StructureDefinition YEAR = sd("t.Year", new Object[] {attr("Name", "layerName", "Year"), attr("Label"),
                                                                      attr("Sales", "label", "Sales amount")});
  /**
   * Region rows reach Year rows through an accessor built from YEAR.
   */
  static final StructureDefinition REGION = sd("t.Region", new Object[] {attr("Name", "layerName", "Region"),
                                                                          attr("Label")}, YEAR);
  /**
   * Q has no attributes of its own, only the Region accessor.
   */
  static final StructureDefinition QUERY = sd("Q", new Object[0], REGION);
  /**
   * Every getDefinition below looks up structures by name here.
   */
  static final Map<String, StructureDefinition> DEFS = Map.of("Q", QUERY, "t.Region", REGION, "t.Year", YEAR);
  /**
   * Year on edge 0 and Region on edge 1; this is the default layout for tree.
   */
  static final String[][] LAYOUT = {{"Year"}, {"Region"}};

  @Test
  void layoutFromStructureDefinitions()
  {
    TreeDefinition def = new TreeDefinition(state());
    new CubicBinding(new JUIteratorBinding("Q", new Control(), rows()), def);
    // From a def-name layout that lists both types on edge 1, only t.Region is kept.
    def.setLayout("Q", new Control(), new String[][] {{}, {"t.Region", "t.Year"}}, false, null, null, null);
    assertArrayEquals(new String[][] {{}, {"t.Region"}}, def.getDefNameLayout());
    // With the extra Region argument and layer-name layout, the unknown t.None is dropped and Year
    // follows Region on the row edge.
    def.setLayout("Q", new Control(), new String[][] {{}, {"t.Region", "t.Year", "t.None"}}, false, "Region",
                  new String[][] {{}, {"Region"}}, null);
    assertArrayEquals(new String[][] {{}, {"Region", "Year"}}, def.getLayout());
    // With the true flag, each type stays on the edge given, so Year lands on edge 0.
    def.setLayout("Q", new Control(), new String[][] {{"t.Year"}, {"t.Region"}}, true, null, null, null);
    assertArrayEquals(new String[][] {{"Year"}, {"Region"}}, def.getLayout());
    assertEquals("Region", def.getDefinitionState().getQueryLayer().getChildAccessor());
    // Laying out from Q with Region then Year on edge 1 and then remapping to REGION leaves edge 1
    // as the tree top edge.
    def.setLayoutFromStructureDef(QUERY, new String[][] {{}, {"Region", "Year"}});
    def.remapLayers(REGION);
    assertArrayEquals(new String[][] {{}, {"Region", "Year"}}, def.getLayout());
    assertEquals(1, def.getDefinitionState().getTreeTopEdge());
    assertEquals("t.Year", def.getDefName("Year"));
    // The Region type binding names Year as its accessor, and the leaf Year binding has none.
    assertEquals("t.Region", def.getTypeBindings()[0].getStructureDefName());
    assertEquals("Year", def.getTypeBindings()[0].getAccessorName());
    assertNull(def.getTypeBindings()[1].getAccessorName());
    // The original layout still holds only the Region layer from the state.
    assertArrayEquals(new String[][] {{}, {"Region"}}, def.getOriginalLayout());
  }

  @Test
  void dataLayerAndItems() throws Exception
  {
    TreeDefinition def = tree(new Control(), -1);
    // Item 0 is Sales, labelled from the Sales attribute's label property; item 1 is the literal
    // Target with value 100.
    MemberInterface[] items = def.getDataItems();
    assertEquals("Sales amount", items[0].getMetadata("label"));
    assertEquals(100, ((LiteralDataMember)items[1]).getLiteralValue());
    assertEquals(List.of("Sales"), def.getDataLayerObject().getDataAttributes());
    // Pointing t.Year at the data layer renames it, so both its metadata and the state's data
    // layer read Year.
    def.setLayerInterface("t.Year", def.getDataLayer());
    assertEquals("Year", def.getDataLayer().getMetadata("layerName"));
    assertEquals("Year", def.getDefinitionState().getDataLayer().getLayerName());
  }

  @Test
  void drillByQDR() throws Exception
  {
    TreeDefinition def = tree(new Control(), -1);
    // East is the first Region child of the node tree.
    QDR east = def.getNodeTree().getChildren().get(0).getQDR();
    // Drilling with flag 1 re-roots the tree at East, whose Label gives the parent label. A
    // Year-only query then covers East alone: 120.0 instead of 200.0.
    assertTrue(def.drill(east, 1));
    assertEquals(east, def.getNodeTree().getQDR());
    assertEquals("Eastern", def.getDrillParentLabel());
    assertEquals(120.0, def.getData(map("Year", 2023)).getValue());
    // With flag 16, the root has no row and there is no parent label.
    def.drill(east, 16);
    assertNull(def.getNodeTree().getRow());
    assertNull(def.getDrillParentLabel());
    // refresh is followed by a full walk before the infos are read.
    def.refresh();
    walk(def.getNodeTree());
    assertEquals(3, def.getAttributeDefInfos().size());
    // The path is read leaf first: 2024 fills Year and East fills Region, and the two trailing
    // elements add nothing to the QDR.
    assertEquals(qdr("Region", "East", "Year", 2024),
                 def.getAttributeDefInfos().createQDRInterface(new Object[] {2024, "East", "root", "tree"}));
    // Flag 64 sets East's aggregate position to BEFORE. Flag 32 then leaves it undrilled, and a
    // second 32 yields AFTER.
    def.drill(east, 64);
    assertEquals(MemberInterface.AggregatePosition.BEFORE, def.getAggregatePosition(east));
    def.drill(east, 32);
    assertFalse(def.isDrilled(east));
    def.drill(east, 32);
    assertEquals(MemberInterface.AggregatePosition.AFTER, def.getAggregatePosition(east));
  }

  @Test
  void dataRepeatsAndMetadata()
  {
    TreeDefinition def = tree(new Control(), -1);
    walk(def.getNodeTree());
    // The full Region and Year pair returns the row's Integer 135, not a double from getAggregate.
    // Year alone gives the sum 120 + 80 = 200.0.
    assertEquals(135, def.getData(map("Region", "East", "Year", 2024)).getValue());
    assertEquals(200.0, def.getData(map("Year", 2023)).getValue());
    // Naming the data layer as well gives the double 95.0, as getAggregate computes it.
    assertEquals(95.0, def.getData(map("Region", "West", "Year", 2024, "DataLayer", "Sales")).getValue());
    // With Control, layer index 0 repeats and index 1 does not, and drillState is not among the
    // supported metadata.
    assertTrue(def.repeats(0));
    assertFalse(def.repeats(1));
    assertEquals(-1, def.getSupportedMetadataMap().containsType("drillState"));
    // A plain DCDataControl that only resolves definitions gives no data and no repeating.
    // drillState stays supported until setLeafOnly(true).
    TreeDefinition plain = tree(new DCDataControl()
    {
      public Object getDefinition(String name, int kind)
      {
        return DEFS.get(name);
      }
    }, -1);
    assertNull(plain.getData(map("Year", 2023)));
    assertFalse(plain.repeats(0));
    assertTrue(plain.getSupportedMetadataMap().containsType("drillState") >= 0);
    plain.setLeafOnly(true);
    assertEquals(-1, plain.getSupportedMetadataMap().containsType("drillState"));
  }

  @Test
  void keyPathsAndAttributeDefInfos()
  {
    TreeDefinition def = tree(new Control(), -1);
    walk(def.getNodeTree());
    // West 2023 gives its members in order, Region then Year, since no wildcard or missing layer
    // applies.
    Object[] keyPath = def.createKeyPath(qdr("Region", "West", "Year", 2023), "*", "+", null, "new");
    assertArrayEquals(new Object[] {"West", 2023}, keyPath);
    // The key path manager's token for that path resolves back to the node with the same QDR.
    TransformNode node = (TransformNode)Utils.getNode(def.getKeyPathManager().getToken(keyPath), def.getCubicBinding(), -1);
    assertEquals(qdr("Region", "West", "Year", 2023), node.getQDR());
    TreeDefinition.AttributeDefInfos infos = def.getAttributeDefInfos();
    // Three infos, with Year as the leaf layer.
    assertEquals(3, infos.size());
    assertEquals("Year", infos.getLeafLayer());
    QDRInterface fromPath = infos.createQDRInterface(new Object[] {2024, "East", "root", "tree"});
    assertEquals(qdr("Region", "East", "Year", 2024), fromPath);
    // Name2 is not an attribute, so the lookup gives null.
    assertEquals("Sales", def.findDataAttributeDef("Sales").getName());
    assertNull(def.findDataAttributeDef("Name2"));
    // A one-element path is a Region row, so Label resolves there. A three-element path is deeper
    // than the two layers and gives null.
    assertEquals("Label", def.findAttributeDefByDCEPath(new Object[] {"East"}, "Label").getName());
    assertNull(def.findAttributeDefByDCEPath(new Object[] {"East", 2024, "x"}, "Sales"));
    // Key path length 1 maps to Region; length 3 has no layer.
    assertEquals("Region", def.findLayerNameByKeyPathLength(1));
    assertNull(def.findLayerNameByKeyPathLength(3));
  }

  @Test
  void unknownLayerNameGivesNoDefName()
  {
    TreeDefinition def = tree(new Control(), -1);
    // Quarter is not in the state, so both lookups give null.
    assertNull(def.getDefName("Quarter"));
    assertNull(def.getDefinitionState().getLayerDefinitionByLayerName("Quarter"));
  }

  @Test
  void treeTopEdgeZeroSwapsEdgesBeforeDrillLayerLookup()
  {
    TreeDefinitionState state = state();
    // With tree top edge 0, setLayout puts t.Region on edge 0 and drops t.Year, which leaves edge
    // 1 empty.
    state.setTreeTopEdge(0);
    TreeDefinition def = new TreeDefinition(state);
    def.setLayout("Q", new Control(), new String[][] {{"t.Year"}, {"t.Region"}}, false, null, null, null);
    assertArrayEquals(new String[][] {{"Region"}, {}}, def.getLayout());
    // Passing Year and a layer-name layout adds Year on edge 1.
    def.setLayout("Q", new Control(), new String[][] {{"t.Year"}, {"t.Region"}}, false, "Year",
                  new String[][] {{"Year"}, {"Region"}}, null);
    assertArrayEquals(new String[][] {{"Region"}, {"Year"}}, def.getLayout());
  }

  @Test
  void layoutWalkDirectionFollowsTreeTopEdge()
  {
    // The default top edge -1 keeps LAYOUT as given, while top edge 0 puts Region then Year on
    // edge 1.
    assertArrayEquals(LAYOUT, tree(new Control(), -1).getLayout());
    assertArrayEquals(new String[][] {{}, {"Region", "Year"}}, tree(new Control(), 0, LAYOUT).getLayout());
    String[][] layout = {{"Region"}, {"Year"}};
    TreeDefinitionState state = state();
    state.setTreeTopEdge(0);
    TreeDefinition def = new TreeDefinition(state);
    // A layout already nested on edge 0 stays on edge 0.
    def.setLayoutFromStructureDef(QUERY, new String[][] {{"Region", "Year"}, {}});
    assertArrayEquals(new String[][] {{"Region", "Year"}, {}}, def.getLayout());
    // With top edge 0, the layout {{Region},{Year}} is kept as is, the first binding is t.Region,
    // and key paths still list Region before Year.
    TreeDefinition top0 = tree(new Control(), 0, layout);
    assertArrayEquals(layout, top0.getLayout());
    assertEquals("t.Region", top0.getTypeBindings()[0].getStructureDefName());
    assertArrayEquals(new Object[] {"East", 2023}, top0.createKeyPath(qdr("Region", "East", "Year", 2023), "*", "+", null, "new"));
  }

  @Test
  void drillParentScanStopsAtMatchOrFallsBackToRoot()
  {
    TreeDefinition def = tree(new Control(), -1);
    // addDrill re-roots the tree at West 2024, whose Label FY2024 becomes the parent label.
    def.addDrill(qdr("Region", "West", "Year", 2024), MemberInterface.AggregatePosition.NONE, true);
    assertEquals(qdr("Region", "West", "Year", 2024), def.getNodeTree().getQDR());
    assertEquals("FY2024", def.getDrillParentLabel());
    // North matches no row, so the root then has no row.
    def.addDrill(qdr("Region", "North"), MemberInterface.AggregatePosition.NONE, true);
    assertNull(def.getNodeTree().getRow());
    // Removing the West 2024 drill clears the drill parent.
    def.removeDrill(qdr("Region", "West", "Year", 2024), true);
    assertNull(def.getDefinitionState().getDrillParent());
  }

  @Test
  void drillParentCompletesTheQDROfGetData()
  {
    TreeDefinition def = tree(new Control(), -1);
    // With East drilled, Region East completes a Year-only query, which returns the row value 120.
    def.addDrill(qdr("Region", "East"), MemberInterface.AggregatePosition.NONE, true);
    walk((TransformNode)def.getCubicBinding().getRootNodeBinding());
    assertEquals(120, def.getData(map("Year", 2023)).getValue());
    // An explicit Region overrides the drill parent, so West 2023 gives 80.
    assertEquals(80, def.getData(map("Region", "West", "Year", 2023)).getValue());
    def.removeDrill(qdr("Region", "East"), true);
    // Without the drill, the Year-only query falls back to the aggregate sum 200.0.
    assertEquals(200.0, def.getData(map("Year", 2023)).getValue());
  }

  @Test
  void keyPathSkipsAndAppends()
  {
    TreeDefinition def = tree(new Control(), -1);
    // Members equal to "*" become the skip value and members equal to "+" become the new value.
    assertArrayEquals(new Object[] {"skip", "new"},
                      def.createKeyPath(qdr("Region", "*", "Year", "+"), "*", "+", "skip", "new"));
    // The skip value fills in the missing Region.
    assertArrayEquals(new Object[] {"skip", 2023}, def.createKeyPath(qdr("Year", 2023), "*", "+", "skip", "new"));
    // No QDR gives no path.
    assertNull(def.createKeyPath(null, "*", "+", null, null));
  }

  @Test
  void attributeDefInfoIsTheDeepestLayerWithAMember()
  {
    TreeDefinition def = tree(new Control(), -1);
    walk(def.getNodeTree());
    TreeDefinition.AttributeDefInfos infos = def.getAttributeDefInfos();
    // The deepest layer with a non-null member wins: Year when it is set, Region when Year is
    // null, and none when only DataLayer is set.
    assertEquals("Year", infos.getAttributeDefInfo(map("Region", "East", "Year", 2024)).m_layerName);
    assertEquals("Region", infos.getAttributeDefInfo(map("Region", "East", "Year", null)).m_layerName);
    assertNull(infos.getAttributeDefInfo(map("DataLayer", "Sales")));
    // With no DataLayer, the Year layer resolves to Sales, and naming DataLayer Label picks Label.
    // Region alone resolves to nothing.
    assertEquals("Sales", infos.getAttributeDef(map("Region", "East", "Year", 2024)).getName());
    assertEquals("Label", infos.getAttributeDef(map("Year", 2024, "DataLayer", "Label")).getName());
    assertNull(infos.getAttributeDef(map("Region", "East")));
  }

  /** A tree laid out from the query structure, by default with Year on edge 0 and Region on edge 1. */
  static TreeDefinition tree(DCDataControl dc, int treeTopEdge)
  {
    return tree(dc, treeTopEdge, LAYOUT);
  }

  /**
   * Sets the top edge on the state before constructing the definition, and attaches the binding
   * over Q before laying out.
   */
  static TreeDefinition tree(DCDataControl dc, int treeTopEdge, String[][] layout)
  {
    TreeDefinitionState state = state();
    state.setTreeTopEdge(treeTopEdge);
    TreeDefinition def = new TreeDefinition(state);
    new CubicBinding(new JUIteratorBinding("Q", dc, rows()), def);
    def.setLayoutFromStructureDef(QUERY, layout);
    return def;
  }

  /**
   * Builds a fresh state: edge 0 is empty and edge 1 holds only Region, with Label as its label
   * attribute and Sales as its data attribute. The data layer holds Sales and a literal Target of
   * 100.
   */
  static TreeDefinitionState state()
  {
    TreeLayerDefinition region = new TreeLayerDefinition("Name");
    region.setDefName("t.Region");
    region.setLayerName("Region");
    region.setLabelAttribute("Label");
    region.setDataAttributes(List.of("Sales"));
    ArrayList<TreeEdgeDefinition> edges = new ArrayList<TreeEdgeDefinition>(List.of(new TreeEdgeDefinition(),
                                                                                      new TreeEdgeDefinition()));
    edges.get(1).add(region);
    return new TreeDefinitionState(edges, new TreeDataLayerDefinition("DataLayer", List.of(
      new DataItemDefinition("Sales", null), new LiteralDataItemDefinition("Target", "Target", 100))));
  }

  /**
   * Region rows keyed by Name, each with a Year list; Control.getAggregate sums the same values.
   */
  static List<Map<String, Object>> rows()
  {
    return List.of(Map.of("Name", "East", "Label", "Eastern", "Year", List.of(year(2023, 120), year(2024, 135))),
                   Map.of("Name", "West", "Label", "Western", "Year", List.of(year(2023, 80), year(2024, 95))));
  }

  static Map<String, Object> year(int year, int sales)
  {
    // Label is "FY" plus the year, for example FY2024.
    return Map.of("Name", year, "Label", "FY" + year, "Sales", sales);
  }

  /**
   * Calls getChildren on every node depth first and discards the result, so the whole tree has
   * been walked before the assertions that follow.
   */
  static void walk(TransformNode node)
  {
    for (TransformNode child : node.getChildren())
      walk(child);
  }

  /**
   * Takes alternating key and value arguments. An odd count throws ArrayIndexOutOfBoundsException,
   * and a repeated key keeps the last value.
   */
  static Map<String, Object> map(Object... pairs)
  {
    Map<String, Object> map = new HashMap<String, Object>();
    for (int i = 0; i < pairs.length; i += 2)
      map.put((String)pairs[i], pairs[i + 1]);
    return map;
  }

  /**
   * Builds a QDR from dimension and member pairs, wrapping each member in a QDRMember with 0 as
   * its first argument.
   */
  static QDR qdr(Object... pairs)
  {
    QDR qdr = new QDR();
    for (int i = 0; i < pairs.length; i += 2)
      qdr.addDimMemberPair((String)pairs[i], new QDRMember(0, pairs[i + 1]));
    return qdr;
  }

  static AttributeDefinition attr(String name, String... props)
  {
    // The cast passes props as the varargs array itself, so its strings become key and value pairs
    // in a mutable HashMap.
    return new AttributeDefinition(name, new HashMap<String, Object>(map((Object[])props)));
  }

  static StructureDefinition sd(String name, Object[] attrs, StructureDefinition... children)
  {
    // Each child becomes an accessor, and attrs fill the attribute container.
    DefinitionContainer accessors = new DefinitionContainer();
    for (StructureDefinition child : children)
      accessors.add(new AccessorDefinition(child));
    return new StructureDefinition(name, new DefinitionContainer(attrs), accessors);
  }

  /** Sums Sales over the Year rows a qdr covers; a layer repeats when a value occurs twice. */
  static class Control extends CubicDataAbstractImpl
  {
    public Object getDefinition(String name, int kind)
    {
      return DEFS.get(name);
    }

    /**
     * Sums every Year row whose Region and Year match the qdr, where a missing key matches all.
     * For Year 2023 this gives 120 + 80 = 200.0, and the result is always a double.
     */
    public Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr)
    {
      double sum = 0;
      for (Map<String, Object> region : rows())
        for (Map<String, Object> year : (List<Map<String, Object>>)region.get("Year"))
          if (qdr.get("Region") == null || qdr.get("Region").equals(region.get("Name")))
            if (qdr.get("Year") == null || qdr.get("Year").equals(year.get("Name")))
              sum += (Integer)year.get("Sales");
      return sum;
    }

    public Object getProperty(String queryID, QDRInterface context, Property prop, String layerName)
    {
      // True only for the Year layer, whatever property is asked for.
      return "Year".equals(layerName);
    }

    public Map[][] getValues(QueryId id, long[] start, QDR[] keyPath, long[] lookAhead)
    {
      // Supplies no values and accepts no writes.
      return null;
    }

    public boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type)
    {
      return false;
    }
  }
}
