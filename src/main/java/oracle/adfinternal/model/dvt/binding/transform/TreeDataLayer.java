/*
 * Layer of a tree binding backed by a TreeDataLayerDefinition. It builds its member and
 * data-attribute lists from the definition's data items on first request and keeps the
 * definition's layer name in step with the "layerName" map entry.
 */
package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;

import oracle.adf.model.dvt.binding.common.DataItemDefinition;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.binding.common.LiteralDataItemDefinition;
import oracle.adfinternal.model.dvt.binding.common.TreeDataLayerDefinition;

public class TreeDataLayer extends DataLayer {
  private static final long serialVersionUID = 1L;
  TreeDataLayerDefinition m_layerDef;
  protected ArrayList<MemberInterface> m_arDataMembers = null;
  protected ArrayList<String> m_arDataAttrs = null;

  public TreeDataLayer(TreeDataLayerDefinition layerDef, TreeDefinition treeDef) {
    super(layerDef.getLayerName(), treeDef, layerDef);
    m_layerDef = layerDef;
  }

  /**
   * put also writes the name to the definition, so the definition ends up with the same value
   * either way.
   */
  public void setLayerName(String layerName) {
    m_layerDef.setLayerName(layerName);
    put("layerName", layerName);
  }

  @Override
  public ArrayList<MemberInterface> getDataMembers() {
    // Both lists are built together, so the first call to either getter fills both and later calls
    // reuse them.
    if (m_arDataMembers == null) {
      populateArrays();
    }
    return m_arDataMembers;
  }

  @Override
  public ArrayList<String> getDataAttributes() {
    if (m_arDataAttrs == null) {
      populateArrays();
    }
    return m_arDataAttrs;
  }

  /**
   * Literal items become members only. Other items become DataMembers tied to the cubic binding,
   * and their value is also added as a data attribute. For example, items [literal L, Sales] give
   * members [L, Sales] and attributes [Sales].
   */
  private void populateArrays() {
    m_arDataMembers = new ArrayList<MemberInterface>();
    m_arDataAttrs = new ArrayList<String>();
    for (DataItemDefinition dataItem : m_layerDef.getDataItems()) {
      // literal items become members but not data attributes
      if (dataItem instanceof LiteralDataItemDefinition) {
        LiteralDataItemDefinition literalDataItem = (LiteralDataItemDefinition) dataItem;
        m_arDataMembers.add(new LiteralDataMember(literalDataItem.getValue(), literalDataItem.getLiteralValue(), literalDataItem));
      } else {
        DataMember dm = new DataMember(dataItem.getValue(), dataItem.getLabel(), dataItem);
        dm.setCubicBinding(m_cubicBinding);
        m_arDataMembers.add(dm);
        m_arDataAttrs.add(dataItem.getValue());
      }
    }
  }

  @Override
  public void clearCaches() {
    if (m_arDataMembers != null) {
      for (MemberInterface member : m_arDataMembers) {
        if (member instanceof DataMember)
          ((DataMember) member).clearCache();
      }
    }
  }
  
  @Override
  public Object put(Object key, Object value)
  {
    // The map entry is stored in every case; the definition is only renamed for a non-null value
    // when a definition is present.
    if ("layerName".equals(key) && value!=null && m_layerDef!=null)
    {
        m_layerDef.setLayerName(value.toString());
    }
    return super.put(key, value);
  }
}
