/*
 * Checked exception that only passes its message string on to Exception.
 */
package solnobex.myxml;

//**************************************************************************************************
//
//  XMLException() -- chybný dokument XML
//
//**************************************************************************************************
public class XMLException extends Exception
{
  public XMLException(String zprava)
  {
    super(zprava);
  }
}
