package solnobex.mirka;

//**************************************************************************************************
//
//  MirkaServerNotConnectedException() -- server Mirka odmítl spojení nebo není dostupný
//
//**************************************************************************************************
public class MirkaServerNotConnectedException extends Exception
{
}
