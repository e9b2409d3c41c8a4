/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * The cube access that view components read: layers and members of each edge.
 */
public interface DataAccess
{
  int getLayerCount(int edge) throws EdgeOutOfRangeException;

  Object getLayerMetadata(int edge, int layer, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException;

  Object getMemberMetadata(int edge, int layer, int slice, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException;

  Object getMemberMetadata(int edge, int[] hPos, int memberLayer, int hIndex, String type)
    throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException;
}
