// Stand-in for the host's render context (the map viewer host can't be had here): the current view
// rectangle stretched over the map component.
package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.rdf_psf_lite.util.DistanceUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

public class MDContext {

	public static class MapViewRect {
		public double left, right, bottom, top;
	}

	private final Graphics2D g;
	private final MapViewRect view;
	private final int width, height;

	/** g may be null for a context that only converts coordinates */
	public MDContext(Graphics2D g, MapViewRect view, int width, int height) {
		this.g = g;
		this.view = view;
		this.width = width;
		this.height = height;
	}

	public MapViewRect getCurrentMapViewRect() {
		return view;
	}

	public void screenToMap(int x, int y, double[] lonLat) {
		lonLat[0] = view.left + x * (view.right - view.left) / width;
		lonLat[1] = view.top - y * (view.top - view.bottom) / height;
	}

	public Point mapToScreen(double lat, double lon) {
		return new Point((int) Math.round((lon - view.left) * width / (view.right - view.left)),
				(int) Math.round((view.top - lat) * height / (view.top - view.bottom)));
	}

	public double getScaleYMeterPerPixel() {
		return DistanceUtils.getKartesianDistanceInMeter(view.left, view.bottom, view.left, view.top) / height;
	}

	/**
	 * Draws the image centred on the point when given, else a dot in color as wide as the stroke,
	 * and the label beside it in fontColor when given. The stand-in leaves the int unused: no caller
	 * tells what it means.
	 */
	public void renderPoint(double lat, double lon, Color color, Color fontColor, Stroke stroke, String label, int unused, BufferedImage image) {
		Point p = mapToScreen(lat, lon);
		int r = 0;
		if (image != null) {
			g.drawImage(image, p.x - image.getWidth() / 2, p.y - image.getHeight() / 2, null);
			r = image.getWidth() / 2;
		} else if (color != null) {
			float w = ((BasicStroke) stroke).getLineWidth();
			g.setColor(color);
			g.fill(new Ellipse2D.Float(p.x - w / 2, p.y - w / 2, w, w));
			r = (int) w;
		}
		if (label != null && fontColor != null) {
			g.setColor(fontColor);
			g.drawString(label, p.x + r + 2, p.y + 4);
		}
	}
}
