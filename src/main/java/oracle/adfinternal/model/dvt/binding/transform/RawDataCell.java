package oracle.adfinternal.model.dvt.binding.transform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.share.logging.ADFLogger;
import oracle.binding.meta.AttributeDefinition;
import oracle.jbo.AttributeDef;

/**
 * A data cell over a plain value, such as a row's data attribute or a data control's aggregate.
 */
public class RawDataCell implements DataCellInterface
{
  private static ADFLogger m_logger = ADFLogger.createADFLogger(RawDataCell.class);

  /**
   * @param value the value
   * @param attrDef the definition of the data attribute, or null; its "format" property, a number
   *   pattern, formats the value
   * @param locale the locale to format in
   * @param binding the binding that reports a format that cannot be used
   */
  public RawDataCell(Object value, AttributeDef attrDef, Locale locale, CubicBinding binding)
  {
    m_value = value;
    m_attrDef = attrDef;
    m_locale = locale;
    m_binding = binding;
  }

  public Object getValue()
  {
    return m_value;
  }

  /**
   * @return the attribute definition the cell was made with, or null
   */
  public AttributeDef getAttributeDef()
  {
    return m_attrDef;
  }

  /**
   * Numbers are formatted with the attribute's "format" pattern, else as plain numbers of the
   * locale; other values by their string form. A pattern that cannot be used is reported to the
   * binding and the value is shown unformatted.
   */
  public String getFormattedValue()
  {
    if (!(m_value instanceof Number))
      return (m_value == null) ? null : m_value.toString();
    Object pattern = (m_attrDef instanceof AttributeDefinition) ? ((AttributeDefinition)m_attrDef).getProperty("format") : null;
    try
    {
      NumberFormat format = (pattern == null) ? NumberFormat.getInstance(m_locale) :
                            new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(m_locale));
      return format.format(m_value);
    }
    catch (IllegalArgumentException e)
    {
      Utils.reportException(m_binding, e, m_logger);
      return m_value.toString();
    }
  }

  protected Object m_value;
  protected AttributeDef m_attrDef;
  protected Locale m_locale;
  protected CubicBinding m_binding;
}
