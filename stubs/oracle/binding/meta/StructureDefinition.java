/* Stand-in for the host binding framework's oracle.binding.meta.StructureDefinition. */
package oracle.binding.meta;

/**
 * The structure of a row: its attributes and the accessors to its child rows.
 */
public class StructureDefinition
{
  public StructureDefinition(String fullName, DefinitionContainer attributes,
                             DefinitionContainer accessors)
  {
    m_fullName = fullName;
    m_attributes = attributes;
    m_accessors = accessors;
  }

  public String getFullName()
  {
    return m_fullName;
  }

  /**
   * @return the last part of the full name
   */
  public String getName()
  {
    return m_fullName.substring(m_fullName.lastIndexOf('.') + 1);
  }

  public DefinitionContainer getAttributeDefinitions()
  {
    return m_attributes;
  }

  public DefinitionContainer getAccessorDefinitions()
  {
    return m_accessors;
  }

  protected String m_fullName;
  protected DefinitionContainer m_attributes;
  protected DefinitionContainer m_accessors;
}
