/* Stand-in for the host binding framework's DCDataControl: a plain base for data controls. */
package oracle.adf.model.binding;

/**
 * A data control: it serves the definitions of the structures it returns.
 */
public abstract class DCDataControl
{
  /**
   * @param name the full name of the definition
   * @param kind the kind of definition (20 for a structure definition)
   * @return the definition, or null when the data control has none of that name
   */
  public abstract Object getDefinition(String name, int kind);
}
