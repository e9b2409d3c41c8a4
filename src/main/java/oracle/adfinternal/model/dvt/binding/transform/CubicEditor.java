package oracle.adfinternal.model.dvt.binding.transform;

import java.util.List;

import oracle.adf.model.dvt.binding.common.LayerDefinition;

/**
 * Edits the layout of a definition state in place: layers are removed from and inserted into
 * its edges.
 */
public class CubicEditor
{
  private DefinitionState m_state;

  public CubicEditor(DefinitionState state)
  {
    m_state = state;
  }

  /**
   * @return true when the edge had that layer and it was removed
   */
  public boolean removeLayer(int edge, int layer)
  {
    List<? extends LayerDefinition> layers = m_state.getEdge(edge);
    if (layer < 0 || layer >= layers.size())
      return false;
    layers.remove(layer);
    return true;
  }

  /**
   * Inserts def as layer index of the edge.
   * @return true when index was a place on the edge
   */
  @SuppressWarnings("unchecked")
  public boolean addLayer(int edge, int index, LayerDefinition def)
  {
    List<LayerDefinition> layers = (List<LayerDefinition>)m_state.getEdge(edge);
    if (index < 0 || index > layers.size())
      return false;
    layers.add(index, def);
    return true;
  }
}
