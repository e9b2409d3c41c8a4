package oracle.adfinternal.model.dvt.util.transform;

import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.RowOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

/**
 * The part of a data access that takes long positions, as TransformUtils reads it.
 */
public interface DataAccessLong
{
  long getEdgeExtentLong(int edge)
    throws EdgeOutOfRangeException;

  /**
   * @return the current slice of the edge, 0 when none is recorded
   */
  long getEdgeCurrentSliceLong(int edge)
    throws EdgeOutOfRangeException;

  Object getValue(long row, long column, String type)
    throws RowOutOfRangeException, ColumnOutOfRangeException;

  /**
   * @return the number of layers the member at (layer, slice) spans
   */
  int getMemberDepth(int edge, int layer, long slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException;

  /**
   * @return the number of slices the member at (layer, slice) spans
   */
  long getMemberExtentLong(int edge, int layer, long slice)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException;

  Object getMemberMetadata(int edge, int layer, long slice, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException;

  /**
   * @return the slice where the member at hPos on memberLayer starts
   */
  long getAbsoluteFromContext(int edge, long[] hPos, int memberLayer)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException;
}
