/*
 * Exercises RowsetDrillHandler against a TreeDefinition whose row edge holds Region then Year,
 * over a CDF data access built from three rows, with Year registered to drill into Quarter. Each
 * drill is requested by edge, layer and row positions. The tests then read the definition's row
 * layout, the drills it records, the Quarter layer's total filters and the drill state per
 * position. Insert, replace and filter drills, collapsing, pivoting layers between edges and the
 * artificial layer are each covered.
 */
package oracle.adfinternal.model.dvt.binding.transform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.binding.common.TotalDefinition;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.cdf.CdfFixture;
import oracle.adfinternal.model.dvt.binding.common.TreeEdgeDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;

import org.junit.jupiter.api.Test;

/**
 * Drilling a tree definition whose row edge is Region, Year over the CDF data access of rows
 * whose Year members report drillState 1 where they drill down.
 */
public class RowsetDrillHandlerTest
{
  /**
   * YearDrill and RegionDrill supply the drillState of Year and Region through the Drill-suffix
   * column convention of dataAccess.
   */
  static final String[] COLUMNS = {"Region", "Year", "YearDrill", "RegionDrill", "Sales"};
  /**
   * Only the two 2023 rows have YearDrill 1, so positions 1 and 2 of the Year layer can drill and
   * position 0 reports 0.
   */
  static final Object[][] ROWS = {{"East", "2022", 0, 1, 10}, {"East", "2023", 1, 1, 20}, {"West", "2023", 1, 1, 30}};

  CDFDataAccessImpl m_da;
  /**
   * Edge 0 holds only DataLayer; edge 1 holds Region then Year.
   */
  TreeDefinition m_def = tree(new String[]{"DataLayer"}, new String[]{"Region", "Year"});
  /**
   * The handler and the assertions share this state object; the tests change the drill type and
   * hierarchies through it.
   */
  TreeDefinitionState m_state = m_def.getDefinitionState();

  /**
   * JUnit builds a new instance for each test, so every test starts with a fresh definition, state
   * and data access.
   */
  RowsetDrillHandlerTest() throws Exception
  {
    m_da = dataAccess(COLUMNS, ROWS, "Region", "Year");
  }

  /**
   * Sets the drill type and registers Year as drilling into a new Quarter layer, with a default
   * aggregate and a "Year total" placed after the members. It then builds the handler over the
   * shared definition.
   */
  RowsetDrillHandler handler(Drill.DrillType type)
  {
    m_state.setDrillType(type);
    m_state.getHierarchies().add("Year", "Quarter", layer("Quarter"), CubicDataControl.AggType.AGGTYPE_DEFAULT,
                                 "Year total", MemberInterface.AggregatePosition.AFTER);
    return new RowsetDrillHandler(m_def);
  }

  /**
   * Index 1 is the row edge.
   */
  String[] rowLayout()
  {
    return m_def.getLayout()[1];
  }

  /**
   * Gives the text of the first total's aggregation filters on the named layer, or null when that
   * layer has no totals.
   */
  String filters(String layerName)
  {
    TotalDefinition[] totals = m_state.getLayerDefinitionByLayerName(layerName).getTotalDefinition();
    return totals == null ? null : Arrays.toString(totals[0].getAggregationFilters());
  }

  @Test
  void insertPlacesChildWithTotalFilteredToEachDrill() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.INSERT);
    // Layer 1 is Year. Position 0 is East 2022 with YearDrill 0, and position 1 is East 2023 with
    // YearDrill 1.
    assertEquals(0, h.getDrillState(m_da, 1, 0, 1));
    assertEquals(1, h.getDrillState(m_da, 1, 1, 1));
    // The false flag expands: Quarter is inserted right after Year and marked as created by
    // drilling.
    assertTrue(h.drill(1, 1, new int[]{1}, false, m_da));
    assertArrayEquals(new String[]{"Region", "Year", "Quarter"}, rowLayout());
    assertTrue(m_state.getLayerDefinitionByLayerName("Quarter").isCreatedByDrilling());
    // Once drilled, East 2023 reports 2 both by position and by hierarchical position, while West
    // 2023 at position 2 keeps 1.
    assertEquals(2, h.getDrillState(m_da, 1, 1, 1));
    assertEquals(2, h.getDrillState(m_da, 1, m_da.getMemberHPos(1, 1, 1), 1, 1));
    assertEquals(1, h.getDrillState(m_da, 1, 1, 2));

    assertTrue(h.drill(1, 1, new int[]{2}, false, m_da));
    // A second expansion shares the one Quarter layer. Its total gains one filter per drilled
    // member, each pairing the Year member with the Region above it.
    assertEquals("[Year EQUALS 2023 AND Region EQUALS East, Year EQUALS 2023 AND Region EQUALS West]", filters("Quarter"));

    // The true flag collapses; afterwards Quarter is gone and no drill remains, shown or hidden.
    assertTrue(h.drill(1, 1, new int[]{1}, true, m_da));
    assertArrayEquals(new String[]{"Region", "Year"}, rowLayout());
    assertEquals("[] hidden []", m_def.getDrills().toString());
  }

  @Test
  void replaceStashesParentAndPutsItBack() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.REPLACE);
    LayerDefinition year = m_state.getLayerDefinitionByLayerName("Year");
    // Gives Year a total so the round trip shows what becomes of it.
    year.setTotalDefinition(new TotalDefinition(null, "", null, false));
    // Replace swaps Year for Quarter at index 1 instead of adding Quarter after it, and Quarter
    // gets no total.
    assertTrue(h.drill(1, 1, new int[]{1}, false, m_da));
    assertArrayEquals(new String[]{"Region", "Quarter"}, rowLayout());
    assertNull(filters("Quarter"));
    // The removed Year layer object is kept under its name until the collapse.
    assertSame(year, m_state.getReplaceDrillLayers().get("Year"));
    assertEquals(2, h.getDrillState(m_da, 1, 1, 1));

    // Collapsing puts the same layer object back at index 1 with its total cleared, and it empties
    // the stash.
    assertTrue(h.drill(1, 1, new int[]{1}, true, m_da));
    assertArrayEquals(new String[]{"Region", "Year"}, rowLayout());
    assertSame(year, m_state.getEdge(1).get(1));
    assertNull(year.getTotalDefinition());
    assertTrue(m_state.getReplaceDrillLayers().isEmpty());
  }

  @Test
  void filterAddsChildWithoutTotal() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.FILTER);
    // Position 0 alone is East 2022, whose drill state is 0, and the call returns false. With
    // positions 0 and 2 together, West 2023 is drilled and the call succeeds.
    assertFalse(h.drill(1, 1, new int[]{0}, false, m_da));
    assertTrue(h.drill(1, 1, new int[]{0, 2}, false, m_da));
    assertArrayEquals(new String[]{"Region", "Year", "Quarter"}, rowLayout());
    assertNull(filters("Quarter"));
    // The drill is recorded by its parent path Region=West plus the drilled Year member.
    assertTrue(m_def.getDrills().drilled(new String[]{"Region"}, new Object[]{"West"}, "Year", "2023"));
    // Drilling East 2023 as well reuses the existing Quarter layer.
    assertTrue(h.drill(1, 1, new int[]{1}, false, m_da));
    assertArrayEquals(new String[]{"Region", "Year", "Quarter"}, rowLayout());
    // Collapsing position 2 removes Quarter and leaves no recorded drills.
    assertTrue(h.drill(1, 1, new int[]{2}, true, m_da));
    assertArrayEquals(new String[]{"Region", "Year"}, rowLayout());
    assertEquals("[] hidden []", m_def.getDrills().toString());
  }

  @Test
  void noDrillWithoutTypeOrState() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.NONE);
    // With drill type NONE, the handler is not drillable and drill returns false.
    assertFalse(h.isDrillable());
    assertFalse(h.drill(1, 1, new int[]{1}, false, m_da));
    m_state.setDrillType(Drill.DrillType.INSERT);
    // Even with a drill type set, a drill on edge 0, which holds only DataLayer, returns false and
    // leaves the rows unchanged.
    assertFalse(h.drill(0, 0, new int[]{0}, false, m_da));
    assertArrayEquals(new String[]{"Region", "Year"}, rowLayout());
  }

  @Test
  void artificialLayerIsSkipped() throws Exception
  {
    // One row whose first row layer is __ArtificialLayer, which the definition does not contain.
    CDFDataAccessImpl da = dataAccess(new String[]{"__ArtificialLayer", "__ArtificialLayerDrill", "Year", "Sales"},
                                      new Object[][]{{"All", 1, "2023", 5}}, "__ArtificialLayer", "Year");
    m_def = tree(new String[]{"DataLayer"}, new String[]{"Year"});
    m_state = m_def.getDefinitionState();
    RowsetDrillHandler h = handler(Drill.DrillType.INSERT);
    // Layer 0 of the definition is Year, even though the data access lists __ArtificialLayer
    // first.
    assertTrue(h.getHierarchical(da, 1, 0));
    assertTrue(h.drill(1, 0, new int[]{0}, false, da));
    assertArrayEquals(new String[]{"Year", "Quarter"}, rowLayout());
    // The artificial member still appears in the Quarter total's filter, after the Year member.
    assertEquals("[Year EQUALS 2023 AND __ArtificialLayer EQUALS All]", filters("Quarter"));
  }

  @Test
  void drillIsRelevantWhileChildIsUnplacedOrNextOnTheEdge() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.FILTER);
    CubicEditor editor = m_def.getCubicEditor();
    // Year has a hierarchy and Region does not.
    assertTrue(h.getHierarchical(m_da, 1, 1));
    assertFalse(h.getHierarchical(m_da, 1, 0));
    // Placing Quarter on edge 0 makes Year's drill no longer relevant.
    editor.addLayer(0, 1, layer("Quarter"));
    assertFalse(h.getHierarchical(m_da, 1, 1));
    editor.removeLayer(0, 1);
    // Quarter right after Year on edge 1 makes the drill relevant again. Inserting Month at that
    // index pushes Quarter to index 3, and the drill is no longer relevant.
    editor.addLayer(1, 2, layer("Quarter"));
    assertTrue(h.getHierarchical(m_da, 1, 1));
    editor.addLayer(1, 2, layer("Month"));
    assertFalse(h.getHierarchical(m_da, 1, 1));
  }

  @Test
  void pivotHidesDrillsAndLaterPivotUnhidesTheRelevantOnes() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.INSERT);
    // Expands East 2023, then uses the editor to move Year from the row edge to the front of edge
    // 0.
    h.drill(1, 1, new int[]{1}, false, m_da);
    CubicEditor editor = m_def.getCubicEditor();
    LayerDefinition year = m_state.getEdge(1).get(1);
    editor.removeLayer(1, 1);
    editor.addLayer(0, 0, year);

    // With Year gone from its parent's edge, pivot hides the drill, leaves Quarter on the row edge
    // and drops its total.
    assertTrue(h.pivot(1, 0, 1, 0, 0, m_da));
    assertEquals("[] hidden [Region=East, Year=2023 -> Quarter]", m_def.getDrills().toString());
    assertArrayEquals(new String[]{"Region", "Quarter"}, rowLayout());
    assertNull(filters("Quarter"));

    // A pivot while Year is still on edge 0 leaves the drill hidden.
    h.pivot(0, 1, 0, 0, 0, m_da);
    assertEquals(1, m_def.getDrills().getHidden().length);

    editor.removeLayer(0, 0);
    editor.addLayer(1, 1, year);
    // Once Year is back after Region on edge 1, pivot restores the drill, its state 2 and its
    // filter.
    h.pivot(0, 1, 0, 0, 0, m_da);
    assertEquals(0, m_def.getDrills().getHidden().length);
    assertEquals(2, h.getDrillState(m_da, 1, 1, 1));
    assertEquals("[Year EQUALS 2023 AND Region EQUALS East]", filters("Quarter"));
  }

  @Test
  void drillParentLabelIsTheTargetThatOpenedTheColumn() throws Exception
  {
    RowsetDrillHandler h = handler(Drill.DrillType.REPLACE);
    // Adds Region drilling into Year, so a replace drill on Region opens a Year column.
    m_state.getHierarchies().add("Region", "Year", layer("Year"), null, null, null);
    // Nothing is drilled yet, so there is no parent label.
    assertNull(h.getDrillParentLabel(m_da, 1, 1, 2));
    // Replaces Region with Year for West, which is at position 2.
    h.drill(1, 0, new int[]{2}, false, m_da);
    assertEquals("West", h.getDrillParentLabel(m_da, 1, 1, 2));
    // The same label is found through the hierarchical position {1, 0}.
    assertEquals("West", h.getDrillParentLabel(m_da, 1, new int[]{1, 0}, 1, 0));
  }

  static TreeLayerDefinition layer(String name)
  {
    // Both the constructor and setLayerName receive the name.
    TreeLayerDefinition layer = new TreeLayerDefinition(name);
    layer.setLayerName(name);
    return layer;
  }

  /**
   * Builds one TreeEdgeDefinition per array, in order, so the first array becomes edge 0; no data
   * layer is given.
   */
  static TreeDefinition tree(String[]... edges)
  {
    ArrayList<TreeEdgeDefinition> list = new ArrayList<TreeEdgeDefinition>();
    for (String[] names : edges)
    {
      TreeEdgeDefinition edge = new TreeEdgeDefinition();
      for (String name : names)
        edge.add(layer(name));
      list.add(edge);
    }
    return new TreeDefinition(new TreeDefinitionState(list, null));
  }

  /**
   * The CDF data access over the rows, the measure on the columns and the layers on the rows. A
   * "&lt;layer&gt;Drill" column gives that layer's drillState.
   */
  static CDFDataAccessImpl dataAccess(String[] columns, Object[][] rows, String... rowLayers) throws Exception
  {
    // The row layers go on the fixture's row edge, and the XML fragment sets isCDFQuery to true.
    return new CdfFixture(columns, rows, rowLayers, CdfFixture.xml("isCDFQuery='true'", false)).m_da;
  }
}
