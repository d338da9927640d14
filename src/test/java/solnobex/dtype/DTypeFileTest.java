package solnobex.dtype;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each file form of DTypeFile written and read back, and the readers that refuse a broken file. */
public class DTypeFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	DTypeFile df = new DTypeFile();

	static DType d(String s) throws Exception {
		return DTypeParser.parseDType(s);
	}

	/** Saves the value under the name, loads it back and checks that it is equal. */
	void tamAZpet(String jmeno, String hodnota) throws Exception {
		File f = new File(tmp.getRoot(), jmeno);
		// The file name's extension picks the form that is written and read.
		df.save(f, d(hodnota));
		DType zpet = df.load(f);
		assertTrue(jmeno + ": " + zpet.stringValue(), DType.eq(d(hodnota), zpet).booleanValue());
	}

	/**
	 * The mix holds XML special characters, an empty string and a nested null.
	 */
	static final String SMES = "{\"a <&> ' b\", 2.5, -3, {\"\", {1, null}}}";

	@Test
	public void binarniAXml() throws Exception {
		tamAZpet("v.fdt", SMES);
		tamAZpet("v.xml", SMES);
		// Leading and trailing spaces must survive in XML text.
		tamAZpet("s.xml", "\"  text s mezerami  \"");
	}

	@Test
	public void matlabACsv() throws Exception {
		tamAZpet("n.mat", "5");
		tamAZpet("s.mat", "\"hello\"");
		tamAZpet("l.mat", "{1, 2.5, 3}");
		tamAZpet("m.mat", "{{1, 2}, {3, 4}, {5, 6}}");
		tamAZpet("r.csv", "{1, 2.5, \"a b\"}");
		tamAZpet("t.csv", "{{1, \"x\"}, {3.5, 4}}");
		// a null value or row is saved as a line with no values and read back as null
		tamAZpet("n.csv", "null");
		tamAZpet("p.csv", "{{1, 2}, null, {3, 4}}");
	}

	File rozbity(String jmeno, byte[] obsah) throws IOException {
		File f = new File(tmp.getRoot(), jmeno);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(obsah);
		}
		return f;
	}

	@Test
	public void rozbiteSoubory() throws Exception {
		try {
			// The tag is never closed.
			df.load(rozbity("b.xml", "<DATA TYPE=\"LIST\"".getBytes()));
			fail("broken .xml read");
		} catch (IOException e) {
		}
		try {
			// The bytes are not gzip data.
			df.load(rozbity("b.fdt", "neni gzip".getBytes()));
			fail("broken .fdt read");
		} catch (IOException e) {
		}
		// a MATLAB header that promises more data than the file holds
		try {
			df.load(rozbity("b.mat", new byte[] {0, 0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 'x', 0}));
			fail("broken .mat read");
		} catch (IOException e) {
		}
	}
}
