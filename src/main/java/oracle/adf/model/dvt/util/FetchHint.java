package oracle.adf.model.dvt.util;

/**
 * Tells a data control which slices are about to be read, per edge.
 */
public class FetchHint
{
  public FetchHint(int[] startSlices, int[] endSlices)
  {
    m_startSlices = startSlices;
    m_endSlices = endSlices;
  }

  public int[] getStartSlices()
  {
    return m_startSlices;
  }

  public int[] getEndSlices()
  {
    return m_endSlices;
  }

  protected int[] m_startSlices;
  protected int[] m_endSlices;
}
