/*
 * Tests of CDFDataAccessImpl on the default CdfFixture: the column edge holds the measures Sales
 * and Units, the row edge holds six Region/Year rows, and the control's cell is 100 * column +
 * row. JUnit creates a new fixture for each test, and pairs() turns a QDR into a map for
 * comparison.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.dvt.util.FetchHint;
import oracle.dss.util.QDR;

import org.junit.jupiter.api.Test;

/**
 * One test per item group of the CDF binding, through the binding's own nodes.
 */
class CDFDataAccessTest
{
  CdfFixture f;
  CDFDataAccessImpl da;

  CDFDataAccessTest() throws Exception
  {
    f = new CdfFixture();
    da = f.m_da;
  }

  @Test
  void edgeLayerAndMemberMetadata() throws Exception
  {
    // West covers slices 2 to 4, so it starts at slice 2 with extent 3; slice 3's label joins its
    // two members as "West 2023", and the extent type has no slice label.
    assertEquals(2, da.getEdgeCount());
    assertEquals(2, da.getEdgeExtent(0));
    assertEquals(6, da.getEdgeExtent(1));
    assertEquals(2, da.getLayerCount(1));
    assertEquals("Year", da.getLayerMetadata(1, 1, "layerName"));
    assertEquals("Units", da.getMemberMetadata(0, 0, 1, "value"));
    assertEquals("West", da.getMemberMetadata(1, 0, 3, "label"));
    assertEquals(3, da.getMemberExtent(1, 0, 3));
    assertEquals(2, da.getMemberStartSlice(1, 0, 3));
    assertEquals(1, da.getMemberStartLayer(1, 1, 3));
    assertEquals(1, da.getMemberDepth(1, 0, 3));
    assertEquals("West 2023", da.getSliceLabel(1, 3, "shortName"));
    assertNull(da.getSliceLabel(1, 3, "extent"));
    assertEquals(2, da.getSliceMemberCount(1, 3));
  }

  @Test
  void rowsOnlyDataMap() throws Exception
  {
    // A map that binds only the row edge still reports two edges, with an empty column edge.
    CDFDataAccessImpl rows = new CdfFixture(CdfFixture.ROWS,
      "<tree><cubeDataMap isCDFQuery='true'><rowEdge value='Q.rowEdge'/></cubeDataMap></tree>").m_da;
    assertEquals(2, rows.getEdgeCount());
    assertEquals(6, rows.getEdgeExtent(1));
    assertEquals(0, rows.getEdgeExtent(0));
    assertEquals("2024", rows.getMemberMetadata(1, 1, 4, "value"));
  }

  @Test
  void sliceBeyondFirstRangePage() throws Exception
  {
    // Slice 5 lies past the first range page of four rows, so reading it moves the row edge's
    // current range, which is expected to read {5, 8}.
    assertEquals("North 2023", da.getSliceLabel(1, 5, "value"));
    assertArrayEquals(new int[]{5, 8}, f.edge(1).getCurrentRange(0));
  }

  @Test
  void cellsLookAheadCubeMaxMinAndWriteBack() throws Exception
  {
    // (0, 0) and row 3, column 1 (100 * 1 + 3 = 103) come from one call; cube max is the control's
    // property, and cube min is the lowest value of the measure: 0 for Sales and 100 for Units.
    assertEquals(0L, da.getValue(0, 0, "dataValue"));
    assertEquals(103L, da.getValue(3, 1, "dataValue"));
    assertEquals(1, f.m_dc.m_calls);
    f.m_dc.m_cubeMax = 999;
    assertEquals(999, da.getValue(2, 0, "dataCubeMax"));
    assertEquals(0L, da.getValue(2, 0, "dataCubeMin"));
    assertEquals(100L, da.getValue(2, 1, "dataCubeMin"));
    // A DoNotCalculate answer from the control is expected to read as null.
    f.m_dc.m_cubeMax = new CubicDataAbstractImpl.DoNotCalculate();
    assertNull(da.getValue(2, 0, "dataCubeMax"));

    // The write goes to row 4 (West 2024) of Units, reads back as 7, and a second write of the
    // same value returns false.
    assertEquals(true, da.setValue(7L, 4, 1, "dataValue"));
    assertEquals(Map.of("DataLayer", "Units", "Region", "West", "Year", "2024"), pairs(f.m_dc.m_keyPath[0]));
    assertEquals(7L, da.getValue(4, 1, "dataValue"));
    assertEquals(false, da.setValue(7L, 4, 1, "dataValue"));
  }

  @Test
  void hierarchicalPositions() throws Exception
  {
    // Slice 4 is West's third year, so its position is {1, 2}; slice 5 is North's first, {2, 0},
    // and context {2, 0} on layer 1 maps back to slice 5.
    assertArrayEquals(new int[]{1, 2}, da.getMemberHPos(1, 1, 4));
    assertArrayEquals(new int[]{2, 0}, da.getMemberHPos(1, 1, 5));
    assertEquals(5, da.getAbsoluteFromContext(1, new long[]{2, 0}, 1));
    assertArrayEquals(new int[]{0, 0}, da.getFirstHPos(1));
    assertArrayEquals(new int[]{2, 0}, da.getLastHPos(1));
    // After East 2023 {0, 1} comes West 2022 {1, 0}; the first position has no previous one.
    assertArrayEquals(new int[]{1, 0}, da.getNextHPos(1, new int[]{0, 1}));
    assertArrayEquals(new int[]{0, 1}, da.getPrevHPos(1, new int[]{1, 0}));
    assertNull(da.getPrevHPos(1, new int[]{0, 0}));
    // Three regions sit at the top layer, and West under {1, 0} has three years.
    assertEquals(3, da.getMemberSiblingCount(1, new int[]{0}, 0));
    assertEquals(3, da.getMemberSiblingCount(1, new int[]{1, 0}, 1));
    assertEquals("2024", da.getMemberMetadata(1, new int[]{1}, 1, 2, "value"));
    assertEquals(4, da.getMemberMetadata(1, new int[]{1}, 1, 2, "startSlice"));
    // Putting slice 2 into the slice map makes it the edge's current slice, whose position is
    // West's first year {1, 0}.
    da.m_dm.getSliceMap().put(1, 2L);
    assertEquals(2, da.getEdgeCurrentSlice(1));
    assertArrayEquals(new int[]{1, 0}, da.getEdgeCurrentHPos(1));
  }

  @Test
  void findMembersCaseInsensitiveAndBackwards() throws Exception
  {
    // The test expects flag 0x80 to match "west" without case, giving West's slices 2, 3 and 4,
    // and flags 0 to find nothing; with 0x100 from context {2}, North is found at slice 5 and East
    // is not.
    assertArrayEquals(new int[]{2, 3, 4}, da.findMembers(1, new int[]{1}, 0, "west", "value", 0x80));
    assertArrayEquals(new int[0], da.findMembers(1, new int[]{1}, 0, "west", "value", 0));
    assertEquals(5, da.findMember(1, new int[]{2}, 0, "North", "value", 0x100));
    assertEquals(-1, da.findMember(1, new int[]{2}, 0, "East", "value", 0x100));
  }

  @Test
  void qdrsAndSlicesFromQdr() throws Exception
  {
    // Row 3, column 1 is Units for West 2023; a layer QDR names its dimension with no member data.
    QDR cell = da.getValueQDR(3, 1, 0);
    assertEquals(Map.of("DataLayer", "Units", "Region", "West", "Year", "2023"), pairs(cell));
    assertEquals(Map.of("Region", "North", "Year", "2023"), pairs(da.getSliceQDR(1, 5, 0)));
    assertEquals(Map.of("Region", "West"), pairs(da.getMemberQDR(1, 0, 3, 0)));
    assertEquals(Map.of("Region", "West", "Year", "2024"), pairs(da.getMemberQDR(1, new int[]{1, 2}, 1, 0)));
    QDR layer = da.getLayerQDR(1, 1, 0);
    assertEquals(List.of("Year"), layer.getDims());
    assertNull(layer.getDimMember("Year").getData());
    // With m_slices unset the cell QDR maps back to {1, 3}; once set, the control's answer is
    // returned as is.
    assertArrayEquals(new int[]{1, 3}, da.getSlicesFromQDR(cell, null, null));
    f.m_dc.m_slices = new int[]{0, 5};
    assertArrayEquals(new int[]{0, 5}, da.getSlicesFromQDR(da.getValueQDR(5, 0, 0), null, null));
    // Row 9 is beyond the six rows: the QDR is null and one error is recorded on the binding.
    assertNull(da.getValueQDR(9, 0, 0));
    assertEquals(1, f.m_def.getCubicBinding().getErrors().size());
  }

  @Test
  void fetchHintReachesTheDataControl()
  {
    FetchHint hint = new FetchHint(new int[]{0, 4}, new int[]{1, 5});
    da.setFetchHint(hint);
    assertSame(hint, f.m_dc.m_hint);
  }

  @Test
  void uniqueAndCorrespondingMemberMetadata() throws Exception
  {
    // Each requested type appears in every returned map; South has no member, so only West is
    // returned, with its extent 3.
    assertEquals(List.of(Map.of("value", "2023"), Map.of("value", "2024")),
                 da.getUniqueMemberMetadata(1, 1, new String[]{"value"}, 1, 5));
    assertEquals(List.of(Map.of("value", "West", "extent", 3)),
                 da.getCorrespondingMemberMetadata("Region", new String[]{"West", "South"}, new String[]{"value", "extent"}, true));
  }

  static Map<String, Object> pairs(QDR qdr)
  {
    // Maps each dimension of the QDR to its member's data so that QDRs can be compared with
    // Map.equals.
    Map<String, Object> pairs = new java.util.HashMap<String, Object>();
    for (String dim : qdr.getDims())
      pairs.put(dim, qdr.getDimMember(dim).getData());
    return pairs;
  }
}
