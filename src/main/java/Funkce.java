import java.util.ArrayList;

import solnobex.dtype.DType;

//**************************************************************************************************
//
//  Funkce() -- hlavička funkce: jména argumentů a jejich výchozí hodnoty v pořadí
//
//**************************************************************************************************
public class Funkce
{
  private ArrayList argumenty=new ArrayList();
  private ArrayList hodnoty=new ArrayList();     //výchozí hodnoty, null DType = bez výchozí

  public void PridejArgument(String jmeno) { PridejArgument(jmeno,new DType()); }

  public void PridejArgument(String jmeno, double hodnota) { PridejArgument(jmeno,new DType(hodnota)); }

  public void PridejArgument(String jmeno, String hodnota) { PridejArgument(jmeno,new DType(hodnota)); }

  /**
   * Both lists grow together, so the default at index i of hodnoty belongs to the name at index i
   * of argumenty. An argument without a default gets a null DType.
   */
  private void PridejArgument(String jmeno, DType hodnota)
  {
    argumenty.add(jmeno);
    hodnoty.add(hodnota);
  }
}
