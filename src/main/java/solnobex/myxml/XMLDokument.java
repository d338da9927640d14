/*
 * Reads and writes XML through a tree of XMLElement objects, with this document as the top level.
 * The reading constructor parses with the JDK DOM parser and converts the DOM tree recursively
 * through preved, copying attributes, child elements and text nodes. vratElement finds a top-level
 * element by name, and zapis writes an XML declaration followed by every top-level element.
 */
package solnobex.myxml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//**************************************************************************************************
//
//  XMLDokument() -- dokument XML; jeho elementy jsou elementy nejvyšší úrovně
//
//**************************************************************************************************
public class XMLDokument extends XMLElement
{
  public XMLDokument()
  {
    // A document has no tag of its own, so null is passed as its name.
    super(null);
  }
  //-----------------------------------------------------------------------------------------------
  //  XMLDokument() -- přečte dokument parserem XML z JDK
  //-----------------------------------------------------------------------------------------------
  public XMLDokument(Reader rd) throws IOException, XMLException
  {
    this();
    // SAX and parser configuration errors become XMLException with the same message, while
    // IOException from the reader passes through unchanged.
    try
    {
      Element koren=DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(rd)).getDocumentElement();
      // The DOM has a single document element, which becomes the only top-level element.
      pridejElement(preved(koren));
    }
    catch (SAXException saxe)
    { throw new XMLException(saxe.getMessage()); }
    catch (ParserConfigurationException pce)
    { throw new XMLException(pce.getMessage()); }
  }

  private static XMLElement preved(Element el)
  {
    XMLElement ut=new XMLElement(el.getTagName());
    NamedNodeMap atributy=el.getAttributes();
    for (int i=0;i<atributy.getLength();i++)
    { ut.pridejAtribut(atributy.item(i).getNodeName(),atributy.item(i).getNodeValue()); }
    NodeList uzly=el.getChildNodes();
    for (int i=0;i<uzly.getLength();i++)
    {
      Node n=uzly.item(i);
      // Children keep document order, with elements and text interleaved. Whitespace between tags
      // is also a Text node, and CDATA sections count as Text; comments and processing
      // instructions are dropped.
      if (n instanceof Element) { ut.pridejElement(preved((Element)n)); }
      if (n instanceof Text) { ut.pridejText(n.getNodeValue()); }
    }
    return ut;
  }
  //-----------------------------------------------------------------------------------------------
  //  vratElement() -- první element dokumentu daného jména
  //-----------------------------------------------------------------------------------------------
  public XMLElement vratElement(String nazev)
  {
    for (int i=0;i<elementy.size();i++)
    {
      XMLElement el=(XMLElement)elementy.get(i);
      // Only top-level elements are searched, and the first match in order wins.
      if (nazev.equals(el.jmeno)) return el;
    }
    return null;
  }
  //-----------------------------------------------------------------------------------------------
  //  zapis() -- zapíše dokument a vyprázdní zapisovač
  //-----------------------------------------------------------------------------------------------
  public void zapis(Writer wr) throws IOException
  {
    wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    for (int i=0;i<elementy.size();i++) { ((XMLElement)elementy.get(i)).zapisElement(wr); }
    // flush leaves the writer open, so the caller still closes it.
    wr.flush();
  }
}
