/* Stand-in for the host binding framework's oracle.jbo.Row. */
package oracle.jbo;

/**
 * One row of a row set.
 */
public interface Row
{
  /**
   * @throws NoDefException when the row has no such attribute
   */
  Object getAttribute(String name);
}
