/*
 * Tests of TupleCollection over the row edge of the EdgeCollectionTest rows, laid out as Region on
 * the columns and Year, Quarter on the rows, with attributes for all three layers. One test checks
 * how the range start affects iterators; the other checks the wholeTuple record and the attributes
 * read per layer.
 */
package oracle.adf.model.cube;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfinternal.model.dvt.binding.cdf.MemberRecord;
import oracle.adfinternal.model.dvt.binding.cdf.SliceRecord;

import org.junit.jupiter.api.Test;

public class TupleCollectionTest
{
  EdgeCollection m_ec;

  TupleCollectionTest() throws Exception
  {
    // JUnit builds a new instance for each test, so every test starts from a fresh collection
    // whose row tuples are (2023, Q1), (2023, Q2) and (2024, Q1).
    m_ec = new EdgeCollection(EdgeCollectionTest.rows(new String[] {"Region"}, new String[] {"Year", "Quarter"}),
      EdgeCollectionTest.map("Region", "Year", "Quarter"), null);
  }

  @Test
  public void rangeStartAppliesToLaterIterators()
  {
    TupleCollection tuples = (TupleCollection)m_ec.get("rowEdge");
    Iterator<?> before = tuples.iterator();
    // The range start applies only to iterators made after it: after skips the first tuple and
    // ends with null rather than an exception, before still starts at Q1, and size stays 3.
    tuples.setRangeStart(1);
    Iterator<?> after = tuples.iterator();
    assertEquals("Q2", ((Map<?, ?>)after.next()).get("Quartervalue"));
    assertEquals(2024, ((Map<?, ?>)after.next()).get("Yearvalue"));
    assertNull(after.next());
    assertEquals("Q1", ((Map<?, ?>)before.next()).get("Quartervalue"));
    assertEquals(3, tuples.size());
  }

  @Test
  public void wholeTupleAndLayerTypes() throws Exception
  {
    Map<?, ?> tuple = (Map<?, ?>)((TupleCollection)m_ec.get("rowEdge")).iterator().next();
    SliceRecord whole = (SliceRecord)tuple.get("QuarterwholeTuple");
    // The whole tuple holds one MemberRecord per row layer, keyed 0 for Year and 1 for Quarter;
    // Quarter's label comes from its QLabel column.
    assertEquals(List.of(0, 1), List.copyOf(whole.keySet()));
    MemberRecord quarter = whole.get(1);
    assertEquals("Quarter", quarter.get("layerName"));
    assertEquals("Jan-Mar", quarter.get("label"));
    assertEquals(1, quarter.get("memberMetadataLayerStart"));
    assertEquals(1, quarter.get("memberMetadataLayerSpan"));
    assertNull(quarter.get("wholeTuple"));
    // Read per layer, not per member.
    assertEquals("Year", tuple.get("YearlayerName"));
    // The first tuple's Year 2023 covers the tuples (2023, Q1) and (2023, Q2), so its extent is 2.
    assertEquals(2, tuple.get("Yearextent"));

    // Year has no attribute here; its layer start and span are still read, and Quarter's after it.
    EdgeCollection quarterOnly = new EdgeCollection(EdgeCollectionTest.rows(new String[] {"Region"}, new String[] {"Year", "Quarter"}),
      EdgeCollectionTest.map("Quarter"), null);
    whole = (SliceRecord)((Map<?, ?>)((TupleCollection)quarterOnly.get("rowEdge")).iterator().next()).get("QuarterwholeTuple");
    assertEquals(0, whole.get(0).get("memberMetadataLayerStart"));
    assertEquals(1, whole.get(1).get("memberMetadataLayerSpan"));
  }
}
