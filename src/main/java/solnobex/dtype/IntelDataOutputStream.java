/*
 * Writes ints and doubles low byte first, mirroring IntelDataInputStream. It does not implement
 * DataOutput, so it cannot be given to DType.Uloz. Output is buffered, so close() must be called
 * to flush the last bytes.
 */
package solnobex.dtype;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

//**************************************************************************************************
//
//  IntelDataOutputStream() -- zápis čísel v pořadí bajtů little-endian (soubory MATLAB)
//
//**************************************************************************************************
public class IntelDataOutputStream
{
  private DataOutputStream out;

  public IntelDataOutputStream(OutputStream os)
  {
    out=new DataOutputStream(new BufferedOutputStream(os));
  }

  /**
   * Reversing before the big-endian write puts the low byte first.
   */
  public void writeInt(int v) throws IOException { out.writeInt(Integer.reverseBytes(v)); }

  public void writeDouble(double v) throws IOException
  {
    out.writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
  }

  /**
   * Writes only the low byte of each character.
   */
  public void writeBytes(String s) throws IOException { out.writeBytes(s); }

  public void writeByte(int v) throws IOException { out.writeByte(v); }

  public void close() throws IOException { out.close(); }
}
