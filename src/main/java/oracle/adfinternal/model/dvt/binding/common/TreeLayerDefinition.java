package oracle.adfinternal.model.dvt.binding.common;

import java.util.List;

import oracle.adf.model.dvt.binding.common.LayerDefinition;

/**
 * The definition of one level of a tree: the structure of its rows, its layer name, the
 * attributes that give a member's value, label and data, and the accessor to the next level.
 */
public class TreeLayerDefinition extends LayerDefinition
{
  /**
   * @param valueAttribute the attribute that holds a member's value, or null
   */
  public TreeLayerDefinition(String valueAttribute)
  {
    m_valueAttribute = valueAttribute;
  }

  public String getValueAttribute()
  {
    return m_valueAttribute;
  }

  /**
   * @return the full name of the rows' structure definition
   */
  public String getDefName()
  {
    return m_defName;
  }

  public void setDefName(String defName)
  {
    m_defName = defName;
  }

  public String getLayerName()
  {
    return m_layerName;
  }

  public void setLayerName(String layerName)
  {
    m_layerName = layerName;
  }

  public String getLabelAttribute()
  {
    return m_labelAttribute;
  }

  public void setLabelAttribute(String labelAttribute)
  {
    m_labelAttribute = labelAttribute;
  }

  /**
   * @return the names of the data attributes, or null
   */
  public List<String> getDataAttributes()
  {
    return m_dataAttributes;
  }

  public void setDataAttributes(List<String> dataAttributes)
  {
    m_dataAttributes = dataAttributes;
  }

  /**
   * @return the accessor (the child structure's name) that leads to the next level, or null
   */
  public String getChildAccessor()
  {
    return m_childAccessor;
  }

  public void setChildAccessor(String childAccessor)
  {
    m_childAccessor = childAccessor;
  }

  protected String m_valueAttribute;
  protected String m_defName;
  protected String m_layerName;
  protected String m_labelAttribute;
  protected List<String> m_dataAttributes;
  protected String m_childAccessor;
}
