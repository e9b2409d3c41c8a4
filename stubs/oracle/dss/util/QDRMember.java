/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

/**
 * One member of a qualified data reference: a type and the member's value.
 */
public class QDRMember
{
  public QDRMember(int type, Object data)
  {
    m_type = type;
    m_data = data;
  }

  public Object getData()
  {
    return m_data;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof QDRMember))
      return false;
    Object other = ((QDRMember)o).m_data;
    return (m_data == null) ? other == null : m_data.equals(other);
  }

  @Override
  public int hashCode()
  {
    return (m_data == null) ? 0 : m_data.hashCode();
  }

  @Override
  public String toString()
  {
    return String.valueOf(m_data);
  }

  protected int m_type;
  protected Object m_data;
}
