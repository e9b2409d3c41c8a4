/* Stand-in for the host binding framework's oracle.binding.meta.AttributeDefinition. */
package oracle.binding.meta;

import java.util.HashMap;
import java.util.Map;

import oracle.jbo.AttributeDef;

/**
 * A named attribute of a structure, with its design-time properties.
 */
public class AttributeDefinition implements AttributeDef
{
  public AttributeDefinition(String name, Map<String, Object> properties)
  {
    m_name = name;
    m_properties = (properties == null) ? new HashMap<String, Object>() : properties;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * @return the property's value, or null when it is not set
   */
  public Object getProperty(String name)
  {
    return m_properties.get(name);
  }

  protected String m_name;
  protected Map<String, Object> m_properties;
}
