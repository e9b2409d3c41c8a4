/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * Thrown when a layer index is not in 0..layerCount-1 for its edge.
 */
public class LayerOutOfRangeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public LayerOutOfRangeException(int layer, int max)
  {
    super("Layer " + layer + " is out of range (layer count " + max + ")");
  }
}
