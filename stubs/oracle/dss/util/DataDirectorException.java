/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * General failure of a data access.
 */
public class DataDirectorException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DataDirectorException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
