package oracle.adfinternal.model.dvt.binding.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the token of each tree node by its key path, the member values from the tree's top down
 * to the node, so that a key path leads back to its node.
 */
public class KeyPathManager
{
  /**
   * Records the node's token under its key path.
   */
  public void put(Object[] keyPath, String token)
  {
    m_tokens.put(Arrays.asList(keyPath), token);
  }

  /**
   * @return the token of the node at the key path, or null when no such node was made
   */
  public String getToken(Object[] keyPath)
  {
    return m_tokens.get(Arrays.asList(keyPath));
  }

  /**
   * Forgets every key path.
   */
  public void clear()
  {
    m_tokens.clear();
  }

  protected HashMap<List<Object>, String> m_tokens = new HashMap<List<Object>, String>();
}
