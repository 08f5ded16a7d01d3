package be.re.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML utilities.
 */

public class Util
{
  /**
   * Returns a namespace-aware factory, because elements are looked up by namespace.
   */

  public static DocumentBuilderFactory getDocumentBuilderFactory(boolean validating)
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    factory.setNamespaceAware(true);
    // This turns on DTD validation. A schema has to be set on its own.
    factory.setValidating(validating);

    return(factory);
  }

  public static TransformerFactory getTransformerFactory()
  {
    return(TransformerFactory.newInstance());
  }

  /**
   * Returns the first child element of <code>node</code> with the namespace URI and local name,
   * or <code>null</code> if there is none.
   */

  public static Element selectFirstChild(Node node, String namespaceURI, String localName)
  {
    // Only direct children are searched, in document order.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      // Elements without a namespace never match, and a null namespaceURI argument throws.
      if (child instanceof Element && namespaceURI.equals(child.getNamespaceURI()) &&
          localName.equals(child.getLocalName()))
      {
        return((Element)child);
      }
    }

    return(null);
  }
}
