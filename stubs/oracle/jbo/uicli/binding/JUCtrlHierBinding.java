/* Stand-in for the host binding framework's JUCtrlHierBinding: a tree binding over an iterator. */
package oracle.jbo.uicli.binding;

import java.util.ArrayList;
import java.util.List;

import oracle.adf.model.binding.DCDataControl;
import oracle.jbo.Row;

/**
 * A tree binding. The rows of its iterator are the top level; each level follows a type binding.
 * Every node is made through createNodeBinding, which subclasses override to make their own
 * node classes.
 */
public class JUCtrlHierBinding
{
  /**
   * @param iterBinding the iterator over the top-level rows
   * @param typeBindings the rules of the levels; the first one is for the top level
   */
  public JUCtrlHierBinding(JUIteratorBinding iterBinding, JUCtrlHierTypeBinding[] typeBindings)
  {
    m_iterBinding = iterBinding;
    m_typeBindings = typeBindings;
  }

  public JUIteratorBinding getIteratorBinding()
  {
    return m_iterBinding;
  }

  public DCDataControl getDataControl()
  {
    return m_iterBinding.getDataControl();
  }

  public int getRangeSize()
  {
    return m_rangeSize;
  }

  public void setRangeSize(int rangeSize)
  {
    m_rangeSize = rangeSize;
  }

  /**
   * @return the root node, which holds no row; it is made on first use
   */
  public JUCtrlHierNodeBinding getRootNodeBinding()
  {
    if (m_rootNode == null)
      m_rootNode = createNodeBinding(null, m_iterBinding, null, null);
    return m_rootNode;
  }

  /**
   * Drops the node tree; the next getRootNodeBinding builds it again.
   */
  public void refresh()
  {
    m_rootNode = null;
    m_iterBinding.executeQueryIfNeeded();
  }

  /**
   * Makes the node for a row. Subclasses override this to make their own node classes.
   */
  protected JUCtrlHierNodeBinding createNodeBinding(JUCtrlHierNodeBinding parent,
                                                    JUIteratorBinding iterBinding,
                                                    JUCtrlHierTypeBinding typeBinding, Row row)
  {
    return new JUCtrlHierNodeBinding(this, parent, iterBinding, typeBinding, row, typeBinding != null &&
                                     typeBinding.getAccessorName() != null);
  }

  /**
   * @return true when a node of this level gets one child per accessor, holding its own row,
   *   rather than the rows of its accessor: by default when the level names several accessors
   */
  protected boolean hasAccessorNodes(JUCtrlHierTypeBinding typeBinding)
  {
    return typeBinding.getAccessorNames().length > 1;
  }

  protected JUCtrlHierTypeBinding[] getTypeBindings()
  {
    return m_typeBindings;
  }

  /**
   * @return the type binding of the rows an accessor leads to: the one whose structure is named
   *   like the accessor, or a leaf rule when there is none
   */
  protected JUCtrlHierTypeBinding findTypeBinding(String accessorName)
  {
    for (JUCtrlHierTypeBinding typeBinding : getTypeBindings())
    {
      String name = typeBinding.getStructureDefName();
      if (name != null && (name.equals(accessorName) || name.endsWith("." + accessorName)))
        return typeBinding;
    }
    return new JUCtrlHierTypeBinding(accessorName);
  }

  /**
   * Records an error met while serving this binding.
   */
  public void reportException(Exception e)
  {
    m_errors.add(e);
  }

  public List<Exception> getErrors()
  {
    return m_errors;
  }

  protected JUIteratorBinding m_iterBinding;
  protected JUCtrlHierTypeBinding[] m_typeBindings;
  protected JUCtrlHierNodeBinding m_rootNode = null;
  protected int m_rangeSize = 25;
  protected List<Exception> m_errors = new ArrayList<Exception>();
}
