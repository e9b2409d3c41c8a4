package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;

/**
 * The data (measure) layer of a definition. Its metadata are its map entries: "layerName", and
 * "dimIsMeasure", which is always true.
 */
public abstract class DataLayer extends HashMap implements LayerInterface
{
  private static final long serialVersionUID = 1L;

  /**
   * @param layerName the name of the layer
   * @param def the definition the layer belongs to; its binding serves the data members
   * @param layerDef the definition of the layer, which subclasses keep
   */
  public DataLayer(String layerName, CDCDefinition def, LayerDefinition layerDef)
  {
    m_cubicBinding = def.getCubicBinding();
    put("layerName", layerName);
    put("dimIsMeasure", Boolean.TRUE);
  }

  public Object getMetadata(String type)
  {
    return get(type);
  }

  /**
   * @return the layer's current name
   */
  public Object getValue()
  {
    return get("layerName");
  }

  /**
   * @return the members of the layer, one per data item
   */
  public abstract ArrayList<MemberInterface> getDataMembers();

  /**
   * @return the names of the data attributes
   */
  public abstract ArrayList<String> getDataAttributes();

  /**
   * Drops what the members cached.
   */
  public abstract void clearCaches();

  protected CubicBinding m_cubicBinding;
}
