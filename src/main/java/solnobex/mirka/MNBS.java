/*
 * Holds a whole tree of boards under one root and stores it in a single file. The constructor
 * either reads the tree back from that file or, when the file is absent, builds a new root with a
 * system board that holds a users table and an administrators table. login checks a name and
 * password against system/users, and zavri writes the whole tree back. Callers reach boards
 * through vratNastenku, and nothing is stored until zavri is called.
 */
package solnobex.mirka;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import solnobex.dtype.DType;

//**************************************************************************************************
//
//  MNBS() -- základna nástěnek: strom nástěnek pod kořenem, uložený v jednom souboru
//
//**************************************************************************************************
public class MNBS
{
  /**
   * The same path is read by the constructor and overwritten by zavri.
   */
  private File soubor;
  private Mirka koren;

  //-----------------------------------------------------------------------------------------------
  //  MNBS() -- přečte základnu ze souboru; chybí-li soubor, založí novou s nástěnkou system
  //-----------------------------------------------------------------------------------------------
  public MNBS(File soubor) throws IOException
  {
    this.soubor=soubor;
    if (soubor.exists())
    {
      DataInputStream dis=new DataInputStream(new BufferedInputStream(new FileInputStream(soubor)));
      // The root is read with a null parent, and the Mirka constructor reads its children
      // recursively. The finally closes the stream even when reading fails; the IOException then
      // leaves the constructor.
      try { koren=new Mirka(dis,null); }
      finally { dis.close(); }
      // An existing file always wins, so the default system board is only built for a new base.
      return;
    }
    koren=new Mirka("",null);
    try
    {
      // create copies the root's rights into system and gives administrator rwa there. users then
      // gets one pair, administrator with an empty password, and administrators gets the pair
      // localhost, ALLOW.
      koren.create("administrator",new DType("system"));
      Mirka system=koren.vratNastenku("system");
      system.wr("administrator",new DType("users"),dvojice("administrator",""));
      system.wr("administrator",new DType("administrators"),dvojice("localhost","ALLOW"));
    }
    catch (MirkaAccessException mae) {}  //administrator projde každou kontrolou
  }

  //seznam s jedinou dvojicí {{a, b}}
  private static DType dvojice(String a, String b)
  {
    DType ut=new DType(1);
    // new DType(1) makes a one-element list, and concat joins the two strings into the pair stored
    // at index 0.
    ut.setElementAt(DType.concat(new DType(a),new DType(b)),0);
    return ut;
  }
  //-----------------------------------------------------------------------------------------------
  //  vratNastenku() -- nástěnka na cestě od kořene ("" nebo "/" je kořen), jinak null
  //-----------------------------------------------------------------------------------------------
  public Mirka vratNastenku(DType cesta)
  {
    // The path is turned to text and split on '/' by Mirka.vratNastenku, so "system" and "/system"
    // name the same board.
    return koren.vratNastenku(cesta.toString());
  }
  //-----------------------------------------------------------------------------------------------
  //  login() -- ověří jméno a heslo podle system/users
  //-----------------------------------------------------------------------------------------------
  public boolean login(String uzivatel, String heslo)
  {
    Mirka system=koren.vratNastenku("system");
    // cti reads the table directly, with no rights check, because nobody is logged in yet. A base
    // without a system board gets an empty table here.
    DType users=system==null ? new DType() : system.cti(new DType("users"));
    for (int i=0;i<users.size();i++)
    {
      DType z=users.getElementAt(i);
      // Each entry is a {name, password} pair, and the first pair matching both strings returns
      // true. For example, with users {{administrator, ...}}, a login as alice finds no pair and
      // returns false.
      if (z.getElementAt(0).toString().equals(uzivatel) && z.getElementAt(1).toString().equals(heslo))
      { return true; }
    }
    return false;
  }
  //-----------------------------------------------------------------------------------------------
  //  zavri() -- zapíše celý strom do souboru, složky založí
  //-----------------------------------------------------------------------------------------------
  public void zavri()
  {
    try
    {
      // getAbsoluteFile matters because a bare relative name such as base.dat has no parent, while
      // its absolute form does, so mkdirs can create any missing folders.
      File slozka=soubor.getAbsoluteFile().getParentFile();
      if (slozka!=null) { slozka.mkdirs(); }
      DataOutputStream dos=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(soubor)));
      // Write failures are printed and not rethrown, so zavri returns normally even when the file
      // was not written.
      koren.uloz(dos);
      dos.close();
    }
    catch (IOException ioe)
    { System.out.println("Chyba pri ukladani souboru "+soubor+": "+ioe); }
  }
}
