package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.adf.model.dvt.util.transform.EdgeTreeProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.CDFDataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

/**
 * A cube over one member tree per edge. The slices of an edge are the paths from the top layer
 * down to the leaves, in tree order, so a member spans the consecutive slices below it.
 */
public class EdgeTreeBasedCubicDataAccess implements CDFDataAccess
{
  /**
   * @param edgeTrees one tree per edge (0 columns, 1 rows, 2 page)
   * @throws TransformException when a tree cannot give the children of a member
   */
  public EdgeTreeBasedCubicDataAccess(EdgeTreeProjection[] edgeTrees) throws TransformException
  {
    m_edgeTrees = edgeTrees;
    m_symmetric = new boolean[edgeTrees.length];
    for (int e = 0; e < edgeTrees.length; e++)
    {
      List<Span[]> slices = new ArrayList<Span[]>();
      int layerCount = edgeTrees[e].getLayerCount();
      m_symmetric[e] = true;
      // An edge without layers has the one empty tuple.
      if (layerCount == 0)
        slices.add(new Span[0]);
      else
        addSlices(e, edgeTrees[e].getChildren(null), 0, new Span[layerCount], slices, new List<?>[layerCount]);
      m_slices.add(slices);
    }
  }

  /**
   * Adds a slice for each leaf below these members of the layer, depth first. The children's
   * values of the first member of each layer are kept in firstChildren; any member whose
   * children differ makes the edge asymmetric.
   */
  private void addSlices(int edge, List<?> members, int layer, Span[] path, List<Span[]> slices,
    List<?>[] firstChildren) throws TransformException
  {
    EdgeTreeProjection tree = m_edgeTrees[edge];
    for (Object member : members)
    {
      Span span = new Span(member, layer, slices.size());
      path[layer] = span;
      if (layer + 1 < path.length)
      {
        List<?> children = tree.getChildren(member);
        List<Object> values = new ArrayList<Object>();
        for (Object child : children)
          values.add(tree.getMemberMetadata(child, "value"));
        if (firstChildren[layer] == null)
          firstChildren[layer] = values;
        else if (!firstChildren[layer].equals(values))
          m_symmetric[edge] = false;
        if (!children.isEmpty())
        {
          addSlices(edge, children, layer + 1, path, slices, firstChildren);
          span.m_extent = slices.size() - span.m_startSlice;
          continue;
        }
      }
      // A leaf: it spans the layers below it in its one slice.
      span.m_depth = path.length - layer;
      Arrays.fill(path, layer + 1, path.length, span);
      slices.add(path.clone());
      span.m_extent = 1;
    }
  }

  public int getEdgeCount()
  {
    return m_edgeTrees.length;
  }

  public int getLayerCount(int edge) throws EdgeOutOfRangeException
  {
    checkEdge(edge);
    return m_edgeTrees[edge].getLayerCount();
  }

  public Object getLayerMetadata(int edge, int layer, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException
  {
    checkLayer(edge, layer);
    return m_edgeTrees[edge].getLayerMetadata(layer, type);
  }

  public long getEdgeExtent(int edge) throws EdgeOutOfRangeException
  {
    checkEdge(edge);
    return m_slices.get(edge).size();
  }

  /**
   * @return true when, layer by layer, every member has the same children
   */
  public boolean getEdgeSymmetric(int edge) throws EdgeOutOfRangeException
  {
    checkEdge(edge);
    return m_symmetric[edge];
  }

  public int getMemberExtent(int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    return getSpan(edge, layer, slice).m_extent;
  }

  public int getMemberStartSlice(int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    return getSpan(edge, layer, slice).m_startSlice;
  }

  public int getMemberStartLayer(int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    return getSpan(edge, layer, slice).m_startLayer;
  }

  public int getMemberDepth(int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    return getSpan(edge, layer, slice).m_depth;
  }

  public Object getMemberMetadata(int edge, int layer, int slice, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    Object member = getSpan(edge, layer, slice).m_member;
    return m_edgeTrees[edge].getMemberMetadata(member, type);
  }

  private void checkEdge(int edge) throws EdgeOutOfRangeException
  {
    if (edge < 0 || edge >= m_edgeTrees.length)
      throw new EdgeOutOfRangeException(edge, m_edgeTrees.length, null);
  }

  private void checkLayer(int edge, int layer) throws EdgeOutOfRangeException, LayerOutOfRangeException
  {
    int layerCount = getLayerCount(edge);
    if (layer < 0 || layer >= layerCount)
      throw new LayerOutOfRangeException(layer, layerCount);
  }

  /**
   * @return the member of this layer that covers the slice
   */
  private Span getSpan(int edge, int layer, int slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    checkLayer(edge, layer);
    List<Span[]> slices = m_slices.get(edge);
    if (slice < 0 || slice >= slices.size())
      throw new SliceOutOfRangeException(slice, slices.size());
    return slices.get(slice)[layer];
  }

  /**
   * A member placed on its edge: where it starts and how far it spans.
   */
  private static class Span
  {
    Span(Object member, int startLayer, int startSlice)
    {
      m_member = member;
      m_startLayer = startLayer;
      m_startSlice = startSlice;
    }

    Object m_member;
    int m_startLayer;
    int m_startSlice;
    int m_extent;
    int m_depth = 1;
  }

  protected EdgeTreeProjection[] m_edgeTrees;
  private List<List<Span[]>> m_slices = new ArrayList<List<Span[]>>();
  private boolean[] m_symmetric;
}
