package oracle.adf.model.dvt.binding.common;

/**
 * The definition of one layer of a binding's layout.
 */
public class LayerDefinition implements Cloneable
{
  private boolean m_createdByDrilling = false;
  private TotalDefinition[] m_totals = null;

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * @return true when a drill placed this layer on its edge
   */
  public boolean isCreatedByDrilling()
  {
    return m_createdByDrilling;
  }

  public void setCreatedByDrilling(boolean createdByDrilling)
  {
    m_createdByDrilling = createdByDrilling;
  }

  /**
   * @return the layer's totals, or null when it has none
   */
  public TotalDefinition[] getTotalDefinition()
  {
    return m_totals;
  }

  public void setTotalDefinition(TotalDefinition[] totals)
  {
    m_totals = totals;
  }

  /**
   * Gives the layer this one total; null leaves it without totals.
   */
  public void setTotalDefinition(TotalDefinition total)
  {
    m_totals = total == null ? null : new TotalDefinition[] { total };
  }
}
