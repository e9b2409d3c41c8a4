package oracle.adf.model.cube;

/**
 * Identifies the query that a data control call is about.
 */
public class QueryId
{
  public QueryId(String id)
  {
    m_id = id;
  }

  public String getId()
  {
    return m_id;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof QueryId) && String.valueOf(m_id).equals(String.valueOf(((QueryId)o).m_id));
  }

  @Override
  public int hashCode()
  {
    return String.valueOf(m_id).hashCode();
  }

  @Override
  public String toString()
  {
    return m_id;
  }

  protected String m_id;
}
