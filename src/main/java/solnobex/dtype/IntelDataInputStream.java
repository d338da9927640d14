/*
 * Reads binary data whose multi-byte numbers are stored low byte first. It wraps a DataInputStream
 * and reverses the bytes of every short, char, int and long it reads, then builds float and double
 * from those reversed bits. Because it implements DataInput, it can be passed anywhere a DataInput
 * is accepted, including DType.Nacti.
 */
package solnobex.dtype;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//**************************************************************************************************
//
//  IntelDataInputStream() -- čtení čísel v pořadí bajtů little-endian (soubory MATLAB)
//
//**************************************************************************************************
public class IntelDataInputStream implements DataInput
{
  private DataInputStream in;

  public IntelDataInputStream(InputStream is)
  {
    in=new DataInputStream(is);
  }

  /**
   * Single bytes and raw byte arrays have no byte order and pass through unchanged.
   */
  public void readFully(byte b[]) throws IOException { in.readFully(b); }
  public void readFully(byte b[], int off, int len) throws IOException { in.readFully(b,off,len); }
  public int skipBytes(int n) throws IOException { return in.skipBytes(n); }
  public boolean readBoolean() throws IOException { return in.readBoolean(); }
  public byte readByte() throws IOException { return in.readByte(); }
  public int readUnsignedByte() throws IOException { return in.readUnsignedByte(); }
  public short readShort() throws IOException { return Short.reverseBytes(in.readShort()); }
  /**
   * Masking after the reversal turns the signed short into the 0 to 65535 range.
   */
  public int readUnsignedShort() throws IOException { return readShort() & 0xffff; }
  public char readChar() throws IOException { return Character.reverseBytes(in.readChar()); }
  public int readInt() throws IOException { return Integer.reverseBytes(in.readInt()); }
  public long readLong() throws IOException { return Long.reverseBytes(in.readLong()); }
  /**
   * The float's bits come from the already reversed int, so the same reversal covers both.
   */
  public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
  public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }
  /**
   * Text reads are delegated as is, so readUTF still expects the standard big-endian length
   * prefix.
   */
  public String readLine() throws IOException { return in.readLine(); }
  public String readUTF() throws IOException { return in.readUTF(); }

  public long skip(long n) throws IOException { return in.skip(n); }

  public void close() throws IOException { in.close(); }
}
