// Stand-in for the host's map display (the map viewer host can't be had here): the dots of the
// switched-on layers, then the workflow elements in ascending order.
package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class MapComponent extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final BasicStroke DOT = new BasicStroke(7.0f);

	private final Map map;
	private final MDContext.MapViewRect view;
	private final TreeMap<Integer, List<MDWorkflowElement>> workflowElements = new TreeMap<>();

	public MapComponent(Map map, MDContext.MapViewRect view) {
		this.map = map;
		this.view = view;
		setPreferredSize(new Dimension(800, 600));
	}

	public void addWorkflowElement(MDWorkflowElement element, int order) {
		workflowElements.computeIfAbsent(order, o -> new ArrayList<>()).add(element);
	}

	public MDContext getCurrentMDContext() {
		return new MDContext(null, view, getWidth(), getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		MDContext context = new MDContext((Graphics2D) g, view, getWidth(), getHeight());
		for (LayerTileLoader l : map.layers) {
			if (l.visible) {
				for (MapDisplayObject o : l.objects) {
					context.renderPoint(o.lat, o.lon, Color.DARK_GRAY, null, DOT, null, 0, null);
				}
			}
		}
		for (List<MDWorkflowElement> elements : workflowElements.values()) {
			for (MDWorkflowElement e : elements) {
				try {
					e.render(context);
				} catch (Exception ex) {
					Logger.getLogger(getClass()).error("Error rendering " + e, ex);
				}
			}
		}
	}
}
