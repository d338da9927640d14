/*
 * Runs one console script twice, once through LocalMirkaClient on a board file and once through
 * RemoteMirkaClient against an in-process server, and expects the same output from both. Each test
 * then runs a second session as bob on the same file or server. That session passes only if the
 * first one's writes, its rights on /a and the bob password it stored in /system were kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solnobex.mirka.LocalMirkaClient;
import solnobex.mirka.MirkaClient;
import solnobex.mirka.MirkaServer;
import solnobex.mirka.MirkaServerNotConnectedException;
import solnobex.mirka.MirkaServerTest;
import solnobex.mirka.RemoteMirkaClient;

/** The board functions of the console through a local file and through a server. */
public class MirkaClientTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The first two lines are the user name and an empty password. The rest is statements, some
	 * lines holding several, and any board named without a leading slash is relative to the board
	 * chosen by cm.
	 */
	static final String RELACE = "administrator\n\n"
		+ "pwm; create(\"a\"); cm(\"/a\"); pwm;\n"
		+ "wr(\"k\", {1, \"x\"}); rd(\"k\"); rdp(\"k\"); rdq(\"/a\", \"k\");\n"
		+ "out(\"l\", 1); outq(\"l\", 2); rd(\"l\"); wrq(\"q\", 5); inp(\"q\"); in(\"q\"); rd(\"q\");\n"
		+ "copy(\"l\", \"l2\"); rd(\"l2\"); copy(\"/a\", \"k\", \"/\", \"kk\"); rd(\"/\", \"kk\");\n"
		+ "create(\"b\"); rwr(\"b/x\", \"ahoj\"); rrd(\"b/x\"); rrd(\"/\", \"a/b/x\"); rwr(\"/\", \"a/nic/x\", \"y\");\n"
		+ "list; rlist(\"/a\"); myrights; getrights(\"/a\");\n"
		+ "setrights({{\"bob\", \"r\"}}); getrights; wr(\"/system\", \"users\", {{\"administrator\", \"\"}, {\"bob\", \"heslo\"}});\n"
		+ "cm(\"/a/b\"); remove; cm(\"/a\"); list; remove(\"/\");\n";

	/**
	 * A refused call prints "Pristup odepren." followed by a line holding null, as for rwr into
	 * the missing board /a/nic and for remove("/"). The trailing prompt is the one left waiting
	 * when input ends.
	 */
	static final String VYSTUP = "Mirka: /\nMirka: a\nMirka: /a\nMirka: /a\n"
		+ "Mirka: {1.0, \"x\"}\nMirka: {1.0, \"x\"}\nMirka: {1.0, \"x\"}\nMirka: {1.0, \"x\"}\n"
		+ "Mirka: 1.0\nMirka: 2.0\nMirka: {1.0, 2.0}\nMirka: 5.0\nMirka: 5.0\nMirka: null\nMirka: null\n"
		+ "Mirka: 1.0\nMirka: {{1.0, 2.0}}\nMirka: 1.0\nMirka: {{1.0, \"x\"}}\n"
		+ "Mirka: b\nMirka: ahoj\nMirka: ahoj\nMirka: ahoj\nMirka: Pristup odepren.\nnull\n"
		+ "Mirka: {\"k\", \"l\", \"l2\", \"b/\"}\nMirka: {\"k\", \"l\", \"l2\", \"b/\", \"b/x\"}\nMirka: rwa\n"
		+ "Mirka: {{\"administrator\", \"rwa\"}}\n"
		+ "Mirka: {{\"bob\", \"r\"}}\nMirka: {{\"bob\", \"r\"}}\nMirka: {{\"administrator\", \"\"}, {\"bob\", \"heslo\"}}\n"
		+ "Mirka: /a/b\nMirka: 1.0\nMirka: /a\nMirka: {\"k\", \"l\", \"l2\"}\nMirka: Pristup odepren.\nnull\nMirka: ";

	/** Runs the console on the client as MirkaConsole.main does; returns what follows the greeting. */
	static String sezeni(MirkaClient mc, String vstup) {
		StringWriter vystup = new StringWriter();
		MirkaConsole k = new MirkaConsole(mc, new StringReader(vstup), vystup, new Locale("cs", "CZ"));
		if (k.login()) k.main();
		// Each session closes its own client, and the second session in each test opens a fresh
		// client.
		mc.close();
		String s = vystup.toString();
		// Keeps everything after the first newline, which drops the login prompts and greeting.
		return s.substring(s.indexOf('\n') + 1);
	}

	/** bob may read /a but nothing else; what he reads was saved by the earlier session. */
	static final String BOB = "bob\nheslo\nrd(\"/a\", \"l\"); wr(\"/a\", \"z\", 1); list(\"/\"); myrights(\"/a\");\n";

	/**
	 * bob sees l on /a as {1.0, 2.0}, from out then outq in the first session, and his rights
	 * there are only r. His write to /a and his list of / are both refused.
	 */
	static final String BOB_VYSTUP = "Mirka: {1.0, 2.0}\nMirka: Pristup odepren.\nnull\nMirka: Pristup odepren.\nnull\n"
		+ "Mirka: r\nMirka: ";

	@Test
	public void lokalniSoubor() throws Exception {
		File f = new File(tmp.getRoot(), "mnbs.mrk");
		assertEquals(VYSTUP, sezeni(new LocalMirkaClient(f), RELACE));
		assertEquals(BOB_VYSTUP, sezeni(new LocalMirkaClient(f), BOB));
	}

	@Test
	public void server() throws Exception {
		// This runs before the server is started, so the constructor must throw
		// MirkaServerNotConnectedException.
		try {
			new RemoteMirkaClient("localhost");
			fail("connected with no server running");
		} catch (MirkaServerNotConnectedException e) {
		}
		// The server is built with port 0, and spust rebinds it to IMPLPORT on the loopback, which
		// is where RemoteMirkaClient connects.
		Thread bezi = MirkaServerTest.spust(new MirkaServer(new File(tmp.getRoot(), "mnbs.mrk"), 0));
		try {
			assertEquals(VYSTUP, sezeni(new RemoteMirkaClient("localhost"), RELACE));
			assertEquals(BOB_VYSTUP, sezeni(new RemoteMirkaClient("localhost"), BOB));
		} finally {
			// Stopping in finally frees the fixed port even when an assertion fails, and join
			// waits at most 5 seconds.
			MirkaServer.szastav();
			bezi.join(5000);
		}
	}
}
