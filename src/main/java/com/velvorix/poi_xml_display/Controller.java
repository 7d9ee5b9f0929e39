/*
 * Plugin entry point that ties a set of POI XML map layers to viewer windows. Setup runs in two
 * steps: init1 reads the table names and the guided-tour flag from the config element, and init2
 * resolves those names to map layers, builds the Model and the config panel, and registers itself
 * as the click listener of each layer. A click on the map goes through mouseClicked to a
 * nearest-POI search in the Model; one hit is shown at once, and several hits open a popup to
 * choose from. For guided-tour layers, loading tours adds a right-click item for picking a tour,
 * and picking a tour adds another item for picking one of its alert points. Both items are added
 * at most once, guarded by flags.
 */
package com.velvorix.poi_xml_display;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.MapObjectClickListener;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderXmlPoi;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.XmlPoiObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Controller implements Plugin, MapObjectClickListener {

	/**
	 * Package-level so ConfigPanel can read it; set in init2.
	 */
	RDFViewerComponent mainComponent;
	private Model model;
	private ConfigPanel configPanel;
	String name;
	/**
	 * One entry per <TableName> config element, in document order; index 0 is the layer used for
	 * file roots and the loaded check.
	 */
	LayerTileLoaderMapDisplay[] layers;
	private boolean isGuidedTourPoiXml;
	/**
	 * Guards that keep repeated tour loads or selections from adding duplicate right-click menu
	 * items.
	 */
	private boolean selectTourPopupAdded;
	private boolean selectAlertPointPopupAdded;
	/**
	 * Kept from init1 until init2, which needs the map to resolve these names into layers.
	 */
	private NodeList tableNames;
	/**
	 * Looked up by name in init2; init2 fails if it is absent.
	 */
	private com.velvorix.rdf_psf_lite_mapdisplay.Controller rdfDisplayPlugin;
	Properties userSessionState;
	public Logger logger;

	public void init1(String name, Element config, Properties userSessionState)
			throws Exception {
		this.name = name;
		this.userSessionState=userSessionState;
		logger=Logger.getLogger(getClass());
		logger.setLevel(Level.ALL);
		
		// Each <TableName> element supplies one layer; an empty list stops the plugin here.
		tableNames = config.getElementsByTagName("TableName");
		if (tableNames.getLength() == 0) {
			throw new Exception("Plugin " + name + " requires at least one config element <TableName>");
		}
		NodeList nl = config.getElementsByTagName("GuidedTour");
		if (nl.getLength() > 0) {
			// Only the first <GuidedTour> element counts; its text is trimmed and parsed, so
			// anything other than "true" (any case) gives false.
			isGuidedTourPoiXml = Boolean.parseBoolean(nl.item(0).getFirstChild().getNodeValue().trim());
		}
	}

	@Override
	public void init2(RDFViewerComponent mainComponent) throws Exception {
		this.mainComponent=mainComponent;
		layers = new LayerTileLoaderMapDisplay[tableNames.getLength()];
		for (int t=0; t<tableNames.getLength(); t++) {
			// The text of each <TableName> element is used as-is, untrimmed, to look up the layer.
			layers[t] = (LayerTileLoaderMapDisplay)mainComponent.getMap().layers.getLayerByTableName(tableNames.item(t).getFirstChild().getNodeValue());
		}
		model = new Model(this, layers, mainComponent.getMap(), isGuidedTourPoiXml);
		for (LayerTileLoaderMapDisplay l: layers) {
			((LayerTileLoaderXmlPoi)l).layerWideClickListener=this;
		}
		
		if (isGuidedTourPoiXml) {
			// The renderer is only built for guided-tour layers; no reference to it is kept here.
			new MapRenderer(mainComponent, model);
		}
		rdfDisplayPlugin = (com.velvorix.rdf_psf_lite_mapdisplay.Controller) mainComponent.getPluginByName("RDF Display");
		if (rdfDisplayPlugin == null) {
			throw new Exception("Plugin " + name + " requires 'RDF Display' plugin");
		}
		// Only the first layer decides which panel variant is shown.
		boolean layerLoaded = layers != null && layers.length != 0 && layers[0] != null && !layers[0].empty && layers[0].compiled;
		configPanel = new ConfigPanel(this, model, layerLoaded);
		configPanel.setName(name);
		mainComponent.pluginWindowRegister(configPanel, "Poi Xml");
	}

	void showXmlPoi(int screenX, int screenY) throws Exception {
		// Searches around the given screen point with the same tolerance as mouseClicked; the
		// result size picks the action: nothing, show directly, or let the user choose.
		List<MapDisplayObject> objs = model.findNearestXmlPois(screenX, screenY, 0.0001);
		if (objs.size() == 0) {
			mainComponent.showErrorMessageBox("No " + name + " XML POI found.\nYou can only select POIs if you switch on the layer in the RDF Display.", null);
		} else if (objs.size() == 1) {
			showPOI((XmlPoiObject) objs.get(0));
		} else {
			openXmlPoiSelectionPopup(mainComponent, screenX, screenY, objs);
		}
	}

	/**
	 * Each menu item shows the feature type description, followed by the name when there is one,
	 * and opens that POI when clicked.
	 */
	private void openXmlPoiSelectionPopup(final Component parentWindow, final int x, final int y, final List<MapDisplayObject> objs) {
		final JPopupMenu poisPopup = new JPopupMenu();
		for (final MapDisplayObject menuObj : objs) {
			JMenuItem menuItem = new JMenuItem(menuObj.featureType.descr + (menuObj.name == null ? "" : (" " + menuObj.name)));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showPOI((XmlPoiObject) menuObj);
				}
			});
			poisPopup.add(menuItem);
		}
		poisPopup.show(parentWindow, x, y);
	}

	/**
	 * switch to the plugin window when a POI is selected
	 */
	void showPOI(XmlPoiObject poi) {
		// Each root in the ';'-separated list is prefixed directly to the POI's relative path,
		// with no separator added, so roots must end with one; for roots "a/;b/" and path "x.xml"
		// it tries "a/x.xml", then "b/x.xml", and logs every match.
		try {
			logger.info("\n " + name + ": --------------------------------------\n");
			boolean found = false;
			for (String r : layers[0].getFileRootDir().split(";")) {
				String xmlPart = model.getXmlPart(r + poi.filepath, poi.filePos);
				if (xmlPart != null) {
					logger.info(xmlPart + "\n");
					found = true;
				}
			}
			if (!found) {
				showMessageBox("Error opening POI XML file" + poi.filepath + " searching in \n" + layers[0].getFileRootDir(), null);
			}
			// The plugin window is shown even when no file was found, after the error box.
			mainComponent.pluginWindowShow(name);
		} catch (Exception e1) {
			mainComponent.showErrorMessageBox("Error selecting " + name + " XML POI", e1);
		}
	}

	@Override
	public void shutdown() {
	}

	/**
	 * from the Plugin interface
	 */
	public RDFViewerComponent getMainComponent() {
		return mainComponent;
	}

	@Override
	public void showMessageBox(String text, Throwable e) {
		mainComponent.showErrorMessageBox(text, e);
	}

	/**
	 * called when the "compile" button is clicked.
	 * switches to the compiler plugin window
	 */
	public void compile() {
		try {
			// Any failure is reported in a message box and also printed to the console.
			mainComponent.pluginWindowShowUndocked("Compiler");
		} catch (Exception e) {
			showMessageBox(e.getMessage(), e);
			e.printStackTrace();
		}
	}

	public void loadTours() {
		model.loadTours();
		redraw();
	}

	/**
	 * Passing null means success; with an exception the count is still logged, but the box shows a
	 * generic error with that exception.
	 */
	public void notifyToursLoaded(Exception e) {
		if (e != null) {
			e.printStackTrace();
		}
		String txt = model.guidedTours.size() + " tours loaded.\nRight-click->POIXML on the map to select a tour.";
		logger.info(txt);
		// The tour-picking menu item is added on the first call only; later calls just redraw and
		// report.
		if (!selectTourPopupAdded) {
			JMenuItem menuItem = new JMenuItem("Select Tour from " + name);
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Uses the position where the right-click menu was opened, not the
						// position of this menu click.
						openNearestTour(mainComponent.getRightClickPopupMenuX(), mainComponent.getRightClickPopupMenuY());
					} catch (Exception e1) {
					    mainComponent.showErrorMessageBox("Error selecting tour", e1);
					}
				}
			});
			mainComponent.getRightClickPopupMenu("POI XML").add(menuItem);
			selectTourPopupAdded = true;
		}
		redraw();
		showMessageBox(e == null ? txt : "Error loading tours", e);
	}
	public void redraw() {
		mainComponent.getMapComponent().repaint();
	}

	void openNearestTour(final int screenX, final int screenY) {
		// The list size decides the path: none gives a message, one is opened directly, several
		// open a chooser popup at the same point.
		List<GuidedTour> nearestTours = model.selectNearestTours(screenX, screenY);
		if (nearestTours.size() == 0) {
			showMessageBox("No tour found at this location", null);
		} else if (nearestTours.size() > 1) {
			chooseBetweenNearestTours(screenX, screenY, nearestTours);
		} else {
			nearestTourChosen(nearestTours.get(0));
		}
	}

	private void chooseBetweenNearestTours(int x, int y, final List<GuidedTour> tours) {
		JPopupMenu toursPopup = new JPopupMenu();
		for (int i=0; i<tours.size(); i++) {
			final GuidedTour t = tours.get(i);	
			// Tours without a title image show text only.
			JMenuItem menuItem = new JMenuItem(t.name, t.titleImage == null ? null : new ImageIcon(t.titleImage));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nearestTourChosen(t);
				}
			});
			toursPopup.add(menuItem);
		}
		toursPopup.show(mainComponent, x, y);
	}

	public void nearestTourChosen(final GuidedTour t) {
		try {
			// The Model is told about the choice before any window is built, so the map redraw
			// below already reflects the selected tour.
			model.tourSelected(t);
			showMessageBox("Tour " + t.name + " loaded.\nRight-click->POIXML on the map to select an Alert point.", null);
			JFrame frame = new JFrame(t.name + " [" + t.rootDir + "]");
			// Each selection creates a new frame. Closing disposes it.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			JPanel tourPanel = new JPanel(new BorderLayout());
			tourPanel.add(new JLabel(t.rootDir), BorderLayout.SOUTH);
			JPanel imagePanel = new JPanel();
			// Every map image is shown, followed by the title image, or by the tour name when no
			// title image was found.
			for (BufferedImage bi : t.mapImage) {
				imagePanel.add(new JLabel(new ImageIcon(bi)));
			}
			if (t.titleImage == null) {
				imagePanel.add(new JLabel(t.name));
			} else {
				imagePanel.add(new JLabel(new ImageIcon(t.titleImage)));
			}
			tourPanel.add(imagePanel, BorderLayout.NORTH);
			JTextArea textArea = new JTextArea(t.descriptionXmlPart);
			textArea.setLineWrap(true);
			tourPanel.add(textArea, BorderLayout.CENTER);
			JScrollPane scrollPane = new JScrollPane(tourPanel);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setPreferredSize(new Dimension(800, 600));
			frame.add(scrollPane);
			frame.pack();
			frame.setVisible(true);
			redraw();
			
			// The alert-point menu item is added after the first tour selection only.
			if (!selectAlertPointPopupAdded) {
				JMenuItem menuItem = new JMenuItem("Select Alert Point from " + t.name);
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							openNearestAlertPoint(mainComponent.getRightClickPopupMenuX(), mainComponent.getRightClickPopupMenuY());
						} catch (Exception e1) {
						    mainComponent.showErrorMessageBox("Error selecting Alert Point", e1);
						}
					}
				});
				mainComponent.getRightClickPopupMenu("POI XML").add(menuItem);
				selectAlertPointPopupAdded = true;
			}
		} catch (Exception e) {
			showMessageBox("Error opening selected tour", e);
		}
	}	
	
	void openNearestAlertPoint(final int screenX, final int screenY) {
		// Same decision by list size as openNearestTour: none, one, or a chooser.
		List<AlertPoint> nearestAlertPoints = model.selectNearestAlertPoints(screenX, screenY);
		if (nearestAlertPoints.size() == 0) {
			showMessageBox("No Alert Point found at this location", null);
		} else if (nearestAlertPoints.size() > 1) {
			chooseBetweenNearestAlertPoints(screenX, screenY, nearestAlertPoints);
		} else {
			nearestAlertPointChosen(nearestAlertPoints.get(0));
		}
	}

	private void chooseBetweenNearestAlertPoints(int x, int y, final List<AlertPoint> alertPoints) {
		JPopupMenu alertPointsPopup = new JPopupMenu();
		for (int i=0; i<alertPoints.size(); i++) {
			final AlertPoint p = alertPoints.get(i);
			JMenuItem menuItem = new JMenuItem(p.name);
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nearestAlertPointChosen(p);
				}
			});
			alertPointsPopup.add(menuItem);
		}
		
		alertPointsPopup.show(mainComponent, x, y);
	}

	public void nearestAlertPointChosen(final AlertPoint p) {
		try {
			JFrame frame = new JFrame(p.name);
			// Unlike the tour window, closing this frame only hides it.
			frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			JTextArea textArea = new JTextArea(p.xmlContent);
			textArea.setLineWrap(true);
			JScrollPane scrollPane = new JScrollPane(textArea);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setPreferredSize(new Dimension(800, 600));
			frame.add(scrollPane);
			frame.pack();
			frame.setVisible(true);
		} catch (Exception e) {
			showMessageBox("Error opening selected Alert Point", e);
		}
	}	

	public void popupAndHighlightLayers() throws Exception {
		rdfDisplayPlugin.undockWindowAndHighlightLayers(model.layers);
	}
	
	/**
	 * The clicked object and its lon/lat are ignored; the search is redone from the event's pixel
	 * position, so overlapping POIs can still be offered in a popup.
	 */
	public void mouseClicked(MapDisplayObject obj, double lon, double lat, MouseEvent e) {
		try {
			List<MapDisplayObject> objs = model.findNearestXmlPois(e.getX(), e.getY(), 0.0001);
			if (objs.size() == 0) {
				mainComponent.showErrorMessageBox("No " + name + " XML POI found.", null);
			} else if (objs.size() == 1) {
				showPOI((XmlPoiObject) objs.get(0));
			} else {
				openXmlPoiSelectionPopup(mainComponent, e.getX(), e.getY(), objs);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			showMessageBox("Error viewing POI XML", e1);
		}
}

}
