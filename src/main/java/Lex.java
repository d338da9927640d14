/*
 * Turns one line of console input into a sequence of integer token codes. Each Parse() call skips
 * whitespace, reads the next token from text starting at pozice and returns its code. A number is
 * left in cislo and an identifier or string body in id, for getNumber() and getID(). Those getters
 * must be read right after the Parse() that produced the token, because the next call overwrites
 * them. Unknown characters are reported through err with messages from msgs, and scanning
 * continues; 0 is returned once the text is used up.
 */
import java.io.PrintWriter;
import java.util.ResourceBundle;

//**************************************************************************************************
//
//  Lex() -- lexikální analyzátor výrazů konzoly; Parse() vrací kód dalšího symbolu, 0 na konci
//
//**************************************************************************************************
public class Lex
{
  private String text;
  /**
   * Index of the next unread character. It starts at 0 and is only ever moved forward, so one Lex
   * makes a single pass over text.
   */
  private int pozice;
  private PrintWriter err;
  private ResourceBundle msgs;
  /**
   * Shared by identifier and string tokens; holds whichever of them was read last.
   */
  private String id;          //identifikátor nebo text řetězce
  private double cislo;

  public Lex(String text, PrintWriter err, ResourceBundle msgs)
  {
    this.text=text;
    this.err=err;
    this.msgs=msgs;
  }

  public String getID() { return id; }

  public double getNumber() { return cislo; }

  public void error(String msg) { err.println(msg); }

  //přečte znak c, je-li na řadě
  private boolean dalsi(char c)
  {
    if (pozice<text.length() && text.charAt(pozice)==c)
    {
      pozice++;
      return true;
    }
    return false;
  }

  private boolean cislice(int i) { return i<text.length() && Character.isDigit(text.charAt(i)); }

  //-----------------------------------------------------------------------------------------------
  //  Parse() -- kód dalšího symbolu; neznámý znak ohlásí a přeskočí
  //-----------------------------------------------------------------------------------------------
  public int Parse()
  {
    while (pozice<text.length())
    {
      int zacatek=pozice;
      char c=text.charAt(pozice++);
      if (Character.isWhitespace(c)) continue;
      if (Character.isDigit(c))
      {
        while (cislice(pozice)) { pozice++; }
        // A fraction is taken only when a digit follows the dot. So "1.5" is one number, "1..3"
        // gives 1, the two-dot token and 3, and "1." gives 1 followed by a lone dot that is
        // reported as unknown; no sign or exponent is read here.
        if (text.startsWith(".",pozice) && cislice(pozice+1))
        {
          pozice++;
          while (cislice(pozice)) { pozice++; }
        }
        cislo=Double.parseDouble(text.substring(zacatek,pozice));
        return 51;
      }
      if (Character.isLetter(c) || c=='_')
      {
        while (pozice<text.length() && (Character.isLetterOrDigit(text.charAt(pozice)) || text.charAt(pozice)=='_'))
        { pozice++; }
        id=text.substring(zacatek,pozice);
        // The word null gets its own code instead of the identifier code.
        return id.equals("null") ? 62 : 50;
      }
      switch (c)
      {
        case '"':
          int konec=text.indexOf('"',pozice);
          // An unclosed string is reported and takes the rest of the line as its text; Math.min
          // then keeps pozice at the end rather than one past it.
          if (konec<0)
          {
            error(msgs.getString("ERR11"));
            konec=text.length();
          }
          id=text.substring(pozice,konec);
          pozice=Math.min(konec+1,text.length());
          return 53;
        case '=': return 1;
        case '(': return 3;
        case ')': return 4;
        case '+': return 5;
        case '-': return 6;
        case '*': return 7;
        case '/': return 8;
        case '#': return 9;
        case '[': return 10;
        case ']': return 11;
        case ',': return 12;
        case '>': return dalsi('=') ? 15 : 13;
        // The two-character forms are tried first, so "<=" and "<>" are single tokens while "< ="
        // gives two.
        case '<': return dalsi('=') ? 16 : (dalsi('>') ? 17 : 14);
        case '&': return 18;
        case '|': return 19;
        case '!': return 20;
        case '~': return 21;
        case '%': return 22;
        case '^': return 23;
        case '?': return 24;
        case ':': return 25;
        case '\\':
          if (dalsi('+')) return 26;
          if (dalsi('-')) return 27;
          if (dalsi('*')) return 28;
          if (dalsi('/')) return 29;
          return 30;
        case '@': return dalsi('@') ? 35 : 31;
        case '{': return 32;
        case '}': return 33;
        case '.':
          if (dalsi('.')) return 34;
          break;
      }
      // Reached for any character not handled above, including a single dot. The character has
      // already been consumed, so the loop carries on with the next one.
      error(msgs.getString("ERR10")+" '"+c+"'");
    }
    return 0;
  }
}
