/*
 * Builds guided tour folders in a temporary directory, each holding a gzipped tour XML, a map
 * image, a red title image and a plain POI file. Each test then drives the viewer through the
 * HostTestBase helpers: it starts on a view, clicks Load and waits for the result dialog. It then
 * right-clicks the map and picks items from the POI XML menu or from the popup that follows. Map
 * pixels are read back with mapColor to tell which picture is drawn at a spot. A test that starts
 * a second viewer calls closeWindows first, since message and frame search every open window.
 */
package com.velvorix.poi_xml_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.Test;

/** Jobs 5 to 7: load tours, select a tour, select an alert point. */
public class GuidedTourTest extends HostTestBase {
	/**
	 * Read as left bottom right top, this spans longitudes 13 to 15 and latitudes 52 to 53, so
	 * tour A at 13.5/52.5 and tour B at 14.9/52.1 are both in view.
	 */
	private static final String WIDE_VIEW = "13 52 15 53";
	/**
	 * Plain RGB, since mapColor masks off the alpha byte; it is the fill of every tour's title
	 * image.
	 */
	private static final int RED = 0xff0000;

	/** writes ROOT/NAME/xml/POIXML_NAME.xml.gz, with a map image, a red title image and the tour's POI beside it */
	private static void tour(String root, String name, double lat, double lon, String alertPoints) throws Exception {
		File xml = new File(root + name + "/xml");
		xml.mkdirs();
		// A new TYPE_INT_RGB image is all black, so map.png is written black before the same image
		// is filled red for title.png; swapping the steps would make both red.
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", new File(xml, "map.png"));
		Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 10, 10);
		ImageIO.write(image, "png", new File(xml, "title.png"));
		// The POI gives the tour a dot, because the layer indexes lines starting with <POI; the
		// tour XML below has no such line and adds none.
		write(xml + "/POIXML_" + name + "_POI.xml", poi(name, lat, lon));
		// Routes holds a point 0.001 degrees north of the tour and Segments one 0.001 degrees
		// south, about 110 m each; an empty alertPoints leaves the tour without alert points.
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GuidedTour>\n<Names>\n<Name Language_Code=\"ENG\">\n<Text>" + name
				+ "</Text>\n</Name>\n</Names>\n<Maps>\n<Reference>map.png</Reference>\n</Maps>\n<Pictures>\n<Reference>title.png</Reference>\n</Pictures>\n"
				+ "<Latitude>" + lat + "</Latitude>\n<Longitude>" + lon + "</Longitude>\n<Routes>\n<Latitude>" + (lat + 0.001) + "</Latitude>\n<Longitude>"
				+ lon + "</Longitude>\n<Importance>Always</Importance>\n</Routes>\n<Segments>\n<Latitude>" + (lat - 0.001) + "</Latitude>\n<Longitude>"
				+ lon + "</Longitude>\n</Segments>\n" + alertPoints + "</GuidedTour>\n";
		gz(xml + "/POIXML_" + name + ".xml.gz", text);
	}

	private static String alertPoint(String name, double lat, double lon) {
		return "<AlertPoint>\n<Text>" + name + "</Text>\n<Latitude>" + lat + "</Latitude>\n<Longitude>" + lon + "</Longitude>\n</AlertPoint>\n";
	}

	/** tour A with alert point P1 and, far from it, Q1 and Q2; tour B, more than 50 km from A, without */
	private String twoTours() throws Exception {
		String root = folder("tours");
		// P1 is 0.05 degrees east of A, about 3.4 km here; Q1 and Q2 are 0.01 degrees apart, about
		// 0.7 km, so one click finds both; B lies roughly 105 km from A.
		tour(root, "A", 52.5, 13.5, alertPoint("P1", 52.5, 13.55) + alertPoint("Q1", 52.9, 14.8) + alertPoint("Q2", 52.9, 14.81));
		tour(root, "B", 52.1, 14.9, "");
		return root;
	}

	/** the colour of icons/photo.png's top left corner */
	private int photoColor() throws Exception {
		return ImageIO.read(getClass().getResource("/icons/photo.png")).getRGB(0, 0) & 0xffffff;
	}

	private void load() throws Exception {
		edt(find(viewer, JButton.class, "Load POI XML")::doClick);
	}

	private void selectTourA() throws Exception {
		start(WIDE_VIEW, twoTours(), RDF_DISPLAY + POI_XML);
		load();
		message("2 tours loaded");
		rightClick(52.5, 13.5, "Select Tour from POI XML");
		message("Tour A loaded");
	}

	/**
	 * Counts the POI XML sub-menu's items labelled text, to check that a second load adds no
	 * duplicate item.
	 */
	private int menuItems(String text) {
		int n = 0;
		for (Component c : viewer.getRightClickPopupMenu("POI XML").getMenuComponents()) {
			n += ((JMenuItem) c).getText().equals(text) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void loadToursDrawsTitleImageCloseInAndIconFarOut() throws Exception {
		String root = twoTours();
		// A view 0.1 by 0.06 degrees around A, close enough that the tour is expected as its red
		// title image.
		start("13.45 52.47 13.55 52.53", root, RDF_DISPLAY + POI_XML);
		load();
		message("2 tours loaded");
		load();
		message("2 tours loaded");
		assertEquals(1, menuItems("Select Tour from POI XML"));
		assertEquals(RED, mapColor(52.5, 13.5, 0));
		closeWindows();

		// About twenty times wider, so A is expected as the photo icon, checked 12 pixels left and
		// up of A against the icon's top left pixel.
		start(WIDE_VIEW, root, RDF_DISPLAY + POI_XML);
		load();
		message("2 tours loaded");
		assertEquals(photoColor(), mapColor(52.5, 13.5, -12));
	}

	@Test
	public void loadingErrors() throws Exception {
		String root = twoTours();
		// C is not gzip data and D's tour has only an empty Names; each should raise its own error
		// while A and B still load.
		write(root + "C/xml/POIXML_C.xml.gz", "not gzip");
		gz(root + "D/xml/POIXML_D.xml.gz", "<GuidedTour>\n<Names>\n</Names>\n</GuidedTour>\n");
		start(WIDE_VIEW, root, RDF_DISPLAY + POI_XML);
		load();
		// message takes any showing dialog holding the text and closes it, so these two calls
		// accept the errors in either order.
		message("Error loading tours");
		message("Error loading tours");
		message("2 tours loaded");
		closeWindows();

		// With no root dir the layer is uncompiled; loadTours is called directly, bypassing the
		// buttons, and must answer with a message.
		start(WIDE_VIEW, null, RDF_DISPLAY + POI_XML);
		edt(plugin()::loadTours);
		message("Layer is not yet compiled");
	}

	@Test
	public void selectTourShowsItAndDrawsItsPointsUntilLoadedAgain() throws Exception {
		selectTourA();
		assertTrue(find(frame("A ["), JTextArea.class, null).getText().startsWith("<GuidedTour>\n<Names>"));
		// Once A is selected, its alert point P1 is expected red and A's own position magenta.
		assertEquals(RED, mapColor(52.5, 13.55, 0));
		assertEquals(Color.MAGENTA.getRGB() & 0xffffff, mapColor(52.5, 13.5, 0));
		assertEquals(1, menuItems("Select Alert Point from A"));

		load();
		message("2 tours loaded");
		assertEquals(photoColor(), mapColor(52.5, 13.5, -12));
	}

	@Test
	public void selectTourChoosesBetweenNearToursOrFindsNone() throws Exception {
		// A and C are 0.02 degrees apart each way, about 2.2 km north-south and 1.4 km east-west,
		// so one click at A finds both.
		String root = folder("tours");
		tour(root, "A", 52.5, 13.5, "");
		tour(root, "C", 52.52, 13.52, "");
		start(WIDE_VIEW, root, RDF_DISPLAY + POI_XML);
		load();
		message("2 tours loaded");
		rightClick(52.5, 13.5, "Select Tour from POI XML");
		// The tours may come in either order; choosing C must load C, not the tour nearest the
		// click.
		assertTrue(popup("C").matches("A;C;|C;A;"));
		message("Tour C loaded");
		closeWindows();

		String noTours = folder("none");
		write(noTours + "pois.xml", poi("Gate", 52.5, 13.5));
		start(WIDE_VIEW, noTours, RDF_DISPLAY + POI_XML);
		load();
		message("0 tours loaded");
		rightClick(52.5, 13.5, "Select Tour from POI XML");
		message("No tour found at this location");
	}

	@Test
	public void selectAlertPointShowsItsXmlOrChoosesOrFindsNone() throws Exception {
		selectTourA();
		rightClick(52.5, 13.55, "Select Alert Point from A");
		assertEquals(alertPoint("P1", 52.5, 13.55), find(frame("P1"), JTextArea.class, null).getText());
		// Q1 and Q2 are both near the click, so a popup is expected to list them in file order; Q2
		// is chosen.
		rightClick(52.9, 14.8, "Select Alert Point from A");
		assertEquals("Q1;Q2;", popup("Q2"));
		assertNotNull(frame("Q2"));

		// B has no alert points, so after it is selected nothing should be found at its position.
		rightClick(52.1, 14.9, "Select Tour from POI XML");
		message("Tour B loaded");
		rightClick(52.1, 14.9, "Select Alert Point from A");
		message("No Alert Point found at this location");
	}
}
