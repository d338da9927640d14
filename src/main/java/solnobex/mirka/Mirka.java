/*
 * Models one board in a tree: ordered key/value pairs held in two parallel lists, a table from
 * user name to right letters, and a list of child boards. Public operations first call over to
 * check one right letter (r, w or a) for the caller, then work on the lists through najdi, cti and
 * zapis. Path methods walk children by name through vratNastenku. uloz and the DataInput
 * constructor write and read the same layout recursively, so a whole subtree round-trips through
 * one stream.
 */
package solnobex.mirka;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import solnobex.dtype.DType;

//**************************************************************************************************
//
//  Mirka() -- jedna nástěnka: klíče s hodnotami v pořadí zápisu, práva uživatelů (r čtení,
//             w zápis, a správa) a podřízené nástěnky; uživatel administrator smí vše
//
//**************************************************************************************************
public class Mirka
{
  /**
   * Matched by dite() when paths are walked; walking starts below the board it is called on, so
   * that board's own name is never part of the path.
   */
  private String jmeno;
  /**
   * Null only for the root, which remove() refuses to detach.
   */
  private Mirka rodic;
  /**
   * klice and hodnoty are parallel, so the value of klice.get(i) is hodnoty.get(i); every add or
   * remove must touch both lists at the same index.
   */
  private ArrayList klice=new ArrayList();
  private ArrayList hodnoty=new ArrayList();
  private Hashtable prava=new Hashtable();     //uživatel -> písmena práv
  private ArrayList deti=new ArrayList();

  Mirka(String jmeno, Mirka rodic)
  {
    this.jmeno=jmeno;
    this.rodic=rodic;
  }
  //-----------------------------------------------------------------------------------------------
  //  Mirka() -- přečte nástěnku i s podřízenými, jak ji zapsala uloz()
  //-----------------------------------------------------------------------------------------------
  Mirka(DataInput is, Mirka rodic) throws IOException
  {
    // The reading order mirrors uloz(): name, rights table, pair count and pairs, child count and
    // children, with each child read recursively with this board as its parent.
    this(is.readUTF(),rodic);
    nastavTabulku(DType.Nacti(is));
    int n=is.readInt();
    for (int i=0;i<n;i++)
    {
      klice.add(DType.Nacti(is));
      hodnoty.add(DType.Nacti(is));
    }
    n=is.readInt();
    for (int i=0;i<n;i++) { deti.add(new Mirka(is,this)); }
  }
  //-----------------------------------------------------------------------------------------------
  //  uloz() -- zapíše nástěnku i s podřízenými
  //-----------------------------------------------------------------------------------------------
  synchronized void uloz(DataOutput os) throws IOException
  {
    os.writeUTF(jmeno);
    // Rights go out as a {{user, letters}} table, which is the form nastavTabulku reads back.
    tabulkaPrav().Uloz(os);
    os.writeInt(klice.size());
    for (int i=0;i<klice.size();i++)
    {
      ((DType)klice.get(i)).Uloz(os);
      ((DType)hodnoty.get(i)).Uloz(os);
    }
    os.writeInt(deti.size());
    for (int i=0;i<deti.size();i++) { ((Mirka)deti.get(i)).uloz(os); }
  }

  //-----------------------------------------------------------------------------------------------
  //  over() -- ověří, že uživatel má na této nástěnce dané právo
  //-----------------------------------------------------------------------------------------------
  private void over(String uzivatel, String pravo) throws MirkaAccessException
  {
    // administrator passes even on boards whose table does not name him.
    if ("administrator".equals(uzivatel)) return;
    String p=uzivatel==null ? null : (String)prava.get(uzivatel);
    // A right is one letter searched for in the user's string, so "rw" satisfies r and w but not
    // a. A null user, or one missing from the table, is refused.
    if (p==null || p.indexOf(pravo)<0) throw new MirkaAccessException();
  }

  /**
   * Linear search with DType.eq, one comparison per stored key. It returns the index shared by
   * klice and hodnoty, or -1.
   */
  private int najdi(DType klic)
  {
    for (int i=0;i<klice.size();i++)
    { if (DType.eq((DType)klice.get(i),klic).booleanValue()) return i; }
    return -1;
  }

  DType cti(DType klic)
  {
    int i=najdi(klic);
    // A missing key yields a new empty DType rather than null.
    return i<0 ? new DType() : (DType)hodnoty.get(i);
  }

  private void zapis(DType klic, DType hodnota)
  {
    int i=najdi(klic);
    // Writing an existing key replaces its value in place and keeps its position. A new key goes
    // to the end, which keeps list() in insertion order.
    if (i<0)
    {
      klice.add(klic);
      hodnoty.add(hodnota);
    }
    else
    { hodnoty.set(i,hodnota); }
  }

  //-----------------------------------------------------------------------------------------------
  //  čtení, vytažení a zápis hodnot; každé volání odpoví hned
  //-----------------------------------------------------------------------------------------------
  public DType rd(String uzivatel, DType klic) throws MirkaAccessException
  {
    over(uzivatel,"r");
    return cti(klic);
  }

  public DType rdq(String uzivatel, DType klic) throws MirkaAccessException
  {
    // Only delegates to rd; wrq and outq below delegate to wr and out the same way.
    return rd(uzivatel,klic);
  }

  public DType in(String uzivatel, DType klic) throws MirkaAccessException
  {
    // in needs both r and w because it hands back the value and deletes the pair. A missing key
    // returns an empty DType and changes nothing.
    over(uzivatel,"r");
    over(uzivatel,"w");
    int i=najdi(klic);
    if (i<0) return new DType();
    // Both lists lose the same index so they stay aligned.
    klice.remove(i);
    return (DType)hodnoty.remove(i);
  }

  public void wr(String uzivatel, DType klic, DType hodnota) throws MirkaAccessException
  {
    over(uzivatel,"w");
    zapis(klic,hodnota);
  }

  public void wrq(String uzivatel, DType klic, DType hodnota) throws MirkaAccessException
  {
    wr(uzivatel,klic,hodnota);
  }

  //-----------------------------------------------------------------------------------------------
  //  out() -- připojí hodnotu jako poslední prvek seznamu pod klíčem
  //-----------------------------------------------------------------------------------------------
  public void out(String uzivatel, DType klic, DType hodnota) throws MirkaAccessException
  {
    over(uzivatel,"w");
    // The value is wrapped in a one-element list before concat, so a list value is appended as one
    // element and not spliced in. For example, out of {3} onto a key holding {1,2} gives
    // {1,2,{3}}.
    DType jedna=new DType(1);
    jedna.setElementAt(hodnota,0);
    zapis(klic,DType.concat(cti(klic),jedna));
  }

  public void outq(String uzivatel, DType klic, DType hodnota) throws MirkaAccessException
  {
    out(uzivatel,klic,hodnota);
  }

  public void copy(String uzivatel, DType z, DType kam) throws MirkaAccessException
  {
    // Reads the source with r and appends it to the destination list with w, so copy needs both
    // rights on this board. The target is appended to, not overwritten.
    outq(uzivatel,kam,rdq(uzivatel,z));
  }

  //-----------------------------------------------------------------------------------------------
  //  podřízené nástěnky
  //-----------------------------------------------------------------------------------------------
  private Mirka dite(String nazev)
  {
    // Children are matched by exact name, and create() adds no second child with a name already
    // present.
    for (int i=0;i<deti.size();i++)
    {
      Mirka m=(Mirka)deti.get(i);
      if (m.jmeno.equals(nazev)) return m;
    }
    return null;
  }

  //nástěnka na cestě oddělené '/' od této, jinak null
  Mirka vratNastenku(String cesta)
  {
    Mirka m=this;
    // StringTokenizer skips empty tokens, so "" and "/" return this board, and "a//b" means a,
    // then b.
    StringTokenizer st=new StringTokenizer(cesta,"/");
    // The walk stops at the first missing name and returns null.
    while (m!=null && st.hasMoreTokens()) { m=m.dite(st.nextToken()); }
    return m;
  }

  public void create(String uzivatel, DType nazev) throws MirkaAccessException
  {
    over(uzivatel,"a");
    // An existing child of that name is left as it is, with no error.
    if (dite(nazev.toString())!=null) return;
    Mirka m=new Mirka(nazev.toString(),this);
    // The child inherits the parent's rights, then the creator gets rwa there. For example, a user
    // with "ra" on the parent ends up with "rwa" on the new child.
    m.prava.putAll(prava);
    m.prava.put(uzivatel,"rwa");
    deti.add(m);
  }

  public void remove(String uzivatel) throws MirkaAccessException
  {
    over(uzivatel,"a");
    // The root has no parent to detach from, so removing it is refused.
    if (rodic==null) throw new MirkaAccessException();
    // Detaching drops the whole subtree, and uloz no longer reaches any of it.
    rodic.deti.remove(this);
  }

  //-----------------------------------------------------------------------------------------------
  //  list() -- klíče, za nimi jména podřízených nástěnek zakončená '/'
  //-----------------------------------------------------------------------------------------------
  public DType list(String uzivatel) throws MirkaAccessException
  {
    over(uzivatel,"r");
    // Keys come first at 0..n-1, then child names with a trailing '/'. A board with keys a, b and
    // child c lists {a, b, c/}.
    DType ut=new DType(klice.size()+deti.size());
    for (int i=0;i<klice.size();i++) { ut.setElementAt((DType)klice.get(i),i); }
    for (int i=0;i<deti.size();i++)
    { ut.setElementAt(new DType(((Mirka)deti.get(i)).jmeno+"/"),klice.size()+i); }
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  rlist() -- list() celého podstromu, podřízené jako cesty "dite/klic"
  //-----------------------------------------------------------------------------------------------
  public DType rlist(String uzivatel) throws MirkaAccessException
  {
    // Each level checks r on its own board, so one unreadable child aborts the whole call with
    // MirkaAccessException.
    DType ut=list(uzivatel);
    for (int i=0;i<deti.size();i++)
    {
      Mirka m=(Mirka)deti.get(i);
      DType pod=m.rlist(uzivatel);
      DType cesty=new DType(pod.size());
      // Entries get the child's name as prefix. Under child c, c's own entry "d/" becomes "c/d/"
      // and key x of d becomes "c/d/x".
      for (int j=0;j<pod.size();j++) { cesty.setElementAt(new DType(m.jmeno+"/"+pod.getElementAt(j)),j); }
      ut=DType.concat(ut,cesty);
    }
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  rrd(), rwr() -- řetězec na cestě přes podřízené nástěnky; null hodnota klíč smaže
  //-----------------------------------------------------------------------------------------------
  private Mirka nastenkaCesty(String cesta) throws MirkaAccessException
  {
    // Everything before the last '/' names the board, and the rest is the key. "a/b/k" means board
    // a/b and key k; "k" with no slash means this board.
    int i=cesta.lastIndexOf('/');
    Mirka m=vratNastenku(i<0 ? "" : cesta.substring(0,i));
    // A missing board is reported as an access error, not as null.
    if (m==null) throw new MirkaAccessException();
    return m;
  }

  private static DType klicCesty(String cesta)
  {
    return new DType(cesta.substring(cesta.lastIndexOf('/')+1));
  }

  public String rrd(String uzivatel, String cesta) throws MirkaAccessException
  {
    DType h=nastenkaCesty(cesta).rd(uzivatel,klicCesty(cesta));
    // The value comes back as a string, and a null DType becomes a Java null.
    return h.isNull() ? null : h.toString();
  }

  public void rwr(String uzivatel, String cesta, String hodnota) throws MirkaAccessException
  {
    Mirka m=nastenkaCesty(cesta);
    // A null value deletes the key through in(), which needs r and w, while a write needs only w.
    if (hodnota==null)
    { m.in(uzivatel,klicCesty(cesta)); }
    else
    { m.wr(uzivatel,klicCesty(cesta),new DType(hodnota)); }
  }

  //-----------------------------------------------------------------------------------------------
  //  práva
  //-----------------------------------------------------------------------------------------------
  public String vratPrava(String uzivatel) throws MirkaAccessException
  {
    // No right is checked; an unknown or null user gets an empty string.
    String p=uzivatel==null ? null : (String)prava.get(uzivatel);
    return p==null ? "" : p;
  }

  public void nastavPrava(String uzivatel, String pismena) throws MirkaAccessException
  {
    over(uzivatel,"a");
    // The letters are set for the caller's own name, so a user holding a can change their own
    // rights.
    prava.put(uzivatel,pismena);
  }

  public DType vratVsechnaPrava(String uzivatel) throws MirkaAccessException
  {
    over(uzivatel,"r");
    return tabulkaPrav();
  }

  public void nastavVsechnaPrava(String uzivatel, DType tabulka) throws MirkaAccessException
  {
    over(uzivatel,"a");
    nastavTabulku(tabulka);
  }

  //tabulka práv {{uživatel, písmena}, ...}
  private DType tabulkaPrav()
  {
    DType ut=new DType(prava.size());
    Enumeration e=prava.keys();
    // i is a separate counter because Hashtable only enumerates keys. The row order follows the
    // Hashtable, not insertion.
    for (int i=0;e.hasMoreElements();i++)
    {
      String u=(String)e.nextElement();
      ut.setElementAt(DType.concat(new DType(u),new DType((String)prava.get(u))),i);
    }
    return ut;
  }

  private void nastavTabulku(DType tabulka)
  {
    // The old table is cleared first, so users absent from the new table lose every right on this
    // board. If a user appears in two rows, the last row wins.
    prava.clear();
    for (int i=0;i<tabulka.size();i++)
    {
      DType z=tabulka.getElementAt(i);
      prava.put(z.getElementAt(0).toString(),z.getElementAt(1).toString());
    }
  }
}
