package solnobex.mirka;

//**************************************************************************************************
//
//  MirkaAccessException() -- požadavek odmítnut: chybí právo, nástěnka nebo spojení
//
//**************************************************************************************************
public class MirkaAccessException extends Exception
{
}
