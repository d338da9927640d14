/*
 * Runs a single MirkaServer for the whole class on the loopback at the fixed IMPLPORT. Tests
 * change its system board directly through nastavSystem and talk to it through sockets, datagrams
 * and RemoteMirkaClient. Name order is fixed so that zastaveniUkonciBezAUlozi, which stops the
 * server and then checks the saved file, runs last. odmitnutyPocitacAAdministrator must leave the
 * administrators setting back at ALLOW, because every later test logs in as administrator.
 */
package solnobex.mirka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import solnobex.dtype.DType;
import solnobex.dtype.DTypeParser;

/** The server in-process on the loopback; the last test stops it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MirkaServerTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	static MirkaServer server;
	static Thread bezi;

	/**
	 * Starts bez() of the server in its own thread, listening on the loopback at IMPLPORT, the port
	 * RemoteMirkaClient and szastav use. The caller stops it with MirkaServer.szastav().
	 */
	public static Thread spust(final MirkaServer ms) throws Exception {
		// The constructor has already bound a socket, here on port 0. It is closed and replaced
		// with one on IMPLPORT, bound to the loopback with a backlog of 50.
		ms.server.close();
		ms.server = new ServerSocket(MirkaServer.IMPLPORT, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread() { public void run() { ms.bez(); } };
		t.start();
		// Gives the new thread time to start bez before callers connect.
		Thread.sleep(300);
		return t;
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new MirkaServer(new File(tmp.getRoot(), "mirka/mnbs.mrk"), 0);
		bezi = spust(server);
	}

	@AfterClass
	public static void konec() throws Exception {
		// Skips stopping when the last test has already stopped the server.
		if (bezi.isAlive()) MirkaServer.szastav();
	}

	static void nastavSystem(String klic, String hodnota) throws Exception {
		// Writes the setting as administrator straight into the server's base, bypassing the
		// network, so the next connection is checked against it.
		server.mnbs.vratNastenku(new DType("system")).wr("administrator", new DType(klic), DTypeParser.parseDType(hodnota));
	}

	@Test
	public void odmitnutyPozdrav() throws Exception {
		// a client that sends nothing does not hold up the next one
		try (Socket ticho = new Socket(InetAddress.getLoopbackAddress(), MirkaServer.IMPLPORT);
				Socket s = new Socket(InetAddress.getLoopbackAddress(), MirkaServer.IMPLPORT)) {
			// The silent first connection stays open, so a reply on s within 5 seconds shows the
			// server is not waiting on it.
			s.setSoTimeout(5000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// An unknown client name with a byte after it must still get the server's name and the
			// byte 10 back.
			out.writeUTF("JinyKlient");
			out.writeByte(3);
			DataInputStream in = new DataInputStream(s.getInputStream());
			assertEquals("MirkaServer", in.readUTF());
			assertEquals(10, in.readByte());
		}
	}

	@Test
	public void odmitnutyPocitacAAdministrator() throws Exception {
		// a mask that covers another address does not refuse this one: all four bytes count
		nastavSystem("hosts", "{{\"127.0.0.2/255.255.255.255\", \"DENY\"}}");
		new RemoteMirkaClient("localhost").close();
		// The /8 mask covers all of 127.x.x.x, so now the constructor itself is refused.
		nastavSystem("hosts", "{{\"127.0.0.0/8\", \"DENY\"}}");
		try {
			new RemoteMirkaClient("localhost");
			fail("refused host connected");
		} catch (MirkaServerNotConnectedException e) {
		}
		nastavSystem("hosts", "null");

		// Denying this host in administrators still lets it connect, but refuses its administrator
		// login and ignores its stop request.
		nastavSystem("administrators", "{{\"127.0.0.0/8\", \"DENY\"}}");
		RemoteMirkaClient k = new RemoteMirkaClient("localhost");
		try {
			k.login("administrator", "");
			fail("administrator logged in from a denied host");
		} catch (MirkaAccessException e) {
		}
		k.close();
		MirkaServer.szastav();
		bezi.join(500);
		// join is expected to time out here, which shows that szastav from a denied host left the
		// server running.
		assertTrue("stopped from a denied host", bezi.isAlive());
		nastavSystem("administrators", "{{\"localhost\", \"ALLOW\"}}");
	}

	@Test
	public void kopirovaniProtismerne() throws Exception {
		RemoteMirkaClient k = new RemoteMirkaClient("localhost");
		k.login("administrator", "");
		k.create(new DType("/"), new DType("a"));
		k.create(new DType("/"), new DType("b"));
		k.close();
		// Counts the threads that finished. An exception thrown inside run never reaches JUnit, so
		// only a count of 2 shows that both loops completed.
		final AtomicInteger hotovo = new AtomicInteger();
		Thread[] kopie = new Thread[2];
		for (int i = 0; i < 2; i++) {
			// One thread copies /a to /b and the other copies /b to /a, with 2000 copies each, so
			// both boards are in use by both threads at once.
			final String z = i == 0 ? "/a" : "/b", na = i == 0 ? "/b" : "/a";
			kopie[i] = new Thread() {
				public void run() {
					try {
						RemoteMirkaClient c = new RemoteMirkaClient("localhost");
						c.login("administrator", "");
						for (int j = 0; j < 2000; j++) c.copy(new DType(z), new DType("k"), new DType(na), new DType("kk"));
						c.close();
						hotovo.incrementAndGet();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			// Daemon threads cannot keep the JVM alive if they hang.
			kopie[i].setDaemon(true);
			kopie[i].start();
		}
		for (Thread t : kopie) {
			t.join(30000);
			assertFalse("copies in opposite directions deadlocked", t.isAlive());
		}
		assertEquals(2, hotovo.get());
	}

	@Test
	public void udpOdpoved() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			s.setSoTimeout(5000);
			// The datagram holds the letters MIRKA and the byte 3, and the reply is expected to
			// carry them back.
			s.send(new DatagramPacket(new byte[] {'M', 'I', 'R', 'K', 'A', 3}, 6, InetAddress.getLoopbackAddress(), MirkaServer.IMPLPORT));
			DatagramPacket p = new DatagramPacket(new byte[6], 6);
			s.receive(p);
			assertEquals("MIRKA", new String(p.getData(), 0, 5));
			assertEquals(3, p.getData()[5]);
		}
	}

	@Test
	public void zastaveniUkonciBezAUlozi() throws Exception {
		RemoteMirkaClient k = new RemoteMirkaClient("localhost");
		k.login("administrator", "");
		// The long 7 is stored as a number that prints as "7".
		k.wr(new DType("/"), new DType("k"), new DType(7L));
		k.close();

		MirkaServer.szastav();
		bezi.join(5000);
		assertFalse(bezi.isAlive());

		// Opening the file with a new MNBS after bez has returned shows what the stop wrote to
		// disk, including the login and stop entries in the system log.
		MNBS ulozena = new MNBS(new File(tmp.getRoot(), "mirka/mnbs.mrk"));
		assertEquals("7", ulozena.vratNastenku(new DType("/")).rd("administrator", new DType("k")).toString());
		String log = ulozena.vratNastenku(new DType("system")).rd("administrator", new DType("log")).toString();
		assertTrue(log, log.contains("Prihlasen uzivatel administrator.") && log.contains("Server zastaven z pocitace"));
	}
}
