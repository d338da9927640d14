/*
 * Saves and loads DType values, choosing the format from the file name extension. .xml goes
 * through XMLDType as UTF-8 text, .csv uses semicolon-separated lines, and .mat uses a header of
 * five ints followed by numeric values. Every other name uses a GZIP-compressed binary stream
 * written by DType.Uloz and read by DType.Nacti. save and load share the same extension rules, so
 * load reads a file back with the reader matching the writer save picked. Nested lists map to
 * two-dimensional layouts: outer elements become columns in MAT and rows in CSV.
 */
package solnobex.dtype;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import solnobex.myxml.XMLException;

//**************************************************************************************************
//
//  DTypeFile() -- úložistě objektů typu DType
//
//**************************************************************************************************
public class DTypeFile
{
  //-----------------------------------------------------------------------------------------------
  //  save() - uloží DType
  //-----------------------------------------------------------------------------------------------
  public void save(File f, DType o) throws IOException
  {
    // The extension check is case-sensitive, so data.XML falls through to the binary format.
    String s=f.getName();
    if (s.endsWith(".xml"))
    { saveXML(f,o); }
    else
    if (s.endsWith(".mat"))
    { saveMAT(f,o,"dtype"); }
    else
    if (s.endsWith(".csv"))
    { saveCSV(f,o); }
    else
    { saveBin(f,o); }
  }
  //-----------------------------------------------------------------------------------------------
  //  saveBin() -- uložení do binárního souboru
  //-----------------------------------------------------------------------------------------------
  void saveBin(File f, DType o) throws IOException
  {
    // The GZIP trailer is written only when the stream is closed, so close() must follow Uloz for
    // the file to be readable.
    DataOutputStream dos=new DataOutputStream(new GZIPOutputStream(new FileOutputStream(f)));
    o.Uloz(dos);
    dos.close();
  }  
  //-----------------------------------------------------------------------------------------------
  //  saveXML() -- uložení do souboru XML
  //-----------------------------------------------------------------------------------------------
  void saveXML(File f, DType o) throws IOException
  {
    Writer writer=new OutputStreamWriter(new FileOutputStream(f),"UTF-8");
    XMLDType.uloz(writer,o);
  }
  //-----------------------------------------------------------------------------------------------
  //  saveMAT() -- uložení do souboru MATLAB
  //-----------------------------------------------------------------------------------------------
  void saveMAT(File f, DType o, String nam) throws IOException
  {
    IntelDataOutputStream ias=new IntelDataOutputStream(new FileOutputStream(f));
    // typ is the type code that loadMAT splits into pom%10 and (pom/10)%10. radku and sloupcu are
    // the matrix dimensions, and imag is always written as 0.
    int typ=0; 
    int radku=0; 
    int sloupcu=0; 
    int imag=0;
    int nmlen=nam.length();
    
    if (o.isNull())
    { typ=50; radku=1; sloupcu=1; };
    if (o.isNumberBool()) { typ=0; radku=1; sloupcu=1; };
    if (o.isStringBool()) { typ=1; radku=1; sloupcu=o.toString().length(); };
    // A list becomes a matrix with one column per element and as many rows as its longest element.
    // For example, [[1,2],[3,4,5]] gives 3 rows and 2 columns.
    if (o.isListBool()) 
    { 
      typ=0; 
      sloupcu=o.size(); 
      radku=1;
      for (int i=0;i<sloupcu;i++) 
        if (radku<o.getElementAt(i).size())
           radku=o.getElementAt(i).size();
    };
    
    // Five header ints make up the 20 bytes loadMAT checks first. The name follows with a
    // terminating zero byte, and the length written counts that zero.
    ias.writeInt(typ);
    ias.writeInt(radku);
    ias.writeInt(sloupcu);
    ias.writeInt(imag);
    ias.writeInt(nmlen+1);
    ias.writeBytes(nam);
    ias.writeByte(0);
    if (o.isNull())
    { ias.writeByte(0); };
            
    if (o.isNumberBool())
    { ias.writeDouble(o.doubleValue()); };
    if (o.isStringBool())
    {
      // Each character is written as its numeric code in a double, and loadMAT casts these back to
      // bytes.
      for (int i=0;i<o.size();i++)
      { ias.writeDouble(o.toString().charAt(i)); };
    };
    if (o.isListBool())
    {
      // Values are written column by column, with each column padded with zeros to radku. In the
      // example above, column 0 is 1,2,0 and column 1 is 3,4,5.
      for (int i=0;i<sloupcu;i++)
      {
        DType o2=o.getElementAt(i);
        System.out.println("data["+i+"]="+o2);
        // j is the number of zero-padding values still needed after this element's own values.
        int j=radku-o2.size();
        // A null element writes one zero and counts it against the padding by decrementing j.
        if (o2.isNull())
        { ias.writeDouble(0.0); j--; }
        if (o2.isNumberBool())
        { ias.writeDouble(o2.doubleValue()); };
        if (o2.isStringBool())
        {
          for (int k=0;k<o2.size();k++)
          { ias.writeDouble(o2.toString().charAt(k)); };
        };
        if (o2.isListBool())
        {
          // Elements of an inner list are written through doubleValue().
          for (int k=0;k<o2.size();k++)
          { ias.writeDouble(o2.getElementAt(k).doubleValue()); };          
        }
        for (int k=0;k<j;k++)
        { ias.writeDouble(0.0); }
      }   
    }    
    ias.close();
  }
  //**************************************************************************************************
  //***------------------------ C S V ------------------------------------------------------------***
  //**************************************************************************************************
  //-----------------------------------------------------------------------------------------------
  //  saveCSV() -- uložení do souboru CSV
  //-----------------------------------------------------------------------------------------------
  void saveCSV(File f, DType o) throws IOException
  {
    PrintWriter pwriter=new PrintWriter(new OutputStreamWriter(new FileOutputStream(f)));
    // A null value produces a single empty line.
    if (o.isNull())
    { pwriter.println(); }
    
    if (o.isDoubleBool())
    { pwriter.println(o.doubleValue()); }
    
    if (o.isLongBool())
    { pwriter.println(o.longValue()); }

    if (o.isStringBool())
    { pwriter.println(o.toString()); }
    
    if (o.isListBool())
    {
      // sloupcu becomes the length of the longest inner list; it stays 0 when no element is a
      // list.
      int sloupcu=0;
      for (int i=0;i<o.size();i++)
      {
        DType o2=o.getElementAt(i);
        if (o2.isListBool())
        {
          if (o2.size()>sloupcu) sloupcu=o2.size();
        }
      }
      System.out.println("sloupcu="+sloupcu);
      
      // A flat list is written as one line of fields. Otherwise each element becomes a row padded
      // to the widest row, e.g. [[1,2],[3]] gives 1;2 and 3;.
      if (sloupcu==0)
      { saveCSVList(pwriter,o,o.size()); }
      else
      {
        for (int i=0;i<o.size();i++)
        { saveCSVList(pwriter,o.getElementAt(i),sloupcu); }
      }
    }
    pwriter.close();
  }
  /**
   * Writes the elements of o separated by ';', leaving the field empty for anything that is not a
   * number or a string. It then appends separators until the row has sloupcu fields and ends the
   * line.
   */
  private void saveCSVList(PrintWriter pw, DType o, int sloupcu) throws IOException
  {
    for (int i=0;i<o.size();i++)
    {
      if (i>0) pw.print(";");
      DType o2=o.getElementAt(i);
      if (o2.isNumberBool() || o2.isStringBool())
      { pw.print(o2.stringValue()); }
    }
    // Padding example: a row with 1 element and sloupcu 3 gets two extra ';', giving three fields.
    for (int i=o.size();i<sloupcu;i++)
    { pw.print(";"); }
    
    pw.println();
  }
  //-----------------------------------------------------------------------------------------------
  //  load() - načte DType
  //-----------------------------------------------------------------------------------------------
  public DType load(File f) throws IOException
  {
    // Uses the same case-sensitive extension rules as save.
    DType ut=null;
    
    String s=f.getName();
    if (s.endsWith(".xml"))
    { ut=loadXML(f); }
    else 
    if (s.endsWith(".csv"))
    { ut=loadCSV(f); }
    else
    if (s.endsWith(".mat"))
    { ut=loadMAT(f); }
    else
    { ut=loadBin(f); }

    return ut;
  }  
  //-----------------------------------------------------------------------------------------------
  //  loadBin() -- načtení z binárního souboru
  //-----------------------------------------------------------------------------------------------
  DType loadBin(File f) throws IOException
  {
    DType ut=null;
    DataInputStream dis;
    // The file stream is opened outside the try so the finally block can close it even when the
    // GZIP header is invalid or Nacti fails.
    FileInputStream fis=new FileInputStream(f);
    try
    {
      dis=new DataInputStream(new GZIPInputStream(fis));
      ut=DType.Nacti(dis);
    }
    finally
    { fis.close(); }
    return ut;
  }
  //-----------------------------------------------------------------------------------------------
  //  loadXML() -- načtení ze souboru XML
  //-----------------------------------------------------------------------------------------------
  DType loadXML(File f) throws IOException
  {
    DType ut=null;
    Reader r=new InputStreamReader(new FileInputStream(f),"UTF-8");
    try
    {
      // An XMLException is rethrown as an IOException carrying its message, so callers only need
      // to handle IOException.
      ut=XMLDType.nacti(r);
    }
    catch (XMLException xmle)
    { throw new IOException("Chybny soubor XML: "+xmle.getMessage()); }
    finally
    { r.close(); }
    return ut;
  }
  
  //-----------------------------------------------------------------------------------------------
  //  readDouble() -- načte jednu hodnotu v daném formátu MATLAB a vrátí ji jako double
  //-----------------------------------------------------------------------------------------------
  private double readDouble(DataInput is, int typ) throws IOException
  {
    // Maps a MAT format code to a read call: 0 double, 1 float, 2 int, 3 short, 4 unsigned short,
    // 5 unsigned byte. Every value is widened to double.
    switch (typ)
    {
      case 0:
        return is.readDouble();
      case 1:
        return is.readFloat();
      case 2:
        return is.readInt();
      case 3:
        return is.readShort();
      case 4:
        return is.readUnsignedShort();
      case 5:
        return is.readUnsignedByte();
    }
    // An unknown code reads nothing and yields 0.0.
    return 0.0; 
  }
  
  //-----------------------------------------------------------------------------------------------
  //  velikostPrvku() -- počet bajtů jedné hodnoty v daném formátu MATLAB
  //-----------------------------------------------------------------------------------------------
  private int velikostPrvku(int format)
  {
    // Byte widths matching the codes in readDouble; every other code counts as 1 byte, which fits
    // code 5 (unsigned byte).
    switch (format)
    {
      case 0: return 8;
      case 1: return 4;
      case 2: return 4;
      case 3: return 2;
      case 4: return 2;
    }
    return 1;
  }
  
  //-----------------------------------------------------------------------------------------------
  //  loadMAT() -- načtení ze souboru MATLAB
  //-----------------------------------------------------------------------------------------------
  DType loadMAT(File f) throws IOException
  {
    // The five header ints take 20 bytes, so anything shorter cannot hold a header.
    if (f.length()<20)
    { throw new IOException("Neplatna hlavicka souboru MAT"); }
    IntelDataInputStream ids=new IntelDataInputStream(new FileInputStream(f));
    int pom=ids.readInt();
    int len=0;
    // The first int packs two digits. For example, 10 gives typ 0 (numeric) and format 1 (float).
    int typ=pom%10;
    int format=(pom/10)%10;
    int radku=ids.readInt();
    int sloupcu=ids.readInt();
    boolean imag=ids.readInt()!=0;
    len=ids.readInt();
    // zbyva is the number of bytes left after the header and the len-byte name.
    long zbyva=f.length()-20-len;
    // The element count is computed as a long so radku*sloupcu cannot overflow. Complex numeric
    // data stores twice as many values.
    long prvku=(long)radku*sloupcu;
    if (typ==0 && imag)
    { prvku*=2; }
    // Rejects negative sizes and data that would need more bytes than the file holds. For example,
    // 2 rows by 3 columns of doubles needs 48 bytes after the name.
    if (len<0 || radku<0 || sloupcu<0 || zbyva<0 || prvku*velikostPrvku(format)>zbyva)
    {
      ids.close();
      throw new IOException("Neplatna hlavicka souboru MAT");
    }
    // Skips the name, which is not used in the result.
    ids.skip(len);
      
    System.out.println("Typ:    "+typ);
    System.out.println("Format: "+format);
    System.out.println("Radku:  "+radku);
    System.out.println("Sloupcu:"+sloupcu);
    System.out.println("Imag.: :"+imag);
    
    // The result starts with one entry per column, each created with radku entries.
    DType ut=new DType(sloupcu);
    for (int i=0;i<sloupcu;i++)
    { ut.setElementAt(new DType(radku),i); }
    
    switch (typ)
    {
      case 0:
        for (int i=0;i<sloupcu;i++)
        {
          DType ra=ut.getElementAt(i);
          // Values are stored column by column, so the j loop runs over the rows inside each
          // column.
          for (int j=0;j<radku;j++)
          {
            double val=readDouble(ids,format);
            DType o2=null;
            // For complex data each cell is a two-element list. Slot 0 comes from this first pass
            // and slot 1 from the second block of values.
            if (imag)
            {
              o2=new DType(2);
              o2.setElementAt(new DType(val),0);
            }
            else
            {
              o2=new DType(val);
            }
            ra.setElementAt(o2,j);
          }
        }
        
        // The second block follows the same column-by-column order as the first.
        if (imag)
        {
          for (int i=0;i<sloupcu;i++)
          {
            DType ra=ut.getElementAt(i);
            for (int j=0;j<radku;j++)
            { 
              double re=readDouble(ids,format);
              ra.getElementAt(j).setElementAt(new DType(re),1);                
            }
          }
        }
        
        // A single-row matrix is flattened to a list of its cells, and a 1x1 matrix to the cell
        // itself.
        if (radku==1)
        {
          DType pomd=new DType(sloupcu);
          for (int i=0;i<sloupcu;i++)
          { pomd.setElementAt(ut.getElementAt(i).getElementAt(0),i); }
          ut=(sloupcu==1) ? pomd.getElementAt(0) : pomd;
        }
          
        break;
        
      case 1:
        // Text data gives one string per row. Each string is built from sloupcu codes, each cast
        // to a byte and decoded with the platform default charset.
        ut=new DType(radku);
        for (int i=0;i<radku;i++)
        {
          byte x[]=new byte[sloupcu];
          for (int j=0;j<sloupcu;j++)
          {
            double val=readDouble(ids,format);
            x[j]=(byte)val;
          }
          String s=new String(x);
          ut.setElementAt(new DType(s),i);
        }
        
        // A single row returns just its string, which matches how saveMAT writes one string.
        if (radku==1) 
        { ut=ut.getElementAt(0); }
        
        break;
    }
    ids.close();
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  loadCSV() - načtení csv do DType
  //-----------------------------------------------------------------------------------------------
  DType loadCSV(File f) throws IOException
  {
    DType ut=null;
    // Each line becomes one DType: fields split on ';' are parsed by DTypeParser and joined left
    // to right with DType.concat.
    LineNumberReader lnr=new LineNumberReader(new InputStreamReader(new FileInputStream(f)));
    String radka;
    ArrayList matice=new ArrayList();
    
    boolean eof=false;
    radka=null;
    DType prvek=null;
    do
    {
      try
      { radka=lnr.readLine(); } catch (EOFException eofe) { eof=true; };
      if (radka==null) eof=true;    
      if (!eof)
      {
        prvek=null;
        // StringTokenizer skips empty fields, so 1;;2 yields two fields.
        StringTokenizer st=new StringTokenizer(radka,";");
        while (st.hasMoreTokens())
        {
          String x=st.nextToken();
          DType ot=new DType();
          // A field that fails to parse stays a default-constructed DType instead of aborting the
          // load.
          try 
          {
            ot=DTypeParser.parseDType(x);
          } catch (MalformedDTypeException mdte) {};
          if (prvek==null)
          { 
            prvek=ot;
          }
          else
          { 
            prvek=DType.concat(prvek,ot);
          }
        }
        // A line with no fields becomes a default DType, so every line still adds a row.
        if (prvek==null)
        { prvek=new DType(); }
        matice.add(prvek);
      }
    } while (!eof);  
    // No lines give a default DType, and one line gives that line's value directly. More lines
    // give a list of rows in file order.
    if (matice.size()==0)
    { ut=new DType(); }
    else
    if (matice.size()==1)
    { ut=prvek; } 
    else
    {
      ut=new DType(matice.size());
      for (int i=0;i<matice.size();i++)
      { ut.setElementAt((DType)matice.get(i),i); };      
    }
    
    lnr.close();
    return ut;
  }
}
