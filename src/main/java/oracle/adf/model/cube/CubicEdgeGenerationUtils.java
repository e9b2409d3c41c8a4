package oracle.adf.model.cube;

/**
 * Names shared by the code that exposes a cube's edges as rows.
 */
public class CubicEdgeGenerationUtils
{
  /** Usage of the attribute that tells an axis edge from a page edge. */
  public static final String ATTRIBUTE_USAGE_EDGETYPE = "usageEdgeType";
  /** Usage of the attribute that holds the edge's extent. */
  public static final String ATTRIBUTE_USAGE_EXTENT = "usageEdgeExtent";
  /** Usage of the attribute that tells whether the edge is symmetric. */
  public static final String ATTRIBUTE_USAGE_SYMMETRIC = "usageEdgeSymmetric";

  /**
   * @param name an edge accessor name
   * @return 0 for "columnEdge", 1 for "rowEdge", 2 for "pageEdge", -1 for any other name
   */
  public static int getEdgeNumber(String name)
  {
    if ("columnEdge".equals(name))
      return 0;
    if ("rowEdge".equals(name))
      return 1;
    if ("pageEdge".equals(name))
      return 2;
    return -1;
  }
}
