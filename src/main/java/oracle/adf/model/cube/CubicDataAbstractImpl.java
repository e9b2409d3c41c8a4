package oracle.adf.model.cube;

import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.dvt.util.FetchHint;
import oracle.dss.util.QDRInterface;

/**
 * Base of the cubic data controls. It also names the optional services a data control may
 * offer.
 */
public abstract class CubicDataAbstractImpl extends DCDataControl implements CubicDataControl
{
  /**
   * A data control that takes hints about what is going to be fetched.
   */
  public interface FetchInfoProvider
  {
    void setFetchHint(FetchHint hint);
  }

  /**
   * A data control that finds the slices of a QDR itself.
   */
  public interface GetSlicesProvider
  {
    /**
     * @return {column, row, page...} slices of the cell the qdr names, or null when unknown
     */
    int[] getSlicesFromPairs(QueryId queryId, QDRInterface qdr, int[] startSlices, int[] endSlices);
  }

  /**
   * The value of a cube maximum or minimum property that means "return null, do not compute".
   */
  public static class DoNotCalculate
  {
  }
}
