/* Stand-in for the host binding framework's oracle.jbo.NoDefException. */
package oracle.jbo;

/**
 * Thrown when a row has no attribute of the requested name.
 */
public class NoDefException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NoDefException(String attrName, Throwable cause)
  {
    super("No attribute " + attrName, cause);
  }
}
