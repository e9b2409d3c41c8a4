package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.binding.common.LiteralDataItemDefinition;

/**
 * A member of the data layer whose data is a constant.
 */
public class LiteralDataMember implements MemberInterface
{
  public LiteralDataMember(String value, Object literalValue, LiteralDataItemDefinition item)
  {
    m_value = value;
    m_literalValue = literalValue;
    m_item = item;
  }

  /**
   * Answers "value" (the item's name) and "label" (the item's label, else its name).
   */
  public Object getMetadata(String type)
  {
    if ("value".equals(type))
      return m_value;
    if ("label".equals(type))
      return (m_item.getLabel() != null) ? m_item.getLabel() : m_value;
    return null;
  }

  /**
   * @return the constant that is this member's data in every cell
   */
  public Object getLiteralValue()
  {
    return m_literalValue;
  }

  protected String m_value;
  protected Object m_literalValue;
  protected LiteralDataItemDefinition m_item;
}
