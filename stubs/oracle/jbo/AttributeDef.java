/* Stand-in for the host binding framework's oracle.jbo.AttributeDef. */
package oracle.jbo;

/**
 * The definition of a row attribute.
 */
public interface AttributeDef
{
  String getName();
}
