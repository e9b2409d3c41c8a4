/* Stand-in for the host binding framework's JUCtrlActionBinding (used only as a field type). */
package oracle.jbo.uicli.binding;

/**
 * An action binding.
 */
public class JUCtrlActionBinding
{
}
