/* Stand-in for the host binding framework's oracle.binding.meta.AccessorDefinition. */
package oracle.binding.meta;

/**
 * An accessor of a structure: it leads to the rows of another structure.
 */
public class AccessorDefinition
{
  public AccessorDefinition(StructureDefinition structure)
  {
    m_structure = structure;
  }

  public StructureDefinition getStructure()
  {
    return m_structure;
  }

  protected StructureDefinition m_structure;
}
