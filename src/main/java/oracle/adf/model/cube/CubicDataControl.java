package oracle.adf.model.cube;

import java.util.Map;

import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;

/**
 * A data control that serves cube-shaped data: cell values, aggregates and properties.
 */
public interface CubicDataControl
{
  /**
   * The kinds of aggregate a data control computes.
   */
  public enum AggType { AGGTYPE_DEFAULT }

  /**
   * The properties a data control may offer.
   */
  public enum Property
  {
    /** Boolean: whether the values of a layer repeat. */
    REPEATS,
    /** The maximum of a measure over the whole cube. */
    CUBE_MAX,
    /** The minimum of a measure over the whole cube. */
    CUBE_MIN
  }

  /**
   * @param queryID the query
   * @param context the page context, or null
   * @param prop the property
   * @param layerName the layer (or measure) the property is about
   * @return the property's value, or null when the data control does not offer it
   */
  Object getProperty(String queryID, QDRInterface context, Property prop, String layerName);

  /**
   * @param qdr layer name to member value
   * @return the aggregate of the cells the qdr covers, or null
   */
  Object getAggregate(String queryID, QDRInterface context, AggType type, Map qdr);

  /**
   * Fetches a block of cells.
   * @param start the first cell, outer edge first ({column, row} unless the edges are reversed)
   * @param keyPath the QDR of the start slice on each edge, in the same order
   * @param lookAhead how many slices to fetch on each edge; -1 for the rest of the edge
   * @return cells as [outer offset][inner offset], each data type to value; may be null
   */
  Map[][] getValues(QueryId id, long[] start, QDR[] keyPath, long[] lookAhead)
    throws EdgeOutOfRangeException;

  /**
   * Writes one cell.
   * @return true when the value was written
   */
  boolean setValue(QueryId id, long[] pos, QDR keyPath, Object data, String type);
}
