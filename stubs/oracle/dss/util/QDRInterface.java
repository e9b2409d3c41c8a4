/* Stand-in for the oracle.dss.util library class of the same name: only the members this project calls. */
package oracle.dss.util;

import java.util.Vector;

/**
 * A qualified data reference: dimension (layer) names, each with one member.
 */
public interface QDRInterface
{
  Vector getDims();

  QDRMember getDimMember(String dim);
}
