/*
 * Defines the console-side access to boards. Each operation has a form that takes an explicit
 * board path and a shorter form that fills in the current board. The current board is a path held
 * in nastenka, starting at the root "/", set by cm and read back by pwm; it is only passed along,
 * never checked here. Subclasses implement the explicit forms plus login and close, and all the
 * short forms funnel into them, so overriding an explicit form also changes its short form.
 */
package solnobex.mirka;

import solnobex.dtype.DType;

//**************************************************************************************************
//
//  MirkaClient() -- přístup konzoly k nástěnkám; tvary bez jména nástěnky pracují s aktuální
//                   nástěnkou, kterou nastaví cm() (na začátku kořen)
//
//**************************************************************************************************
public abstract class MirkaClient
{
  /**
   * Held as a path DType; cm does not validate it, so a bad path shows only on the next call that
   * uses it.
   */
  protected DType nastenka=new DType("/");     //aktuální nástěnka

  /**
   * Replaces the path outright; a name is not joined to the previous board.
   */
  public void cm(DType nastenka) { this.nastenka=nastenka; }

  public DType pwm() { return nastenka; }

  public abstract void login(String jmeno, String heslo) throws MirkaAccessException;

  public abstract void close();

  //-----------------------------------------------------------------------------------------------
  //  tvary, které jmenují nástěnku
  //-----------------------------------------------------------------------------------------------
  public abstract DType in(DType nastenka, DType klic) throws MirkaAccessException;
  public abstract DType rd(DType nastenka, DType klic) throws MirkaAccessException;
  public abstract DType rdq(DType nastenka, DType klic) throws MirkaAccessException;
  public abstract void out(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException;
  public abstract void outq(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException;
  public abstract void wr(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException;
  public abstract void wrq(DType nastenka, DType klic, DType hodnota) throws MirkaAccessException;
  /**
   * Names two boards, so a value can be copied between boards.
   */
  public abstract void copy(DType zNastenky, DType zKlice, DType doNastenky, DType doKlice)
    throws MirkaAccessException;
  public abstract DType vratVsechnaPrava(DType nastenka) throws MirkaAccessException;
  public abstract String vratPrava(DType nastenka) throws MirkaAccessException;
  public abstract void nastavVsechnaPrava(DType nastenka, DType prava) throws MirkaAccessException;
  public abstract DType list(DType nastenka) throws MirkaAccessException;
  public abstract void create(DType nastenka, DType jmeno) throws MirkaAccessException;
  public abstract void remove(DType nastenka) throws MirkaAccessException;
  public abstract DType rlist(DType nastenka) throws MirkaAccessException;
  public abstract String rrd(DType nastenka, String cesta) throws MirkaAccessException;
  public abstract void rwr(DType nastenka, String cesta, String hodnota) throws MirkaAccessException;

  //inp a rdp nikdy nečekají; zde jsou to in a rd
  public DType inp(DType nastenka, DType klic) throws MirkaAccessException { return in(nastenka,klic); }
  public DType rdp(DType nastenka, DType klic) throws MirkaAccessException { return rd(nastenka,klic); }

  //-----------------------------------------------------------------------------------------------
  //  tvary pro aktuální nástěnku
  //-----------------------------------------------------------------------------------------------
  public DType in(DType klic) throws MirkaAccessException { return in(nastenka,klic); }
  public DType inp(DType klic) throws MirkaAccessException { return inp(nastenka,klic); }
  public DType rd(DType klic) throws MirkaAccessException { return rd(nastenka,klic); }
  public DType rdp(DType klic) throws MirkaAccessException { return rdp(nastenka,klic); }
  public DType rdq(DType klic) throws MirkaAccessException { return rdq(nastenka,klic); }
  public void out(DType klic, DType hodnota) throws MirkaAccessException { out(nastenka,klic,hodnota); }
  public void outq(DType klic, DType hodnota) throws MirkaAccessException { outq(nastenka,klic,hodnota); }
  public void wr(DType klic, DType hodnota) throws MirkaAccessException { wr(nastenka,klic,hodnota); }
  public void wrq(DType klic, DType hodnota) throws MirkaAccessException { wrq(nastenka,klic,hodnota); }
  /**
   * The current board is passed as both source and target, so this copies within one board.
   */
  public void copy(DType z, DType kam) throws MirkaAccessException { copy(nastenka,z,nastenka,kam); }
  public DType vratVsechnaPrava() throws MirkaAccessException { return vratVsechnaPrava(nastenka); }
  public String vratPrava() throws MirkaAccessException { return vratPrava(nastenka); }
  public void nastavVsechnaPrava(DType prava) throws MirkaAccessException { nastavVsechnaPrava(nastenka,prava); }
  public DType list() throws MirkaAccessException { return list(nastenka); }
  public void create(DType jmeno) throws MirkaAccessException { create(nastenka,jmeno); }
  /**
   * Removes the current board itself. nastenka still holds its path afterward, so cm is needed
   * before further short-form calls.
   */
  public void remove() throws MirkaAccessException { remove(nastenka); }
  public DType rlist() throws MirkaAccessException { return rlist(nastenka); }
  public String rrd(String cesta) throws MirkaAccessException { return rrd(nastenka,cesta); }
  public void rwr(String cesta, String hodnota) throws MirkaAccessException { rwr(nastenka,cesta,hodnota); }
}
