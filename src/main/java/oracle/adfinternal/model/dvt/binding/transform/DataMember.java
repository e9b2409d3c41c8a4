package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.binding.meta.AccessorDefinition;
import oracle.binding.meta.AttributeDefinition;
import oracle.binding.meta.StructureDefinition;

/**
 * A member of the data layer for a data attribute of the rows.
 */
public class DataMember implements MemberInterface
{
  /**
   * @param value the name of the data attribute
   * @param label the display label, or null to take the attribute's "label" property
   * @param item the data item the member is made for
   */
  public DataMember(String value, String label, DataItemDefinition item)
  {
    m_value = value;
    m_label = label;
  }

  public void setCubicBinding(CubicBinding binding)
  {
    m_cubicBinding = binding;
  }

  /**
   * Answers "value" and "label". Without a label of its own, the label is the "label" property
   * of the attribute, looked up once in the structure definitions of the binding's data control,
   * else the attribute's name.
   */
  public Object getMetadata(String type)
  {
    if ("value".equals(type))
      return m_value;
    if ("label".equals(type))
    {
      if (m_label != null)
        return m_label;
      if (m_attrLabel == null)
      {
        Object label = findAttributeLabel(getQueryStructure());
        m_attrLabel = (label != null) ? label : m_value;
      }
      return m_attrLabel;
    }
    return null;
  }

  /**
   * Drops the label looked up in the structure definitions.
   */
  public void clearCache()
  {
    m_attrLabel = null;
  }

  private StructureDefinition getQueryStructure()
  {
    if (m_cubicBinding == null || m_cubicBinding.getDataControl() == null)
      return null;
    Object def = m_cubicBinding.getDataControl().getDefinition(m_cubicBinding.getIteratorBinding().getIteratorDefName(),
                                                               20);
    return (def instanceof StructureDefinition) ? (StructureDefinition)def : null;
  }

  /**
   * Searches the structure and the structures below it, depth first, for the data attribute.
   */
  private Object findAttributeLabel(StructureDefinition sd)
  {
    if (sd == null)
      return null;
    if (sd.getAttributeDefinitions() != null)
    {
      for (Object attr : sd.getAttributeDefinitions())
        if (attr instanceof AttributeDefinition && m_value.equals(((AttributeDefinition)attr).getName()))
          return ((AttributeDefinition)attr).getProperty("label");
    }
    if (sd.getAccessorDefinitions() != null)
    {
      for (Object ad : sd.getAccessorDefinitions())
      {
        Object label = (ad instanceof AccessorDefinition) ? findAttributeLabel(((AccessorDefinition)ad).getStructure()) : null;
        if (label != null)
          return label;
      }
    }
    return null;
  }

  protected String m_value;
  protected String m_label;
  protected CubicBinding m_cubicBinding = null;
  protected Object m_attrLabel = null;
}
