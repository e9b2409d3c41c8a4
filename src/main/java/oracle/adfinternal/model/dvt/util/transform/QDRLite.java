package oracle.adfinternal.model.dvt.util.transform;

import java.util.HashMap;

import oracle.dss.util.QDRInterface;
import oracle.dss.util.QDRMember;

/**
 * A light copy of a QDR: layer name to member data. Being a plain map, it equals any map with
 * the same pairs, so it serves as a key in maps and tables.
 */
public class QDRLite extends HashMap<String, Object>
{
  private static final long serialVersionUID = 1L;

  /**
   * @param qdr the QDR to copy; null gives an empty map. A dimension without a member maps to null.
   */
  public QDRLite(QDRInterface qdr)
  {
    if (qdr != null)
    {
      for (Object dim : qdr.getDims())
      {
        QDRMember member = qdr.getDimMember((String)dim);
        put((String)dim, (member == null) ? null : member.getData());
      }
    }
  }
}
