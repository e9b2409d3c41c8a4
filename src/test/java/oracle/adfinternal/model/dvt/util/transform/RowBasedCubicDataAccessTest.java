/*
 * Tests RowBasedCubicDataAccess and ResultTable over row sets built by the shared rows helper. The
 * first test goes through EdgeCollection; the others call the access directly. Together they cover
 * slice layout, the measure layer, member metadata lookups and range checks.
 */
package oracle.adfinternal.model.dvt.util.transform;

import static oracle.adf.model.cube.EdgeCollectionTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

import org.junit.jupiter.api.Test;

public class RowBasedCubicDataAccessTest
{
  @Test
  public void rowProjectionAsRows() throws Exception
  {
    // The first name group becomes the column edge (Region) and the second the row edge (Year,
    // then Quarter).
    EdgeCollection ec = new EdgeCollection(rows(new String[] {"Region"}, new String[] {"Year", "Quarter"}),
      map("Region", "Year", "Quarter"), null, null);
    assertEquals(List.of("East", "West"), column(ec, "columnEdge", "Regionvalue"));
    // Members of the outer layer span consecutive slices, in first appearance order.
    assertEquals(List.of(2023, 2023, 2024), column(ec, "rowEdge", "Yearvalue"));
    assertEquals(List.of(2, 2, 1), column(ec, "rowEdge", "Yearextent"));
    // 2024 starts at slice 2 because the two 2023 slices occupy 0 and 1.
    assertEquals(List.of(0, 0, 2), column(ec, "rowEdge", "YearstartSlice"));
    assertEquals(List.of("Jan-Mar", "Apr-Jun", "Jan-Mar"), column(ec, "rowEdge", "Quarterlabel"));
  }

  @Test
  public void measureLayerAndMemberMetadata() throws Exception
  {
    // A single edge with Year as its outer layer and DataLayer, the measure layer, as its inner
    // one.
    RowBasedCubicDataAccess da = new RowBasedCubicDataAccess(new ResultTable(
      rows(new String[] {"Year", "DataLayer"}, new String[] {"Year", "Quarter"})));
    assertEquals(4L, da.getEdgeExtent(0));
    assertEquals(List.of("Sales", "Cost"), List.of(da.getMemberMetadata(0, 1, 0, "value"), da.getMemberMetadata(0, 1, 3, "value")));
    // Slice 1 lies in a year spanning two slices, and slice 3 belongs to the year starting at
    // slice 2, so each year covers 2 of the 4 slices.
    assertEquals(2, da.getMemberExtent(0, 0, 1));
    assertEquals(2, da.getMemberStartSlice(0, 0, 3));
    assertEquals(true, da.getEdgeSymmetric(0));
    // DataLayer is flagged as the measure dimension; Year is not.
    assertEquals(Boolean.TRUE, da.getLayerMetadata(0, 1, "dimIsMeasure"));
    assertEquals(Boolean.FALSE, da.getLayerMetadata(0, 0, "dimIsMeasure"));
    assertEquals("DataLayer", da.getLayerMetadata(0, 1, "layerName"));

    // Unmapped: label is the value's string, isTotal false, others null; mapped: the first row's.
    assertEquals("2023", da.getMemberMetadata(0, 0, 0, "label"));
    assertEquals(Boolean.FALSE, da.getMemberMetadata(0, 0, 0, "isTotal"));
    assertNull(da.getMemberMetadata(0, 0, 0, "drillState"));
    assertNull(da.getMemberMetadata(0, 0, 0, "wholeTuple"));
    // On the second edge, the row behind Quarter slice 2 marks it as a total, unlike slice 0.
    assertEquals(true, da.getMemberMetadata(1, 1, 2, "isTotal"));
    assertEquals(false, da.getMemberMetadata(1, 1, 0, "isTotal"));
  }

  @Test
  public void outOfRange() throws Exception
  {
    // One edge with a single layer, so edge 0 and layer 0 are the only valid indexes.
    RowBasedCubicDataAccess da = new RowBasedCubicDataAccess(new ResultTable(rows(new String[] {"Year"})));
    assertThrows(EdgeOutOfRangeException.class, () -> da.getEdgeExtent(-1));
    assertThrows(EdgeOutOfRangeException.class, () -> da.getEdgeSymmetric(1));
    assertThrows(LayerOutOfRangeException.class, () -> da.getLayerMetadata(0, 1, "layerName"));
    // Slice 2 is rejected, so this edge has at most two slices.
    assertThrows(SliceOutOfRangeException.class, () -> da.getMemberMetadata(0, 0, 2, "value"));
    // Naming Month as a layer makes the ResultTable constructor itself fail with
    // TransformException, before any access call.
    assertThrows(TransformException.class, () -> new ResultTable(rows(new String[] {"Month"})));
  }
}
