package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.CubicEdgeGenerationUtils;
import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.cube.LayerTypePair;
import oracle.adf.model.cube.StrDefAttrMap;
import oracle.adf.model.cube.TupleCollection;
import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.CDFDataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;

/**
 * Job J1, cube as rows: the same small sales rows exposed as rows through a caller's own
 * CDFDataAccess, through edge trees and through a row projection.
 */
public class CubeRowsPart
{
  static final String[] COLUMNS = {"Region", "Year", "Quarter", "QuarterName", "Sales"};
  static final Object[][] ROWS = {
    {"East", 2023, "Q1", "Jan-Mar", 10}, {"East", 2023, "Q2", "Apr-Jun", 12},
    {"West", 2023, "Q1", "Jan-Mar", 7}, {"West", 2023, "Q2", "Apr-Jun", 8},
    {"East", 2024, "Q1", "Jan-Mar", 14}, {"West", 2024, "Q2", "Apr-Jun", 11},
    {"East", 2025, "Q1", "Jan-Mar", 9}};
  /** Region on the column edge, Year and Quarter on the row edge. */
  static final String[][] LAYOUT = {{"Region"}, {"Year", "Quarter"}};
  /** The caller's layer labels, its other way to name a layer. */
  static final Map<String, String> LABELS = Map.of("Region", "Area", "Year", "Yr", "Quarter", "Qtr");
  static final String[] TYPES = {"value", "label", "extent", "startSlice", "memberMetadataLayerStart",
    "memberMetadataLayerSpan", "layerName", "dimIsMeasure", "wholeTuple"};

  public static void run()
  {
    try
    {
      StrDefAttrMap map = attrMap("Region", "Year", "Quarter", "DataLayer");
      print("a caller's CDFDataAccess", new EdgeCollection(new CrossCube(), map));
      EdgeTreeProjection[] trees = {new RowTree(LAYOUT[0]), new RowTree(LAYOUT[1])};
      print("edge trees", new EdgeCollection(trees, map));
      EdgeCollection rows = new EdgeCollection(new Rows(), map, null);
      print("a row projection", rows);
      System.out.println("  dimIsMeasure: DataLayer " + rows.get("DataLayerdimIsMeasure") + ", Year "
        + rows.get("YeardimIsMeasure"));

      System.out.println("Layer name of Year (edge trees): plain " + new EdgeCollection(trees, map).get("YearlayerName")
        + ", renamed " + new EdgeCollection(trees, attrMap("Region", "Fiscal year", "Quarter"), "layerName",
          Map.of("Year", "Fiscal year")).get("Fiscal yearlayerName")
        + ", as layerLabel " + new EdgeCollection(trees, attrMap("Area", "Yr", "Qtr"), "layerLabel", null).get("YrlayerName"));

      TupleCollection rowEdge = (TupleCollection)rows.get("rowEdge");
      rowEdge.setRangeStart(3);
      StringBuilder line = new StringBuilder("Row edge from slice 3 (row projection):");
      for (Object tuple : rowEdge)
        line.append(" ").append(((Map<?, ?>)tuple).get("Yearvalue")).append("/").append(((Map<?, ?>)tuple).get("Quartervalue"));
      System.out.println(line);
      System.out.println("Mistake, a key that names neither an attribute nor an edge (\"Sales\"): " + rows.get("Sales"));
    }
    catch (TransformException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The structure def's mapping: per layer one attribute "<layer><type>" for each type, and the
   * edge attributes colType/colExtent/colSymmetric, rowType/..., pageType/... per edge.
   */
  @SuppressWarnings("unchecked")
  static StrDefAttrMap attrMap(String... layers)
  {
    AttributeMap attrs = new AttributeMap();
    for (String layer : layers)
      for (String type : TYPES)
        attrs.put(layer + type, new LayerTypePair(layer, type));
    Map<String, String>[] edgeAttrs = new Map[3];
    String[] edges = {"col", "row", "page"};
    for (int e = 0; e < 3; e++)
      edgeAttrs[e] = Map.of(edges[e] + "Type", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EDGETYPE,
        edges[e] + "Extent", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_EXTENT,
        edges[e] + "Symmetric", CubicEdgeGenerationUtils.ATTRIBUTE_USAGE_SYMMETRIC);
    return new StrDefAttrMap(edgeAttrs, attrs);
  }

  static void print(String source, EdgeCollection ec)
  {
    System.out.println("Cube rows from " + source + ":");
    printEdge(ec, "columnEdge", LAYOUT[0]);
    printEdge(ec, "rowEdge", LAYOUT[1]);
    Map<?, ?> first = (Map<?, ?>)((Collection<?>)ec.get("rowEdge")).iterator().next();
    System.out.println("  whole tuple of row slice 0: " + first.get("YearwholeTuple"));
    System.out.println("  edges: column " + ec.get("colType") + " extent " + ec.get("colExtent") + " symmetric "
      + ec.get("colSymmetric") + "; row " + ec.get("rowType") + " extent " + ec.get("rowExtent") + " symmetric "
      + ec.get("rowSymmetric") + "; page " + ec.get("pageType"));
  }

  static void printEdge(EdgeCollection ec, String edge, String[] layers)
  {
    Collection<?> tuples = (Collection<?>)ec.get(edge);
    System.out.println("  " + edge + ": " + tuples.size() + " tuples");
    int slice = 0;
    for (Object tuple : tuples)
    {
      Map<?, ?> rec = (Map<?, ?>)tuple;
      StringBuilder line = new StringBuilder("    slice " + slice++ + ":");
      for (String l : layers)
        line.append(" ").append(l).append("=").append(rec.get(l + "value")).append(" [label ").append(rec.get(l + "label"))
          .append(", extent ").append(rec.get(l + "extent")).append(", start ").append(rec.get(l + "startSlice"))
          .append(", layer ").append(rec.get(l + "memberMetadataLayerStart")).append(" span ")
          .append(rec.get(l + "memberMetadataLayerSpan")).append("]");
      System.out.println(line);
    }
  }

  static int col(String name)
  {
    return Arrays.asList(COLUMNS).indexOf(name);
  }

  /**
   * @return the distinct values of the column over the rows whose leading columns equal path
   */
  static List<List<Object>> children(String[] columns, List<?> path)
  {
    Set<List<Object>> children = new LinkedHashSet<List<Object>>();
    for (Object[] row : ROWS)
    {
      List<Object> values = new ArrayList<Object>();
      for (int l = 0; l <= path.size(); l++)
        values.add(row[col(columns[l])]);
      if (values.subList(0, path.size()).equals(path))
        children.add(values);
    }
    return new ArrayList<List<Object>>(children);
  }

  /**
   * The caller's own cube: each edge is the cross product of its columns' distinct values.
   */
  static class CrossCube implements CDFDataAccess
  {
    public int getEdgeCount()
    {
      return LAYOUT.length;
    }

    public int getLayerCount(int edge) throws EdgeOutOfRangeException
    {
      if (edge < 0 || edge >= LAYOUT.length)
        throw new EdgeOutOfRangeException(edge, LAYOUT.length, null);
      return LAYOUT[edge].length;
    }

    public Object getLayerMetadata(int edge, int layer, String type) throws EdgeOutOfRangeException, LayerOutOfRangeException
    {
      if (layer < 0 || layer >= getLayerCount(edge))
        throw new LayerOutOfRangeException(layer, getLayerCount(edge));
      String name = LAYOUT[edge][layer];
      return "layerName".equals(type) ? name : "layerLabel".equals(type) ? LABELS.get(name) : null;
    }

    List<Object> members(int edge, int layer)
    {
      Set<Object> values = new LinkedHashSet<Object>();
      for (Object[] row : ROWS)
        values.add(row[col(LAYOUT[edge][layer])]);
      return new ArrayList<Object>(values);
    }

    /** The slices spanned by one member of the layer: the product of the layers below. */
    int span(int edge, int layer)
    {
      int span = 1;
      for (int l = layer + 1; l < LAYOUT[edge].length; l++)
        span *= members(edge, l).size();
      return span;
    }

    public long getEdgeExtent(int edge) throws EdgeOutOfRangeException
    {
      getLayerCount(edge);
      return span(edge, -1);
    }

    public boolean getEdgeSymmetric(int edge) throws EdgeOutOfRangeException
    {
      getLayerCount(edge);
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
      return "layerName".equals(type) ? m_layers[layer] : "layerLabel".equals(type) ? LABELS.get(m_layers[layer]) : null;
    }

    public List<?> getChildren(Object member)
    {
      return children(m_layers, (member == null) ? List.of() : (List<?>)member);
    }

    public Object getMemberMetadata(Object member, String type)
    {
      List<?> path = (List<?>)member;
      if ("value".equals(type))
        return path.get(path.size() - 1);
      return "label".equals(type) ? String.join("/", path.stream().map(String::valueOf).toList()) : null;
    }

    String[] m_layers;
  }

  /**
   * The rows as a row projection: the layout above with the measure layer on the page edge, and
   * the QuarterName column as the label of the Quarter layer.
   */
  static class Rows implements RowProjection
  {
    public String[][] getLayout()
    {
      return new String[][] {LAYOUT[0], LAYOUT[1], {"DataLayer"}};
    }

    public String[] getDataColumns()
    {
      return new String[] {"Sales"};
    }

    public int getRowCount()
    {
      return ROWS.length;
    }

    public Object getValue(int row, String column) throws TransformException
    {
      if (col(column) < 0)
        throw new TransformException("No column " + column);
      return ROWS[row][col(column)];
    }

    public Map<String, String> getMetadataColumns(String layer)
    {
      return "Quarter".equals(layer) ? Map.of("label", "QuarterName") : null;
    }
  }
}
