/*
 * Builds a hierarchical binding whose node classes depend on the definition it was constructed
 * with. Each constructor stores one definition and registers the binding with it, so the other
 * definition field stays null and the definition can reach back to this binding. Type bindings
 * come from that definition, and node creation picks the node class from the definition and the
 * parent's class.
 */
package oracle.adf.model.dvt.binding.common;

import java.util.Locale;

import oracle.adfinternal.model.dvt.binding.cdf.CDFDefinition;
import oracle.adfinternal.model.dvt.binding.cdf.EdgeNode;
import oracle.adfinternal.model.dvt.binding.cdf.QueryNode;
import oracle.adfinternal.model.dvt.binding.cdf.TupleNode;
import oracle.adfinternal.model.dvt.binding.transform.TransformNode;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * The tree binding of a cube. Its nodes follow its definition: QueryNode, EdgeNode and TupleNode
 * for a CDF definition, TransformNode for a tree definition.
 */
public class CubicBinding extends JUCtrlHierBinding
{
  public CubicBinding(JUIteratorBinding iterBinding, CDFDefinition def)
  {
    super(iterBinding, null);
    m_cdfDef = def;
    // The definition keeps this binding; CDFDataModel reaches the binding only through the
    // definition, so this must run before any data access reads nodes.
    def.setCubicBinding(this);
  }

  public CubicBinding(JUIteratorBinding iterBinding, TreeDefinition def)
  {
    super(iterBinding, null);
    m_treeDef = def;
    def.setCubicBinding(this);
  }

  public Locale getLocaleContext()
  {
    return m_locale;
  }

  @Override
  protected JUCtrlHierTypeBinding[] getTypeBindings()
  {
    // Relies on exactly one definition being set by the constructor; with neither set this would
    // throw.
    return (m_cdfDef != null) ? m_cdfDef.getTypeBindings() : m_treeDef.getTypeBindings();
  }

  /**
   * The query level of a CDF definition gets one EdgeNode per edge accessor, however many edges
   * its data map names.
   */
  @Override
  protected boolean hasAccessorNodes(JUCtrlHierTypeBinding typeBinding)
  {
    return (m_cdfDef != null) ? typeBinding == getTypeBindings()[0] : super.hasAccessorNodes(typeBinding);
  }

  @Override
  protected JUCtrlHierNodeBinding createNodeBinding(JUCtrlHierNodeBinding parent,
                                                    JUIteratorBinding iterBinding,
                                                    JUCtrlHierTypeBinding typeBinding, Row row)
  {
    // A node can expand only when its type binding names an accessor to child rows.
    boolean expandable = typeBinding != null && typeBinding.getAccessorName() != null;
    if (m_treeDef != null)
      return new TransformNode(m_treeDef, this, (TransformNode)parent, iterBinding, typeBinding, row, expandable);
    // EdgeNode and QueryNode are tested before the generic parent case, so the levels nest query,
    // then edge, then tuple; any other non-null parent yields a QueryNode, and a null parent falls
    // back to the superclass.
    if (parent instanceof EdgeNode)
      return new TupleNode(m_cdfDef, this, (EdgeNode)parent, iterBinding, typeBinding, row, expandable);
    if (parent instanceof QueryNode)
      return new EdgeNode(m_cdfDef, this, (QueryNode)parent, iterBinding, typeBinding, row, expandable);
    if (parent != null)
      return new QueryNode(m_cdfDef, this, parent, iterBinding, typeBinding, row, expandable);
    return super.createNodeBinding(parent, iterBinding, typeBinding, row);
  }

  protected CDFDefinition m_cdfDef = null;
  protected TreeDefinition m_treeDef = null;
  protected Locale m_locale = Locale.getDefault();
}
