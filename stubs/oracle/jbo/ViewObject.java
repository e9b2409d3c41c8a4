/* Stand-in for the host binding framework's oracle.jbo.ViewObject. */
package oracle.jbo;

/**
 * The query behind an iterator.
 */
public interface ViewObject
{
  /**
   * Sets how many rows one query page holds.
   */
  void setRangeSize(int size);
}
