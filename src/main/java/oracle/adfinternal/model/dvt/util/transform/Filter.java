package oracle.adfinternal.model.dvt.util.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A condition on column values: a first comparison, with further comparisons joined to it.
 * Filters compare by value, so a filter rebuilt from the same drill equals the original.
 */
public class Filter
{
  /**
   * How a column is compared with the value.
   */
  public enum Operator { EQUALS }

  /**
   * How a comparison is joined to the ones before it.
   */
  public enum BooleanOperator { AND }

  private String m_column;
  private Operator m_op;
  private Object m_value;
  private BooleanOperator m_join = null;
  private List<Filter> m_joined = new ArrayList<Filter>();

  public Filter(String column, Operator op, Object value)
  {
    m_column = column;
    m_op = op;
    m_value = value;
  }

  /**
   * Joins one more comparison to this filter.
   */
  public void add(BooleanOperator join, String column, Operator op, Object value)
  {
    Filter f = new Filter(column, op, value);
    f.m_join = join;
    m_joined.add(f);
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof Filter))
      return false;
    Filter f = (Filter)o;
    return Objects.equals(m_column, f.m_column) && m_op == f.m_op &&
           Objects.equals(m_value, f.m_value) && m_join == f.m_join &&
           m_joined.equals(f.m_joined);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(m_column, m_op, m_value, m_join, m_joined);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if (m_join != null)
      sb.append(m_join).append(' ');
    sb.append(m_column).append(' ').append(m_op).append(' ').append(m_value);
    for (Filter f : m_joined)
      sb.append(' ').append(f);
    return sb.toString();
  }
}
