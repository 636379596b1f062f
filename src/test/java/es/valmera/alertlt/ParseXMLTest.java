/*
 * Checks ParseXML, which loads a key-map file and answers dameOrden(keyCode) with the name of the
 * command whose keyCode entries hold that code, in lower case, or "" when none does. Each case
 * first writes its XML to a fresh temporary file, because the parser takes a file path.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseXMLTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the XML as UTF-8 to a new file in the rule's folder, so no two cases share a file.
	 */
	private ParseXML parse(String xml) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return new ParseXML(f.getAbsolutePath());
	}

	@Test
	public void mapsKeyCodesToCommandsFirstMatchWins() throws Exception {
		// Code 24 sits under both Mapa and auto, and "mapa" wins, showing the first match is
		// taken. Code 9 appears only under an element that is not keyCode, so it gives "".
		ParseXML p = parse("<Bluetooth><Mapa><keyCode>24</keyCode><keyCode>25</keyCode></Mapa>"
				+ "<auto><keyCode>24</keyCode><other>9</other></auto></Bluetooth>");
		assertTrue(p.bValid);
		assertEquals("mapa", p.dameOrden(24));
		assertEquals("mapa", p.dameOrden(25));
		assertEquals("", p.dameOrden(9));
	}

	@Test
	public void writesBackTheWholeMap() throws Exception {
		ParseXML p = parse("<bluetooth><mapa><keyCode>24</keyCode></mapa><auto modo=\"1\"><keyCode>25</keyCode></auto></bluetooth>");
		// getXML's text must parse again to the same answers. writeXML's return value is passed to
		// the constructor as a path.
		ParseXML back = parse(p.getXML());
		assertTrue(back.bValid);
		assertEquals("mapa", back.dameOrden(24));
		assertEquals("auto", back.dameOrden(25));
		assertTrue(new ParseXML(p.writeXML()).bValid);
	}

	@Test
	public void otherRootOrBadCodeIsNotAKeyMap() throws Exception {
		// Under a root other than bluetooth, no code is mapped. A non-numeric code clears bValid,
		// yet the entry before it still answers.
		assertEquals("", parse("<teclas><mapa><keyCode>24</keyCode></mapa></teclas>").dameOrden(24));
		ParseXML bad = parse("<bluetooth><mapa><keyCode>24</keyCode></mapa><auto><keyCode>x</keyCode></auto></bluetooth>");
		assertFalse(bad.bValid);
		assertEquals("mapa", bad.dameOrden(24));
	}
}
