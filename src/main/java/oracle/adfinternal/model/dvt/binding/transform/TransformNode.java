package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRMember;
import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * A node of a tree binding over a TreeDefinition. A node with a row is a member of its level's
 * layer: its value is the row's value attribute, its QDR adds layer -> value to its parent's,
 * and its key is its parent's key plus its value. The row-less root has an empty QDR and key.
 */
public class TransformNode
  extends JUCtrlHierNodeBinding
{
  /**
   * Makes the node and registers it with the definition: when its level is a layer of the layout,
   * its token (the indexes of the nodes from the root down, such as "1/0") by its QDR, its key by
   * its QDR and the token by its key; and always the attribute definitions of its level (the
   * query's for the root) by the length of its key.
   * @param def the tree definition
   * @param parent the parent node, null for the root
   * @param row the node's row, null for the root
   */
  public TransformNode(TreeDefinition def,
                       JUCtrlHierBinding hierBinding,
                       TransformNode parent,
                       JUIteratorBinding iterBinding,
                       JUCtrlHierTypeBinding typeBinding,
                       Row row,
                       boolean expandable)
  {
    super(hierBinding, parent, iterBinding, typeBinding, row, expandable);
    m_def = def;
    m_qdr = new QDR();
    String defName = iterBinding.getIteratorDefName();
    if (parent == null)
    {
      m_token = "";
      m_keyValues = new Object[0];
    }
    else
    {
      defName = typeBinding.getStructureDefName();
      m_layerDef = def.getDefinitionState().getLayerDefinitionByDefName(defName);
      for (Object dim : parent.getQDR().getDims())
        m_qdr.addDimMemberPair((String)dim, parent.getQDR().getDimMember((String)dim));
      if (m_layerDef != null && m_layerDef.getValueAttribute() != null)
        m_value = row.getAttribute(m_layerDef.getValueAttribute());
      if (getLayerName() != null)
        m_qdr.addDimMemberPair(getLayerName(), new QDRMember(0, m_value));
      int index = Arrays.asList(iterBinding.getAllRowsInRange()).indexOf(row);
      m_token = (parent.m_token.length() == 0) ? String.valueOf(index) : parent.m_token + "/" + index;
      m_keyValues = Arrays.copyOf(parent.m_keyValues, parent.m_keyValues.length + 1);
      m_keyValues[parent.m_keyValues.length] = m_value;
    }
    if (getLayerName() != null)
    {
      QDRLite qdrLite = new QDRLite(m_qdr);
      def.mapQDR(qdrLite, m_token);
      def.mapMemberQDR(qdrLite, m_keyValues);
      def.getKeyPathManager().put(m_keyValues, m_token);
    }
    def.getAttributeDefInfoByKeyPathLength().put(m_keyValues.length,
                                                 new TreeDefinition.AttributeDefInfo(getLayerName(),
                                                                                     getAttributeDefs(defName)));
  }

  /**
   * @return the node's full QDR, from the tree's top layer down to its own layer
   */
  public QDR getQDR()
  {
    return m_qdr;
  }

  /**
   * @return the key of the node: the values from the tree's top layer down to its own
   */
  public Key getRowKey()
  {
    return new Key(m_keyValues);
  }

  /**
   * @return the layer name of the node's level, or null for the root and levels not in the layout
   */
  public String getLayerName()
  {
    return (m_layerDef != null) ? m_layerDef.getLayerName() : null;
  }

  @Override
  public ArrayList<TransformNode> getChildren()
  {
    return (ArrayList<TransformNode>)super.getChildren();
  }

  /**
   * @return the child at the child iterator's current row, or null
   */
  public TransformNode getCurrentChild()
  {
    ArrayList<TransformNode> children = getChildren();
    int index = getChildIteratorBinding().getCurrentRowIndexInRange();
    return (index >= 0 && index < children.size()) ? children.get(index) : null;
  }

  /**
   * @return the node's member: "value" is its value, "label" its row's label attribute (the value
   *   when the level has none); reading a label the row lacks throws a TransformException
   */
  public MemberInterface getMember()
  {
    return type ->
    {
      if ("value".equals(type))
        return m_value;
      if (!"label".equals(type))
        return null;
      if (m_layerDef == null || m_layerDef.getLabelAttribute() == null)
        return m_value;
      try
      {
        return getRow().getAttribute(m_layerDef.getLabelAttribute());
      }
      catch (NoDefException e)
      {
        throw new TransformException(e.getMessage());
      }
    };
  }

  /**
   * @param qdr the cell's full QDR; its "DataLayer" member names the data attribute, else the
   *   level's first data attribute is read
   * @return the row's value of that attribute, or null when there is none to read
   */
  public DataCellInterface getDataCell(Map<String, Object> qdr)
  {
    Object member = qdr.get("DataLayer");
    String attrName = (member != null) ? member.toString() : null;
    List<String> dataAttrs = (m_layerDef != null) ? m_layerDef.getDataAttributes() : null;
    if (attrName == null && dataAttrs != null && dataAttrs.size() > 0)
      attrName = dataAttrs.get(0);
    if (attrName == null || getRow() == null)
      return null;
    TreeDefinition.AttributeDefInfo info = m_def.getAttributeDefInfoByKeyPathLength().get(m_keyValues.length);
    CubicBinding binding = m_def.getCubicBinding();
    return new RawDataCell(getRow().getAttribute(attrName), (info != null) ? info.getAttributeDef(attrName) : null,
                           binding.getLocaleContext(), binding);
  }

  /**
   * @return the attributes of the structure definition from the data control, or null
   */
  private AttributeDef[] getAttributeDefs(String defName)
  {
    Object def = getHierBinding().getDataControl().getDefinition(defName, 20);
    if (!(def instanceof StructureDefinition) || ((StructureDefinition)def).getAttributeDefinitions() == null)
      return null;
    ArrayList<AttributeDef> defs = new ArrayList<AttributeDef>();
    for (Object attr : ((StructureDefinition)def).getAttributeDefinitions())
    {
      if (attr instanceof AttributeDef)
        defs.add((AttributeDef)attr);
    }
    return defs.toArray(new AttributeDef[defs.size()]);
  }

  protected TreeDefinition m_def;
  protected TreeLayerDefinition m_layerDef = null;
  protected Object m_value = null;
  protected QDR m_qdr;
  protected String m_token;
  protected Object[] m_keyValues;
}
