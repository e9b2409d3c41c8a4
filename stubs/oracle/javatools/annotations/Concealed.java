/* Stand-in for the javatools annotation of the same name: a marker with no runtime behaviour. */
package oracle.javatools.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a member that is kept out of the public API documentation.
 */
@Documented
public @interface Concealed
{
}
