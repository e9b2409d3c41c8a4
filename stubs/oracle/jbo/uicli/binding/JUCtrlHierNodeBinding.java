/* Stand-in for the host binding framework's JUCtrlHierNodeBinding: one node of a tree binding. */
package oracle.jbo.uicli.binding;

import java.util.ArrayList;

import oracle.jbo.Row;

/**
 * A node wraps one row. Its children are the rows of its level's accessor that lie in the child
 * iterator's range; every child node is made by the tree binding's createNodeBinding. The root
 * node has no row: its children are the rows of the tree binding's iterator.
 */
public class JUCtrlHierNodeBinding
{
  public JUCtrlHierNodeBinding(JUCtrlHierBinding hierBinding, JUCtrlHierNodeBinding parent,
                               JUIteratorBinding iterBinding, JUCtrlHierTypeBinding typeBinding,
                               Row row, boolean expandable)
  {
    m_hierBinding = hierBinding;
    m_parentNode = parent;
    m_iterBinding = iterBinding;
    m_typeBinding = typeBinding;
    m_row = row;
    m_expandable = expandable;
  }

  public void release(int flags)
  {
    m_children = null;
    m_childIterBinding = null;
  }

  public JUCtrlHierBinding getHierBinding()
  {
    return m_hierBinding;
  }

  public JUCtrlHierTypeBinding getHierTypeBinding()
  {
    return m_typeBinding;
  }

  public JUCtrlHierNodeBinding getParent()
  {
    return m_parentNode;
  }

  public Row getRow()
  {
    return m_row;
  }

  /**
   * @throws oracle.jbo.NoDefException when the row has no such attribute
   */
  public Object getAttribute(String name)
  {
    return m_row.getAttribute(name);
  }

  /**
   * The iterator over this node's child rows: the tree binding's iterator for the root, the rows
   * of the level's accessor otherwise, and this node's own iterator when the level has a node per
   * accessor. Its range starts at 0 with the tree binding's range size.
   */
  public JUIteratorBinding getChildIteratorBinding()
  {
    if (m_childIterBinding == null)
    {
      if (m_row == null)
        m_childIterBinding = m_hierBinding.getIteratorBinding();
      else if (m_hierBinding.hasAccessorNodes(m_typeBinding))
        m_childIterBinding = m_iterBinding;
      else
      {
        String accessor = m_typeBinding.getAccessorName();
        Object rows = (accessor == null) ? null : m_row.getAttribute(accessor);
        m_childIterBinding = new JUIteratorBinding(accessor, m_hierBinding.getIteratorBinding().getDataControl(),
                                                   (rows instanceof Iterable) ? (Iterable)rows : null);
        m_childIterBinding.setRangeSize(m_hierBinding.getRangeSize());
      }
    }
    return m_childIterBinding;
  }

  /**
   * @return the child nodes; index 0 is the child at the range start
   */
  public ArrayList getChildren()
  {
    if (m_children == null)
    {
      m_children = new ArrayList();
      if (m_row == null)
      {
        for (Row row : getChildIteratorBinding().getAllRowsInRange())
          m_children.add(m_hierBinding.createNodeBinding(this, getChildIteratorBinding(),
                                                         m_hierBinding.getTypeBindings()[0], row));
      }
      else if (m_hierBinding.hasAccessorNodes(m_typeBinding))
      {
        for (String accessor : m_typeBinding.getAccessorNames())
          m_children.add(m_hierBinding.createNodeBinding(this, m_iterBinding,
                                                         new JUCtrlHierTypeBinding(m_typeBinding.getStructureDefName(), accessor),
                                                         m_row));
      }
      else if (m_typeBinding.getAccessorName() != null)
      {
        JUCtrlHierTypeBinding childType = m_hierBinding.findTypeBinding(m_typeBinding.getAccessorName());
        for (Row row : getChildIteratorBinding().getAllRowsInRange())
          m_children.add(m_hierBinding.createNodeBinding(this, getChildIteratorBinding(), childType, row));
      }
    }
    return m_children;
  }

  /**
   * Drops the cached children, so that they are made again from the current range.
   */
  protected void myUpdateValuesFromRows(Row[] rows, boolean clear)
  {
    if (clear)
      m_children = null;
  }

  protected JUCtrlHierBinding m_hierBinding;
  protected JUCtrlHierNodeBinding m_parentNode;
  protected JUIteratorBinding m_iterBinding;
  protected JUCtrlHierTypeBinding m_typeBinding;
  protected JUIteratorBinding m_childIterBinding = null;
  protected Row m_row;
  protected boolean m_expandable;
  protected ArrayList m_children = null;
}
