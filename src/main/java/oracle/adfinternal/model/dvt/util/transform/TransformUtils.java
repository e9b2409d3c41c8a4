package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRMember;
import oracle.dss.util.RowOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

/**
 * Helpers of the CDF data access: QDRs of slices, cells, members and layers, the cube maximum and
 * minimum of a measure, the members of a layer, string matching for member search, and the
 * conversions of metadata types and position arrays.
 * <p>
 * A QDR holds one pair per layer, layer name to the member's "value", taken from the layout
 * (layout[edge][layer]). The data (measure) layer is one of those layers, and a QDR is named after
 * it when it is known. Every QDR builder takes the same three switches: noPage leaves out the page
 * context (the members of the current page slice on edge 2); withDataLayer false leaves out the
 * data layer's pair; noDepth true gives every layer its own pair, while false gives a member that
 * spans several layers one pair, at its start layer. The flags only key the caller's caches; the
 * pairs do not depend on them.
 */
public class TransformUtils
{
  /**
   * Stands for a cached null, since Hashtable rejects null values.
   */
  public static class NullMarker
  {
  }

  public static final NullMarker m_nullMarker = new NullMarker();

  /**
   * QDR of one slice of an edge, plus the page context at pageSlice (-1 for none).
   * @throws SliceOutOfRangeException also for a layer error, which the caller may not throw
   */
  public static QDR getSliceQDRImpl(String[][] layout, String dataLayer, DataAccessLong da,
                                    long pageSlice, int edge, long slice, int flags,
                                    boolean noPage, boolean withDataLayer, boolean noDepth)
    throws EdgeOutOfRangeException, SliceOutOfRangeException
  {
    QDR qdr = newQDR(dataLayer);
    try
    {
      addSlice(qdr, layout, dataLayer, da, edge, slice, -1, withDataLayer, noDepth);
      addPage(qdr, layout, dataLayer, da, edge, noPage ? -1 : pageSlice, withDataLayer, noDepth);
    }
    catch (LayerOutOfRangeException e)
    {
      throw new SliceOutOfRangeException(e.getMessage(), e);
    }
    return qdr;
  }

  /**
   * QDR of a cell: the pairs of column col on edge 0, the page context and the pairs of row row
   * on edge 1. A failure on the column side (page included) is a column error, on the row side a
   * row error.
   */
  public static QDR getValueQDRImpl(String[][] layout, String dataLayer, DataAccessLong da,
                                    long row, long col, int flags, boolean noPage,
                                    boolean withDataLayer, boolean noDepth)
    throws RowOutOfRangeException, ColumnOutOfRangeException
  {
    QDR qdr = null;
    try
    {
      qdr = getSliceQDRImpl(layout, dataLayer, da, getPageSlice(layout, da, noPage), COLUMN_EDGE,
                            col, flags, noPage, withDataLayer, noDepth);
    }
    catch (EdgeOutOfRangeException | SliceOutOfRangeException e)
    {
      throw new ColumnOutOfRangeException(col, -1, e);
    }
    try
    {
      addSlice(qdr, layout, dataLayer, da, ROW_EDGE, row, -1, withDataLayer, noDepth);
    }
    catch (EdgeOutOfRangeException | LayerOutOfRangeException | SliceOutOfRangeException e)
    {
      throw new RowOutOfRangeException(row, -1, e);
    }
    return qdr;
  }

  /**
   * QDR of the member at (layer, slice): its own pair and those of the outer layers, plus the page
   * context.
   */
  public static QDR getMemberQDRImpl(String[][] layout, String dataLayer, DataAccessLong da,
                                     int edge, int layer, long slice, int flags, boolean noPage,
                                     boolean withDataLayer, boolean noDepth)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    checkLayer(getLayers(layout, edge), layer);
    QDR qdr = newQDR(dataLayer);
    addSlice(qdr, layout, dataLayer, da, edge, slice, layer, withDataLayer, noDepth);
    addPage(qdr, layout, dataLayer, da, edge, getPageSlice(layout, da, noPage), withDataLayer,
            noDepth);
    return qdr;
  }

  /**
   * QDR of the member at index hIndex on memberLayer, under the outer positions of hPos.
   */
  public static QDR getMemberQDRImpl(String[][] layout, String dataLayer, DataAccessLong da,
                                     int edge, long[] hPos, int memberLayer, long hIndex,
                                     int flags, boolean noPage, boolean withDataLayer,
                                     boolean noDepth)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    checkLayer(getLayers(layout, edge), memberLayer);
    long[] pos = new long[memberLayer + 1];
    System.arraycopy(hPos, 0, pos, 0, Math.min(hPos.length, pos.length));
    pos[memberLayer] = hIndex;
    long slice = da.getAbsoluteFromContext(edge, pos, memberLayer);
    return getMemberQDRImpl(layout, dataLayer, da, edge, memberLayer, slice, flags, noPage,
                            withDataLayer, noDepth);
  }

  /**
   * QDR of a layer: the layer with no member chosen (a null member), plus the page context.
   */
  public static QDR getLayerQDRImpl(String[][] layout, String dataLayer, DataAccessLong da,
                                    int edge, int layer, int flags, boolean noPage,
                                    boolean withDataLayer, boolean noDepth)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    String[] layers = getLayers(layout, edge);
    checkLayer(layers, layer);
    QDR qdr = newQDR(dataLayer);
    if (withDataLayer || !layers[layer].equals(dataLayer))
    {
      qdr.addDimMemberPair(layers[layer], new QDRMember(0, null));
    }
    addPage(qdr, layout, dataLayer, da, edge, getPageSlice(layout, da, noPage), withDataLayer,
            noDepth);
    return qdr;
  }

  /**
   * The measure at a cell: the "value" of the data layer's member there (column, row or current
   * page slice, by the data layer's edge). Null without a data layer in the layout.
   */
  public static String getMeasureName(DataAccessLong da, String dataLayer, String[][] layout,
                                      long row, long col)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    int[] edgeAndLayer = getLayerAndEdge(dataLayer, layout);
    if (edgeAndLayer == null)
    {
      return null;
    }
    int edge = edgeAndLayer[0];
    long slice = (edge == COLUMN_EDGE) ? col :
                 (edge == ROW_EDGE) ? row : da.getEdgeCurrentSliceLong(edge);
    Object measure = da.getMemberMetadata(edge, edgeAndLayer[1], slice, "value");
    return (measure == null) ? null : measure.toString();
  }

  /**
   * The maximum ("dataCubeMax") or else the minimum of the numeric "dataValue"s of every cell of
   * the current page that holds the measure of cell (row, col); every cell when there is no
   * measure. It is kept in cache under the type and measure, a null result as the marker.
   */
  public static Object getValueForAllMeasureCells(Map<String, Object> cache, DataAccessLong da,
                                                  String[][] layout, String dataLayer,
                                                  long row, long col, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException,
           RowOutOfRangeException, ColumnOutOfRangeException
  {
    String measure = getMeasureName(da, dataLayer, layout, row, col);
    String key = type + ":" + measure;
    Object result = cache.get(key);
    if (result == null)
    {
      boolean max = "dataCubeMax".equals(type);
      Number best = null;
      long rows = da.getEdgeExtentLong(ROW_EDGE);
      long cols = da.getEdgeExtentLong(COLUMN_EDGE);
      for (long r = 0; r < rows; r++)
      {
        for (long c = 0; c < cols; c++)
        {
          if ((measure == null) || measure.equals(getMeasureName(da, dataLayer, layout, r, c)))
          {
            Object value = da.getValue(r, c, "dataValue");
            if (value instanceof Number)
            {
              int cmp = (best == null) ? 0 :
                Double.compare(((Number)value).doubleValue(), best.doubleValue());
              if ((best == null) || (max ? cmp > 0 : cmp < 0))
              {
                best = (Number)value;
              }
            }
          }
        }
      }
      result = (best == null) ? m_nullMarker : best;
      cache.put(key, result);
    }
    return (result instanceof NullMarker) ? null : result;
  }

  /**
   * The layer's distinct members (by "value", in slice order), from index start on, count of them
   * (a negative count means all). Each entry maps every type of types to the member's metadata.
   * @param parentSlice -1 scans the whole edge; otherwise the start slice of the outer (layer - 1)
   * member whose children are listed. A symmetric edge scans under the first outer member, since
   * every outer member holds the same children.
   */
  public static List getUniqueMemberMetadata(DataAccessLong da, boolean symmetric,
                                             long parentSlice, int edge, int layer,
                                             String[] types, int start, int count)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    List<Long> slices = new ArrayList<Long>(getMembers(da, symmetric, parentSlice, edge,
                                                       layer).values());
    int end = (count < 0) ? slices.size() : Math.min(slices.size(), start + count);
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    for (int i = start; i < end; i++)
    {
      result.add(getMetadata(da, edge, layer, slices.get(i), types));
    }
    return result;
  }

  /**
   * Metadata of the layer's members whose "value" (as a string) is in values, in the order of
   * values. A value with no member is left out when inDataAccess is true; otherwise its entry
   * holds the value under "value" and null for the other types.
   */
  public static List getCorrespondingMemberMetadata(DataAccessLong da, int edge, int layer,
                                                    String[] values, String[] types,
                                                    boolean inDataAccess, boolean symmetric)
    throws EdgeOutOfRangeException, LayerOutOfRangeException
  {
    try
    {
      Map<String, Long> slices = new HashMap<String, Long>();
      for (Map.Entry<Object, Long> member : getMembers(da, symmetric, -1, edge, layer).entrySet())
      {
        slices.put(String.valueOf(member.getKey()), member.getValue());
      }
      List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
      for (String value : values)
      {
        Long slice = slices.get(value);
        if (slice != null)
        {
          result.add(getMetadata(da, edge, layer, slice, types));
        }
        else if (!inDataAccess)
        {
          Map<String, Object> metadata = new LinkedHashMap<String, Object>();
          for (String type : types)
          {
            metadata.put(type, "value".equals(type) ? value : null);
          }
          result.add(metadata);
        }
      }
      return result;
    }
    catch (SliceOutOfRangeException e)
    {
      throw new TransformRuntimeException(e.getMessage(), e);
    }
  }

  /**
   * @return {edge, layer} of the layer in the layout, or null when it is not there
   */
  public static int[] getLayerAndEdge(String layerName, String[][] layout)
  {
    for (int edge = 0; edge < layout.length; edge++)
    {
      if (layout[edge] != null)
      {
        for (int layer = 0; layer < layout[edge].length; layer++)
        {
          if (layout[edge][layer].equals(layerName))
          {
            return new int[]{ edge, layer };
          }
        }
      }
    }
    return null;
  }

  /**
   * Whether candidate is the pattern. The caller handles the flags for case (0x80, both sides
   * upper-cased) and direction (0x100). A null candidate matches only a null pattern.
   */
  public static boolean compareStrings(String pattern, String candidate, int flags)
  {
    if ((pattern == null) || (candidate == null))
    {
      return pattern == candidate;
    }
    return candidate.equals(pattern);
  }

  /**
   * The data control's key for a data type written back: the type itself, "dataValue" for null.
   */
  public static String convertDataMap(String type)
  {
    return (type == null) ? "dataValue" : type;
  }

  /**
   * The member record key for a member metadata type: the name-like types ("shortName",
   * "mediumName", "displayName") read the member's "label"; other types are their own key.
   */
  public static String convertMetadataMap(String type)
  {
    return isName(type) ? "label" : type;
  }

  /**
   * The attribute map type for a layer metadata type: a layer's label, under any of the
   * label-like types ("label", "shortName", "mediumName", "displayName"), is its "layerName";
   * other types are their own key.
   */
  public static String convertLayerMetadataMap(String type)
  {
    return (isName(type) || "label".equals(type)) ? "layerName" : type;
  }

  /**
   * Narrowing copy; null stays null.
   */
  public static int[] getIntFromLongArray(long[] array)
  {
    if (array == null)
    {
      return null;
    }
    int[] result = new int[array.length];
    for (int i = 0; i < array.length; i++)
    {
      result[i] = (int)array[i];
    }
    return result;
  }

  /**
   * Widening copy; null stays null.
   */
  public static long[] getLongFromIntArray(int[] array)
  {
    if (array == null)
    {
      return null;
    }
    long[] result = new long[array.length];
    for (int i = 0; i < array.length; i++)
    {
      result[i] = array[i];
    }
    return result;
  }

  private static boolean isName(String type)
  {
    return "shortName".equals(type) || "mediumName".equals(type) || "displayName".equals(type);
  }

  private static QDR newQDR(String dataLayer)
  {
    return (dataLayer == null) ? new QDR() : new QDR(dataLayer);
  }

  /**
   * The layer names of an edge; none for an edge the layout leaves empty.
   */
  private static String[] getLayers(String[][] layout, int edge)
    throws EdgeOutOfRangeException
  {
    if ((edge < 0) || (edge >= layout.length))
    {
      throw new EdgeOutOfRangeException(edge, layout.length, null);
    }
    return (layout[edge] == null) ? new String[0] : layout[edge];
  }

  private static void checkLayer(String[] layers, int layer)
    throws LayerOutOfRangeException
  {
    if ((layer < 0) || (layer >= layers.length))
    {
      throw new LayerOutOfRangeException(layer, layers.length);
    }
  }

  /**
   * Adds the pairs of the slice's members on layers 0 to lastLayer (-1 for all layers).
   */
  private static void addSlice(QDR qdr, String[][] layout, String dataLayer, DataAccessLong da,
                               int edge, long slice, int lastLayer, boolean withDataLayer,
                               boolean noDepth)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    String[] layers = getLayers(layout, edge);
    long extent = da.getEdgeExtentLong(edge);
    if ((slice < 0) || (slice >= extent))
    {
      throw new SliceOutOfRangeException((int)slice, (int)extent);
    }
    int last = (lastLayer < 0) ? layers.length - 1 : lastLayer;
    for (int l = 0; l <= last; l += noDepth ? 1 : da.getMemberDepth(edge, l, slice))
    {
      if (withDataLayer || !layers[l].equals(dataLayer))
      {
        qdr.addDimMemberPair(layers[l],
                             new QDRMember(0, da.getMemberMetadata(edge, l, slice, "value")));
      }
    }
  }

  /**
   * Adds the page context: the pairs of pageSlice on the page edge, unless pageSlice is -1, the
   * layout has no page edge or the QDR is itself of the page edge.
   */
  private static void addPage(QDR qdr, String[][] layout, String dataLayer, DataAccessLong da,
                              int edge, long pageSlice, boolean withDataLayer, boolean noDepth)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    if ((pageSlice >= 0) && (edge != PAGE_EDGE) && (layout.length > PAGE_EDGE))
    {
      addSlice(qdr, layout, dataLayer, da, PAGE_EDGE, pageSlice, -1, withDataLayer, noDepth);
    }
  }

  /**
   * The current page slice, or -1 with noPage or without a page edge in the layout.
   */
  private static long getPageSlice(String[][] layout, DataAccessLong da, boolean noPage)
    throws EdgeOutOfRangeException
  {
    return (!noPage && (layout.length > PAGE_EDGE)) ? da.getEdgeCurrentSliceLong(PAGE_EDGE) : -1;
  }

  /**
   * The distinct members of the layer, "value" to the first slice where it appears, stepping by
   * member extent. See getUniqueMemberMetadata for parentSlice and symmetric.
   */
  private static Map<Object, Long> getMembers(DataAccessLong da, boolean symmetric,
                                              long parentSlice, int edge, int layer)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    long first = 0;
    long end = da.getEdgeExtentLong(edge);
    if (symmetric && (parentSlice < 0))
    {
      parentSlice = 0;
    }
    if ((parentSlice >= 0) && (layer > 0))
    {
      first = parentSlice;
      end = parentSlice + da.getMemberExtentLong(edge, layer - 1, parentSlice);
    }
    Map<Object, Long> members = new LinkedHashMap<Object, Long>();
    for (long slice = first; slice < end; slice += da.getMemberExtentLong(edge, layer, slice))
    {
      members.putIfAbsent(da.getMemberMetadata(edge, layer, slice, "value"), slice);
    }
    return members;
  }

  private static Map<String, Object> getMetadata(DataAccessLong da, int edge, int layer,
                                                 long slice, String[] types)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
  {
    Map<String, Object> metadata = new LinkedHashMap<String, Object>();
    for (String type : types)
    {
      metadata.put(type, da.getMemberMetadata(edge, layer, slice, type));
    }
    return metadata;
  }

  private static final int COLUMN_EDGE = 0;
  private static final int ROW_EDGE = 1;
  private static final int PAGE_EDGE = 2;
}
