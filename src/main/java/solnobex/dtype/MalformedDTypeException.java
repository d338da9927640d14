/*
 * Thrown by DTypeParser when text cannot be read as a DType; the message quotes the whole input.
 */
package solnobex.dtype;

//**************************************************************************************************
//
//  MalformedDTypeException() -- text nelze přečíst jako DType
//
//**************************************************************************************************
public class MalformedDTypeException extends Exception
{
  public MalformedDTypeException(String text)
  {
    super("Neplatny zapis DType: "+text);
  }
}
