/*
 * Starts the viewer on configs that vary the layer's root dir and the plugin elements. It checks
 * which buttons, panels, frames and dialogs appear, and in the last test how the layer's dot
 * paints before and after it is switched on.
 */
package com.velvorix.poi_xml_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvorix.database_schema_graph.DatabaseSchemaPanel;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

/** Jobs 1 to 3: start, compile, show / hide. */
public class HostTest extends HostTestBase {

	@Test
	public void compiledLayerShowsLayerControlsAndLoadOnlyWithGuidedTour() throws Exception {
		// One POI in a root dir makes the layer compiled and not empty, the case expected to show
		// the layer controls instead of the compile button.
		String root = folder("data");
		write(root + "pois.xml", poi("Gate", 52.5163, 13.3777));
		start(CLOSE_VIEW, root, RDF_DISPLAY + POI_XML);
		assertNotNull(find(viewer, JLabel.class, null));
		assertNotNull(find(viewer, JButton.class, "Show / Hide POI XML"));
		assertNotNull(find(viewer, JButton.class, "Load POI XML"));
		assertNotNull(find(viewer, DatabaseSchemaPanel.class, null));
		assertNull(find(viewer, JButton.class, "Compile this POI XML Layer"));
		closeWindows();

		// Only the opening tag's value changes, so the element stays well formed and reads no; the
		// Load button is then expected to be absent.
		start(CLOSE_VIEW, root, RDF_DISPLAY + POI_XML.replace("<GuidedTour>true", "<GuidedTour>no"));
		assertNotNull(find(viewer, JButton.class, "Show / Hide POI XML"));
		assertNull(find(viewer, JButton.class, "Load POI XML"));
	}

	@Test
	public void uncompiledOrEmptyLayerShowsCompileButtonWhichShowsCompiler() throws Exception {
		// A root dir with no XML files gives a compiled but empty layer, which is still expected
		// to offer compiling.
		start(CLOSE_VIEW, folder("empty"), RDF_DISPLAY + POI_XML);
		assertNotNull(find(viewer, JButton.class, "Compile this POI XML Layer"));
		closeWindows();

		// A null root leaves the layer uncompiled; no Compiler frame may show until the button is
		// clicked.
		start(CLOSE_VIEW, null, RDF_DISPLAY + POI_XML);
		assertNull(find(viewer, JButton.class, "Show / Hide POI XML"));
		assertNull(frame("Compiler"));
		edt(find(viewer, JButton.class, "Compile this POI XML Layer")::doClick);
		assertNotNull(frame("Compiler"));
	}

	@Test
	public void initErrorsAreReportedWithThePluginsMessage() throws Exception {
		// Dropping TableName, and next the RDF Display plugin, should each fail start-up with the
		// plugin's own wording in the dialog.
		start(CLOSE_VIEW, null, RDF_DISPLAY + POI_XML.replace("<TableName>poixml_demo_layer</TableName>", ""));
		message("requires at least one config element <TableName>");
		closeWindows();

		start(CLOSE_VIEW, null, POI_XML);
		message("requires 'RDF Display' plugin");
	}

	@Test
	public void showHideHighlightsTheLayerAndSwitchingItOnDrawsItsDots() throws Exception {
		String root = folder("data");
		write(root + "pois.xml", poi("Gate", 52.5163, 13.3777));
		start(CLOSE_VIEW, root, RDF_DISPLAY + POI_XML);
		// White, since the layer is not yet switched on and nothing is drawn at the POI.
		assertEquals(0xffffff, mapColor(52.5163, 13.3777, 0));

		edt(find(viewer, JButton.class, "Show / Hide POI XML")::doClick);
		JFrame layers = frame("Display Layers");
		JCheckBox box = find(layers, JCheckBox.class, "poixml_demo_layer");
		// The layer's check box is expected yellow, marking it, and unticked until clicked.
		assertEquals(Color.YELLOW, box.getBackground());
		assertFalse(box.isSelected());
		edt(box::doClick);
		assertTrue(plugin().layers[0].visible);
		assertEquals(Color.DARK_GRAY.getRGB() & 0xffffff, mapColor(52.5163, 13.3777, 0));
	}
}
