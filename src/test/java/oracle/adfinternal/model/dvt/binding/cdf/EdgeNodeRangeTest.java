/*
 * Checks edge nodes of the default CdfFixture and of a symmetric six-row fixture. Reading member
 * metadata at a position outside the row edge's current range moves that range to start there, and
 * the range it replaced stays readable at index 1. On the symmetric edge, absolute positions,
 * hierarchical positions and sibling counts convert into one another by simple arithmetic.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.dss.util.SliceOutOfRangeException;

import org.junit.jupiter.api.Test;

/**
 * Edge nodes: their range sizes, paging the range to a requested slice, and positions on
 * symmetric and non-symmetric edges.
 */
class EdgeNodeRangeTest
{
  @Test
  void rangeMovesToTheSliceAndKeepsThePreviousOne() throws Exception
  {
    CdfFixture f = new CdfFixture();
    EdgeNode rows = f.edge(1);
    assertEquals(25, f.edge(0).getChildIteratorBinding().getRangeSize());
    assertEquals(25, f.edge(0).getHierTypeBinding().getProperty("RangeSize"));
    // Before any read, the range spans 0 to 3 and there is no earlier range.
    assertArrayEquals(new int[]{0, 3}, rows.getCurrentRange(0));
    assertNull(rows.getCurrentRange(1));

    // Position 5 lies past 0 to 3, so the range shifts to 5 to 8 with the same width, and the old
    // range moves to index 1.
    assertEquals("North", f.m_da.getMemberMetadata(1, 0, 5, "value"));
    assertArrayEquals(new int[]{5, 8}, rows.getCurrentRange(0));
    assertArrayEquals(new int[]{0, 3}, rows.getCurrentRange(1));
    assertEquals(1, rows.getChildren().size());

    assertEquals("2023", f.m_da.getMemberMetadata(1, 1, 1, "value"));
    assertArrayEquals(new int[]{1, 4}, rows.getCurrentRange(0));
    // Position 7 on layer 0 throws instead of returning a value.
    assertThrows(SliceOutOfRangeException.class, () -> f.m_da.getMemberMetadata(1, 0, 7, "value"));
  }

  @Test
  void symmetricEdgePositions() throws Exception
  {
    Object[][] rows = {{"East", "2022"}, {"East", "2023"}, {"East", "2024"},
                       {"West", "2022"}, {"West", "2023"}, {"West", "2024"}};
    // Each region carries the same three years, and edge 1 reports itself symmetric.
    CdfFixture f = new CdfFixture(rows, CdfFixture.xml("isCDFQuery='true'", false));
    assertTrue(f.edge(1).isSymmetric(1, f.m_da.m_dm));
    // Absolute row 4 is West, 2023: region index 4 / 3 = 1 and year index 4 % 3 = 1. On layer 0
    // only the region index is returned.
    assertArrayEquals(new int[]{1, 1}, f.m_da.getMemberHPos(1, 1, 4));
    assertArrayEquals(new int[]{1}, f.m_da.getMemberHPos(1, 0, 4));
    // The reverse mapping: context {1, 1} at layer 1 gives 1 * 3 + 1 = 4.
    assertEquals(4, f.m_da.getAbsoluteFromContext(1, new long[]{1, 1}, 1));
    // Two regions at the top layer, and three years under the first region.
    assertEquals(2, f.m_da.getMemberSiblingCount(1, new int[]{0}, 0));
    assertEquals(3, f.m_da.getMemberSiblingCount(1, new int[]{1, 0}, 1));

    // On a non-symmetric edge, equal positions in new arrays share one cached slice per layer.
    CdfFixture g = new CdfFixture();
    // The default fixture's edge is not symmetric and gives 3 here, not the 4 of the symmetric
    // case.
    assertEquals(3, g.edge(1).getAbsoluteFromContext(1, new long[]{1, 1}, 1, g.m_da.m_dm));
    assertEquals(3, g.edge(1).getAbsoluteFromContext(1, new long[]{1, 1}, 1, g.m_da.m_dm));
    assertEquals(2, g.edge(1).getAbsoluteFromContext(1, new long[]{1, 1}, 0, g.m_da.m_dm));
    assertEquals(2, g.edge(1).m_hPosToSliceCache.size());
  }
}
