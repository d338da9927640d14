/*
 * Converts a DType to and from an XML tree in which every value is a DATA element whose TYPE
 * attribute is NULL, STRING, DOUBLE, INTEGER or LIST. uloz builds an XMLDokument through the
 * recursive pridej and writes it out. nacti parses a document, takes its DATA element and rebuilds
 * the value through a private recursive nacti. Lists carry a SIZE attribute and hold one child
 * DATA element per entry, in order.
 */
package solnobex.dtype;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;

import solnobex.myxml.XMLDokument;
import solnobex.myxml.XMLElement;
import solnobex.myxml.XMLException;

//**************************************************************************************************
//
//  XMLDType() -- XML serializace DType
//
//**************************************************************************************************
public class XMLDType
{
  public static void uloz(Writer wr, DType o) throws IOException
  {
    XMLDokument xmldoc;
    
    xmldoc=new XMLDokument();
    pridej(xmldoc,o);
    xmldoc.zapis(wr);
  }
  /**
   * Appends one DATA element for o under el, recursing into list entries. A value matching none of
   * the checks still gets a DATA element, without a TYPE attribute.
   */
  private static void pridej(XMLElement el, DType o)
  {
    XMLElement x;
    x=new XMLElement("DATA");
    
    if (o.isNull())
    {
      x.pridejAtribut("TYPE","NULL");      
    }
    else
      if (o.isStringBool())
      {
        x.pridejAtribut("TYPE","STRING");
        x.pridejText(o.toString());
      }
    else
      if (o.isDoubleBool())
      {
        x.pridejAtribut("TYPE","DOUBLE");
        x.pridejText(o.toString());
      }
    else
      if (o.isLongBool())
      {
        x.pridejAtribut("TYPE","INTEGER");
        x.pridejText(o.toString());
      }
    else
      if (o.isListBool())
      {
        x.pridejAtribut("TYPE","LIST");
        x.pridejAtribut("SIZE",o.size());
        for (int i=0;i<o.size();i++)
        { pridej(x,o.getElementAt(i)); };
      }
    el.pridejElement(x);
  }
  public static DType nacti(Reader rd) throws IOException, XMLException
  {
    XMLDokument xmld=new XMLDokument(rd);
    // A document without a DATA element yields a default DType instead of an error.
    XMLElement el=xmld.vratElement("DATA");
    if (el==null)
    { return new DType(); };
    return nacti(el);
  }
  private static DType nacti(XMLElement el)
  {
    DType ut=null;
    int j;
    
    String typ=el.vratAtribut("TYPE");
    if (typ.equals("NULL"))
    {
      ut=new DType();
      return ut;
    }
    if (typ.equals("STRING"))
    {
      ut=new DType(el.vratText());
      return ut;
    }
    if (typ.equals("DOUBLE"))
    {
      ut=new DType(el.vratDouble());
      return ut;
    }
    if (typ.equals("INTEGER"))
    {
      try
      {
        // Malformed INTEGER text becomes a default DType.
        ut=new DType(Long.parseLong(el.vratText()));
      }
      catch (NumberFormatException nfe)
      { ut=new DType(); };
      return ut;
    }
    if (typ.equals("LIST"))
    {
      // SIZE sets the size of the list, and the children fill indices 0, 1, 2 and so on in
      // document order.
      ut=new DType(el.vratAtributInt("SIZE"));
      j=0;
      Enumeration e=el.vratElementy();
      while (e.hasMoreElements())
      {
        ut.setElementAt(nacti((XMLElement)e.nextElement()),j);    
        j++;
      }
      return ut;
    }  
    // An unrecognized TYPE returns null.
    return ut;
  }
}
