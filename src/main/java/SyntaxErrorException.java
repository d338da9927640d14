//**************************************************************************************************
//
//  SyntaxErrorException() -- syntaktická chyba ve výrazu konzoly
//
//**************************************************************************************************
public class SyntaxErrorException extends Exception
{
}
