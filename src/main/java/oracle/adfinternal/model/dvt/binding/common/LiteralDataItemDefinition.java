package oracle.adfinternal.model.dvt.binding.common;

import oracle.adf.model.dvt.binding.common.DataItemDefinition;

/**
 * A data item whose data is a constant rather than an attribute of the rows.
 */
public class LiteralDataItemDefinition extends DataItemDefinition
{
  /**
   * @param value the name of the item
   * @param label the display label
   * @param literalValue the constant
   */
  public LiteralDataItemDefinition(String value, String label, Object literalValue)
  {
    super(value, label);
    m_literalValue = literalValue;
  }

  public Object getLiteralValue()
  {
    return m_literalValue;
  }

  protected Object m_literalValue;
}
