package example;

import java.util.Arrays;

import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.common.TreeLayerDefinition;
import oracle.adfinternal.model.dvt.binding.transform.CubicEditor;
import oracle.adfinternal.model.dvt.binding.transform.Drill;
import oracle.adfinternal.model.dvt.binding.transform.RowsetDrillHandler;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;

/**
 * Job J5, rowset drilling: the tree definition laid out like the CDF query (Region, Year on the
 * rows), its Year column drillable to Quarter, drilled and pivoted through the CDF data access.
 */
public class DrillPart
{
  public static void run()
  {
    try
    {
      CDFDataAccessImpl da = CdfPart.buildDataAccess();
      // the member drilled: the first Year on the rows whose drillState is 1
      int slice = 0;
      while (!Integer.valueOf(1).equals(da.getMemberMetadata(1, 1, slice, "drillState")))
        slice++;
      System.out.println("== Rowset drilling, on row slice " + slice + " (" + da.getMemberMetadata(1, 0, slice, "value") +
                         ", " + da.getMemberMetadata(1, 1, slice, "value") + ") ==");
      for (Drill.DrillType type : new Drill.DrillType[]{Drill.DrillType.INSERT, Drill.DrillType.REPLACE, Drill.DrillType.FILTER})
      {
        TreeDefinition def = buildDefinition(type);
        RowsetDrillHandler handler = new RowsetDrillHandler(def);
        System.out.println(type + ": layout " + Arrays.deepToString(def.getLayout()));
        System.out.println("  drill down -> " + handler.drill(1, 1, new int[]{slice}, false, da) + "; " + show(def));
        System.out.println("  drill back -> " + handler.drill(1, 1, new int[]{slice}, true, da) + "; " + show(def));

        handler.drill(1, 1, new int[]{slice}, false, da);
        CubicEditor editor = def.getCubicEditor();
        LayerDefinition moved = def.getDefinitionState().getEdge(1).get(1);
        editor.removeLayer(1, 1);
        editor.addLayer(0, 0, moved);
        handler.pivot(1, 0, 1, 0, 0, da);
        System.out.println("  pivot row layer 1 to the columns: " + show(def));
        editor.removeLayer(0, 0);
        editor.addLayer(1, 1, moved);
        handler.pivot(0, 1, 0, 1, 0, da);
        System.out.println("  pivot it back: " + show(def));
      }

      TreeDefinition def = buildDefinition(Drill.DrillType.NONE);
      RowsetDrillHandler handler = new RowsetDrillHandler(def);
      System.out.println("NONE: isDrillable " + handler.isDrillable() + ", drill down -> " +
                         handler.drill(1, 1, new int[]{slice}, false, da));
      def.getDefinitionState().setDrillType(Drill.DrillType.INSERT);
      System.out.println("INSERT, drill on Region " + da.getMemberMetadata(1, 0, 0, "value") + " (drillState " +
                         da.getMemberMetadata(1, 0, 0, "drillState") + ") -> " +
                         handler.drill(1, 0, new int[]{0}, false, da) + "; " + show(def));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * @return the tree definition, laid out as the CDF query's rows, with Year drilling to Quarter
   */
  static TreeDefinition buildDefinition(Drill.DrillType type)
  {
    TreeDefinition def = TreePart.buildTree();
    TreePart.SalesControl dc = (TreePart.SalesControl)def.getCubicBinding().getDataControl();
    def.setLayoutFromStructureDef(dc.m_query, new String[][]{{}, {"Region", "Year"}});
    TreeLayerDefinition quarter = new TreeLayerDefinition("Name");
    quarter.setDefName("example.Quarter");
    quarter.setLayerName("Quarter");
    def.getDefinitionState().setDrillType(type);
    def.getDefinitionState().getHierarchies().add("Year", "Quarter", quarter, CubicDataControl.AggType.AGGTYPE_DEFAULT,
                                                  "Year total", MemberInterface.AggregatePosition.AFTER);
    return def;
  }

  /**
   * The drill table, the layout and the totals of the Quarter layer.
   */
  static String show(TreeDefinition def)
  {
    LayerDefinition quarter = def.getDefinitionState().getLayerDefinitionByLayerName("Quarter");
    return "drills " + def.getDrills() + ", layout " + Arrays.deepToString(def.getLayout()) +
           (quarter == null ? "" : ", Quarter " + (quarter.isCreatedByDrilling() ? "(by drilling) " : "") +
                                   "totals " + Arrays.toString(quarter.getTotalDefinition()));
  }
}
