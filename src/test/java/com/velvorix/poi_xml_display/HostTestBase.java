package com.velvorix.poi_xml_display;

import com.velvorix.RDF_Viewer.RDFViewer;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.renderer.MapComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the host stand-in on a viewer config, as the start command does, and finds what it shows. */
public abstract class HostTestBase {
	static final String CLOSE_VIEW = "13.30 52.48 13.45 52.55";
	static final String RDF_DISPLAY = "<Plugin Name=\"RDF Display\" Class=\"com.velvorix.rdf_psf_lite_mapdisplay.Controller\"/>";
	static final String POI_XML = "<Plugin Name=\"POI XML\" Class=\"com.velvorix.poi_xml_display.Controller\">"
			+ "<TableName>poixml_demo_layer</TableName><GuidedTour>true</GuidedTour></Plugin>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final StringWriter log = new StringWriter();
	private final WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
	RDFViewerComponent viewer;

	@Before
	public void captureLog() {
		Logger.getLogger(Controller.class).addAppender(appender);
	}

	@After
	public void closeWindows() {
		Logger.getLogger(Controller.class).removeAppender(appender);
		MenuSelectionManager.defaultManager().clearSelectedPath();
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** a viewer with the layer poixml_demo_layer, not compiled when rootDir is null */
	void start(String view, String rootDir, String plugins) throws Exception {
		File config = tmp.newFile();
		String layer = "<Layer TableName=\"poixml_demo_layer\"" + (rootDir == null ? "" : " FileRootDir=\"" + rootDir + "\"") + "/>";
		Files.write(config.toPath(), ("<Viewer View=\"" + view + "\">" + layer + plugins + "</Viewer>").getBytes(StandardCharsets.UTF_8));
		edt(() -> viewer = RDFViewer.open(config.getPath()));
	}

	interface Action {
		void run() throws Exception;
	}

	/** runs the action on the event dispatch thread, as a user's action runs */
	static void edt(Action action) throws Exception {
		Exception[] failure = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	String folder(String name) throws Exception {
		return tmp.newFolder(name).getPath() + "/";
	}

	static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void gz(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(path))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String poi(String name, double lat, double lon) {
		return "<POI>\n  <Name Language_Code=\"ENG\">\n    <Text>" + name + "</Text>\n  </Name>\n  <Latitude>" + lat
				+ "</Latitude>\n  <Longitude>" + lon + "</Longitude>\n</POI>\n";
	}

	Controller plugin() {
		return (Controller) viewer.getPluginByName("POI XML");
	}

	/** waits for the dialog whose message holds the text, closes it and returns the message */
	static String message(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			EventQueue.invokeAndWait(() -> {});
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					String m = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
					if (m.contains(text)) {
						w.dispose();
						return m;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message " + text);
	}

	/** the showing frame whose title starts with the text, or null */
	static JFrame frame(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().startsWith(title)) {
				return (JFrame) w;
			}
		}
		return null;
	}

	/** the first component of the type, and with the text when given */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** a mouse click on the map at the point, with button 1 or 3 */
	void click(int button, double lat, double lon) throws Exception {
		MapComponent map = viewer.getMapComponent();
		Point p = map.getCurrentMDContext().mapToScreen(lat, lon);
		edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK,
				p.x, p.y, 1, false, button == 1 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3)));
	}

	/** a right click on the map at the point, then the item of the "POI XML" menu */
	void rightClick(double lat, double lon, String item) throws Exception {
		click(3, lat, lon);
		for (Component c : viewer.getRightClickPopupMenu("POI XML").getMenuComponents()) {
			if (((JMenuItem) c).getText().equals(item)) {
				edt(() -> {
					MenuSelectionManager.defaultManager().clearSelectedPath();
					((JMenuItem) c).doClick();
				});
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** the labels of the popup menu that is shown, after choosing the item labelled choose */
	static String popup(String choose) throws Exception {
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		StringBuilder labels = new StringBuilder();
		for (Component c : ((JPopupMenu) path[0]).getComponents()) {
			labels.append(((JMenuItem) c).getText()).append(';');
			if (((JMenuItem) c).getText().equals(choose)) {
				edt(((JMenuItem) c)::doClick);
			}
		}
		return labels.toString();
	}

	/** the colour of the map at the point, moved by offset pixels right and down, as it paints now */
	int mapColor(double lat, double lon, int offset) throws Exception {
		MapComponent map = viewer.getMapComponent();
		BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> map.paint(image.getGraphics()));
		Point p = map.getCurrentMDContext().mapToScreen(lat, lon);
		return image.getRGB(p.x + offset, p.y + offset) & 0xffffff;
	}
}
