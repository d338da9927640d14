/*
 * Models one XML element as a name, an ordered list of attribute pairs, accumulated text and child
 * elements, and writes the whole subtree to a Writer. Values are stored as strings, and the typed
 * getters fall back to 0 or NaN when a value will not parse. Output puts all of an element's text
 * before its children, so text placed between children is not kept in its place.
 */
package solnobex.myxml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

//**************************************************************************************************
//
//  XMLElement() -- element XML: jméno, atributy, text a vnořené elementy
//
//**************************************************************************************************
public class XMLElement
{
  String jmeno;
  /**
   * Pairs stay in insertion order and duplicate names are allowed: every pair is written, but the
   * lookup returns only the first.
   */
  private ArrayList atributy=new ArrayList();   //dvojice {jméno, hodnota}
  private StringBuffer text=new StringBuffer();
  ArrayList elementy=new ArrayList();

  public XMLElement(String jmeno)
  {
    this.jmeno=jmeno;
  }

  public void pridejAtribut(String nazev, String hodnota) { atributy.add(new String[] {nazev,hodnota}); }

  public void pridejAtribut(String nazev, int hodnota) { pridejAtribut(nazev,Integer.toString(hodnota)); }

  public void pridejText(String t) { text.append(t); }

  public void pridejElement(XMLElement el) { elementy.add(el); }

  public String vratAtribut(String nazev)
  {
    for (int i=0;i<atributy.size();i++)
    {
      String a[]=(String[])atributy.get(i);
      // The first pair with the name wins, and a name that is not present gives null.
      if (a[0].equals(nazev)) return a[1];
    }
    return null;
  }

  public int vratAtributInt(String nazev)
  {
    // A missing attribute passes null to parseInt, which throws NumberFormatException, so both a
    // missing attribute and a bad number give 0.
    try { return Integer.parseInt(vratAtribut(nazev)); }
    catch (NumberFormatException nfe) { return 0; }
  }

  public String vratText() { return text.toString(); }

  public double vratDouble()
  {
    // The text is never null, so empty or non-numeric text reaches the catch and gives NaN.
    try { return Double.parseDouble(vratText()); }
    catch (NumberFormatException nfe) { return Double.NaN; }
  }

  public Enumeration vratElementy() { return Collections.enumeration(elementy); }

  //-----------------------------------------------------------------------------------------------
  //  zapisElement() -- zapíše element i s vnořenými elementy
  //-----------------------------------------------------------------------------------------------
  void zapisElement(Writer wr) throws IOException
  {
    wr.write("<"+jmeno);
    for (int i=0;i<atributy.size();i++)
    {
      String a[]=(String[])atributy.get(i);
      wr.write(" "+a[0]+"=\""+escape(a[1])+"\"");
    }
    // Attribute names and the element name are written as they are; only values and text go
    // through escape.
    wr.write(">"+escape(vratText()));
    for (int i=0;i<elementy.size();i++) { ((XMLElement)elementy.get(i)).zapisElement(wr); }
    wr.write("</"+jmeno+">\n");
  }

  private static String escape(String s)
  {
    // The ampersand must be replaced first: for "a<b", doing it last would turn the "&lt;" just
    // added into "&amp;lt;".
    return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
  }
}
