/*
 * Returns the version of the board system as a fixed string; nothing is computed at run time.
 */
package solnobex.mirka;

//**************************************************************************************************
//
//  MirkaVersion() -- verze systému nástěnek Mirka
//
//**************************************************************************************************
public class MirkaVersion
{
  public static String Verze()
  {
    return "3.0";
  }
}
