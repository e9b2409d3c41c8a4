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

  @Override
  public String toString()
  {
    return m_id;
  }

  protected String m_id;
}
