// Stand-in for the host's "RDF Display" plug-in (the map viewer host can't be had here): its layers
// window switches the map's layers on and off.
package com.velvorix.rdf_psf_lite_mapdisplay;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class Controller implements Plugin {
	private String name;
	private RDFViewerComponent mainComponent;
	private final JPanel layersPanel = new JPanel(new GridLayout(0, 1));

	@Override
	public void init1(String name, Element config, Properties userSessionState) {
		this.name = name;
	}

	@Override
	public void init2(RDFViewerComponent mainComponent) {
		this.mainComponent = mainComponent;
		layersPanel.setName(name);
		mainComponent.pluginWindowRegister(layersPanel, "Display Layers");
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void showMessageBox(String text, Throwable e) {
		mainComponent.showErrorMessageBox(text, e);
	}

	@Override
	public RDFViewerComponent getMainComponent() {
		return mainComponent;
	}

	/** shows the layers window undocked, a check box a map layer, the given layers highlighted */
	public void undockWindowAndHighlightLayers(LayerTileLoader[] layers) throws Exception {
		layersPanel.removeAll();
		for (LayerTileLoader l : mainComponent.getMap().layers) {
			JCheckBox box = new JCheckBox(l.tableName, l.visible);
			if (Arrays.asList(layers).contains(l)) {
				box.setOpaque(true);
				box.setBackground(Color.YELLOW);
			}
			box.addActionListener(e -> {
				l.visible = box.isSelected();
				mainComponent.getMapComponent().repaint();
			});
			layersPanel.add(box);
		}
		mainComponent.pluginWindowShowUndocked(name);
	}
}
