/*
 * Tests MNBS and its boards directly, without a server or console. Each test gets a fresh base
 * from @Before in a temporary folder under directories that do not exist yet, with koren as the
 * root board. Access rights are strings made of r, w and a, checked per user on each call, and a
 * refused call throws MirkaAccessException.
 */
package solnobex.mirka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solnobex.dtype.DType;
import solnobex.dtype.DTypeParser;

/** The rules of boards and of the base that the server and the clients rest on. */
public class MirkaTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	MNBS mnbs;
	Mirka koren;

	@Before
	public void nova() throws Exception {
		mnbs = new MNBS(new File(tmp.getRoot(), "a/b/mnbs.mrk"));
		koren = mnbs.vratNastenku(new DType("/"));
	}

	static DType d(String s) throws Exception {
		return DTypeParser.parseDType(s);
	}

	/**
	 * Lets the lambdas below throw the checked MirkaAccessException.
	 */
	interface Volani { void run() throws MirkaAccessException; }

	/**
	 * Passes only if the call throws MirkaAccessException; a normal return fails the test.
	 */
	static void odmitnuto(Volani v) {
		try {
			v.run();
			fail("allowed");
		} catch (MirkaAccessException e) {
		}
	}

	@Test
	public void novaZakladnaAPrihlaseni() throws Exception {
		// A new base has the user administrator with an empty password.
		assertTrue(mnbs.login("administrator", ""));
		assertFalse(mnbs.login("administrator", "x"));
		assertFalse(mnbs.login("nikdo", ""));
		assertEquals("{{\"localhost\", \"ALLOW\"}}",
			mnbs.vratNastenku(new DType("system")).rd("administrator", new DType("administrators")).stringValue());
		// Both the empty name and "/" resolve to the same root board object.
		assertSame(koren, mnbs.vratNastenku(new DType("")));
		assertNull(mnbs.vratNastenku(new DType("system/nic")));
	}

	@Test
	public void pravaCteniZapisuASpravy() throws Exception {
		// Each of the users r, w and a gets the single right matching its name.
		koren.nastavVsechnaPrava("administrator", d("{{\"r\", \"r\"}, {\"w\", \"w\"}, {\"a\", \"a\"}}"));
		final DType k = new DType("k");
		koren.wr("w", k, new DType(1L));
		assertEquals("1", koren.rd("r", k).toString());
		odmitnuto(() -> koren.wr("r", k, k));
		odmitnuto(() -> koren.rd("w", k));
		odmitnuto(() -> koren.in("r", k)); // in needs r and w
		odmitnuto(() -> koren.in("w", k));
		odmitnuto(() -> koren.create("w", k));
		odmitnuto(() -> koren.nastavPrava("w", "rwa"));
		// A null user is refused even for reading.
		odmitnuto(() -> koren.rd(null, k));

		// a new board: the parent's rights and rwa for its maker
		koren.create("a", new DType("dite"));
		assertEquals("rwa", koren.vratNastenku("dite").vratPrava("a"));
		assertEquals("r", koren.vratNastenku("dite").vratPrava("r"));
		odmitnuto(() -> koren.vratNastenku("dite").remove("w"));
		koren.nastavPrava("a", "ra");
		assertEquals("ra", koren.vratPrava("a"));
	}

	@Test
	public void outPripojujeARwrNullMaze() throws Exception {
		DType k = new DType("k");
		koren.wr("administrator", k, new DType("stary"));
		koren.out("administrator", k, d("{1}"));
		// out turns an existing value into a list and appends the new value to it.
		assertEquals("{\"stary\", {1}}", koren.rd("administrator", k).stringValue());

		koren.create("administrator", new DType("a"));
		koren.rwr("administrator", "a/x", "1");
		// Writing null removes the key, so rrd gives null and list shows no x. Boards appear in
		// the list with a trailing slash.
		koren.rwr("administrator", "a/x", null);
		assertNull(koren.rrd("administrator", "a/x"));
		assertEquals("{\"k\", \"system/\", \"a/\"}", koren.list("administrator").stringValue());
	}

	@Test
	public void zakladnaSeZapiseAPrecte() throws Exception {
		koren.create("administrator", new DType("a"));
		Mirka a = koren.vratNastenku("a");
		a.nastavVsechnaPrava("administrator", d("{{\"bob\", \"rw\"}}"));
		a.wr("bob", d("{1, 2}"), d("{\"x\", 2.5, 3, null}"));
		// zavri writes the base to its file, and a new MNBS on the same path reads back the list
		// key, the mixed value and bob's rights.
		mnbs.zavri();

		Mirka b = new MNBS(new File(tmp.getRoot(), "a/b/mnbs.mrk")).vratNastenku(new DType("/a"));
		assertEquals("{\"x\", 2.5, 3, null}", b.rd("bob", d("{1, 2}")).stringValue());
		assertEquals("{{\"bob\", \"rw\"}}", b.vratVsechnaPrava("bob").stringValue());
	}
}
