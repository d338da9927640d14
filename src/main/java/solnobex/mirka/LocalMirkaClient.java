/*
 * Serves board operations from an MNBS base loaded from a local file instead of over a network.
 * Each call looks up the board by its DType name, fails with MirkaAccessException if it is absent,
 * and forwards to that Mirka with the logged-in user name. The call runs while holding the board
 * object's monitor, so calls on the same board from threads in this process run one at a time,
 * while different boards proceed in parallel. The constructor must succeed before use, and login
 * sets the user passed to every later call.
 */
package solnobex.mirka;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import solnobex.dtype.DType;

//**************************************************************************************************
//
//  LocalMirkaClient() -- nástěnky ze souboru na tomto počítači; volá nástěnky vlastní MNBS
//                        přímo, každé volání synchronizované na nástěnce jako na serveru
//
//**************************************************************************************************
public class LocalMirkaClient extends MirkaClient
{
  private MNBS mnbs;
  /**
   * Null until login succeeds, and every call made before that passes null as the user.
   */
  private String uzivatel;

  public LocalMirkaClient()
  {
    // The relative path resolves against the working directory, giving mirka/mnbs.mrk there.
    this(new File("mirka"+File.separator+"mnbs.mrk"));
  }

  public LocalMirkaClient(File soubor)
  {
    // The IOException is wrapped in an unchecked one, so the constructors declare no checked
    // exceptions.
    try { mnbs=new MNBS(soubor); }
    catch (IOException ioe) { throw new UncheckedIOException("Nelze precist soubor "+soubor,ioe); }
  }

  private Mirka najdi(DType nastenka) throws MirkaAccessException
  {
    // An unknown board name comes back as null and becomes an access error for the caller.
    Mirka m=mnbs.vratNastenku(nastenka);
    if (m==null) throw new MirkaAccessException();
    return m;
  }

  public void login(String jmeno, String heslo) throws MirkaAccessException
  {
    // On failure the exception leaves the previously logged-in user unchanged.
    if (!mnbs.login(jmeno,heslo)) throw new MirkaAccessException();
    uzivatel=jmeno;
  }

  //uloží základnu do souboru
  public void close() { mnbs.zavri(); }

  public DType in(DType nastenka, DType klic) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    // Each delegation below follows this pattern: look up the board, then hold its monitor for the
    // whole call.
    synchronized (m) { return m.in(uzivatel,klic); }
  }

  public DType rd(DType nastenka, DType klic) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.rd(uzivatel,klic); }
  }

  public DType rdq(DType nastenka, DType klic) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.rdq(uzivatel,klic); }
  }

  public void out(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.out(uzivatel,klic,hodnota); }
  }

  public void outq(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.outq(uzivatel,klic,hodnota); }
  }

  public void wr(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.wr(uzivatel,klic,hodnota); }
  }

  public void wrq(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.wrq(uzivatel,klic,hodnota); }
  }

  /**
   * Copies with the quick variants: the value is read with rdq from the source and written with
   * outq to the target, both as the current user.
   */
  public void copy(DType zNastenky, DType zKlice, DType doNastenky, DType doKlice) throws MirkaAccessException
  {
    Mirka z=najdi(zNastenky);
    Mirka kam=najdi(doNastenky);
    // Both monitors are held, source first, so neither board changes between the read and the
    // write. Java monitors are re-entrant, so copying within one board also works.
    synchronized (z)
    {
      synchronized (kam) { kam.outq(uzivatel,doKlice,z.rdq(uzivatel,zKlice)); }
    }
  }

  public DType vratVsechnaPrava(DType nastenka) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.vratVsechnaPrava(uzivatel); }
  }

  public String vratPrava(DType nastenka) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.vratPrava(uzivatel); }
  }

  public void nastavVsechnaPrava(DType nastenka, DType prava) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.nastavVsechnaPrava(uzivatel,prava); }
  }

  public DType list(DType nastenka) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.list(uzivatel); }
  }

  public void create(DType nastenka, DType jmeno) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.create(uzivatel,jmeno); }
  }

  public void remove(DType nastenka) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.remove(uzivatel); }
  }

  public DType rlist(DType nastenka) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.rlist(uzivatel); }
  }

  /**
   * Unlike the other calls, the path and value here are plain strings rather than DType values.
   */
  public String rrd(DType nastenka, String cesta) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { return m.rrd(uzivatel,cesta); }
  }

  public void rwr(DType nastenka, String cesta, String hodnota) throws MirkaAccessException
  {
    Mirka m=najdi(nastenka);
    synchronized (m) { m.rwr(uzivatel,cesta,hodnota); }
  }
}
