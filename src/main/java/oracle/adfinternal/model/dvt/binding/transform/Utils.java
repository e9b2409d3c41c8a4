package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;

import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.share.logging.ADFLogger;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * Helpers shared by the cube bindings.
 */
public class Utils
{
  /**
   * Logs the exception and, when there is a binding, hands it to the binding's error handling.
   * It never throws, so callers carry on with their defaults.
   */
  public static void reportException(CubicBinding binding, Exception e, ADFLogger logger)
  {
    logger.severe(e.getMessage(), e);
    if (binding != null)
      binding.reportException(e);
  }

  /**
   * Finds a node of the binding's tree by its token: the indexes of the children to follow from
   * the root, such as "1/0"; "" is the root.
   * @param n how many steps of the token to follow; -1 follows all of them
   * @return the node, or null when the tree has no node there
   */
  public static Object getNode(String token, CubicBinding binding, int n)
  {
    JUCtrlHierNodeBinding node = binding.getRootNodeBinding();
    String[] steps = (token.length() == 0) ? new String[0] : token.split("/");
    int count = (n < 0) ? steps.length : Math.min(n, steps.length);
    for (int i = 0; i < count && node != null; i++)
    {
      ArrayList children = node.getChildren();
      int index = Integer.parseInt(steps[i]);
      node = (index >= 0 && index < children.size()) ? (JUCtrlHierNodeBinding)children.get(index) : null;
    }
    return node;
  }
}
