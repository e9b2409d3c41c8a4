/* Stand-in for the host binding framework's DCIteratorBinding: a row set seen through a range
   window (start, size). */
package oracle.adf.model.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;

/**
 * Iterates the rows of a source. Rows that are Maps are read as rows whose attributes are the
 * map's entries.
 */
public class DCIteratorBinding
{
  /**
   * @param iteratorDefName the name of the iterator definition (the query id)
   * @param dataControl the data control behind the rows, or null
   * @param source the rows: Rows or Maps
   */
  public DCIteratorBinding(String iteratorDefName, DCDataControl dataControl, Iterable source)
  {
    m_iteratorDefName = iteratorDefName;
    m_dataControl = dataControl;
    m_source = source;
  }

  public String getIteratorDefName()
  {
    return m_iteratorDefName;
  }

  public DCDataControl getDataControl()
  {
    return m_dataControl;
  }

  public int getRangeStart()
  {
    return m_rangeStart;
  }

  /**
   * The start is kept inside the row count.
   */
  public void setRangeStart(int start)
  {
    int count = getRows().size();
    m_rangeStart = Math.max(0, Math.min(start, count - 1));
  }

  /**
   * @return the range size; -1 or 0 means all rows
   */
  public int getRangeSize()
  {
    return m_rangeSize;
  }

  public void setRangeSize(int size)
  {
    m_rangeSize = size;
  }

  /**
   * @return the query behind the rows; its page size is this iterator's range size
   */
  public ViewObject getViewObject()
  {
    return m_viewObject;
  }

  /**
   * Reads the rows from the source again.
   */
  public void executeQueryIfNeeded()
  {
    m_rows = null;
  }

  public int getCurrentRowIndexInRange()
  {
    return m_currentIndex;
  }

  /**
   * @return the rows from the range start, at most range size of them
   */
  public Row[] getAllRowsInRange()
  {
    List<Row> rows = getRows();
    int end = (m_rangeSize > 0) ? Math.min(rows.size(), m_rangeStart + m_rangeSize) : rows.size();
    List<Row> inRange = rows.subList(Math.min(m_rangeStart, end), end);
    return inRange.toArray(new Row[inRange.size()]);
  }

  protected List<Row> getRows()
  {
    if (m_rows == null)
    {
      m_rows = new ArrayList<Row>();
      if (m_source != null)
        for (Object o : m_source)
          m_rows.add((o instanceof Map) ? new MapRow((Map)o) : (Row)o);
    }
    return m_rows;
  }

  /**
   * A row over a Map. A lookup that fails inside the map reads as an undefined attribute.
   */
  protected static class MapRow implements Row
  {
    MapRow(Map map)
    {
      m_map = map;
    }

    public Object getAttribute(String name)
    {
      try
      {
        return m_map.get(name);
      }
      catch (RuntimeException e)
      {
        throw new NoDefException(name, e);
      }
    }

    protected Map m_map;
  }

  protected String m_iteratorDefName;
  protected DCDataControl m_dataControl;
  protected Iterable m_source;
  protected List<Row> m_rows = null;
  protected int m_rangeStart = 0;
  protected int m_rangeSize = -1;
  protected int m_currentIndex = 0;
  protected ViewObject m_viewObject = size -> setRangeSize(size);
}
