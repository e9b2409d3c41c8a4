package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.binding.common.TotalDefinition;
import oracle.adfinternal.model.dvt.util.transform.Filter;

/**
 * The definition of a binding that transforms rows into a cube layout.
 */
public abstract class TransformDefinition
{
  /**
   * @return the persistent state of the definition
   */
  public abstract DefinitionState getDefinitionState();

  /**
   * @return the layer names, as layout[edge][layer]
   */
  public abstract String[][] getLayout();

  public Drill.DrillType getDrillType()
  {
    return getDefinitionState().getDrillType();
  }

  public HierarchyTable getHierarchies()
  {
    return getDefinitionState().getHierarchies();
  }

  public DrillTable getDrills()
  {
    return getDefinitionState().getDrills();
  }

  /**
   * @return {edge, layer} of the column in the layout, or null when it is on no edge
   */
  public int[] findEdge(String column)
  {
    String[][] layout = getLayout();
    for (int e = 0; e < layout.length; e++)
      for (int l = 0; l < layout[e].length; l++)
        if (column.equals(layout[e][l]))
          return new int[] { e, l };
    return null;
  }

  /**
   * @return an editor of this definition's layout
   */
  public CubicEditor getCubicEditor()
  {
    return new CubicEditor(getDefinitionState());
  }

  /**
   * Adds the filters to the total, so that it also totals their paths.
   */
  public void addFilterToTotal(TotalDefinition total, Filter[] filters)
  {
    List<Filter> all = new ArrayList<Filter>(Arrays.asList(total.getAggregationFilters()));
    all.addAll(Arrays.asList(filters));
    total.setAggregationFilters(all.toArray(new Filter[0]));
  }

  /**
   * Removes the filters from the totals of the child column's layer. A drill total left without
   * filters is dropped.
   * @return true when the layer was placed by drilling and has no total left
   */
  public boolean removeFilterFromTotal(String childColumn, Filter[] filters)
  {
    LayerDefinition layerDef = getDefinitionState().getLayerDefinitionByLayerName(childColumn);
    if (layerDef == null || layerDef.getTotalDefinition() == null)
      return false;

    List<TotalDefinition> kept = new ArrayList<TotalDefinition>();
    for (TotalDefinition total : layerDef.getTotalDefinition())
    {
      List<Filter> left = new ArrayList<Filter>(Arrays.asList(total.getAggregationFilters()));
      left.removeAll(Arrays.asList(filters));
      total.setAggregationFilters(left.toArray(new Filter[0]));
      if (!left.isEmpty() || !total.isDrillTotal())
        kept.add(total);
    }
    layerDef.setTotalDefinition(kept.isEmpty() ? null : kept.toArray(new TotalDefinition[0]));
    return layerDef.isCreatedByDrilling() && kept.isEmpty();
  }
}
