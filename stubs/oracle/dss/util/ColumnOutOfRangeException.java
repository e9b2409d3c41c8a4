/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * Thrown when a column is not on the column edge.
 */
public class ColumnOutOfRangeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ColumnOutOfRangeException(long column, long max, Throwable cause)
  {
    super("Column " + column + " is out of range (max " + max + ")", cause);
  }
}
