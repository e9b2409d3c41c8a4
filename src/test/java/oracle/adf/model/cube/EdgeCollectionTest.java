/*
 * Tests of EdgeCollection over two kinds of source: a RowProjection read from the fixed ROWS
 * table, and a proxy CDFDataAccess cube. rows() and map() build the inputs, and column() reads one
 * attribute from every tuple of an edge so that whole edges can be compared as lists. The tests
 * cover reading a caller's cube, the layer lookup and its cache, layer renaming and the layerName
 * type, and the edge-level attributes and edge numbers.
 */
package oracle.adf.model.cube;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.CDFDataAccess;

import org.junit.jupiter.api.Test;

public class EdgeCollectionTest
{
  /**
   * Column order of every ROWS entry; getValue finds a column's index in each row by its position
   * here.
   */
  static final List<String> COLS = List.of("Region", "Year", "Quarter", "Sales", "Cost", "QLabel", "Total");
  /**
   * With the row layout Year, Quarter these four rows give three distinct row tuples, (2023, Q1),
   * (2023, Q2) and (2024, Q1), which is why rowExtent is 3 further down.
   */
  static final Object[][] ROWS = {
    {"East", 2023, "Q1", 10, 4, "Jan-Mar", false}, {"East", 2023, "Q2", 12, 5, "Apr-Jun", false},
    {"West", 2023, "Q1", 7, 3, "Jan-Mar", false}, {"East", 2024, "Q1", 14, 6, "Jan-Mar", true}};

  /** Rows of ROWS in this layout; data columns Sales and Cost; Quarter's label and isTotal are columns. */
  public static RowProjection rows(String[]... layout)
  {
    return new RowProjection()
    {
      public String[][] getLayout() { return layout; }
      public String[] getDataColumns() { return new String[] {"Sales", "Cost"}; }
      public int getRowCount() { return ROWS.length; }
      public Object getValue(int row, String column) throws TransformException
      {
        // An unknown column is reported as a TransformException carrying the column name; a known
        // one is read at its COLS index.
        if (!COLS.contains(column))
          throw new TransformException(column);
        return ROWS[row][COLS.indexOf(column)];
      }
      public Map<String, String> getMetadataColumns(String layer)
      {
        // Only the Quarter layer has metadata columns: its label is read from QLabel and its
        // isTotal from Total, and every other layer gets null.
        return "Quarter".equals(layer) ? Map.of("label", "QLabel", "isTotal", "Total") : null;
      }
    };
  }

  /** Attributes "<layer><type>"; edge attributes colType/colExtent/colSymmetric, row..., page.... */
  @SuppressWarnings("unchecked")
  public static StrDefAttrMap map(String... layers)
  {
    AttributeMap attrs = new AttributeMap();
    // Each layer gets seven attributes named layer plus type, so "Region" yields "Regionvalue"
    // mapped to the pair (Region, value), and so on.
    for (String layer : layers)
      for (String type : new String[] {"value", "label", "extent", "startSlice", "memberMetadataLayerSpan", "layerName", "wholeTuple"})
        attrs.put(layer + type, new LayerTypePair(layer, type));
    Map<String, String>[] edges = new Map[3];
    String[] names = {"col", "row", "page"};
    // Edges 0, 1 and 2 are named col, row and page, and each gets Type, Extent and Symmetric
    // attributes mapped to their usages, such as "rowExtent" to the extent usage.
    for (int e = 0; e < 3; e++)
      edges[e] = Map.of(names[e] + "Type", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EDGETYPE,
        names[e] + "Extent", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT,
        names[e] + "Symmetric", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC);
    return new StrDefAttrMap(edges, attrs);
  }

  /** @return the attribute of every tuple of the edge */
  public static List<Object> column(Map<?, ?> ec, String edge, String attr)
  {
    List<Object> values = new ArrayList<Object>();
    for (Object tuple : (Collection<?>)ec.get(edge))
      values.add(((Map<?, ?>)tuple).get(attr));
    return values;
  }

  /** A caller's one-edge cube: layer "Region" (labelled "Area"), members R0, R1. */
  static CDFDataAccess callersCube()
  {
    // The proxy answers by method name alone: extent 2, layer metadata "Area" when the third
    // argument is "layerLabel" and "Region" otherwise, value metadata "R" plus the member argument
    // (member 1 gives "R1"), a start slice equal to that argument, and 1 for every other method.
    return (CDFDataAccess)Proxy.newProxyInstance(CDFDataAccess.class.getClassLoader(), new Class<?>[] {CDFDataAccess.class},
      (p, m, a) -> switch (m.getName())
      {
        case "getEdgeExtent" -> 2L;
        case "getLayerMetadata" -> "layerLabel".equals(a[2]) ? "Area" : "Region";
        case "getMemberMetadata" -> "value".equals(a[3]) ? "R" + a[2] : null;
        case "getMemberStartSlice" -> a[2];
        default -> 1;
      });
  }

  @Test
  public void callersDataAccessAsRows()
  {
    EdgeCollection ec = new EdgeCollection(callersCube(), map("Region"));
    assertEquals(List.of("R0", "R1"), column(ec, "columnEdge", "Regionvalue"));
    assertEquals(List.of(0, 1), column(ec, "columnEdge", "RegionstartSlice"));
    assertEquals(2L, ec.get("colExtent"));
    assertEquals("Region", ec.get("RegionlayerName"));
  }

  @Test
  public void layerLookupCachesHitsPerEdge() throws Exception
  {
    // Quarter is the second layer of the row edge, so its index on edge 1 is 1.
    EdgeCollection ec = new EdgeCollection(rows(new String[] {"Region"}, new String[] {"Year", "Quarter"}), map(), null, null);
    assertEquals(1, ec.getLayer("Quarter", 1, false));
    // A layer found on one edge is not found on an edge without it.
    assertEquals(-1, ec.getLayer("Quarter", 0, false));
    assertEquals(1, ec.getLayer("Quarter", 1, false));
    assertEquals(-1, ec.getLayer("Quarter2", 1, true));
    // Only one entry is expected after these lookups, so the repeated hit reuses it and neither
    // miss is stored.
    assertEquals(1, ec.m_layerMap.size());
  }

  @Test
  public void renamingAndLayerNameType() throws Exception
  {
    // The rename map turns Year into FY: its attributes resolve under FY, each of the three row
    // tuples reports "FY", and the old name Year is no longer found on edge 1.
    EdgeCollection ec = new EdgeCollection(rows(new String[] {"Region"}, new String[] {"Year", "Quarter"}),
      map("FY", "Quarter"), null, Map.of("Year", "FY"));
    assertEquals("FY", ec.get("FYlayerName"));
    assertEquals("Quarter", ec.get("QuarterlayerName"));
    assertEquals(List.of("FY", "FY", "FY"), column(ec, "rowEdge", "FYlayerName"));
    assertEquals(-1, ec.getLayer("Year", 1, false));

    // The third argument "layerLabel" makes the layer name come from that layer metadata type, so
    // the proxy's "Area" replaces "Region".
    EdgeCollection labelled = new EdgeCollection(callersCube(), map("Area"), "layerLabel", null);
    assertEquals("Area", labelled.get("ArealayerName"));
    assertEquals(List.of("R0", "R1"), column(labelled, "columnEdge", "Areavalue"));
  }

  @Test
  public void edgeAttributesAndEdgeNumbers() throws Exception
  {
    EdgeCollection ec = new EdgeCollection(rows(new String[] {"Region"}, new String[] {"Year", "Quarter"}), map(), null);
    // The row edge is an axis edge; its extent 3 is the count of distinct Year/Quarter tuples, and
    // only the column edge is expected to be symmetric.
    assertEquals("edgeTypeAxis", ec.get("rowType"));
    // The page edge's type comes from its edge map alone; this cube has no page edge.
    assertEquals("edgeTypePage", ec.get("pageType"));
    assertEquals(3L, ec.get("rowExtent"));
    assertEquals(true, ec.get("colSymmetric"));
    assertEquals(false, ec.get("rowSymmetric"));
    // Named by its usage, an edge attribute has no edge (-1): reported, then null.
    assertNull(ec.get(CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT));

    // Each tuple collection carries its edge number, the same object is returned on every get, and
    // a data column such as Sales is not an attribute.
    assertEquals(0, ((TupleCollection)ec.get("columnEdge")).m_edge);
    assertEquals(1, ((TupleCollection)ec.get("rowEdge")).m_edge);
    assertEquals(2, ((TupleCollection)ec.get("pageEdge")).m_edge);
    assertSame(ec.get("rowEdge"), ec.get("rowEdge"));
    assertNull(ec.get("Sales"));
  }
}
