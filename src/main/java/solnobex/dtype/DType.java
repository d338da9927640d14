/*
 * Holds one value of a loosely typed expression language: null, a double, a long, a string or a
 * list of further DType values, with typ selecting which field is live. The static two-argument
 * operations and the one-argument instance functions return a null value on a type mismatch rather
 * than throwing. When a list is involved they work element by element, recursing into nested
 * lists. Uloz and Nacti move values to and from binary streams, and stringValue produces text that
 * DTypeParser reads back. Many results share element objects with their inputs, so a change made
 * in place through setElementAt is seen by every value holding that element.
 */
package solnobex.dtype;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

//**************************************************************************************************
//
//  DType() -- dynamický typ: null, reálné číslo, celé číslo, řetězec nebo seznam hodnot DType
//
//**************************************************************************************************
public class DType
{
  //typy hodnot, zároveň první bajt binárního tvaru
  private static final byte NULL=0;
  private static final byte DOUBLE=1;
  private static final byte LONG=2;
  private static final byte STRING=3;
  private static final byte LIST=4;

  //operace dvou argumentů
  private static final int ADD=0, MINUS=1, MUL=2, DIV=3, POW=4, MOD=5, IADD=6, IMINUS=7, IMUL=8, IDIV=9,
    AND=10, OR=11, LT=12, GT=13, LE=14, GE=15, RANDOM=16, ATAN2=17, MAX=18, MIN=19, ROUND=20;
  //funkce jednoho argumentu
  private static final int ABS=0, ACOS=1, ASIN=2, ATAN=3, CEIL=4, COS=5, EXP=6, FLOOR=7, LOG=8, SIN=9,
    TAN=10, SQRT=11, SINC=12, GAUSS=13, NORM=14, RAD=15, DEG=16, FI2RAD=17, FI2DEG=18, TRUNC=19, INV=20,
    NEG=21;

  /**
   * One generator shared by every instance, used by random() and gauss().
   */
  private static Random nahoda=new Random();

  /**
   * Only the field matching typ is meaningful; a fresh DType is null.
   */
  private byte typ=NULL;
  private double d;
  private long l;
  private String s;
  private DType prvky[];

  //-----------------------------------------------------------------------------------------------
  //  DType() -- konstruktory: null, řetězec (null dá null), číslo, seznam n prvků null
  //-----------------------------------------------------------------------------------------------
  public DType() {}

  /**
   * A null reference gives a null DType rather than a string.
   */
  public DType(String s)
  {
    if (s!=null) { typ=STRING; this.s=s; }
  }

  public DType(double d) { typ=DOUBLE; this.d=d; }

  public DType(long l) { typ=LONG; this.l=l; }

  /**
   * Creates a list, not a number: new DType(3) is a list of three nulls, while new DType(3L) and
   * new DType(3.0) are numbers.
   */
  public DType(int n)
  {
    typ=LIST;
    prvky=new DType[n];
    for (int i=0;i<n;i++) { prvky[i]=new DType(); }
  }

  //-----------------------------------------------------------------------------------------------
  //  testy typu
  //-----------------------------------------------------------------------------------------------
  public boolean isNull() { return typ==NULL; }
  public boolean isStringBool() { return typ==STRING; }
  public boolean isDoubleBool() { return typ==DOUBLE; }
  public boolean isLongBool() { return typ==LONG; }
  public boolean isListBool() { return typ==LIST; }
  public boolean isNumberBool() { return typ==DOUBLE || typ==LONG; }

  //-----------------------------------------------------------------------------------------------
  //  size() -- délka seznamu nebo řetězce, 1 pro číslo, 0 pro null
  //-----------------------------------------------------------------------------------------------
  public int size()
  {
    switch (typ)
    {
      case NULL: return 0;
      // For a string the size is its character count, which lets booleanValue treat the empty
      // string as false.
      case STRING: return s.length();
      case LIST: return prvky.length;
    }
    return 1;
  }

  /**
   * Goes through prvek, so an index out of range yields a null value instead of an exception.
   */
  public DType getElementAt(int i) { return prvek(i); }

  /**
   * Writes straight into the array, so it expects a list and an index within its length.
   */
  public void setElementAt(DType o, int i) { prvky[i]=o; }

  //-----------------------------------------------------------------------------------------------
  //  převody hodnoty
  //-----------------------------------------------------------------------------------------------
  public double doubleValue()
  {
    // Strings, lists and null all read as 0.0.
    if (typ==DOUBLE) return d;
    return typ==LONG ? l : 0.0;
  }

  public long longValue()
  {
    // A double is cast and so truncated toward zero, for example 2.7 gives 2 and -2.7 gives -2.
    if (typ==DOUBLE) return (long)d;
    return typ==LONG ? l : 0;
  }

  /**
   * Narrows the long result to int, dropping the high bits of values outside the int range.
   */
  public int intValue() { return (int)longValue(); }

  public boolean booleanValue()
  {
    // Numbers are true when non-zero. Strings and lists are true when non-empty, so {0} is true
    // and null is false.
    if (isNumberBool()) return doubleValue()!=0.0;
    return typ!=NULL && size()>0;
  }

  public String toString()
  {
    switch (typ)
    {
      case DOUBLE: return Double.toString(d);
      case LONG: return Long.toString(l);
      case STRING: return s;
    }
    // Null and lists have no plain form and use the parseable notation.
    return stringValue();
  }

  //-----------------------------------------------------------------------------------------------
  //  stringValue() -- zápis hodnoty, který DTypeParser přečte zpět
  //-----------------------------------------------------------------------------------------------
  public String stringValue()
  {
    switch (typ)
    {
      case NULL: return "null";
      case STRING: return "\""+s+"\"";
      case LIST:
        StringBuffer sb=new StringBuffer("{");
        for (int i=0;i<prvky.length;i++)
        {
          if (i>0) sb.append(", ");
          sb.append(prvky[i].stringValue());
        }
        return sb.append("}").toString();
    }
    // Numbers share toString. A long prints without a dot and a double with one (3.0), so
    // DTypeParser reads each back as the same type.
    return toString();
  }

  //-----------------------------------------------------------------------------------------------
  //  stringValue() -- výpis konzoly; na úrovni 0 se řetězec vypíše tak, jak je
  //-----------------------------------------------------------------------------------------------
  public String stringValue(int level)
  {
    // Only a top-level string is printed unquoted; strings inside lists keep their quotes.
    return (level==0 && typ==STRING) ? s : stringValue();
  }

  //-----------------------------------------------------------------------------------------------
  //  Uloz() -- binární tvar: bajt typu, pak hodnota
  //-----------------------------------------------------------------------------------------------
  public void Uloz(DataOutput o) throws IOException
  {
    // Null writes only this type byte.
    o.writeByte(typ);
    switch (typ)
    {
      case DOUBLE: o.writeDouble(d); break;
      case LONG: o.writeLong(l); break;
      case STRING:
        // The length prefix counts UTF-8 bytes, not characters, so Nacti knows exactly how much to
        // read.
        byte b[]=s.getBytes("UTF-8");
        o.writeInt(b.length);
        o.write(b);
        break;
      case LIST:
        // A list writes its element count and then each element in the same format, recursively.
        o.writeInt(prvky.length);
        for (int i=0;i<prvky.length;i++) { prvky[i].Uloz(o); }
        break;
    }
  }

  //-----------------------------------------------------------------------------------------------
  //  Nacti() -- přečte binární tvar zapsaný metodou Uloz()
  //-----------------------------------------------------------------------------------------------
  public static DType Nacti(DataInput is) throws IOException
  {
    // Reads fields in the same order Uloz writes them; any other type byte ends with an
    // IOException.
    byte t=is.readByte();
    switch (t)
    {
      case NULL: return new DType();
      case DOUBLE: return new DType(is.readDouble());
      case LONG: return new DType(is.readLong());
      case STRING:
        byte b[]=new byte[is.readInt()];
        is.readFully(b);
        return new DType(new String(b,"UTF-8"));
      case LIST:
        // The int constructor fills the list with nulls, which are then replaced one by one.
        DType ut=new DType(is.readInt());
        for (int i=0;i<ut.prvky.length;i++) { ut.prvky[i]=Nacti(is); }
        return ut;
    }
    throw new IOException("Neznamy typ DType "+t);
  }

  //-----------------------------------------------------------------------------------------------
  //  konstanty
  //-----------------------------------------------------------------------------------------------
  public static DType True() { return new DType(1.0); }
  public static DType False() { return new DType(0.0); }
  public static DType pi() { return new DType(Math.PI); }

  private static DType bool(boolean b) { return b ? True() : False(); }

  //-----------------------------------------------------------------------------------------------
  //  delka() -- počet prvků výsledku prvkové operace; skalár se potká s každým prvkem
  //-----------------------------------------------------------------------------------------------
  private static int delka(DType a, DType b)
  {
    // Called only when at least one side is a list. A scalar pairs with every element, and two
    // lists stop at the shorter one, so {1,2,3}+{10,20} gives {11.0,22.0}.
    if (a.typ!=LIST) return b.prvky.length;
    if (b.typ!=LIST) return a.prvky.length;
    return Math.min(a.prvky.length,b.prvky.length);
  }

  //prvek i seznamu, skalár sám
  private DType clen(int i) { return typ==LIST ? prvky[i] : this; }

  //-----------------------------------------------------------------------------------------------
  //  op() -- operace dvou argumentů, prvek po prvku
  //-----------------------------------------------------------------------------------------------
  private static DType op(DType a, DType b, int op)
  {
    // Example: add({1,{2,3}},10) recurses per element and gives {11.0,{12.0,13.0}}.
    if (a.typ==LIST || b.typ==LIST)
    {
      DType ut=new DType(delka(a,b));
      for (int i=0;i<ut.prvky.length;i++) { ut.prvky[i]=op(a.clen(i),b.clen(i),op); }
      return ut;
    }
    // AND and OR use booleanValue and so accept any types, which is why they are checked before
    // the number test.
    if (op==AND) return bool(a.booleanValue() && b.booleanValue());
    if (op==OR) return bool(a.booleanValue() || b.booleanValue());
    // Strings join only under ADD, so "a"+"b" gives "ab" while "a"+1 falls to the null result
    // below.
    if (op==ADD && a.typ==STRING && b.typ==STRING) return new DType(a.s+b.s);
    if (op>=LT && op<=GE && a.typ==STRING && b.typ==STRING) return porovnej(porovnani(a,b),op);
    // Any remaining non-number operand gives null instead of an exception.
    if (!a.isNumberBool() || !b.isNumberBool()) return new DType();

    // Both views are taken because the plain operations use doubles and the int operations use
    // truncated longs.
    double x=a.doubleValue();
    double y=b.doubleValue();
    long i=a.longValue();
    long j=b.longValue();
    switch (op)
    {
      // Plain arithmetic always yields a double, so add(2,3) gives 5.0, while intAdd(2.7,1) gives
      // the long 3.
      case ADD: return new DType(x+y);
      case MINUS: return new DType(x-y);
      case MUL: return new DType(x*y);
      // Division by zero follows IEEE rules and yields infinity or NaN, unlike IDIV below.
      case DIV: return new DType(x/y);
      case POW: return new DType(Math.pow(x,y));
      case MOD: return new DType(x%y);
      case IADD: return new DType(i+j);
      case IMINUS: return new DType(i-j);
      case IMUL: return new DType(i*j);
      case IDIV: return j==0 ? new DType() : new DType(i/j);
      // Uniform value starting at x and below y when x<y.
      case RANDOM: return new DType(x+nahoda.nextDouble()*(y-x));
      case ATAN2: return new DType(Math.atan2(x,y));
      // MAX and MIN return the original operand, keeping its type; on a tie the first argument
      // wins.
      case MAX: return x>=y ? a : b;
      case MIN: return x<=y ? a : b;
      case ROUND:
        // j is the number of decimal places. For round(3.14159,2), m=100, 314.159 rounds to 314
        // and the result is 3.14. A negative j rounds to tens and beyond: 1234 with j=-1 gives
        // 1230.0.
        double m=Math.pow(10,j);
        return new DType(Math.round(x*m)/m);
    }
    // Only the comparison operations reach this line.
    return porovnej(porovnani(a,b),op);
  }

  private static DType porovnej(int c, int op)
  {
    switch (op)
    {
      case LT: return bool(c<0);
      case GT: return bool(c>0);
      case LE: return bool(c<=0);
    }
    // GE is the remaining case.
    return bool(c>=0);
  }

  //pořadí hodnot: čísla podle velikosti, řetězce podle abecedy, jinak podle typu
  private static int porovnani(DType a, DType b)
  {
    // Numbers compare by value whatever their type, strings by character code, and mixed types by
    // type byte, so null sorts before numbers, numbers before strings and strings before lists.
    // Two lists compare as equal.
    if (a.isNumberBool() && b.isNumberBool()) return Double.compare(a.doubleValue(),b.doubleValue());
    if (a.typ==STRING && b.typ==STRING) return a.s.compareTo(b.s);
    return a.typ-b.typ;
  }

  public static DType add(DType a, DType b) { return op(a,b,ADD); }
  public static DType minus(DType a, DType b) { return op(a,b,MINUS); }
  public static DType mul(DType a, DType b) { return op(a,b,MUL); }
  public static DType div(DType a, DType b) { return op(a,b,DIV); }
  public static DType pow(DType a, DType b) { return op(a,b,POW); }
  public static DType mod(DType a, DType b) { return op(a,b,MOD); }
  public static DType intAdd(DType a, DType b) { return op(a,b,IADD); }
  public static DType intMinus(DType a, DType b) { return op(a,b,IMINUS); }
  public static DType intMul(DType a, DType b) { return op(a,b,IMUL); }
  public static DType intDiv(DType a, DType b) { return op(a,b,IDIV); }
  public static DType and(DType a, DType b) { return op(a,b,AND); }
  public static DType or(DType a, DType b) { return op(a,b,OR); }
  public static DType lt(DType a, DType b) { return op(a,b,LT); }
  public static DType gt(DType a, DType b) { return op(a,b,GT); }
  public static DType le(DType a, DType b) { return op(a,b,LE); }
  public static DType ge(DType a, DType b) { return op(a,b,GE); }
  public static DType random(DType a, DType b) { return op(a,b,RANDOM); }
  public static DType atan2(DType a, DType b) { return op(a,b,ATAN2); }
  /**
   * Clamps x: min(15,10) gives 10, then max(10,0) keeps 10, so bound(15,0,10) is 10.
   */
  public static DType bound(DType x, DType lo, DType hi) { return op(op(x,hi,MIN),lo,MAX); }

  //-----------------------------------------------------------------------------------------------
  //  round() -- zaokrouhlí na n desetinných míst, bez n na celá čísla
  //-----------------------------------------------------------------------------------------------
  public static DType round(DType x, DType n)
  {
    // A null precision means zero places, so the result is a whole-valued double, not a long.
    return op(x,n.isNull() ? new DType(0L) : n,ROUND);
  }

  //-----------------------------------------------------------------------------------------------
  //  max(), min() -- po prvcích; bez druhého argumentu největší/nejmenší prvek prvního
  //-----------------------------------------------------------------------------------------------
  public static DType max(DType a, DType b) { return b.isNull() ? extrem(a,MAX) : op(a,b,MAX); }
  public static DType min(DType a, DType b) { return b.isNull() ? extrem(a,MIN) : op(a,b,MIN); }

  /**
   * Folds across the list. A scalar is its own extreme, an empty list gives null, and a null
   * interim result makes the next element the new candidate.
   */
  private static DType extrem(DType a, int op)
  {
    if (a.typ!=LIST) return a;
    DType ut=new DType();
    for (int i=0;i<a.prvky.length;i++) { ut=ut.isNull() ? a.prvky[i] : op(ut,a.prvky[i],op); }
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  eq(), ne() -- porovnání celých hodnot
  //-----------------------------------------------------------------------------------------------
  public static DType eq(DType a, DType b) { return bool(rovno(a,b)); }
  public static DType ne(DType a, DType b) { return bool(!rovno(a,b)); }

  /**
   * Two longs compare exactly, so large longs that round to the same double stay different. Mixed
   * numbers compare as doubles, so 2 equals 2.0. Other type pairs must match exactly; lists
   * compare element by element and two nulls are equal.
   */
  private static boolean rovno(DType a, DType b)
  {
    if (a.typ==LONG && b.typ==LONG) return a.l==b.l;
    if (a.isNumberBool() && b.isNumberBool()) return a.doubleValue()==b.doubleValue();
    if (a.typ!=b.typ) return false;
    if (a.typ==STRING) return a.s.equals(b.s);
    if (a.typ==LIST)
    {
      if (a.prvky.length!=b.prvky.length) return false;
      for (int i=0;i<a.prvky.length;i++) { if (!rovno(a.prvky[i],b.prvky[i])) return false; }
    }
    return true;
  }

  //-----------------------------------------------------------------------------------------------
  //  fce() -- funkce jednoho argumentu, prvek po prvku
  //-----------------------------------------------------------------------------------------------
  private DType fce(int f, double stred, double sigma)
  {
    // Lists map the function over every element, recursing into nested lists.
    if (typ==LIST)
    {
      DType ut=new DType(prvky.length);
      for (int i=0;i<prvky.length;i++) { ut.prvky[i]=prvky[i].fce(f,stred,sigma); }
      return ut;
    }
    // Logical negation works on any type through booleanValue and yields 1.0 or 0.0.
    if (f==NEG) return bool(!booleanValue());
    if (!isNumberBool()) return new DType();

    double x=doubleValue();
    switch (f)
    {
      case ABS: return new DType(Math.abs(x));
      case ACOS: return new DType(Math.acos(x));
      case ASIN: return new DType(Math.asin(x));
      case ATAN: return new DType(Math.atan(x));
      case CEIL: return new DType(Math.ceil(x));
      case COS: return new DType(Math.cos(x));
      case EXP: return new DType(Math.exp(x));
      case FLOOR: return new DType(Math.floor(x));
      case LOG: return new DType(Math.log(x));
      case SIN: return new DType(Math.sin(x));
      case TAN: return new DType(Math.tan(x));
      case SQRT: return new DType(Math.sqrt(x));
      // The zero case returns the limit value 1 instead of evaluating 0/0.
      case SINC: return new DType(x==0.0 ? 1.0 : Math.sin(x)/x);
      // Normal random value with mean 0 and standard deviation x.
      case GAUSS: return new DType(nahoda.nextGaussian()*x);
      case NORM:
        double z=(x-stred)/sigma;
        // Normal density with mean stred and standard deviation sigma, evaluated at x.
        return new DType(Math.exp(-z*z/2)/(sigma*Math.sqrt(2*Math.PI)));
      case RAD: return new DType(Math.toRadians(x));
      case DEG: return new DType(Math.toDegrees(x));
      // Converts a fraction of a full turn, so 0.25 gives π/2.
      case FI2RAD: return new DType(x*2*Math.PI);
      case FI2DEG: return new DType(x*360);
      // Truncates toward zero and returns a long.
      case TRUNC: return new DType((long)x);
    }
    // INV is the only function that reaches here; it negates, keeping a long as a long.
    return typ==LONG ? new DType(-l) : new DType(-x);
  }

  public DType abs() { return fce(ABS,0,0); }
  public DType acos() { return fce(ACOS,0,0); }
  public DType asin() { return fce(ASIN,0,0); }
  public DType atan() { return fce(ATAN,0,0); }
  public DType ceil() { return fce(CEIL,0,0); }
  public DType cos() { return fce(COS,0,0); }
  public DType exp() { return fce(EXP,0,0); }
  public DType floor() { return fce(FLOOR,0,0); }
  public DType log() { return fce(LOG,0,0); }
  public DType sin() { return fce(SIN,0,0); }
  public DType tan() { return fce(TAN,0,0); }
  public DType sqrt() { return fce(SQRT,0,0); }
  public DType sinc() { return fce(SINC,0,0); }
  public DType gauss() { return fce(GAUSS,0,0); }
  public DType norm(double stred, double sigma) { return fce(NORM,stred,sigma); }
  public DType rad() { return fce(RAD,0,0); }
  public DType deg() { return fce(DEG,0,0); }
  public DType fi2rad() { return fce(FI2RAD,0,0); }
  public DType fi2deg() { return fce(FI2DEG,0,0); }
  public DType trunc() { return fce(TRUNC,0,0); }
  public DType inv() { return fce(INV,0,0); }
  public DType neg() { return fce(NEG,0,0); }

  //-----------------------------------------------------------------------------------------------
  //  prvek() -- prvek i seznamu, mimo rozsah null; skalár je svým prvkem 0
  //-----------------------------------------------------------------------------------------------
  private DType prvek(int i)
  {
    // A scalar acts as a one-element list: index 0 returns the value itself and any other index
    // gives null.
    if (typ!=LIST) return i==0 ? this : new DType();
    return (i>=0 && i<prvky.length) ? prvky[i] : new DType();
  }

  public DType first() { return prvek(0); }
  public DType head() { return prvek(0); }

  public DType tail()
  {
    // A scalar or empty list gives an empty list. Element objects are shared with the original
    // rather than copied.
    DType ut=new DType(typ==LIST ? Math.max(prvky.length-1,0) : 0);
    if (typ==LIST) { System.arraycopy(prvky,1,ut.prvky,0,ut.prvky.length); }
    return ut;
  }

  public static DType setHead(DType a, DType b)
  {
    // With no list head to replace, b replaces the whole value.
    if (a.typ!=LIST || a.prvky.length==0) return b;
    DType ut=new DType(a.prvky.length);
    System.arraycopy(a.prvky,1,ut.prvky,1,a.prvky.length-1);
    ut.prvky[0]=b;
    return ut;
  }

  //prvky hodnoty pro spojování: skalár je jeden prvek, null žádný
  private DType[] jakoSeznam()
  {
    // Returns the internal array for lists; concat only copies out of it and never writes to it.
    if (typ==LIST) return prvky;
    return typ==NULL ? new DType[0] : new DType[] {this};
  }

  //-----------------------------------------------------------------------------------------------
  //  concat() -- prvky a, za nimi prvky b
  //-----------------------------------------------------------------------------------------------
  public static DType concat(DType a, DType b)
  {
    // A scalar counts as one element and null as none, so concat(1,{2,3}) gives {1,2,3}. A string
    // joins as one element, not as characters.
    DType pa[]=a.jakoSeznam();
    DType pb[]=b.jakoSeznam();
    DType ut=new DType(pa.length+pb.length);
    System.arraycopy(pa,0,ut.prvky,0,pa.length);
    System.arraycopy(pb,0,ut.prvky,pa.length,pb.length);
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  inerConcat() -- spojí si odpovídající prvky
  //-----------------------------------------------------------------------------------------------
  public static DType inerConcat(DType a, DType b)
  {
    // Pairs corresponding elements with the same broadcasting as op, so inerConcat({1,2},{3,4})
    // gives {{1,3},{2,4}}.
    if (a.typ!=LIST && b.typ!=LIST) return concat(a,b);
    DType ut=new DType(delka(a,b));
    for (int i=0;i<ut.prvky.length;i++) { ut.prvky[i]=concat(a.clen(i),b.clen(i)); }
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  select() -- prvek podle indexu od 0; seznam indexů vybere seznam prvků
  //-----------------------------------------------------------------------------------------------
  public DType select(DType index)
  {
    // A double index is truncated, so 1.9 selects element 1; non-numeric or out-of-range indexes
    // give null. A list of indexes, nested or not, returns a result of the same shape.
    if (index.typ!=LIST) return index.isNumberBool() ? prvek(index.intValue()) : new DType();
    DType ut=new DType(index.prvky.length);
    for (int i=0;i<ut.prvky.length;i++) { ut.prvky[i]=select(index.prvky[i]); }
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  order() -- setříděná kopie seznamu
  //-----------------------------------------------------------------------------------------------
  public DType order()
  {
    // Arrays.sort on objects is stable, so values that compare equal (for example two lists) keep
    // their order. Mixed types group by type byte through porovnani.
    if (typ!=LIST) return this;
    DType ut=new DType(prvky.length);
    System.arraycopy(prvky,0,ut.prvky,0,prvky.length);
    Arrays.sort(ut.prvky,new Comparator()
    {
      public int compare(Object a, Object b) { return porovnani((DType)a,(DType)b); }
    });
    return ut;
  }

  //-----------------------------------------------------------------------------------------------
  //  transpone() -- prohodí řádky a sloupce seznamu seznamů
  //-----------------------------------------------------------------------------------------------
  public DType transpone()
  {
    if (typ!=LIST) return this;
    int sloupcu=0;
    // The widest row sets the column count, and a scalar row counts as width 1.
    for (int i=0;i<prvky.length;i++) { sloupcu=Math.max(sloupcu,prvky[i].typ==LIST ? prvky[i].prvky.length : 1); }
    DType ut=new DType(sloupcu);
    for (int j=0;j<sloupcu;j++)
    {
      ut.prvky[j]=new DType(prvky.length);
      // prvek pads short rows with null, so transpone({{1,2},{3}}) gives {{1,3},{2,null}}.
      for (int i=0;i<prvky.length;i++) { ut.prvky[j].prvky[i]=prvky[i].prvek(j); }
    }
    return ut;
  }
}
