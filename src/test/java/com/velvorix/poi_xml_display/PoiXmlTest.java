/*
 * Writes POI files under temporary roots, starts the viewer, switches the layer on through its
 * visible flag and left-clicks POI dots. The POI's XML is expected in the log captured from
 * Controller's logger. Two dots at one spot should bring up a popup, and a missing file an error
 * dialog.
 */
package com.velvorix.poi_xml_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTabbedPane;

import org.junit.Test;

/** Job 4: a click on a POI dot shows the POI's XML. */
public class PoiXmlTest extends HostTestBase {

	/** the POI element's content as it stands in its file */
	private static String content(String poi) {
		// Strips the POI tags, so the check holds whatever the log puts around the element; for
		// Gate it is the lines from Name through Longitude.
		return poi.substring("<POI>".length(), poi.indexOf("</POI>"));
	}

	@Test
	public void clickOnPoiLogsItsElementFromPlainOrGzipFileUnderAnyRoot() throws Exception {
		// Two roots joined by ';'; Gate is in a plain file under a, and Island is in a gzip file
		// one folder below b, beside Other, which lies elsewhere in view and must not be logged.
		String a = folder("a"), b = folder("b");
		String gate = poi("Gate", 52.5163, 13.3777), island = poi("Island", 52.5169, 13.4019);
		write(a + "plain.xml", "<POIs>\n" + gate + "</POIs>\n");
		gz(b + "sub/more.xml.gz", "<POIs>\n" + poi("Other", 52.50, 13.31) + island + "</POIs>\n");
		start(CLOSE_VIEW, a + ";" + b, RDF_DISPLAY + POI_XML);
		plugin().layers[0].visible = true;

		click(1, 52.5163, 13.3777);
		assertTrue(log.toString().contains(content(gate)));
		assertEquals("POI XML", find(viewer, JTabbedPane.class, null).getSelectedComponent().getName());

		click(1, 52.5169, 13.4019);
		assertTrue(log.toString().contains(content(island)));
		assertFalse(log.toString().contains("Other"));
	}

	@Test
	public void twoPoisAtOneSpotOpenAChoice() throws Exception {
		String root = folder("data");
		write(root + "pois.xml", poi("First", 52.5169, 13.4019) + poi("Second", 52.5169, 13.4019));
		start(CLOSE_VIEW, root, RDF_DISPLAY + POI_XML);
		plugin().layers[0].visible = true;

		click(1, 52.5169, 13.4019);
		assertEquals("POI First;POI Second;", popup("POI Second"));
		assertTrue(log.toString().contains("<Text>Second</Text>"));
		assertFalse(log.toString().contains("First"));
	}

	@Test
	public void poiWhoseFileIsUnderNoRootGivesAnError() throws Exception {
		String root = folder("data");
		write(root + "pois.xml", poi("Gate", 52.5163, 13.3777));
		start(CLOSE_VIEW, root, RDF_DISPLAY + POI_XML);
		plugin().layers[0].visible = true;
		// Deleted after the layer read its dots at start, so the dot stays but its XML can no
		// longer be opened.
		new File(root + "pois.xml").delete();

		click(1, 52.5163, 13.3777);
		message("Error opening POI XML file");
	}
}
