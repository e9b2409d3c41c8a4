/* Stand-in for the host binding framework's oracle.binding.meta.DefinitionContainer. */
package oracle.binding.meta;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of attribute or accessor definitions.
 */
public class DefinitionContainer extends ArrayList<Object>
{
  private static final long serialVersionUID = 1L;

  public DefinitionContainer(Object... definitions)
  {
    super(Arrays.asList(definitions));
  }
}
