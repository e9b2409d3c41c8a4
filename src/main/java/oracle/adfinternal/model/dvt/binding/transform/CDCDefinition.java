package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.binding.DCDataControl;
import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.dss.util.MetadataMap;
import oracle.jbo.AttributeDef;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;

/**
 * The definition of a binding over a data control whose rows it lays out as a cube: the layout
 * from the data control's structure definitions, the binding's type bindings and node tree, and
 * the data layer.
 */
public abstract class CDCDefinition extends TransformDefinition
{
  /**
   * Called by the binding made over this definition.
   */
  public void setCubicBinding(CubicBinding binding)
  {
    m_cubicBinding = binding;
  }

  public abstract CubicBinding getCubicBinding();

  /**
   * Drops what was worked out from the current nodes.
   */
  public abstract void clearCaches();

  /**
   * Lays out the layers of defLayout, def names as [edge][layer], from the data control's
   * structure definitions.
   */
  public abstract void setLayout(String queryID, DCDataControl dc, String[][] defLayout, boolean replace,
                                 String drillLayerName, String[][] oldCDCLayout, String measLayerName);

  /**
   * @return the structure definition names, as layout[edge][layer]
   */
  public abstract String[][] getDefNameLayout();

  public abstract String[][] getOriginalLayout();

  /**
   * @return the structure definition name of the layer, or null when it is not in the layout
   */
  public abstract String getDefName(String layerName);

  /**
   * @return the node the binding's tree starts at
   */
  public abstract TransformNode getNodeTree();

  public abstract JUCtrlHierTypeBinding[] getTypeBindings();

  /**
   * @return the metadata types every member of the definition answers
   */
  public MetadataMap getSupportedMetadataMap()
  {
    return new MetadataMap("value", "label");
  }

  /**
   * @return the binding's data control when it is a cubic one, else null
   */
  protected static CubicDataControl getCubicDataControl(CubicBinding binding)
  {
    if (binding != null && binding.getDataControl() instanceof CubicDataControl)
      return (CubicDataControl)binding.getDataControl();
    return null;
  }

  /**
   * @return the definition of that name, or null
   */
  protected static AttributeDef findAttributeDefByName(AttributeDef[] defs, String name)
  {
    if (defs != null)
    {
      for (AttributeDef def : defs)
        if (def.getName().equals(name))
          return def;
    }
    return null;
  }

  protected DataLayer m_dataLayer = null;
  protected CubicBinding m_cubicBinding = null;
}
