/*
 * Parses the text form produced by DType.stringValue back into a DType, using recursive descent
 * over one string with a moving position. hodnota reads one value and calls itself for each list
 * element. parseDType then requires that only whitespace follows, and any syntax or number error
 * becomes a MalformedDTypeException carrying the whole text.
 */
package solnobex.dtype;

import java.util.ArrayList;

//**************************************************************************************************
//
//  DTypeParser() -- přečte zápis DType.stringValue(): null, číslo, "řetězec", {seznam}
//
//**************************************************************************************************
public class DTypeParser
{
  private String text;
  private int pozice;

  private DTypeParser(String text)
  {
    this.text=text;
  }
  //-----------------------------------------------------------------------------------------------
  //  parseDType() -- přečte celý text jako jednu hodnotu
  //-----------------------------------------------------------------------------------------------
  public static DType parseDType(String text) throws MalformedDTypeException
  {
    // A trailing token makes the whole parse fail, so "1 2" throws even though 1 was read.
    DTypeParser p=new DTypeParser(text);
    DType ut=p.hodnota();
    p.mezery();
    if (p.pozice<text.length())
    { throw new MalformedDTypeException(text); }
    return ut;
  }

  private void mezery()
  {
    while (pozice<text.length() && Character.isWhitespace(text.charAt(pozice))) { pozice++; }
  }

  //přeskočí mezery a znak c, je-li na řadě
  private boolean znak(char c)
  {
    mezery();
    if (pozice<text.length() && text.charAt(pozice)==c)
    {
      pozice++;
      return true;
    }
    return false;
  }

  private DType hodnota() throws MalformedDTypeException
  {
    mezery();
    if (text.startsWith("null",pozice))
    {
      pozice+=4;
      return new DType();
    }
    // The string runs to the next quote with no escapes, so a value containing a quote cannot be
    // read back.
    if (znak('"'))
    {
      int konec=text.indexOf('"',pozice);
      if (konec<0) { throw new MalformedDTypeException(text); }
      String s=text.substring(pozice,konec);
      pozice=konec+1;
      return new DType(s);
    }
    if (znak('{'))
    {
      ArrayList seznam=new ArrayList();
      // Braces with nothing between them give an empty list.
      if (!znak('}'))
      {
        do { seznam.add(hodnota()); } while (znak(','));
        // Anything other than a comma or closing brace after an element is an error.
        if (!znak('}')) { throw new MalformedDTypeException(text); }
      }
      DType ut=new DType(seznam.size());
      for (int i=0;i<seznam.size();i++) { ut.setElementAt((DType)seznam.get(i),i); }
      return ut;
    }
    int zacatek=pozice;
    // A number token ends at a comma, a closing brace, whitespace or the end of the text.
    while (pozice<text.length() && ",}".indexOf(text.charAt(pozice))<0
           && !Character.isWhitespace(text.charAt(pozice))) { pozice++; }
    String cislo=text.substring(zacatek,pozice);
    try
    {
      // Digit-only tokens become longs so the type survives a round trip, while "3.0" or "1e3"
      // become doubles. A digit-only token too large for a long makes parseLong throw, and it is
      // reported as malformed.
      if (cislo.matches("-?[0-9]+")) { return new DType(Long.parseLong(cislo)); }
      return new DType(Double.parseDouble(cislo));
    }
    catch (NumberFormatException nfe)
    { throw new MalformedDTypeException(text); }
  }
}
