/*
 * Implements MirkaClient over one TCP socket to a board server. The constructor connects and
 * exchanges greetings and a version byte. After that, each operation is one request written
 * through posli: a command byte, the board path, an optional string and further DType values, then
 * one status byte. Operations that return data read it right after with vysledek or readUTF.
 * Requests and replies share one stream pair, so each reply must be read in full before the next
 * request is written.
 */
package solnobex.mirka;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import solnobex.dtype.DType;

//**************************************************************************************************
//
//  RemoteMirkaClient() -- nástěnky na serveru Mirka; mluví protokolem, který čte
//                         MirkaServer.PrijimaciVlakno: bajt příkazu, parametry, bajt stavu
//
//**************************************************************************************************
public class RemoteMirkaClient extends MirkaClient
{
  private Socket soket;
  /**
   * Reads are unbuffered; only the output is buffered.
   */
  private DataInputStream in;
  private DataOutputStream out;

  //-----------------------------------------------------------------------------------------------
  //  RemoteMirkaClient() -- spojí se se serverem a ověří verzi protokolu
  //-----------------------------------------------------------------------------------------------
  public RemoteMirkaClient(String host) throws MirkaServerNotConnectedException
  {
    // Every IOException here, from connecting or from the handshake, is turned into
    // MirkaServerNotConnectedException.
    try
    {
      soket=new Socket(host,MirkaServer.IMPLPORT);
      in=new DataInputStream(soket.getInputStream());
      // Because output is buffered, nothing reaches the server until flush. Each request is
      // flushed as a whole before its reply is read.
      out=new DataOutputStream(new BufferedOutputStream(soket.getOutputStream()));
      out.writeUTF("MirkaClient");
      out.writeByte(3);
      out.flush();
      // Anything other than the name MirkaServer followed by a zero byte counts as refusal, and
      // the socket is closed before throwing.
      if (!in.readUTF().equals("MirkaServer") || in.readByte()!=0)
      {
        soket.close();
        throw new MirkaServerNotConnectedException();
      }
    }
    catch (IOException ioe)
    { throw new MirkaServerNotConnectedException(); }
  }

  //-----------------------------------------------------------------------------------------------
  //  posli() -- pošle příkaz s nástěnkou, případně řetězcem a dalšími hodnotami; stav jiný než 0
  //             nebo přerušené spojení je MirkaAccessException
  //-----------------------------------------------------------------------------------------------
  private void posli(int prikaz, DType nastenka, String text, DType... dalsi) throws MirkaAccessException
  {
    try
    {
      out.writeByte(prikaz);
      // The board path always comes first. The byte layout then depends on the command: rrd and
      // rwr add a string, while the other commands do not.
      nastenka.Uloz(out);
      if (text!=null) { out.writeUTF(text); }
      for (int i=0;i<dalsi.length;i++) { dalsi[i].Uloz(out); }
      out.flush();
      // A non-zero status throws before any result is read, since vysledek is only reached after
      // posli returns normally.
      if (in.readByte()!=0) throw new MirkaAccessException();
    }
    catch (IOException ioe)
    { throw new MirkaAccessException(); }
  }

  /**
   * Reads one DType reply. It must run exactly once after each command that returns a DType, or
   * the stream falls out of step.
   */
  private DType vysledek() throws MirkaAccessException
  {
    try { return DType.Nacti(in); }
    catch (IOException ioe) { throw new MirkaAccessException(); }
  }

  public void login(String jmeno, String heslo) throws MirkaAccessException
  {
    if (jmeno==null || heslo==null) throw new MirkaAccessException();   //konec vstupu
    try
    {
      // Login uses its own command byte with no board path, so it cannot go through posli.
      out.writeByte(0);
      out.writeUTF(jmeno);
      out.writeUTF(heslo);
      out.flush();
      if (in.readByte()!=0) throw new MirkaAccessException();
    }
    catch (IOException ioe)
    { throw new MirkaAccessException(); }
  }

  //odhlásí se a zavře spojení
  public void close()
  {
    try
    {
      // Ends the session. The reply byte is read and ignored before the socket closes, and any IO
      // failure is dropped.
      out.writeByte(1);
      out.flush();
      in.readByte();
      soket.close();
    }
    catch (IOException ioe) {}
  }

  public DType in(DType nastenka, DType klic) throws MirkaAccessException
  {
    // Each method sends its own command byte, then its values in parameter order.
    posli(2,nastenka,null,klic);
    return vysledek();
  }

  public DType rd(DType nastenka, DType klic) throws MirkaAccessException
  {
    posli(3,nastenka,null,klic);
    return vysledek();
  }

  public void wr(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    posli(4,nastenka,null,klic,hodnota);
  }

  public void out(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    posli(5,nastenka,null,klic,hodnota);
  }

  public DType rdq(DType nastenka, DType klic) throws MirkaAccessException
  {
    posli(6,nastenka,null,klic);
    return vysledek();
  }

  public void outq(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    posli(7,nastenka,null,klic,hodnota);
  }

  public void wrq(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    posli(8,nastenka,null,klic,hodnota);
  }

  public void copy(DType zNastenky, DType zKlice, DType doNastenky, DType doKlice) throws MirkaAccessException
  {
    // The source board goes in the leading path slot, and the destination board and key follow the
    // source key.
    posli(9,zNastenky,null,zKlice,doNastenky,doKlice);
  }

  public DType list(DType nastenka) throws MirkaAccessException
  {
    posli(10,nastenka,null);
    return vysledek();
  }

  public void create(DType nastenka, DType jmeno) throws MirkaAccessException
  {
    posli(11,nastenka,null,jmeno);
  }

  public void remove(DType nastenka) throws MirkaAccessException
  {
    posli(12,nastenka,null);
  }

  public void nastavVsechnaPrava(DType nastenka, DType prava) throws MirkaAccessException
  {
    posli(14,nastenka,null,prava);
  }

  public String vratPrava(DType nastenka) throws MirkaAccessException
  {
    posli(15,nastenka,null);
    // This reply is a plain UTF string, not a DType, so vysledek cannot read it.
    try { return in.readUTF(); }
    catch (IOException ioe) { throw new MirkaAccessException(); }
  }

  public DType vratVsechnaPrava(DType nastenka) throws MirkaAccessException
  {
    posli(16,nastenka,null);
    return vysledek();
  }

  public DType rlist(DType nastenka) throws MirkaAccessException
  {
    posli(17,nastenka,null);
    return vysledek();
  }

  public String rrd(DType nastenka, String cesta) throws MirkaAccessException
  {
    posli(18,nastenka,cesta);
    DType h=vysledek();
    // As on a local board, a null DType result becomes Java null.
    return h.isNull() ? null : h.toString();
  }

  public void rwr(DType nastenka, String cesta, String hodnota) throws MirkaAccessException
  {
    posli(19,nastenka,cesta,new DType(hodnota));
  }
}
