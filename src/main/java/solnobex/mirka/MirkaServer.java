package solnobex.mirka;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

import solnobex.dtype.DType;

public class MirkaServer {
	/* promenne */
	MNBS mnbs;

	ServerSocket server;

	ThreadGroup vlakna;

	/**
	 * Written by client handler threads through zastavServer and read by the loop in bez, hence
	 * volatile.
	 */
	private volatile boolean bezi;
    
    /* konstanty */
    final static int IMPLPORT = 10235;

	class Odpovidac extends Thread {
		int port;

	    DatagramSocket prijimac;
	    
	    Odpovidac(int port) throws SocketException {
	    	prijimac = new DatagramSocket(port);
	    	this.port = port;
	    	setDaemon(true);
	    	start();
	    }
	    
	    public void run() {
	    	/* promenne */
	    	DatagramPacket prichozi;
	    	DatagramPacket odchozi;
	    	InetAddress adresa;
	    	
	    	while (true) {
	    		/* prijeti paketu */
	    		prichozi = new DatagramPacket(new byte[6], 6);
	    		try {
	    			prijimac.receive(prichozi);
	    		}
    			catch (IOException e) {
    				log("IOException:" + e);
    				continue;
    			}
	    		
	    		adresa = prichozi.getAddress();
	    		int port = prichozi.getPort();
	    		
	    		/* kontrola paketu */
	    		if (prichozi.getLength() < 6) {
	    			log("Neplatny dotaz na server z pocitace " + adresa);
	    			continue;
	    		}
	    		else {
		    		String retezec = new String(prichozi.getData(), 0, 5);
		    		if (!retezec.equals("MIRKA")) {
		    			log("Nepltany dotaz na server z pocitace " + adresa);
		    			continue;
		    		}
		    		else {
		    			/* nacitani verze */
		    			byte verze = prichozi.getData()[5];
		    			log("Dotaz na server z pocitace " + adresa + " klientem verze " + verze + ".");
		    		}
	    		}
	    		
	    		/* odpoved */
	    		String reakce = "MIRKA";
	    		byte[] odpoved = reakce.getBytes();
	    		byte[] odesilane = new byte[6];
	    		for (int i = 0; i < 5; i++)
	    			odesilane[i] = odpoved[i];
	    		odesilane[5] = 3;
	    		odchozi = new DatagramPacket(odesilane, 6, adresa, port);
	    		try {
	    			prijimac.send(odchozi);
	    		}
	    		catch (IOException e) {
	    			log("IOException:" + e);
	    		}
	    	}
	    }
	}
	
	class PrijimaciVlakno extends Thread {
		// internal data
		Socket soket;

		DataInputStream in;

		DataOutputStream out;

		String uzivatel;

		volatile boolean bezi;

		/**
		 * Handshake: the client sends the name "MirkaClient" and version byte 3. The reply is
		 * always "MirkaServer" followed by 0 on acceptance or 10 on refusal. Only an accepted
		 * client starts the thread. Every refusal closes the streams and throws, so the caller
		 * never gets a running handler.
		 */
		PrijimaciVlakno(Socket soket) throws IOException {
			// kontruktor
			super(vlakna, "Mirka:" + new Date().getTime());
			// nastaveni vnitrnich prommenych
			this.soket = soket;
			in = new DataInputStream(soket.getInputStream());
			out = new DataOutputStream(soket.getOutputStream());
			// overeni verze protokou klienta
			String nazev;
			byte verze;
			nazev = in.readUTF();
			verze = in.readByte();
			if (nazev.equals("MirkaClient") && verze == 3) {
				// The default answer here is true. A host matched by no entry in the system
				// "hosts" list is admitted, as is any host when that list cannot be read.
				if (!overOpravneni(soket.getInetAddress(), "hosts", true)) {
					// neopravneni klienti
					out.writeUTF("MirkaServer");
					out.writeByte(10);
					out.flush();
					in.close();
					out.close();
					soket.close();
					log("Neopravneny pokus o pripojeni z adresy " + soket.
						getInetAddress() + ".");
					throw new IOException("Chybny format zadosti o spojeni");
				}
				else {
					// klient se sdilenymi verzemi protokolu, navazani komincace
					out.writeUTF("MirkaServer");
					out.writeByte(0);
					out.flush();
					bezi = true;
					start();
					log("Pripojen klient z adresy " + soket.getInetAddress() +
						".");
				}
			}
			else {
				// klienti s odlisnymi protokoly
				out.writeUTF("MirkaServer");
				out.writeByte(10);
				out.flush();
				in.close();
				out.close();
				soket.close();
				throw new IOException("Chybny format zadosti o spojeni");
			}
		}

		public void run() {
			try {
				cyklus:
				while (bezi) {
					// Polls available() instead of blocking in readByte, so the loop notices bezi
					// going false from zastav even while the client is silent. The wait does not
					// sleep between checks.
					while (in.available() < 1) {
						// cakam na data ktera si muzu prestoupit
						if (!bezi) {
							// pokud mam prestat byt, koncim cyklus
							break cyklus;
						}
					}
					// na radu prijde dalsi prikaz
					switch (in.readByte()) {
					case 0:
					// prikaz k prihlaseni uzivatele
						login();
						break;
					case 1:
					// odhlasit se
						logout();
						break;
					case 2:
					// vytah
						in();
						break;
					case 3:
					// cteni
						rd();
						break;
					case 4:
					// blokovaci zapis
						wr();
						break;
					case 5:
					// filtrovany zapis s blokovanim
						out();
						break;
					case 6:
					// neblokujici filtrovane cteni
						rdq();
						break;
					case 7:
					// neblokujici filtrovany zapis
						outq();
						break;
					case 8:
					// neblokujici zapis
						wrq();
						break;
					case 9:
					// kopirovani
						copy();
						break;
					case 10:
					// vypis klicu
						list();
						break;
					case 11:
					// vytvareni struktury
						create();
						break;
					case 12:
					// mazani struktury
						remove();
						break;
					case 13:
					// nastaveni opravneni
						nastavPrava();
						break;
					case 14:
					// nastaveni vsech opravneni
						nastavVsechnaPrava();
						break;
					case 15:
					// vraceni opravneni
						vratPrava();
						break;
					case 16:
					// vraceni vseh prav uzivatele
						vratVsechnaPrava();
						break;
					case 17:
					// vypis klicu rekurzivne
						rlist();
						break;
					case 18:
					// cteni objektu rekurzivne
						rrd();
						break;
					case 19:
					// zapis objektu rekurzivne
						rwr();
						break;
					case 100:
					// zastaveni serveru
						zastavServer();
						break;
					default:
					// nerozezna prikaz
						out.write(11); // zadost odmitnuta
						out.flush();
					}
				}
				// odpojim se od klienta
				in.close();
				out.close();
				soket.close();
				log("Odpojen klient z adresy " + soket.
					getInetAddress() + ".");
			}
			catch (IOException e) {
				try { soket.close(); } catch (IOException e2) { }
			}
		}

		void login() {
		// prikaz k prihlaseni uzivatele
			String uzivatel;
			String heslo;
			try {
				uzivatel = in.readUTF();
				heslo = in.readUTF();
				// kontrola zda se nediii s uzivatelem administratorem
				if (uzivatel.equals("administrator") && !MirkaServer.this.overOpravneni
					(soket.getInetAddress(), "administrators", false)) {
					// neopravneni
					this.uzivatel = null;
					out.writeByte(20); // uzivatel neautorizovan
					out.flush();
					log("Neopravneny pokus o pripojeni administratora z adresy " + soket.getInetAddress() + ".");
				}
				else if (mnbs.login(uzivatel, heslo)) {
				// prihlaseni uspesne
					this.uzivatel = uzivatel;
					out.writeByte(0); // zadost uspesne provedena
					out.flush();
					log("Prihlasen uzivatel " + uzivatel + ".");
				}
				else {
				// neuspesne prihlaseni
					this.uzivatel = null;
					out.writeByte(20); // uzivatel neautorizovan
					out.flush();
					log("Neuspesny pokus o prihlaseni  uzivatele " + uzivatel + ".");
				}
			}
			catch (IOException e) {
			// chyba v komunikaci s klientem
				try {
					out.writeByte(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e1) {
				}
				;
			}
		}

		void logout() {
		// odhlasi uzivatele, je-li prihlasen
			bezi = false;
			log("Odhlasen uzivatel " + uzivatel + ".");
			uzivatel = null;
			try {
				out.writeByte(0); // zadost uspesne provedena
				out.flush();
			}
			catch (IOException e) {
			}
		}

		void zastav() {
		// zastavi obsluhu uzivatele
			bezi = false;
		}

		void in() {
		// funkce vytahova ze stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType ver = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				DType vysledek = new DType();
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						vysledek = mirka.in(uzivatel, ver);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						// The status byte is written only after the board call has returned, so a
						// MirkaAccessException leaves nothing on the stream and 22 is the only
						// reply. Status and payload are both written while the board is locked.
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void rd() {
		// funkce kopiruje ze stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType ver = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				DType vysledek = new DType();
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						vysledek = mirka.rd(uzivatel, ver);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void rdq() {
		// funkce kopiruje blokovane ze stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType ver = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				DType vysledek = new DType();
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						vysledek = mirka.rdq(uzivatel, ver);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void out() {
		// funkce vsouva do stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType klic = DType.Nacti(in);
				DType hodnota = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						mirka.out(uzivatel, klic, hodnota);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void wr() {
		// funkce vsouva blokovane do stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType klic = DType.Nacti(in);
				DType hodnota = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						mirka.wr(uzivatel, klic, hodnota);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void outq() {
		// funkce vsouva neblokujici do stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType klic = DType.Nacti(in);
				DType hodnota = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						mirka.outq(uzivatel, klic, hodnota);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void wrq() {
		// funkce vsouva neblokujici do stavu serveru data
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType klic = DType.Nacti(in);
				DType hodnota = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						mirka.wrq(uzivatel, klic, hodnota);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void copy() {
		// funkce kopiruje data mezi strukturami dat
			try {
			// nacita parametry
				DType zdrojNastenka = DType.Nacti(in);
				DType zdrojKlic = DType.Nacti(in);
				DType cilNastenka = DType.Nacti(in);
				DType cilKlic = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka zdrojMirka = mnbs.vratNastenku(zdrojNastenka);
				if (zdrojMirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				Mirka cilMirka = mnbs.vratNastenku(cilNastenka);
				if (cilMirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro; nastenky se zamykaji v pevnem poradi, aby protismerna kopirovani neuvazla
				Mirka prvni = System.identityHashCode(zdrojMirka) <= System.identityHashCode(cilMirka) ? zdrojMirka : cilMirka;
				try {
					synchronized (prvni) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						if (zdrojMirka == cilMirka)
						// je to na jedne strukture naraz -> nesmi pouzit oblikciny synchronizace
							zdrojMirka.copy(uzivatel, zdrojKlic, cilKlic);
						else
						// je to mezi ruznyma
							synchronized (prvni == zdrojMirka ? cilMirka : zdrojMirka) {
								DType data = zdrojMirka.rdq(uzivatel, zdrojKlic);
								cilMirka.outq(uzivatel, cilKlic, data);
							}
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void nastavPrava() {
		// funkce nastavi opravneni uzivatele o strukture dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				String jmeno = in.readUTF();
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						mirka.nastavPrava(uzivatel, jmeno); // vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void nastavVsechnaPrava() {
		// funkce nastavi vsechna opravneni uzivatele o strukture dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType prava = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						mirka.nastavVsechnaPrava(uzivatel, prava); // vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void vratPrava() {
		// funkce vrati opravneni uzivatele o strukture dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				String vysledek = "";
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						vysledek = mirka.vratPrava(uzivatel);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.writeUTF(vysledek);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void vratVsechnaPrava() {
		// funkce vrati vsechna  opravneni uzivatele o strukture dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				DType vysledek = new DType();
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvori klic z retezce
						vysledek = mirka.vratVsechnaPrava(uzivatel);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void create() {
		// funkce vsouva vytvari strukturu dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				DType ver = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vytvoreni dane strustury dat
						mirka.create(uzivatel, ver);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void remove() {
		// funkce vsouva zrusi strukturu dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vymaze dannou strukturu dat
						mirka.remove(uzivatel);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void list() {
		// funkce vsouva vypiyuje klice  struktuty dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				DType vysledek = new DType();
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vypise klice
						vysledek = mirka.list(uzivatel);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void rlist() {
		// funkce vsouva vypiyuje klice rekurzivni struktuty dat
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				DType vysledek = new DType();
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
					// vypise klice
						vysledek = mirka.rlist(uzivatel);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void rrd() {
		// funkce vsouva precte rekurzivni objekt
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				String identifikator = in.readUTF();
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				String hodnota = null;
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
						hodnota = mirka.rrd(uzivatel, identifikator);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						DType vysledek;
						// A null result from rrd is sent as an empty DType, so the reply always
						// carries a payload after status 0.
						if (hodnota != null)
							vysledek = new DType(hodnota);
						else
							vysledek = new DType();
						vysledek.Uloz(out);
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void rwr() {
		// funkce vsouva zapise rekurzivni objekt
			try {
			// nacita parametry
				DType nastenka = DType.Nacti(in);
				String identifikator = in.readUTF();
				DType data = DType.Nacti(in);
				String hodnota = null;
				// Only a string or boolean value is passed on as text; any other value reaches rwr
				// as null.
				if (data.isStringBool()) {
					hodnota = data.toString();
				}
				// pokud je uzivatel prihlasen pokracuj
				if (uzivatel == null) {
					// uzivatel neni prihlasen
					out.writeByte(21); // uzivatel neni prihlasen
					out.flush();
					return;
				}
				// pripoji DType jako klic
				Mirka mirka = mnbs.vratNastenku(nastenka);
				if (mirka == null) {
					// struktura dat nebyla nalezena
					out.writeByte(30); // struktura dat nebyla nalezena
					out.flush();
					return;
				}
				// pokus o synchro
				try {
					synchronized (mirka) {
					// uzivatel byl autorizovan k dane strukture dat
						mirka.rwr(uzivatel, identifikator, hodnota);
					// vysledky zapise
						out.writeByte(0); // zadost uspesne provedena
						out.flush();
					}
				}
				catch (MirkaAccessException e1) {
				// opravneni uzivatele nejsou postacujici
					out.writeByte(22); // neautorizovaný přístup k datům
					out.flush();
					return;
				}
			}
			catch (IOException e) {
			// chyba pri komunikaci s klintem
				try {
					out.write(11); // zadost odmitnuta
					out.flush();
				}
				catch (IOException e2) {
				}
				;
			}
		}

		void zastavServer() {
		// zastavi server
			InetAddress adresa = soket.getInetAddress();
			System.out.println("Pokus o zastaveni serveru z pocitace " + adresa);
			// zastavit server smi jen pocitace administratoru
			if (!overOpravneni(adresa, "administrators", false)) {
				try {
					out.writeByte(20); // uzivatel neautorizovan
					out.flush();
				}
				catch (IOException e) {
				}
				return;
			}
			log("Server zastaven z pocitace " + adresa +".");
			// zastavim vsechny uzivatele
			Thread[] vlakna_klientu = new Thread[vlakna.activeCount()];
			MirkaServer.this.vlakna.enumerate(vlakna_klientu);
			for (int i = 0; i < vlakna_klientu.length; i++) {
				if (vlakna_klientu[i] != null)
				((PrijimaciVlakno)vlakna_klientu[i]).zastav();
				}
			// potvrzuji klientovi prikaz
			try {
				out.writeByte(0);
				out.flush();
				}
			catch (IOException e) {
				}
			// zastavim hlavni cyklus serveru
			MirkaServer.this.bezi = false;
		}
	}

	class Naslouchac extends Thread {
		Naslouchac() {
			// Daemon, so this thread alone does not keep the JVM running after main exits.
			setDaemon(true);
			start();
		}

		public void run() {
			// vlastni cyklus vlakna
			while (true) {
				try {
					final Socket klient = server.accept();
					// pozdrav klienta se cte ve vlastnim vlakne, aby mlcici klient neblokoval prijimani
					new Thread() {
						public void run() {
							try { new PrijimaciVlakno(klient); }
							catch (IOException e) {
								System.out.println("IOException pri naslouchani");
								try { klient.close(); } catch (IOException e2) { }
							}
						}
					}.start();
				}
				catch (IOException e1) {
					System.out.println("IOException pri naslouchani");
				}
			}
		}
	}

	/** konstruktor */
	public MirkaServer(File file, int port) throws IOException {
		// vytvorim soubor s daty
		mnbs = new MNBS(file);
		// vytvoreni naslouchace
		server = new ServerSocket(port);
		// vytvoreni skupiny vlaken
		vlakna = new ThreadGroup("Prijimaci vlakna");
		System.out.println("Vytvoren a spusten Mirka server.");
	}

	/** konstruktor */
	public MirkaServer(File file) throws IOException {
		this(file, IMPLPORT);
	}

	/** konstruktor */
	public MirkaServer(int port) throws IOException {
		// The default data file is resolved against the current working directory.
		this(new File("mirka" + File.separator + "mnbs.mrk"), port);
	}

	/** konstruktor */
	public MirkaServer() throws IOException {
		this(new File("mirka" + File.separator + "mnbs.mrk"), IMPLPORT);
	}

	/** Spusti server a ceka na jeho zastaveni */
	public void bez() {
		new Naslouchac();
		try {
			// The datagram responder always binds IMPLPORT, whatever port the TCP listener uses.
			// If it cannot bind, the error is printed and the server runs without it.
			new Odpovidac(IMPLPORT);
		}
		catch (SocketException e) {
			System.err.println("Chyba pri vytvareni odpovidace");
		}
		bezi = true;

		// Spins without sleeping until zastav or a stop command clears bezi. The field is
		// volatile, so a write from another thread is seen here.
		while (bezi) {
		}
		mnbs.zavri();
	}

	/** Zastavi cyklus bezeni serveru */
	public void zastav() {
		// Same as a remote stop but without the address check or any reply to a client.
		Thread[] vlakna_klientu = new Thread[vlakna.activeCount()];
		vlakna.enumerate(vlakna_klientu);
		for (int i = 0; i < vlakna_klientu.length; i++)
		if (vlakna_klientu[i] != null)
		((PrijimaciVlakno)vlakna_klientu[i]).zastav();
		bezi = false;
	}

	/** Zastavi bezici server na IMPLPORT */
	public static void szastav() {
		// promenne
		Socket soket;
		DataInputStream in;
		DataOutputStream out;
		byte odpoved;
		String jmeno;
		// info
		System.out.println("Pokusim se zastavit server.");
		try {
			// otevri soket a vysli jmeno a verzi
			soket = new Socket("localhost", IMPLPORT);
			in = new DataInputStream(soket.getInputStream());
			out = new DataOutputStream(soket.getOutputStream());
			out.writeUTF("MirkaClient");
			out.writeByte(3);
			out.flush();
			// ocekavej odpoved o jmenu detoviady a o jeho verzi
			jmeno = in.readUTF();
			odpoved = in.readByte();
			if (!jmeno.equals("MirkaServer") || odpoved != 0) {
			// phnal by se snad spatny server
				in.close();
				out.close();
				soket.close();
				throw new IOException();
			}
			// odesil serveru pokus o zastaveni
			out.writeByte(100);
			out.flush();
			// precti odpoved serveru a vypis zpravu
			odpoved = in.readByte();
			if (odpoved == 0)
				System.out.println("Zadost o zastaveni serveru byla kladne vyrizena.");
		}
		catch (IOException e) {
		// Chyba spojeni?
			System.out.println("Chyba spojeni se serverem.");
		}
	}

	/**
	 * Appends a pair of date text and message under key "log" on the "system" board, writing as
	 * "administrator". If that board is missing, or the write is refused, the message is dropped
	 * without notice.
	 */
	void log(String text) {
		// zapisuje reakci systemu do logu
		Mirka mirka;
		DType nastenka;
		DType klic;
		nastenka = new DType("system");
		klic = new DType("log");
		mirka = mnbs.vratNastenku(nastenka);
		if (mirka == null) {
			// neni log
			return;
		}
		else {
			DType hodnota = new DType(2);
			hodnota.setElementAt(new DType("" + new Date()), 0);
			hodnota.setElementAt(new DType(text), 1);
			try {
				synchronized (mirka) {
					mirka.out("administrator", klic, hodnota);
				}
			}
			catch (MirkaAccessException e) {
				// neni sance nic s tim delat
			}
		}
	}

	private byte[] s2b(String jmeno) {
		/* promenne */
		int i;
		int bitu;
		int stav;
		String cislo;
		byte[] bajty = { 0, 0, 0, 0 };
		/* kod */
		cislo = "";
		stav = 0;
		for (i = 0; i < jmeno.length(); i++) {
			switch (stav) {
				case 0:
				// cekam na cislo, nebo lomitko
					switch (jmeno.charAt(i)) {
						case '0':
							cislo += jmeno.charAt(i);
							break;
						case '1':
							cislo += jmeno.charAt(i);
							break;
						case '2':
							cislo += jmeno.charAt(i);
							break;
						case '3':
							cislo += jmeno.charAt(i);
							break;
						case '4':
							cislo += jmeno.charAt(i);
							break;
						case '5':
							cislo += jmeno.charAt(i);
							break;
						case '6':
							cislo += jmeno.charAt(i);
							break;
						case '7':
							cislo += jmeno.charAt(i);
							break;
						case '8':
							cislo += jmeno.charAt(i);
							break;
						case '9':
							cislo += jmeno.charAt(i);
							break;
						case '.':
						// oddelovac
							stav = 1;
							break;
					}
					break;
				case 1:
				// prvni znak casti
					try {
						bajty[0] = (byte)Integer.parseInt(cislo);
					}
					catch (NumberFormatException e0) {
					}
					;
					cislo = "" + jmeno.charAt(i);
					stav = 2;
					break;
				case 2:
				// cekam na cislo, nebo lomitko
					switch (jmeno.charAt(i)) {
						case '0':
							cislo += jmeno.charAt(i);
							break;
						case '1':
							cislo += jmeno.charAt(i);
							break;
						case '2':
							cislo += jmeno.charAt(i);
							break;
						case '3':
							cislo += jmeno.charAt(i);
							break;
						case '4':
							cislo += jmeno.charAt(i);
							break;
						case '5':
							cislo += jmeno.charAt(i);
							break;
						case '6':
							cislo += jmeno.charAt(i);
							break;
						case '7':
							cislo += jmeno.charAt(i);
							break;
						case '8':
							cislo += jmeno.charAt(i);
							break;
						case '9':
							cislo += jmeno.charAt(i);
							break;
						case '.':
						// oddelovac
							stav = 3;
							break;
					}
					break;
				case 3:
				// druhy znak casti
					try {
						bajty[1] = (byte)Integer.parseInt(cislo);
					}
					catch (NumberFormatException e0) {
					}
					;
					cislo = "" + jmeno.charAt(i);
					stav = 4;
					break;
				case 4:
				// cekam na cislo, nebo lomitko
					switch (jmeno.charAt(i)) {
						case '0':
							cislo += jmeno.charAt(i);
							break;
						case '1':
							cislo += jmeno.charAt(i);
							break;
						case '2':
							cislo += jmeno.charAt(i);
							break;
						case '3':
							cislo += jmeno.charAt(i);
							break;
						case '4':
							cislo += jmeno.charAt(i);
							break;
						case '5':
							cislo += jmeno.charAt(i);
							break;
						case '6':
							cislo += jmeno.charAt(i);
							break;
						case '7':
							cislo += jmeno.charAt(i);
							break;
						case '8':
							cislo += jmeno.charAt(i);
							break;
						case '9':
							cislo += jmeno.charAt(i);
							break;
						case '.':
						// oddelovac
							stav = 5;
							break;
					}
					break;
				case 5:
				// treti znak casti
					try {
						bajty[2] = (byte)Integer.parseInt(cislo);
					}
					catch (NumberFormatException e0) {
					}
					;
					cislo = "" + jmeno.charAt(i);
					stav = 6;
					break;
				case 6:
				// ctvrty znak casti
					switch (jmeno.charAt(i)) {
						case '0':
							cislo += jmeno.charAt(i);
							break;
						case '1':
							cislo += jmeno.charAt(i);
							break;
						case '2':
							cislo += jmeno.charAt(i);
							break;
						case '3':
							cislo += jmeno.charAt(i);
							break;
						case '4':
							cislo += jmeno.charAt(i);
							break;
						case '5':
							cislo += jmeno.charAt(i);
							break;
						case '6':
							cislo += jmeno.charAt(i);
							break;
						case '7':
							cislo += jmeno.charAt(i);
							break;
						case '8':
							cislo += jmeno.charAt(i);
							break;
						case '9':
							cislo += jmeno.charAt(i);
							break;
					}
					break;
			}
		}
		// Ending in state 0 means no dot was seen, so the string is a prefix length. Ending in
		// state 6 means all four parts were given. Any other state drops the part being collected,
		// e.g. "10.1" gives {10, 0, 0, 0}.
		switch (stav) {
			case 0:
			// retezec je tvoren masko
				try {
					bitu = Integer.parseInt(cislo);
				}
				catch (NumberFormatException e3) {
					bitu = 0;
				}
				// Capped at 31 so that bitu / 8 stays within 0..3. With 32 the remainder write
				// below would index past the array.
				if (bitu > 31)
					bitu = 31;
				// nastav bajty na 255
				for (i = 0; i < bitu / 8; i++)
					bajty[i] = (byte)-1;
				// nastav zbyek
				bajty[bitu / 8] = (byte)(255 << 8 - (bitu % 8));
				break;
			case 6:
			// retezec je plne zadan
			// nastav cislo do retezce
				try {
					bajty[3] = (byte)Integer.parseInt(cislo);
				}
				catch (NumberFormatException e0) {
				}
				;
				break;
			default:
			// nekompletni cislo
				break;
		}
		return bajty;
	}

	/**
	 * Tries an entry in this order: the word ALL, the exact host name, the exact address text, a
	 * "*.suffix" host-name pattern, then "address/mask". The first test that applies decides, so a
	 * "*." entry never reaches the mask comparison.
	 */
	private boolean overAdresu(InetAddress adresa, String entry) {
		/* promenne */
		int i;
		boolean gut;

		/* test na samostatne jmeno ALL */
		if (entry.equals("ALL"))
			return true;

		/* test na shodny nazev */
		if (adresa.getHostName().equals(entry))
			return true;

		/* test na shodnou adresu */
		if (adresa.getHostAddress().equals(entry))
			return true;

		/* test na pritomnost masky .* */
		if (entry.startsWith("*."))
			return adresa.getHostName().endsWith(entry.substring(1));

		/* porovnani adres s maskami */
		i = entry.indexOf('/');
		if (i < 0)
			return false;
		String pocatek = entry.substring(0, i);
		String maska = entry.substring(i + 1);
		/* porovnam adresy */
		byte[] data = adresa.getAddress();
		byte[] maskap = s2b(pocatek);
		byte[] maskam = s2b(maska);
		gut = true;
		for (i = 0; i < 4; i++)
			gut = gut &
				(data[i] & maskam[i]) == ((maskap[i] & maskam[i]));
		return gut;
	}

	/**
	 * Looks up the list stored under key soubor on the "system" board. Each entry is a pair of
	 * pattern and right. The first entry whose pattern matches decides: "ALLOW" grants, any other
	 * text denies. With no match, no system board or a refused read, defaultni_odpoved is
	 * returned.
	 */
	boolean overOpravneni(InetAddress adresa, String soubor,
		boolean defaultni_odpoved) {
		/* promenne */
		boolean konecna_odpoved;
		DType jmeno;
		DType autorizace;
		String nazev;
		String pravo;
		Mirka mirka;
		int i;
		DType tab;
		/* kod */
		konecna_odpoved = defaultni_odpoved;
		jmeno = new DType("system");
		autorizace = new DType(soubor);
		mirka = mnbs.vratNastenku(jmeno);
		if (mirka == null) {
		// databaze je rozbita
			return defaultni_odpoved;
		}
		try {
			// Read as "administrator", so the list is reachable whatever the connecting user may
			// see.
			synchronized (mirka) {
			// hleda autorizaci
				tab = mirka.rd("administrator", autorizace);
			}
		}
		catch (MirkaAccessException e2) {
			// neprsli
			return defaultni_odpoved;
		}
		for (i = 0; i < tab.size(); i++) {
		// postupne prochazi zaznamy
			DType zaznam = tab.getElementAt(i);
			nazev = zaznam.getElementAt(0).toString();
			pravo = zaznam.getElementAt(1).toString();
			if (overAdresu(adresa, nazev)) {
			// tato maska pokyla
				konecna_odpoved = pravo.equals("ALLOW");
				break;
			}
		}
		return konecna_odpoved;
	}

	public static void main(String[] args) {
		// server jmenem mirkad d:=deamon
		int port = IMPLPORT;
		boolean run = true;
		File file = null;
		/* cteni vstupu */
		/* promenne */
		int stav;
		/* kod */
		stav = 0;
		// Arguments are read with a small state machine: "-p" and "-f" make the next argument the
		// port or the file. "stop" asks a running server to stop and prevents starting a new one.
		// A trailing "-p" or "-f" with no value is ignored.
		for (int i = 0; i < args.length; i++) {
			switch (stav) {
				case 0:
					if (args[i].equals("stop")) {
						MirkaServer.szastav();
						run = false;
					}
					else if (args[i].equals("-p")) {
						stav = 1;
					}
					else if (args[i].equals("-f")) {
						stav = 2;
					}
					else if (args[i].equals("-?")) {
						System.out.println("Mirka server, version " + MirkaVersion.Verze
							());
						System.out.println("usage:jar -jar mirkad.jar [options] [stop]");
						System.out.println("-? this help");
						System.out.println("-f file : mnbs file");
						System.out.println("-p port");
						run = false;
					}
					break;
				case 1:
					try {
						// A port that does not parse falls back to IMPLPORT instead of aborting.
						port = Integer.parseInt(args[i]);
					}
					catch (NumberFormatException e) {
						port = IMPLPORT;
					}
					stav = 0;
					break;

				case 2:
					file = new File(args[i]);
					stav = 0;
					break;
			}
		}

		/* hlavat sluzby */
		if (run) {
			try {
				MirkaServer server;
				if (file != null)
					server = new MirkaServer(file, port);
				else
					server = new MirkaServer(port);
				server.bez();
			}
			catch (IOException ec) {
				System.out.println("Chyba pri vytvareni serveru na portu " +
					port + ".");
				System.exit(1);
			}
		}
		// Exiting here also ends the daemon listener and responder threads once bez has returned.
		System.exit(0);
	}
	
}
