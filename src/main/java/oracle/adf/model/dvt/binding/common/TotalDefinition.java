package oracle.adf.model.dvt.binding.common;

import java.util.Arrays;

import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adfinternal.model.dvt.util.transform.Filter;

/**
 * A total (aggregate row) of a layer. Its aggregation filters restrict it to the members it
 * totals, for example the drilled members.
 */
public class TotalDefinition
{
  private CubicDataControl.AggType m_aggType;
  private String m_label;
  private MemberInterface.AggregatePosition m_position;
  private boolean m_drillTotal;
  private Filter[] m_filters = new Filter[0];

  /**
   * @param aggType the aggregation
   * @param label the label of the total
   * @param position where the total sits among the members it totals
   * @param drillTotal true for a total made by a drill: it is dropped once its last filter goes
   */
  public TotalDefinition(CubicDataControl.AggType aggType, String label,
                         MemberInterface.AggregatePosition position, boolean drillTotal)
  {
    m_aggType = aggType;
    m_label = label;
    m_position = position;
    m_drillTotal = drillTotal;
  }

  public boolean isDrillTotal()
  {
    return m_drillTotal;
  }

  /**
   * @return the filters, one per totalled path
   */
  public Filter[] getAggregationFilters()
  {
    return m_filters;
  }

  public void setAggregationFilters(Filter[] filters)
  {
    m_filters = filters;
  }

  @Override
  public String toString()
  {
    return m_aggType + " \"" + m_label + "\" " + m_position + " filters " +
           Arrays.toString(m_filters);
  }
}
