import java.util.Properties;

//**************************************************************************************************
//
//  Nastaveni() -- nastavení konzoly: jazyk a země hlášení (výchozí cs, CZ)
//
//**************************************************************************************************
public class Nastaveni extends Properties
{
  /**
   * These defaults are ordinary entries, so a later setProperty() or load() replaces them.
   */
  public Nastaveni()
  {
    setProperty("Language","cs");
    setProperty("Country","CZ");
  }
}
