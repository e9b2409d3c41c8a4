/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * Thrown when a slice index is not on its edge.
 */
public class SliceOutOfRangeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SliceOutOfRangeException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  public SliceOutOfRangeException(int slice, int max, Throwable cause)
  {
    super("Slice " + slice + " is out of range (extent " + max + ")", cause);
  }

  public SliceOutOfRangeException(int slice, int max)
  {
    this(slice, max, null);
  }
}
