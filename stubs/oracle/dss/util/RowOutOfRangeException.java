/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * Thrown when a row is not on the row edge.
 */
public class RowOutOfRangeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public RowOutOfRangeException(long row, long max, Throwable cause)
  {
    super("Row " + row + " is out of range (max " + max + ")", cause);
  }
}
