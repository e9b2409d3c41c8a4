/* Stand-in for the host binding framework's JUIteratorBinding. */
package oracle.jbo.uicli.binding;

import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.binding.DCIteratorBinding;

/**
 * The iterator binding of a control.
 */
public class JUIteratorBinding extends DCIteratorBinding
{
  public JUIteratorBinding(String iteratorDefName, DCDataControl dataControl, Iterable source)
  {
    super(iteratorDefName, dataControl, source);
  }
}
