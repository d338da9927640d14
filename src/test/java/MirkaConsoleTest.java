/*
 * Checks the console language by feeding whole sessions through a StringReader and comparing the
 * StringWriter output with strings built from prompts and resource-bundle messages. Every session
 * works on the same board file in a temporary folder, with a LocalMirkaClient and the cs_CZ
 * locale. Lexer and assignment-parser messages go to System.out instead of the console writer, so
 * sezeni captures them in systemOut for the error test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solnobex.mirka.LocalMirkaClient;

/** The console's language, run as MirkaConsole.main runs it, on a local board file. */
public class MirkaConsoleTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** What Lex and the assignment parser print to System.out during the last session. */
	String systemOut;

	/** Logs in with the given login lines, runs the session, returns what the console printed. */
	String sezeni(String login, String... radky) throws Exception {
		// The login text must already end in newlines, and each given line gets its own newline,
		// so one string may hold several statements.
		StringBuilder vstup = new StringBuilder(login);
		for (String r : radky) vstup.append(r).append('\n');
		StringWriter vystup = new StringWriter();
		ByteArrayOutputStream zachyceno = new ByteArrayOutputStream();
		PrintStream puvodni = System.out;
		// Autoflush makes sure the captured bytes are complete before they are read.
		System.setOut(new PrintStream(zachyceno, true));
		try {
			MirkaConsole k = new MirkaConsole(new LocalMirkaClient(new File(tmp.getRoot(), "mnbs.mrk")),
					new StringReader(vstup.toString()), vystup, new Locale("cs", "CZ"));
			if (k.login()) k.main();
		} finally {
			// Restoring in finally keeps later tests printing to the real System.out even if the
			// console throws.
			System.setOut(puvodni);
		}
		systemOut = zachyceno.toString();
		return vystup.toString();
	}

	/** The session as administrator, without the login prompts and greeting. */
	String vysledky(String... radky) throws Exception {
		// The login is the user administrator followed by an empty password line.
		String s = sezeni("administrator\n\n", radky);
		return s.substring(s.indexOf('\n') + 1);
	}

	/**
	 * Each value is printed after a "Mirka: " prompt, and one prompt is left at the end where
	 * input ran out; for example, prompty("2.0") is "Mirka: 2.0\nMirka: ".
	 */
	static String prompty(String... hodnoty) {
		StringBuilder sb = new StringBuilder();
		for (String h : hodnoty) sb.append("Mirka: ").append(h).append('\n');
		return sb.append("Mirka: ").toString();
	}

	static String zprava(String klic, Object... args) {
		// Takes the text for the key from the Mirka bundle and fills its placeholders, for example
		// NOARGS with "sin".
		return MessageFormat.format(ResourceBundle.getBundle("Mirka").getString(klic), args);
	}

	@Test
	public void operatoryListySelektoryAPodminka() throws Exception {
		// Integer results such as "3", "15" and "-2" come from the backslash operators, and other
		// numbers print as doubles. The last entry has an extra prompt because "1 +" is
		// unfinished: a second prompt is printed before "2;" completes it as 3.0.
		assertEquals(prompty("5.0", "64.0", "1.0", "3", "15", "-2",
				"1.0", "0.0", "1.0", "0.0", "1.0", "0.0", "1.0", "1.0", "5.0",
				"-2.0", "0.0", "3.0", "2", "4.0", "5.0", "1.5707963267948966", "{{1.0, 3.0}, {2.0, 4.0}}",
				"{10.0, 20.0}", "{11.0, 22.0}", "{1.0}", "{1.0, 2.0, 3.0, 4.0}", "{0.0, 0.5, 1.0}",
				"{1.0, 2.0, 3.0}", "{{1.0, 3.0}, {2.0, 4.0}}", "{5.0, 4.0, 3.0, 2.0, 1.0}",
				"20.0", "3.0", "{10.0, 30.0}", "null", "a", "b", "abcd", "null", "Mirka: 3.0"),
			vysledky("1+2*3-4/2; 2^3^2;", "7%3; 7\\/2; 7\\*2 \\+ 1; 7\\-9;",
				"1<2; 2<=1; 3>2; 2>=3; 1=1; 1<>1; \"a\"<\"b\"; 1 & 0 | 1; 5~5;",
				"-2; !1; #9; \\2.7; +4; *{5,6}; /0.25; ^{{1,2},{3,4}};",
				"{1,2}*10; {1,2}+{10,20}; {1}; {1..4}; {0..1..3}; 1@{2,3}; {1,2}@@{3,4}; {5..1};",
				"{10,20,30}[1]; {{1,2},{3,4}}[1][0]; {10,20,30}[{0,2}]; {1}[5];",
				"1 ? \"a\" : \"b\"; 0 ? \"a\" : \"b\"; \"ab\"+\"cd\"; null;", "1 +", "2;"));
	}

	@Test
	public void prirazeniAnsPrikazyAKonec() throws Exception {
		// The exit command stops the session, so "99;" after it is never evaluated.
		String s = vysledky("x:=5;", "x*2; ans+1;", "vars;", "help;", "functions;", "exit;", "99;");
		// The assignment prints no value, so its prompt is followed straight by the next one.
		assertTrue(s.startsWith("Mirka: Mirka: 10.0\nMirka: 11.0\nMirka: {\"ans\", \"x\"}\nMirka: Konzola pro Mirku\n"));
		assertTrue(s.contains("\nSpecialni prikazy:\nexit; - ukonci program.\n"));
		assertTrue(s.contains("{\"abs\", \"acos\", \"asin\", \"atan\", \"atan2\", \"bound\", \"ceil\", \"cm\", "));
		assertTrue(s.endsWith("\"wr\", \"wrq\"}\nMirka: "));
		// end of input ends the session like exit;
		assertEquals(prompty("2.0"), vysledky("2;"));
	}

	@Test
	public void funkce() throws Exception {
		// The path has no extension; the save adds .fdt, which is checked below, and loading the
		// missing "fx" prints null.
		String f = new File(tmp.getRoot(), "f").getPath();
		assertEquals(prompty("2.0", "0.0", "0.0", "0.0", "0.0", "2.0", "1.0", "1.0", "1.0", "0.0",
				"9.0", "9.0", "3.0", "{1.0, 3.0}", "3.0", "3.14", "{0.0, 5.0, 10.0}",
				"0.3989422804014327", "0.3989422804014327", "0.19947114020071635", "1.0",
				"3.141592653589793", "1.0", "0.0", "{9.0, 2.0}", "0.0", "1.0", "0.0", "3.141592653589793",
				"180.0", "3.141592653589793", "180.0",
				"1.0", "{2.0, 3.0}", "1.0", "1.0", "1.0", "1.0", "3", "4",
				"{1.0, \"a b\", {5, null}}", "{1.0, \"a b\", {5, null}}", "null"),
			vysledky("abs(-2); acos(1); asin(0); atan(0); atan2(0,1); ceil(1.2); cos(0); exp(0); floor(1.8); log(1);",
				"max({3,9,4}); max(3,9); min({3,9,4}); min({1,5},3); round(3.14159); round(3.14159,2); bound({-5,5,50},0,10);",
				"norm(0); norm(1,1); norm(1,1,2); gauss(0)=0;",
				"pi; true; false; setHead({1,2},9); sin(0); sinc(0); tan(0); fi2rad(0.5); fi2deg(0.5); rad(180); deg(pi);",
				"head({1,2}); tail({1,2,3}); isNumber(1); isString(\"a\"); isList({1}); isNull(null); size({1,2,3}); size(\"abcd\");",
				"save(\"" + f + "\", {1,\"a b\",{2\\+3,null}}); load(\"" + f + "\"); load(\"" + f + "x\");"));
		assertTrue(new File(f + ".fdt").isFile());
	}

	@Test
	public void chybyHlasiAKonzolaPokracuje() throws Exception {
		ResourceBundle err = ResourceBundle.getBundle("Compiler");
		String chyba = "Mirka: " + zprava("SYNTAXERROR") + "\n";
		// Each bad line reports SYNTAXERROR and the console goes on. A known function called
		// without arguments instead reports NOARGS and prints null, and the final "2;" shows the
		// session is still running.
		assertEquals(chyba + chyba + "Mirka: " + zprava("NOARGS", "sin") + "\nnull\n" + chyba + chyba + prompty("2.0"),
			vysledky("1+;", "(1;", "sin;", "$;", "x:=(;", "2;"));
		// Parse messages appear on System.out in the order the bad lines were read, and the
		// character that the lexer rejects is quoted.
		assertEquals(err.getString("ERR09") + "\n" + err.getString("ERR08") + "\n"
				+ err.getString("ERR10") + " '$'\n" + err.getString("ERR10") + " '$'\n" + err.getString("ERR09") + "\n"
				+ err.getString("ERR09") + "\n", systemOut);
	}

	@Test
	public void spatneHesloUkonciKonzolu() throws Exception {
		// A wrong password makes login() return false, so main() never runs and "1;" is not
		// evaluated. The output is only the two prompts and BADLOGIN.
		String s = sezeni("administrator\nspatne\n", "1;");
		assertEquals(zprava("USERNAME") + zprava("PASSWORD") + zprava("BADLOGIN") + "\n", s);
	}
}
