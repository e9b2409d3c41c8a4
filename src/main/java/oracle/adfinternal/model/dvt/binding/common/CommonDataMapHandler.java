package oracle.adfinternal.model.dvt.binding.common;

import oracle.jbo.mom.xml.DefElement;

/**
 * Reads the attributes of data map elements for the data map handlers.
 */
public class CommonDataMapHandler
{
  /**
   * @param elem the element, or null when the data map lacks it
   * @param attr the attribute name
   * @return the attribute's value, or null when the element or the attribute is missing
   */
  protected static String _resolveAttribute(DefElement elem, String attr)
  {
    return (elem == null) ? null : elem.getAttribute(attr);
  }

  /**
   * @return true only for the text "true" (in any case), dflt when the attribute is not set
   */
  protected static boolean _resolveBooleanAttribute(DefElement elem, String attr, boolean dflt)
  {
    String value = _resolveAttribute(elem, attr);
    return (value == null) ? dflt : Boolean.parseBoolean(value);
  }
}
