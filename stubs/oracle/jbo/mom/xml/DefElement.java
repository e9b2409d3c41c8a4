/* Stand-in for the host binding framework's oracle.jbo.mom.xml.DefElement, over org.w3c.dom. */
package oracle.jbo.mom.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a binding definition file.
 */
public class DefElement
{
  public DefElement(Element element)
  {
    m_element = element;
  }

  /**
   * @return the first child element with this tag name, or null when there is none
   */
  public DefElement findChildElement(String name)
  {
    for (Node n = m_element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && name.equals(((Element)n).getTagName()))
        return new DefElement((Element)n);
    }
    return null;
  }

  /**
   * @return the attribute's value, or null when it is not set
   */
  public String getAttribute(String name)
  {
    return m_element.hasAttribute(name) ? m_element.getAttribute(name) : null;
  }

  protected Element m_element;
}
