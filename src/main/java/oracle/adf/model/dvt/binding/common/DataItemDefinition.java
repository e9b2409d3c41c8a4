package oracle.adf.model.dvt.binding.common;

/**
 * One data item of a data layer: the attribute that holds the data, and its label.
 */
public class DataItemDefinition
{
  /**
   * @param value the name of the data attribute
   * @param label the display label, or null to take the attribute's own label
   */
  public DataItemDefinition(String value, String label)
  {
    m_value = value;
    m_label = label;
  }

  public String getValue()
  {
    return m_value;
  }

  public String getLabel()
  {
    return m_label;
  }

  protected String m_value;
  protected String m_label;
}
