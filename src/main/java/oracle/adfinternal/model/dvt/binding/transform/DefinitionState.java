package oracle.adfinternal.model.dvt.binding.transform;

import java.util.HashMap;
import java.util.List;

import oracle.adf.model.dvt.binding.common.LayerDefinition;

/**
 * The persistent state of a TransformDefinition: its layout, and how users drill it (the drill
 * type, the hierarchy of drillable columns, the drills made and the layers REPLACE drills took
 * off).
 */
public abstract class DefinitionState
{
  private Drill.DrillType m_drillType = Drill.DrillType.NONE;
  private HierarchyTable m_hierarchies = new HierarchyTable();
  private DrillTable m_drills = new DrillTable();
  private HashMap<String, LayerDefinition> m_replaceDrillLayers =
    new HashMap<String, LayerDefinition>();

  /**
   * @return the layer definitions on the edge, in order
   */
  public abstract List<? extends LayerDefinition> getEdge(int edge);

  /**
   * @return the layer definition of that layer name, or null
   */
  public abstract LayerDefinition getLayerDefinitionByLayerName(String layerName);

  public Drill.DrillType getDrillType()
  {
    return m_drillType;
  }

  public void setDrillType(Drill.DrillType drillType)
  {
    m_drillType = drillType;
  }

  public HierarchyTable getHierarchies()
  {
    return m_hierarchies;
  }

  public DrillTable getDrills()
  {
    return m_drills;
  }

  /**
   * @return the parent layers taken off by REPLACE drills, by parent column, until drilled back
   */
  public HashMap<String, LayerDefinition> getReplaceDrillLayers()
  {
    return m_replaceDrillLayers;
  }
}
