package oracle.adfinternal.model.dvt.binding.common;

import java.util.List;

import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.binding.common.LayerDefinition;

/**
 * The definition of a tree's data layer: its name and its data items (measures and literals).
 */
public class TreeDataLayerDefinition extends LayerDefinition
{
  public TreeDataLayerDefinition(String layerName, List<DataItemDefinition> dataItems)
  {
    m_layerName = layerName;
    m_dataItems = dataItems;
  }

  public String getLayerName()
  {
    return m_layerName;
  }

  public void setLayerName(String layerName)
  {
    m_layerName = layerName;
  }

  public List<DataItemDefinition> getDataItems()
  {
    return m_dataItems;
  }

  protected String m_layerName;
  protected List<DataItemDefinition> m_dataItems;
}
