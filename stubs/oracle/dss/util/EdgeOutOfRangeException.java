/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * Thrown when an edge index is not in 0..edgeCount-1.
 */
public class EdgeOutOfRangeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public EdgeOutOfRangeException(int edge, int max, Throwable cause)
  {
    super("Edge " + edge + " is out of range (edge count " + max + ")", cause);
  }
}
