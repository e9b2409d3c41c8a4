package oracle.adfinternal.model.dvt.binding.cdf;

import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * The node of the query row. Its children are the EdgeNodes, one per edge accessor.
 */
public class QueryNode
  extends JUCtrlHierNodeBinding
{
  public QueryNode( CDFDefinition def,
                    JUCtrlHierBinding hierBinding,
                    JUCtrlHierNodeBinding parent,
                    JUIteratorBinding iterBinding,
                    JUCtrlHierTypeBinding typeBinding,
                    Row row,
                    boolean expandable )
  {
    super( hierBinding, parent, iterBinding, typeBinding, row, expandable );
  }

  /**
   * @return the data (measure) layer name found by an edge node, or null until one is found
   */
  public String getDataLayer()
  {
    return m_dataLayer;
  }

  public void setDataLayer(String layerName)
  {
    m_dataLayer = layerName;
  }

  protected String m_dataLayer = null;
}
