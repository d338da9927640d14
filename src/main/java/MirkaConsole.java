/*
 * An interactive console that reads statements from a Reader, evaluates each one on the fly with a
 * recursive-descent parser over Lex tokens, and prints the resulting DType to a Writer. Lines are
 * joined until a semicolon ends a statement; then either an assignment stores a value in the
 * variable table, or the whole statement is evaluated as an expression and its value is kept under
 * "ans". Names found in the function set are passed by CallFunction to DType arithmetic, to file
 * load and save through DTypeFile, or to MirkaClient operations. The parse methods share the token
 * field as their single lookahead. The static entry point reads options, builds a local or remote
 * client, logs in, runs the loop and closes the client.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;

import solnobex.dtype.DType;
import solnobex.dtype.DTypeFile;
import solnobex.dtype.XMLDType;
import solnobex.mirka.LocalMirkaClient;
import solnobex.mirka.MirkaAccessException;
import solnobex.mirka.MirkaClient;
import solnobex.mirka.MirkaServerNotConnectedException;
import solnobex.mirka.MirkaVersion;
import solnobex.mirka.RemoteMirkaClient;
import solnobex.myxml.XMLException;

public class MirkaConsole implements Runnable {
	
	private LineNumberReader in;		// standardni vstup
	private PrintWriter out;			// standardni vystup
	/**
	 * Maps variable name to DType; the main loop also writes the last printed expression value
	 * here under "ans", so it can be used in the next statement.
	 */
	private Hashtable promenne=new Hashtable();	// seznam promennych
	/**
	 * GenFaktor checks variables before this set, so a variable with the same name as a function
	 * hides that function; every name added here needs a matching branch in CallFunction or the
	 * call falls through to the UNKNOWN message.
	 */
	private HashSet funkce;				// seznam funkci

	private MirkaClient mirka;			// komunikační objekt 
	private DTypeFile df;				// pro ukládání a načítaní promenných
	/**
	 * Each Gen method expects this to hold the first token it has not consumed yet, and leaves it
	 * on the first token after what it consumed, so callers can test it directly after a call
	 * returns.
	 */
	int token;							// kod aktualniho symbolu vraceneho z Lex.Parse()
	/**
	 * Volatile because jeAktivni may be read from another thread while main runs on the thread
	 * started by spust.
	 */
	volatile boolean aktivni;
	
	/**
	 * ErrMsg supplies the ERRnn parser messages and is also handed to each Lex; MirkaMsg supplies
	 * the console prompts and outcome messages.
	 */
	ResourceBundle ErrMsg;
	ResourceBundle MirkaMsg;
	
	
	/**
	 * The PrintWriter is created with autoflush, so println flushes but print does not, which is
	 * why the prompts are followed by explicit flush calls; getBundle fails with
	 * MissingResourceException if either bundle cannot be found.
	 */
	public MirkaConsole(MirkaClient mirka, Reader in, Writer out,
			Locale locale) {
		this.in = new LineNumberReader(in);
		this.out = new PrintWriter(out, true);
		
		// seznam pouzitych txt. konstant (hlaseni chybovych zprav)
		ErrMsg=ResourceBundle.getBundle("Compiler", locale);
		MirkaMsg = ResourceBundle.getBundle("Mirka", locale);
		
		this.mirka = mirka;
		aktivni = false;

		df = new DTypeFile();
		funkce = new HashSet();
		funkce.add("abs");
		funkce.add("acos");
		funkce.add("asin");
		funkce.add("atan");
		funkce.add("atan2");
		funkce.add("ceil");
		funkce.add("cos");
		funkce.add("exp");
		funkce.add("floor");
		funkce.add("gauss");
		funkce.add("log");
		funkce.add("max");
		funkce.add("min");
		funkce.add("norm");
		funkce.add("pi");
		funkce.add("round");
		funkce.add("setHead");
		funkce.add("sin");
		funkce.add("sinc");
		funkce.add("tan");
		funkce.add("fi2rad");
		funkce.add("fi2deg");
		funkce.add("rad");
		funkce.add("deg");
		funkce.add("true");
		funkce.add("false");
		funkce.add("bound");
		funkce.add("head");
		funkce.add("tail");
		funkce.add("isNumber");
		funkce.add("isString");
		funkce.add("isList");
		funkce.add("isNull");
		funkce.add("size");
		funkce.add("load");
		funkce.add("save");
		funkce.add("cm");
		funkce.add("pwm");
		funkce.add("in");
		funkce.add("inp");
		funkce.add("rd");
		funkce.add("rdp");
		funkce.add("rdq");
		funkce.add("out");
		funkce.add("outq");
		funkce.add("wr");
		funkce.add("wrq");
		funkce.add("copy");
		funkce.add("getrights");
		funkce.add("myrights");
		funkce.add("setrights");
		funkce.add("list");
		funkce.add("create");
		funkce.add("remove");
		funkce.add("rlist");
		funkce.add("rrd");
		funkce.add("rwr");
		funkce.add("help");
		funkce.add("vars");
		funkce.add("functions");
	}
	
	public MirkaConsole(Reader in, Writer out, Locale locale) {
		this(new LocalMirkaClient(), in, out, locale);
	}

	public MirkaConsole(Reader in, Writer out) {
		// Without an explicit locale, Czech messages are chosen.
		this(new LocalMirkaClient(), in, out, new Locale("cs", "CZ"));
	}

	/**
	 * Returns null at end of input, which main treats as the end of the session; an IOException
	 * instead leaves the empty string, so the loop keeps running.
	 */
	private String readString() {
		String res="";
		try { res=in.readLine(); } catch (IOException e) { }
		return res;

	}
	
	DType save(DType name, DType value) {	// ulozeni hodnoty do name.fdt
		DType res;
		
		// A name that is not a string yields an empty DType and nothing is written.
		if (!name.isStringBool()) return new DType();
		String fname=name.toString();
		// A name without one of the four known suffixes gets ".fdt" appended, so "data" becomes
		// "data.fdt" while "data.csv" is kept as it is; load applies the same rule, so save and
		// load of one name refer to the same file.
		if (!(fname.endsWith(".xml") || fname.endsWith(".fdt") || fname.endsWith(".mat") || fname.endsWith(".csv")))
		    fname=fname+".fdt";
		// Returns the saved value on success, which lets a save call be used inside a larger
		// expression.
		try {
			df.save(new File(fname), value);
			res=value;
		} catch (IOException e) {
			res=new DType();
		}
		//vratime ulozeny vyraz, pri chybe prazdny DType
		return res;
	}

	/**
	 * Mirrors save: a non-string name or an IOException gives an empty DType instead of an error.
	 */
	DType load(DType name) {
		DType res;
		
		if (!name.isStringBool()) return new DType();
		String fname=name.toString();
		if (!(fname.endsWith(".xml") || fname.endsWith(".fdt") || fname.endsWith(".mat") || fname.endsWith(".csv")))
		    fname=fname+".fdt";
		try {
			res=df.load(new File(fname));
		} catch (IOException e) {
			res=new DType();
		}
		return res;
	}

	/**
	 * Unlike load, only the .fdt suffix is recognized here, so "x.xml" would become "x.xml.fdt".
	 */
	DType loadBin(String filename) {
		DType res;
		
		if (!filename.endsWith(".fdt")) filename=filename+".fdt";
		DataInputStream in=null;
		FileInputStream fis=null;
		try {
			File fl=new File(filename);
			//vytvorime vstupni stream ze souboru
			fis=new FileInputStream(fl);
			// The file is read as a GZIP stream and its content is handed to DType.Nacti through a
			// DataInputStream.
			in=new DataInputStream(new GZIPInputStream(fis));
			res=DType.Nacti(in);
			//zavreme soubor
			in.close();
		} catch (IOException e) {
			//nepodarilo se nacist, vratim prazdny DType
			res=new DType();
			// Only the file stream is closed on failure, because the wrapping streams may not have
			// been created yet.
			try { if (fis!=null) fis.close(); } catch (IOException e2) { }
		}
		return res;
	}

	/**
	 * Parse errors and I/O errors both give an empty DType; the finally block closes the reader
	 * whether or not parsing succeeded.
	 */
	DType loadXML(String filename) {
		DType res;
		Reader s=null;

		try {
			// otevreme soubor pro cteni jako reader s kodovanim UTF-8
			s=new InputStreamReader(new FileInputStream(filename), "UTF-8");
			// XMLDType.nacti cte metodami objektu Reader,
			// navrati bud nacteny DType nebo vyhodi XMLException
			res=XMLDType.nacti(s);
		} catch (XMLException e) {
			res=new DType();
		} catch (IOException e) {
			res=new DType();
		} finally {
			try { if (s!=null) s.close(); } catch (IOException e) { }
		}
		return res;
  }

	/**
	 * Parses a parameter list that starts with token 3 into akt: each parameter needs a name
	 * (token 50), and may take a default after token 1, either a number (51) or a string (53);
	 * later parameters come from GenFnHeadTail. If token 3 is absent, nothing is consumed.
	 */
	void GenFnHead(Lex lex, Funkce akt) throws SyntaxErrorException {
		String id;
		double n=0;
		
		if (token==3) {
			token=lex.Parse();
			if (token!=50) {
				lex.error(ErrMsg.getString("ERR01"));
				throw new SyntaxErrorException();
			}
			id=lex.getID();
			token=lex.Parse();
			// Without token 1 the parameter is added with no default value.
			if (token==1) {
				token=lex.Parse();
				switch(token) {
				case 51: n=lex.getNumber();
					akt.PridejArgument(id, n);
					break;
			    case 53: String s=lex.getID();
					akt.PridejArgument(id, s);
					break;
			    default: 
					lex.error(ErrMsg.getString("ERR02"));
					throw new SyntaxErrorException();
				}
				token=lex.Parse();
			} else akt.PridejArgument(id);
			
			GenFnHeadTail(lex, akt);
			// A missing closing token 4 is reported through lex.error but throws no exception, so
			// parsing goes on from the current token.
			if (token!=4) lex.error(ErrMsg.getString("ERR03"));
			else token=lex.Parse();
		}
	}
	
	/**
	 * Handles each further parameter after separator token 12 by recursion, and stops at the first
	 * token that is not 12, leaving it for GenFnHead.
	 */
	void GenFnHeadTail(Lex lex, Funkce akt) throws SyntaxErrorException {
		String id;
		double n=0;
		
		if (token==12) {
			token=lex.Parse();
			if (token!=50) {
				lex.error(ErrMsg.getString("ERR01"));
				throw new SyntaxErrorException();
			}
			id=lex.getID();
			token=lex.Parse();
			if (token==1) {
				token=lex.Parse();
				switch(token) {
					case 51: n=lex.getNumber();
							akt.PridejArgument(id, n);
							break;
					case 53: String ss=lex.getID();
							akt.PridejArgument(id, ss);
							break;
					// Only the parameters after the first one accept token 6 before a number,
					// which stores the negated value; a default of 6 followed by 2 is stored as
					// -2.0.
					case 6: token=lex.Parse();
						if (token!=51) {
							lex.error(ErrMsg.getString("ERR02"));
							throw new SyntaxErrorException();
						} 
						n=lex.getNumber();
						akt.PridejArgument(id, -n);
						break;
					default: 
						lex.error(ErrMsg.getString("ERR02"));
						throw new SyntaxErrorException();
				}
				token=lex.Parse();
			} else akt.PridejArgument(id);
			
			GenFnHeadTail(lex, akt);
		}
	}
	
	/**
	 * Collects call arguments into k: after token 3 a bracketed list that ends with token 4, or,
	 * when the current token can start an expression (32, 50, 51, 53), a list without brackets;
	 * any other token means the call has no arguments.
	 */
	void GenParameters(Lex lex, ArrayList k) throws SyntaxErrorException {
		switch (token) {
		case 3:
			// If token 4 follows at once, no expression is parsed and GenVyrazy consumes the 4, so
			// the call gets an empty list.
			token=lex.Parse();			if (token!=4) k.add(GenVyraz(lex));
								GenVyrazy(lex, k);
								break;
		// Each bracketless argument is a complete GenVyraz, so it takes in every operator up to
		// the next 12 or the next token that cannot continue an expression.
		case 32:
		case 50:
		case 51:
		case 53:
								k.add(GenVyraz(lex));
								GenVyrazyBezZav(lex, k);
								break;
		default:
			
								break;
		}
	}

	/**
	 * Continues a bracketed list: token 4 ends it, 12 adds another expression, and any other token
	 * is a syntax error ERR06.
	 */
	void GenVyrazy(Lex lex, ArrayList k) throws SyntaxErrorException {
		switch (token) {
		case 4:
			token=lex.Parse();
			break;
		case 12:			token=lex.Parse();
								k.add(GenVyraz(lex));
								GenVyrazy(lex, k);
								break;
		default:				lex.error(ErrMsg.getString("ERR06"));
								throw new SyntaxErrorException();
		}
	}

	/**
	 * The bracketless list has no closing token, so it simply stops at the first token that is not
	 * 12.
	 */
	void GenVyrazyBezZav(Lex lex, ArrayList k) throws SyntaxErrorException {
		switch (token) {
			default:
				break;
		case 12:			token=lex.Parse();
								k.add(GenVyraz(lex));
								GenVyrazyBezZav(lex, k);
								break;
		}
	}

	/**
	 * Top of the precedence chain: conditional, then relational, additive, multiplicative, power,
	 * random, concatenation and finally factors. Values are computed while parsing, so no tree is
	 * built.
	 */
	DType GenVyraz(Lex lex) throws SyntaxErrorException {
		return GenVyrazOT(lex, GenVyrazR(lex));
	}

	/**
	 * Token 24 starts a conditional: the expression up to 25 is the value when k is true, and the
	 * expression after it is the value otherwise.
	 */
	DType GenVyrazOT(Lex lex, DType k) throws SyntaxErrorException {
		DType a, b;
		
		switch (token) {

		case 24: 	token=lex.Parse();
						    a=GenVyraz(lex);
				    	    if (token!=25) {
				    	      lex.error(ErrMsg.getString("ERR07"));
				    	      throw new SyntaxErrorException();
				    	    }
				    	    token=lex.Parse();
				    	    b=GenVyraz(lex);
				    	    // Both branches have already been parsed, and therefore evaluated,
				    	    // before the choice is made, so a function call in the branch that is
				    	    // not chosen still runs.
				    	    k = k.booleanValue() ? a : b;
				   	    		break;
		}
          return k;
	}

	DType GenVyrazR(Lex lex) throws SyntaxErrorException {
		return (GenVyrazRR(lex, GenVyrazA(lex)));
	}

	/**
	 * Each R method folds to the left through tail recursion: the operator is applied to the
	 * accumulated k and the next operand, and the result becomes the new k. So with a, b, c
	 * separated by relational tokens, the result is op(op(a,b),c).
	 */
	DType GenVyrazRR(Lex lex, DType k) throws SyntaxErrorException {

		DType res=k;
		
		switch (token) {
		case 1:			token=lex.Parse();
								res=GenVyrazRR(lex, DType.eq(k, GenVyrazA(lex)));
			  					break;
		case 17:			token=lex.Parse();
						  		res=GenVyrazRR(lex, DType.ne(k, GenVyrazA(lex)));
						  		break;

		case 16:			token=lex.Parse();
						  		res=GenVyrazRR(lex, DType.le(k, GenVyrazA(lex)));
						  		break;

		case 15:			token=lex.Parse();
						  		res=GenVyrazRR(lex, DType.ge(k, GenVyrazA(lex)));
						 		break;

		case 14:			token=lex.Parse();
						  		res=GenVyrazRR(lex, DType.lt(k, GenVyrazA(lex)));
						  		break;

		case 13:			token=lex.Parse();
						  		res=GenVyrazRR(lex, DType.gt(k, GenVyrazA(lex)));
						  		break;

		}
        return res;
	}

    /**
     * Additive level, which also carries intAdd, intMinus and or; with a minus between each, 10, 3
     * and 2 give (10-3)-2 = 5, not 9.
     */
    DType GenVyrazA(Lex lex) throws SyntaxErrorException {
    	return GenVyrazAR(lex, GenVyrazM(lex));
    }

    DType GenVyrazAR(Lex lex, DType k) throws SyntaxErrorException {

		DType res=k;
		
		switch (token) {
		case 5:			token=lex.Parse();
								res=GenVyrazAR(lex, DType.add(k, GenVyrazM(lex)));
								break;

		case 6:			token=lex.Parse();
								res=GenVyrazAR(lex, DType.minus(k, GenVyrazM(lex)));
								break;

		case 26:			token=lex.Parse();
								res=GenVyrazAR(lex, DType.intAdd(k, GenVyrazM(lex)));
								break;

		case 27:		token=lex.Parse();
								res=GenVyrazAR(lex, DType.intMinus(k, GenVyrazM(lex)));
							    break;

		case 19:			token=lex.Parse();
								res=GenVyrazAR(lex, DType.or(k, GenVyrazM(lex)));
							    break;
        }
      	return res;

    }

    /**
     * Multiplicative level, which also carries intDiv, intMul, mod and and; these bind tighter
     * than the additive operators because each operand here is a full GenVyrazE.
     */
    DType GenVyrazM(Lex lex) throws SyntaxErrorException {

		return GenVyrazMR(lex, GenVyrazE(lex));

    }


    DType GenVyrazMR(Lex lex, DType k) throws SyntaxErrorException {

		DType res=k;
		
		switch (token) {
		case 7: 	token=lex.Parse();
						    res=GenVyrazMR(lex, DType.mul(k, GenVyrazE(lex)));
							    break;

		case 8: 	token=lex.Parse();
						    res=GenVyrazMR(lex, DType.div(k, GenVyrazE(lex)));
							    break;

		case 29:      token=lex.Parse();
							res=GenVyrazMR(lex, DType.intDiv(k, GenVyrazE(lex)));
								break;

		case 28: 		token=lex.Parse();
						    res=GenVyrazMR(lex, DType.intMul(k, GenVyrazE(lex)));
								break;

		case 22:   token=lex.Parse();
							res=GenVyrazMR(lex, DType.mod(k, GenVyrazE(lex)));
							break;

		case 18: 		token=lex.Parse();
						    res=GenVyrazMR(lex, DType.and(k, GenVyrazE(lex)));
							    break;
        }
        return res;

	}

    /**
     * Power folds to the left like the other levels, so 2, 3 and 2 joined by token 23 give
     * pow(pow(2,3),2) = 64 rather than 512.
     */
    DType GenVyrazE(Lex lex) throws SyntaxErrorException {

		return (GenVyrazER(lex, GenVyrazRn(lex)));
    }

	DType GenVyrazER(Lex lex, DType k) throws SyntaxErrorException {
		
		DType res=k;
		
		switch (token) {
		case 23: 	token=lex.Parse();
						    res=GenVyrazER(lex, DType.pow(k, GenVyrazRn(lex)));
						    break;
		}
		return res;

    }

    /**
     * DType.random takes its two operands from the concatenation level, so random binds tighter
     * than power.
     */
    DType GenVyrazRn(Lex lex) throws SyntaxErrorException {
    	return GenVyrazRnR(lex, GenVyrazCn(lex));
	}

    DType GenVyrazRnR(Lex lex, DType k) throws SyntaxErrorException {

		DType res=k;
		
		switch (token) {
		case 21: 	token=lex.Parse();
						    res=GenVyrazRnR(lex, DType.random(k, GenVyrazCn(lex)));
						    break;
        }
        return res;

	}

    DType GenVyrazCn(Lex lex) throws SyntaxErrorException {

		return (GenVyrazCnR(lex, GenFaktor(lex)));
    }

	/**
	 * Token 31 uses DType.concat and token 35 uses DType.inerConcat, both folded to the left over
	 * factors.
	 */
	DType GenVyrazCnR(Lex lex, DType k) throws SyntaxErrorException {

		DType res=k;
		
		switch (token) {
		case 31: 	token=lex.Parse();
						    res=GenVyrazCnR(lex, DType.concat(k, GenFaktor(lex)));
						    break;

		case 35: 	token=lex.Parse();
							res=GenVyrazCnR(lex, DType.inerConcat(k, GenFaktor(lex)));
							    break;
             
        }
        return res;

	}

	/**
	 * Each pair of tokens 10 and 11 around an expression applies select to the value so far, from
	 * left to right, so two pairs select from the result of the first selection; a missing 11 is
	 * ERR18.
	 */
	DType GenSelect(Lex lex, DType k) throws SyntaxErrorException {
		DType a, res=k;
		
		switch (token) {
		case 10: 	token=lex.Parse();
							a=GenVyraz(lex);
					     	if (token!=11) {
				    	      lex.error(ErrMsg.getString("ERR18"));
				    	      throw new SyntaxErrorException();
					     	}
							token=lex.Parse();
						    res=GenSelect(lex, k.select(a));
						    break;

		}
		return res;
	}

	/**
	 * Called after token 32 has been consumed; the first expression is followed by 12 for a list
	 * of two or more, 33 for a list of one, or 34 for a generated sequence.
	 */
	DType GenCreateList(Lex lex) throws SyntaxErrorException {

		DType res=new DType();
		DType a;
		
		a=GenVyraz(lex);
		switch (token) {
		case 12: 	token=lex.Parse();
						    DType b=GenVyraz(lex);
						    ArrayList list=new ArrayList();
						    list.add(a);
						    list.add(b);
						    res=GenCreateList2(lex,list);
						    break;

		// A single expression followed by 33 gives a list of length 1, not the bare value.
		case 33:		token=lex.Parse();
							res=new DType(1);
						    res.setElementAt(a, 0);
							    break;

		case 34:        token=lex.Parse();
							DType to=GenVyraz(lex);
						    res= GenCreateSeq(lex, a, to);
							    break;

		default:			lex.error(ErrMsg.getString("ERR19"));
							throw new SyntaxErrorException();
		}
		return res;
	}

	/**
	 * Keeps appending expressions after each 12 and copies them in order into a DType of the final
	 * size once 33 closes the list; three expressions give a DType(3) with elements 0, 1 and 2.
	 */
	DType GenCreateList2(Lex lex, ArrayList list) throws SyntaxErrorException {

		DType res=new DType();
		
		switch (token) {
		case 33: 	token=lex.Parse();
							res=new DType(list.size());
						    for(int i=0;i<list.size();i++) res.setElementAt((DType)list.get(i),i);
						    break;

		case 12: 	token=lex.Parse();
							list.add(GenVyraz(lex));
						    res= GenCreateList2(lex, list);
						    break;

		default:			lex.error(ErrMsg.getString("ERR20"));
							throw new SyntaxErrorException();
		}
		return res;
	}

	/**
	 * Builds an arithmetic sequence. With two bounds the length is |to-from|+1 taken from the first
	 * elements; for example from 1 to 5 gives length 5 and step (5-1)/4 = 1, so 1,2,3,4,5, and
	 * from 5 to 1 gives step -1, so 5,4,3,2,1. With an
	 * explicit count (34 followed by an expression) the count is used instead; for example from 0
	 * to 1 with count 3 gives step 0.5, so 0, 0.5, 1.
	 */
	DType GenCreateSeq(Lex lex, DType from, DType to) throws SyntaxErrorException {

		DType res=new DType(), step=null;
		int length=0;
		
		switch (token) {
		case 33:
		                    // The two-bound form always gives a length of at least 1, because of
		                    // the +1.
		                    length=Math.abs(DType.minus(to.first(), from.first()).intValue())+1;
							token=lex.Parse();
							break;
        case 34: 
							token=lex.Parse();
							DType a=GenVyraz(lex);
							// An explicit count goes through first().intValue(), so a count of 3.7
							// is truncated to 3 if intValue truncates.
							length=a.first().intValue();
							if (token==33) {
								token=lex.Parse();
							} else { lex.error(ErrMsg.getString("ERR21"));
								throw new SyntaxErrorException();
							}
							break;
		default:			lex.error(ErrMsg.getString("ERR21"));
							throw new SyntaxErrorException();
		}
		
		// A length of 0 can only come from an explicit count; the step is set to zero so that no
		// division by length-1 = -1 is needed, and the loop produces an empty result.
		if (length==0) step=new DType(0.0); 
		else step=DType.div(DType.minus(to, from), (new DType((double)(length-1)))); 
	    // The step is computed before the sign is removed, so a count of -3 from 0 to 1 gives step
	    // 1/(-4) = -0.25 and the elements 0, -0.25 and -0.5.
	    if (length<0) length=-length;
	    res=new DType(length);
	    DType act=from;
	    // Each element is the previous one plus step, so for a length of 1 only from is stored and
	    // the step is never added into the result.
	    for (int i=0;i<length;i++) {
	    	res.setElementAt(act, i);
	    	act=DType.add(act, step);
	    }
		return res;
	}



	/**
	 * Prefix operators call GenFaktor again, so they bind tighter than any binary operator: token
	 * 20 followed by x and a power token negates x before the power is applied.
	 */
	DType GenFaktor(Lex lex) throws SyntaxErrorException {
		DType r, a;
		double n;
		String id, func;
		
		switch (token) {
		case 8: 		token=lex.Parse();
							r=GenFaktor(lex);
						    return r.fi2rad();
        // Only a bracketed expression, a list (32), a string literal (53) or a name (50) can be
        // followed by a selection; numbers and the results of prefix operators cannot.
        case 3:	token=lex.Parse();
        					a=GenVyraz(lex);
        					if (token!=4) {
				    	      lex.error(ErrMsg.getString("ERR08"));
				    	      throw new SyntaxErrorException();
							}
							token=lex.Parse();
							return GenSelect(lex, a);
        case 32: token=lex.Parse();
							return GenSelect(lex, GenCreateList(lex));
        case 9: token=lex.Parse();
        				    r=GenFaktor(lex);
        				    return r.sqrt();
		case 20:		token=lex.Parse();
						    r=GenFaktor(lex);
						    return r.neg();
		case 5:		token=lex.Parse();
						    return GenFaktor(lex);
						    
        // Token 53 gives a string DType made from the lexer's getID text.
        case 53: id=lex.getID();
        				token=lex.Parse();
						    return GenSelect(lex, new DType(id));
						    
		case 7:		token=lex.Parse();
						    r=GenFaktor(lex);
						    return r.first();
						    
		case 30:		token=lex.Parse();
						    r=GenFaktor(lex);
						    return r.trunc();
						    
		case 6:	token=lex.Parse();
						    r=GenFaktor(lex);
						    return r.inv();
						    
		case 23:	token=lex.Parse();
						    r=GenFaktor(lex);
						    return r.transpone();
						    
		case 51:	n=lex.getNumber();
						    token=lex.Parse();
						    return new DType(n);
						    
		case 62:		token=lex.Parse();
						    return new DType();

		// A name is looked up first as a variable, then as a function; otherwise it evaluates to a
		// string holding its own text, so an unknown name never causes an error.
		case 50:		func=lex.getID();
							if (promenne.containsKey(func)) {
								r=(DType)promenne.get(func);
								token=lex.Parse();
							} else if (funkce.contains(func)) {
								token=lex.Parse();
								ArrayList parms=new ArrayList();
								// The function name has been consumed before this call, so
								// GenParameters starts on the token after it.
								GenParameters(lex, parms);
								r=CallFunction(func, parms);
						    } else {
    						 	func=lex.getID();
    						 	token=lex.Parse();
						        r=new DType(func);
						    }
							return GenSelect(lex, r);
        default:			lex.error(ErrMsg.getString("ERR09"));
        					throw new SyntaxErrorException();
		}

	}
	
	/**
	 * Dispatches on the exact name. Too few arguments raise IndexOutOfBoundsException, which is
	 * caught below and gives an empty DType together with the NOARGS message; any other runtime
	 * exception goes up to the caller.
	 */
	DType CallFunction(String fname, ArrayList parms) {
		DType res;

        try {
        	// max, min and round use an empty DType as the second operand when only one argument
        	// is given.
        	if (fname.equals("abs")) res=((DType)parms.get(0)).abs();
        	else if (fname.equals("acos")) res=((DType)parms.get(0)).acos();
        	else if (fname.equals("asin")) res=((DType)parms.get(0)).asin();
        	else if (fname.equals("atan")) res=((DType)parms.get(0)).atan();
        	else if (fname.equals("atan2")) res=DType.atan2((DType)parms.get(0),(DType)parms.get(1));
        	else if (fname.equals("ceil")) res=((DType)parms.get(0)).ceil();
        	else if (fname.equals("cos")) res=((DType)parms.get(0)).cos();
        	else if (fname.equals("exp")) res=((DType)parms.get(0)).exp();
        	else if (fname.equals("floor")) res=((DType)parms.get(0)).floor();
        	else if (fname.equals("gauss")) res=((DType)parms.get(0)).gauss();
        	else if (fname.equals("log")) res=((DType)parms.get(0)).log();
			else if (fname.equals("max"))
				if (parms.size()>=2) res=DType.max((DType)parms.get(0), (DType)parms.get(1));
				else res=DType.max((DType)parms.get(0), new DType());
        	else if (fname.equals("min")) 
        		if (parms.size()>=2) res=DType.min((DType)parms.get(0), (DType)parms.get(1));
				else res=DType.min((DType)parms.get(0), new DType());
        	else if (fname.equals("norm"))
        		switch (parms.size()) {
					// With no arguments, case 0 falls through to get(0) and ends in the NOARGS
					// message; with one to three arguments the missing mean and spread default to
					// 0.0 and 1.0; more than three arguments give an empty DType.
					case 0:
					case 1: res=((DType)parms.get(0)).norm(0.0, 1.0); break;
							
        			case 2: res=((DType)parms.get(0)).norm(((DType)parms.get(1)).doubleValue(), 1.0);
							break;
						
					case 3: res=((DType)parms.get(0)).norm(((DType)parms.get(1)).doubleValue(), ((DType)parms.get(2)).doubleValue());
							break;

					default: res=new DType();
							break;
        		}
        	else if (fname.equals("pi")) res=DType.pi();
			else if (fname.equals("round")) 
				if (parms.size()>=2) res=DType.round((DType)parms.get(0), (DType)parms.get(1));
				else res=DType.round((DType)parms.get(0), new DType());
			else if (fname.equals("setHead")) res=DType.setHead((DType)parms.get(0), (DType)parms.get(1));
        	else if (fname.equals("sin")) res=((DType)parms.get(0)).sin();
			else if (fname.equals("sinc")) res=((DType)parms.get(0)).sinc();
        	else if (fname.equals("tan")) res=((DType)parms.get(0)).tan();
        	else if (fname.equals("fi2rad")) res=((DType)parms.get(0)).fi2rad();
        	else if (fname.equals("fi2deg")) res=((DType)parms.get(0)).fi2deg();
        	else if (fname.equals("rad")) res=((DType)parms.get(0)).rad();
        	else if (fname.equals("deg")) res=((DType)parms.get(0)).deg();
        	else if (fname.equals("true")) res=DType.True();
        	else if (fname.equals("false")) res=DType.False();
        	else if (fname.equals("bound")) res=DType.bound((DType)parms.get(0), (DType)parms.get(1), (DType)parms.get(2));
        	else if (fname.equals("head")) res=((DType)parms.get(0)).head();
        	else if (fname.equals("tail")) res=((DType)parms.get(0)).tail();
        	else if (fname.equals("isNumber")) res=new DType(((DType)parms.get(0)).isDoubleBool()?1.0:0.0);
        	else if (fname.equals("isString")) res=new DType(((DType)parms.get(0)).isStringBool()?1.0:0.0);
        	else if (fname.equals("isList")) res=new DType(((DType)parms.get(0)).isListBool()?1.0:0.0);
        	else if (fname.equals("isNull")) res=new DType(((DType)parms.get(0)).isNull()?1.0:0.0);
        	else if (fname.equals("size")) res=new DType((long)((DType)parms.get(0)).size());
        	else if (fname.equals("load")) res=load((DType)parms.get(0));
        	else if (fname.equals("save")) res=save((DType)parms.get(0), (DType)parms.get(1));
        	else if (fname.equals("cm")) {
				// cm returns its own argument, so it can be chained into a larger expression.
				mirka.cm((DType)parms.get(0));
				res=(DType)parms.get(0);
        	}
		  	else if (fname.equals("pwm")) res=mirka.pwm();
		  	else if (fname.equals("in")) {
				// The read operations pass a second argument only when there is one; any arguments
				// beyond that are ignored.
				if (parms.size()>=2) res=mirka.in((DType)parms.get(0), (DType)parms.get(1));
				else res=mirka.in((DType)parms.get(0));
		  	}
		  	else if (fname.equals("inp")) {
				if (parms.size()>=2) res=mirka.inp((DType)parms.get(0), (DType)parms.get(1));
				else res=mirka.inp((DType)parms.get(0));
		  	}
		  	else if (fname.equals("rd")) {
				if (parms.size()>=2) res=mirka.rd((DType)parms.get(0), (DType)parms.get(1));
				else res=mirka.rd((DType)parms.get(0));
		  	}
		  	else if (fname.equals("rdp")) {
				if (parms.size()>=2) res=mirka.rdp((DType)parms.get(0), (DType)parms.get(1));
				else res=mirka.rdp((DType)parms.get(0));
		  	}
		  	else if (fname.equals("rdq")) {
				if (parms.size()>=2) res=mirka.rdq((DType)parms.get(0), (DType)parms.get(1));
				else res=mirka.rdq((DType)parms.get(0));
		  	}
		  	else if (fname.equals("out")) {
				if (parms.size()>=3)
					mirka.out((DType)parms.get(0), (DType)parms.get(1),(DType)parms.get(2));
				else mirka.out((DType)parms.get(0), (DType)parms.get(1));
				// The write operations return their last argument, so the value just written is
				// what gets printed.
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("outq")) {
				if (parms.size()>=3)
					mirka.outq((DType)parms.get(0), (DType)parms.get(1),(DType)parms.get(2));
				else mirka.outq((DType)parms.get(0), (DType)parms.get(1));
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("wr")) {
				if (parms.size()>=3)
					mirka.wr((DType)parms.get(0), (DType)parms.get(1),(DType)parms.get(2));
				else mirka.wr((DType)parms.get(0), (DType)parms.get(1));
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("wrq")) {
				if (parms.size()>=3)
					mirka.wrq((DType)parms.get(0), (DType)parms.get(1),(DType)parms.get(2));
				else mirka.wrq((DType)parms.get(0), (DType)parms.get(1));
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("copy")) {
				if (parms.size()>=4)
					mirka.copy((DType)parms.get(0), (DType)parms.get(1),(DType)parms.get(2),(DType)parms.get(3));
				else mirka.copy((DType)parms.get(0), (DType)parms.get(1));
				// copy uses its four-argument form only with at least four arguments; with two or
				// three it passes only the first two, and in either case it returns 1.0 instead of
				// a result from the client.
				res=new DType(1.0);
		  	}
		  	else if (fname.equals("getrights")) {
				if (parms.size()>=1) res=mirka.vratVsechnaPrava((DType)parms.get(0));
				else res=mirka.vratVsechnaPrava();
		  	}
		  	else if (fname.equals("myrights")) {
				// myrights wraps the result of vratPrava in a new DType.
				if (parms.size()>=1) res=new DType(mirka.vratPrava((DType)parms.get(0)));
				else res=new DType(mirka.vratPrava());
		  	}
		  	else if (fname.equals("setrights")) {
				if (parms.size()>=2) mirka.nastavVsechnaPrava((DType)parms.get(0), (DType)parms.get(1));
				else mirka.nastavVsechnaPrava((DType)parms.get(0));
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("list")) {
				if (parms.size()>=1) res=mirka.list((DType)parms.get(0));
				else res=mirka.list();
		  	}
		  	else if (fname.equals("create")) {
				if (parms.size()>=2) mirka.create((DType)parms.get(0), (DType)parms.get(1));
				else mirka.create((DType)parms.get(0));
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("remove")) {
				if (parms.size()>=1) mirka.remove((DType)parms.get(0));
				else mirka.remove();
				res=new DType(1.0);
		  	}
		  	else if (fname.equals("rlist")) {
				if (parms.size()>=1) res=mirka.rlist((DType)parms.get(0));
				else res=mirka.rlist();
		  	}
		  	else if (fname.equals("rrd")) {
				// The path argument is turned into text with toString, and the result of rrd is
				// wrapped in a new DType.
				if (parms.size()>=2) res=new DType(mirka.rrd((DType)parms.get(0), ((DType)parms.get(1)).toString()));
				else res=new DType(mirka.rrd(((DType)parms.get(0)).toString()));
		  	}
		  	else if (fname.equals("rwr")) {
				if (parms.size()>=3) mirka.rwr((DType)parms.get(0), ((DType)parms.get(1)).toString(), ((DType)parms.get(2)).toString());
				else mirka.rwr(((DType)parms.get(0)).toString(), ((DType)parms.get(1)).toString());
				res=(DType)parms.get(parms.size()-1);
		  	}
		  	else if (fname.equals("help")) {
		  		res=help();
		  	}
		  	else if (fname.equals("vars")) {
		  		res=vars();
		  	}
		  	else if (fname.equals("functions")) {
		  		res=functions();
		  	}
		  	else { out.println(MessageFormat.format(MirkaMsg.getString("UNKNOWN"), new Object[] {fname}));
		  	    res=new DType();
			}
        } 
       catch (IndexOutOfBoundsException e) { 
    	   // The failing call evaluates to an empty DType, so the statement around it still prints
    	   // a value.
    	   out.println(MessageFormat.format(MirkaMsg.getString("NOARGS"), new Object[] {fname}));
    	   res=new DType(); 
        }
        catch (MirkaAccessException e) { 
    	   // Access refusals from the client are reported with the FORBIDDEN message and evaluate
    	   // to an empty DType.
    	   out.println(MirkaMsg.getString("FORBIDDEN"));
    	   res=new DType(); 
        }

		return res;
	}
	
	// přihlásí se k Mirce
	boolean login() {
		// Prompts use print plus flush, so the user types on the same line as the prompt text.
		boolean okay=true;

		//získáme přihlašovací jméno
		out.print(MirkaMsg.getString("USERNAME"));
		out.flush();
		String jmeno=readString();
		//získáme heslo
    	out.print(MirkaMsg.getString("PASSWORD"));
		out.flush();
		String heslo=readString();
		
		try {
			// A refused login only prints BADLOGIN and returns false; the static main then skips
			// the loop but still closes the client.
			mirka.login(jmeno, heslo);
		} catch (MirkaAccessException e) { 
	        	out.println(MirkaMsg.getString("BADLOGIN"));
			okay=false;
		}
		return okay;
	}

	// zkusi prikaz ve tvaru "promenna := vyraz"; false, pokud to neni prirazeni
	private boolean zkusPrirazeni(Lex lex) {
		// Consumes tokens as it tests, so after a false result the token stream is no longer at
		// its start and main has to lex the statement again.
		String id;
		
		if (token!=50) return false;
		
		id=lex.getID();
		token=lex.Parse();
		// An assignment is recognized as a name followed by token 25 and then token 1, the same
		// codes that the conditional uses as its separator and the relational level uses for eq.
		if (token!=25) return false;
		token=lex.Parse();
		if (token!=1) return false;
		token=lex.Parse();
		// The variable is stored only after the whole expression has evaluated, so a syntax error
		// leaves any earlier value unchanged.
		try {
			DType d=GenVyraz(lex);
			promenne.put(id, d);
		} catch (SyntaxErrorException e) { out.println(MirkaMsg.getString("SYNTAXERROR")); };
		// Returns true even after a syntax error, so main does not evaluate the same text a second
		// time as an expression.
		return true;
	}

	/**
	 * Builds one multi-line string that main prints through stringValue(0), as it does for any
	 * other result.
	 */
	private DType help() {
		String hs="";
		hs=hs+"Konzola pro Mirku\n";
		hs=hs+"(c) 2001 Petr Svoboda\n";
		hs=hs+"Verze nastenek systemu Mirka: "+MirkaVersion.Verze()+"\n\n";
			
		hs=hs+"Syntaxe:\n";
		hs=hs+"[promenna:=]vyraz;\n";
		hs=hs+"Syntaxe vyrazu je shodna s jazykem Fraktalovac, nejsou vsak dostupne funkce\n";
		hs=hs+"pro zelvy a barevny model. Navic jsou zde i funkce pro operace s nastenkou,\n";
		hs=hs+"ktere nejsou v jazyce Fraktalovac.\n";
		hs=hs+"Specialni prikazy:\n";
		hs=hs+"exit; - ukonci program.\n";
		hs=hs+"help; - tato napoveda\n";
		hs=hs+"vars; - seznam promennych\n";
		hs=hs+"functions; - seznam funkci\n";
	    return new DType(hs);
	}

	/**
	 * Hashtable enumeration has no fixed order, so the order of the returned list depends on
	 * order().
	 */
	private DType vars() {
		int s=promenne.size();
		DType res=new DType(s);
		Enumeration e=promenne.keys();
		int i=0;
		
		while (e.hasMoreElements()) { res.setElementAt(new DType((String)e.nextElement()),i); i++; }
		return res.order();
	}
	
	private DType functions() {
		int s=funkce.size();
		DType res=new DType(s);
		Iterator e=funkce.iterator();

		int i=0;
		while (e.hasNext()) { res.setElementAt(new DType((String)e.next()),i); i++; }
		return res.order();
	}
	
	/**
	 * Each pass prints a prompt, gets a complete statement ending in a semicolon, evaluates it and
	 * prints the result; the loop ends at end of input or on an exact "exit;".
	 */
	public void main() {
		String line, pomoc="";
		out.println(MirkaMsg.getString("HALLO"));
		aktivni = true;
		
		for(;;){
			out.print("Mirka: ");
			out.flush();
			// nacte radek
			if (pomoc.indexOf(';')>=0) { line=pomoc; pomoc=""; } else
			line=readString();
			// konec vstupu
			if (line==null) break;
			// "exit;" ends the session only when it is the whole line and no partial statement is
			// pending, so "exit; " with a trailing space is sent to the parser instead.
			if (pomoc.equals("") && line.equals("exit;")) break;
			
			//vyparsuj radek
			int pozice=line.indexOf(';');
			// A line without a semicolon is kept with a trailing space, so a line "a" followed by
			// a line "b;" becomes the statement "a b".
			if (pozice<0) {
				pomoc=pomoc+line+" ";
				continue;
			}
			
			String prikaz=pomoc+line.substring(0, pozice);
			// Lex error messages go to a new PrintWriter on System.out, not to out, so they appear
			// on standard output even when the console writes elsewhere.
			Lex lex=new Lex(prikaz, new PrintWriter(System.out, true), ErrMsg);
			token=lex.Parse();
			try {
				if (!zkusPrirazeni(lex)) {
					// A new Lex on the same text restarts from the first token, since the
					// assignment attempt has already consumed some tokens.
					Lex l=new Lex(prikaz, new PrintWriter(System.out, true), ErrMsg);
					token=l.Parse();
					DType vys=GenVyraz(l);
					out.println(vys.stringValue(0));
					// Only expression statements update "ans"; assignments do not.
					promenne.put("ans", vys);
				}
			} catch (SyntaxErrorException e) {
				out.println(MirkaMsg.getString("SYNTAXERROR"));
			}
			// Only the first semicolon on a line ends a statement; the rest of the line is kept for
			// the next pass, which takes it before reading a new line if it ends a statement too.
			pomoc=line.substring(pozice+1); 
		}

		// Reset after the loop, so jeAktivni reports false once the session has ended.
		aktivni = false;
	}
	
	public boolean jeAktivni() { return aktivni; }
	
	public void run() {
		main();
	}
	
	/**
	 * Runs main on a new thread and returns at once; callers can poll jeAktivni to find out when
	 * the session ends.
	 */
	public void spust() {
		(new Thread(this)).start();
	}
	
	/**
	 * The arguments are read with a small state machine. act says whether the next argument is a
	 * language (1), a country (2) or a file (3). Any other argument that is not an option is taken
	 * as a host for a remote client. spustit=0 means the console is not started.
	 */
	public static void main(String[] args) {
		MirkaClient mc=null;
		String filename=null;
		Nastaveni nastaveni = new Nastaveni();
		// -v, -? and a failed connection set this to 0, but the remaining arguments are still
		// processed.
		int spustit=1;
		int act=0;
		// Language and country start from the Nastaveni properties, and -l and -c override them.
		String lang=nastaveni.getProperty("Language");
		String coun=nastaveni.getProperty("Country");

		for(int i=0;i<args.length;i++) {
			String arg=args[i];
			switch(act) {
					case 0: if (arg.equals("-l")) { act=1; break; }
							if (arg.equals("-c")) { act=2; break; }
							if (arg.equals("-f")) { act=3; break; }
							if (arg.equals("-v")) { System.out.println("Mirka "+MirkaVersion.Verze());
													spustit=0; break; }
							if (arg.equals("-?")) {
							  System.out.println("Mirka console, (c) 2001 Petr Svoboda");
							  System.out.println("usage: java -jar mirkac.jar [options] [host]");
							  System.out.println(" or: java -jar fraktalovac.jar -m [options] [host]");
							  System.out.println("-l language : sets language.");
							  System.out.println("-c country : sets country.");
							  System.out.println("-f file: use this mnbs file (for local Mirka only).");
							  System.out.println("-v : shows version of Mirka and exits.");
							  System.out.println("-? : shows this help and exits.");
							  System.out.println("-m : runs Mirka console and exits.");
							  System.out.println("Default language and country is "+nastaveni.getProperty("Language")+" "+nastaveni.getProperty("Country"));
							  System.out.println("If a host is not specified, local (single user) Mirka is used.");
	
							  spustit=0;
							  break;
							}
							// Each argument that is not an option opens a new RemoteMirkaClient
							// and replaces any client created before, so the last host wins.
							try {
								mc=new RemoteMirkaClient(arg);
							} catch(MirkaServerNotConnectedException s) {
								// V případě neúspěchu informuji uživatele o chybovém stavu.
								System.out.println("Spojeni se serverem "+arg+" odmitnuto.");
								spustit=0;
							}
				break;
				
				case 1: lang=arg; act=0; break;

				case 2: coun=arg; act=0; break;

				// The file is used only when no host was given, and ".mrk" is added if missing.
				case 3: filename=arg;
						if (!filename.endsWith(".mrk")) filename=filename+".mrk";
						act=0;
						break;
			}
		}

		//vytvoříme locale podle argumentů programu
		Locale loc=new Locale(lang, coun);
		
		if (spustit!=0) {
			//vytvoříme a spustíme konsolu
			if (mc==null) if (filename==null) mc=new LocalMirkaClient();
			  else mc=new LocalMirkaClient(new File(filename));
			// The console reads System.in and writes System.out with the platform default
			// encoding.
			MirkaConsole mk=new MirkaConsole(mc, new InputStreamReader(System.in), new OutputStreamWriter(System.out), loc);
			
			if (mk.login()) mk.main();
			// The client is closed after the session, whether or not the login succeeded.
			mc.close();
		}
	}

}
