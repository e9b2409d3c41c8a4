/*
 * Checks how EdgeCollection lays out a member tree given through EdgeTreeProjection as cube
 * slices. The anonymous projection answers layer names, children and member values from CHILDREN,
 * and the test reads the resulting column-edge columns. Leaves become slices, giving Q1, Q2 and
 * 2024. Because 2024 has no quarters, it fills both layers, and that makes the edge asymmetric.
 */
package oracle.adfinternal.model.dvt.util.transform;

import static oracle.adf.model.cube.EdgeCollectionTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import oracle.adf.model.cube.EdgeCollection;
import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;

import org.junit.jupiter.api.Test;

public class EdgeTreeBasedCubicDataAccessTest
{
  /** Year over Quarter; 2024 has no quarters, so it spans both layers. */
  static final Map<Object, List<String>> CHILDREN = Map.of("", List.of("2023", "2024"), "2023", List.of("Q1", "Q2"));

  @Test
  public void edgeTreesAsRows() throws Exception
  {
    EdgeTreeProjection tree = new EdgeTreeProjection()
    {
      public int getLayerCount() { return 2; }
      public Object getLayerMetadata(int layer, String type) { return (layer == 0) ? "Year" : "Quarter"; }
      // A null member is the root, looked up under the "" key; any member with no entry gets an
      // empty list, so it is a leaf.
      public List<?> getChildren(Object member) { return CHILDREN.getOrDefault(member == null ? "" : member, List.of()); }
      // Only the "value" type is answered, with the member itself; every other type gives null.
      public Object getMemberMetadata(Object member, String type) { return "value".equals(type) ? member : null; }
    };
    // Column keys in the assertions are a layer name followed by a metadata type, as in
    // "Yearvalue".
    EdgeCollection ec = new EdgeCollection(new EdgeTreeProjection[] {tree}, map("Year", "Quarter"));
    assertEquals(List.of("2023", "2023", "2024"), column(ec, "columnEdge", "Yearvalue"));
    // 2023 covers its two quarter slices, so both report extent 2; 2024 covers only itself.
    assertEquals(List.of(2, 2, 1), column(ec, "columnEdge", "Yearextent"));
    assertEquals(List.of("Q1", "Q2", "2024"), column(ec, "columnEdge", "Quartervalue"));
    // 2024 has no Quarter child, so it spans both layers (2); Q1 and Q2 span one each.
    assertEquals(List.of(1, 1, 2), column(ec, "columnEdge", "YearmemberMetadataLayerSpan"));
    assertEquals(false, ec.get("colSymmetric"));
  }
}
