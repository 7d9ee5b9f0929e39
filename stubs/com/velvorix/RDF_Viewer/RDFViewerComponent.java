// Stand-in for the host's main component (the map viewer host can't be had here): the map at the
// top-left corner, the plug-in windows as tabs beside it.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderXmlPoi;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MapComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RDFViewerComponent extends JPanel {
	private static final long serialVersionUID = 1L;
	/** how far from a dot, in pixels, a left click still hits it */
	private static final double CLICK_RADIUS = 5;

	private final Map map;
	private final MapComponent mapComponent;
	private final JTabbedPane pluginWindows = new JTabbedPane();
	private final java.util.Map<String, JFrame> undockedWindows = new HashMap<>();
	private final JPopupMenu rightClickPopupMenu = new JPopupMenu();
	private int rightClickPopupMenuX, rightClickPopupMenuY;
	final java.util.Map<String, Plugin> plugins = new LinkedHashMap<>();

	public RDFViewerComponent(Map map, MDContext.MapViewRect view) {
		super(new BorderLayout());
		this.map = map;
		mapComponent = new MapComponent(map, view);
		add(mapComponent, BorderLayout.CENTER);
		add(pluginWindows, BorderLayout.EAST);
		mapComponent.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					rightClickPopupMenuX = e.getX();
					rightClickPopupMenuY = e.getY();
					rightClickPopupMenu.show(mapComponent, e.getX(), e.getY());
				} else {
					clickDot(e);
				}
			}
		});
	}

	/** hands a left click on a dot to its layer's layerWideClickListener */
	private void clickDot(MouseEvent e) {
		MDContext context = mapComponent.getCurrentMDContext();
		double best = CLICK_RADIUS;
		MapDisplayObject hit = null;
		LayerTileLoaderXmlPoi hitLayer = null;
		for (LayerTileLoader l : map.layers) {
			if (l.visible && l instanceof LayerTileLoaderXmlPoi && ((LayerTileLoaderXmlPoi) l).layerWideClickListener != null) {
				for (MapDisplayObject o : l.objects) {
					double d = context.mapToScreen(o.lat, o.lon).distance(e.getPoint());
					if (d <= best) {
						best = d;
						hit = o;
						hitLayer = (LayerTileLoaderXmlPoi) l;
					}
				}
			}
		}
		if (hit != null) {
			hitLayer.layerWideClickListener.mouseClicked(hit, hit.lon, hit.lat, e);
		}
	}

	public Map getMap() {
		return map;
	}

	public MapComponent getMapComponent() {
		return mapComponent;
	}

	/** null when there is no plug-in of that name */
	public Plugin getPluginByName(String name) {
		return plugins.get(name);
	}

	/** docks the component as a tab; it is found later by its getName() */
	public void pluginWindowRegister(Component component, String title) {
		pluginWindows.addTab(title, component);
	}

	private Component findPluginWindow(String name) throws Exception {
		for (Component c : pluginWindows.getComponents()) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		throw new Exception("No plugin window " + name);
	}

	public void pluginWindowShow(String name) throws Exception {
		JFrame frame = undockedWindows.get(name);
		if (frame == null) {
			pluginWindows.setSelectedComponent(findPluginWindow(name));
		} else {
			frame.setVisible(true);
			frame.toFront();
		}
	}

	/** moves the plug-in window out of its tab into a window of its own */
	public void pluginWindowShowUndocked(String name) throws Exception {
		JFrame frame = undockedWindows.get(name);
		if (frame == null) {
			Component c = findPluginWindow(name);
			frame = new JFrame(pluginWindows.getTitleAt(pluginWindows.indexOfComponent(c)));
			pluginWindows.remove(c);
			frame.add(c);
			undockedWindows.put(name, frame);
		}
		frame.pack();
		frame.setVisible(true);
		frame.toFront();
	}

	/** logs, and shows a dialog that does not block the caller */
	public void showErrorMessageBox(String text, Throwable e) {
		Logger.getLogger(getClass()).log(e == null ? Level.INFO : Level.ERROR, text, e);
		String message = e == null ? text : text + "\n" + e;
		SwingUtilities.invokeLater(() -> {
			JDialog dialog = new JOptionPane(message, e == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE).createDialog(this, "RDF Viewer");
			dialog.setModal(false);
			dialog.setVisible(true);
		});
	}

	/** the sub-menu of that name in the map's right-click menu, made on first use */
	public JMenu getRightClickPopupMenu(String name) {
		for (Component c : rightClickPopupMenu.getComponents()) {
			if (c instanceof JMenu && name.equals(((JMenu) c).getText())) {
				return (JMenu) c;
			}
		}
		JMenu menu = new JMenu(name);
		rightClickPopupMenu.add(menu);
		return menu;
	}

	/** where the right-click menu was last opened, in map component coordinates */
	public int getRightClickPopupMenuX() {
		return rightClickPopupMenuX;
	}

	public int getRightClickPopupMenuY() {
		return rightClickPopupMenuY;
	}
}
