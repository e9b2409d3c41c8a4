/*
 * Each test builds its own CdfFixture, then checks the data access's caches and the fixture
 * control's recorded calls and arguments directly. The data access takes (row, column) while the
 * control's cell at (column, row) holds 100 * column + row unless it was written.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import oracle.adfinternal.model.dvt.util.transform.TransformUtils;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRMember;

import org.junit.jupiter.api.Test;

/**
 * The rules the data access rests on: its caches and their null marker, caching switched off,
 * the look-ahead clamp and reversed edges.
 */
class CDFDataAccessRulesTest
{
  @Test
  void blockIsCachedAndNullsAsMarker() throws Exception
  {
    CdfFixture f = new CdfFixture();
    // The null written at control position (1, 2) is the cell read back below as getValue(2, 1);
    // the first read fetches a block of 2 columns by 4 rows, which fills 8 cache entries.
    f.m_dc.m_written.put(List.of(1L, 2L), null);
    assertEquals(0L, f.m_da.getValue(0, 0, "dataValue"));
    assertEquals(8, f.m_da.m_dataCache.size());
    assertNull(f.m_da.getValue(2, 1, "dataValue"));
    assertTrue(f.m_da.m_dataCache.containsValue(TransformUtils.m_nullMarker));
    // No drillState column exists, so the metadata is null; the second read is expected from the
    // cache as the null marker, and all reads cost a single getValues call.
    assertNull(f.m_da.getMemberMetadata(1, 0, 0, "drillState"));
    assertNull(f.m_da.getMemberMetadata(1, 0, 0, "drillState"));
    assertTrue(f.m_da.m_memberMetadataCache.containsValue(TransformUtils.m_nullMarker));
    assertEquals(1, f.m_dc.m_calls);
  }

  @Test
  void cachingOffAsksEveryTime() throws Exception
  {
    // With caching off each read calls the control: (1, 1) gives 100 * 1 + 1 = 101, nothing is
    // cached, and the slices come back as the control's unset m_slices, null.
    CdfFixture f = new CdfFixture(CdfFixture.ROWS, CdfFixture.xml("isCDFQuery='true' caching='false'", false));
    f.m_da.getValue(0, 0, "dataValue");
    assertEquals(101L, f.m_da.getValue(1, 1, "dataValue"));
    assertEquals(2, f.m_dc.m_calls);
    assertTrue(f.m_da.m_dataCache.isEmpty());
    QDR south = new QDR();
    south.addDimMemberPair("Region", new QDRMember(0, "South"));
    assertNull(f.m_da.getSlicesFromQDR(south, null, null));
    assertTrue(f.m_da.m_getSliceCache.isEmpty());
  }

  @Test
  void lookAheadIsClampedAtTheEdgeEnds() throws Exception
  {
    // The first fetch asks for the whole column edge (2) by the fetch size (4); reading row 4,
    // column 1 then starts at {1, 4} and is clamped to 2 - 1 = 1 column and 6 - 4 = 2 rows.
    CdfFixture f = new CdfFixture();
    f.m_da.getValue(0, 0, "dataValue");
    assertArrayEquals(new long[]{2, 4}, f.m_dc.m_lookAhead);
    f.m_da.getValue(4, 1, "dataValue");
    assertArrayEquals(new long[]{1, 4}, f.m_dc.m_start);
    assertArrayEquals(new long[]{1, 2}, f.m_dc.m_lookAhead);
  }

  @Test
  void reversedEdgesSwapRowsAndColumnsForTheDataControl() throws Exception
  {
    // The reversed map binds the data access's edge 0 to the query's row edge, so edge 0 has the
    // six rows and edge 1 the two measures.
    CdfFixture f = new CdfFixture(CdfFixture.ROWS, CdfFixture.xml("isCDFQuery='true'", true));
    CDFDataAccessImpl da = f.m_da;
    assertTrue(da.m_dm.edgesReversed());
    assertEquals(6, da.getEdgeExtent(0));
    assertEquals(2, da.getEdgeExtent(1));
    assertEquals("Year", da.getLayerMetadata(0, 1, "layerName"));
    assertEquals("West", da.getMemberMetadata(0, 0, 4, "value"));

    // Row 0, column 1 becomes control column 0, row 1, which holds 1; that block spans columns 0-1
    // and rows 1-4, so (1, 4) comes from it, while (1, 0) needs a second call.
    assertEquals(1L, da.getValue(0, 1, "dataValue"));
    assertArrayEquals(new long[]{0, 1}, f.m_dc.m_start);
    assertArrayEquals(new long[]{2, 4}, f.m_dc.m_lookAhead);
    assertEquals(Map.of("DataLayer", "Sales"), CDFDataAccessTest.pairs(f.m_dc.m_keyPath[0]));
    assertEquals(104L, da.getValue(1, 4, "dataValue"));
    assertEquals(100L, da.getValue(1, 0, "dataValue"));
    assertEquals(2, f.m_dc.m_calls);

    // The write lands at control (1, 4) with the key path Units, West, 2024; writing the same
    // value again returns false.
    assertTrue(da.setValue(7L, 1, 4, "dataValue"));
    assertEquals(Map.of("DataLayer", "Units", "Region", "West", "Year", "2024"),
                 CDFDataAccessTest.pairs(f.m_dc.m_keyPath[0]));
    assertEquals(7L, f.m_dc.m_written.get(List.of(1L, 4L)));
    assertFalse(da.setValue(7L, 1, 4, "dataValue"));
  }
}
