// Stand-in for the host's map (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;
import java.util.List;

public class Map {

	public static class Layers extends ArrayList<LayerTileLoader> {
		private static final long serialVersionUID = 1L;

		/** null when the map has no layer of that name */
		public LayerTileLoader getLayerByTableName(String tableName) {
			for (LayerTileLoader l : this) {
				if (l.tableName.equals(tableName)) {
					return l;
				}
			}
			return null;
		}
	}

	public final Layers layers = new Layers();

	/**
	 * Of the given layers that are switched on, the objects inside the rectangle whose distance from
	 * (lon, lat) exceeds the nearest one's by at most the tolerance (degrees).
	 */
	public List<MapDisplayObject> findNearestVisiblePointObjects(double lon, double lat, double left, double right,
			double bottom, double top, double tolerance, LayerTileLoader[] layers) {
		List<MapDisplayObject> inside = new ArrayList<>();
		double nearest = Double.MAX_VALUE;
		for (LayerTileLoader l : layers) {
			if (l.visible) {
				for (MapDisplayObject o : l.objects) {
					if (o.lon >= left && o.lon <= right && o.lat >= bottom && o.lat <= top) {
						inside.add(o);
						nearest = Math.min(nearest, Math.hypot(o.lon - lon, o.lat - lat));
					}
				}
			}
		}
		List<MapDisplayObject> result = new ArrayList<>();
		for (MapDisplayObject o : inside) {
			if (Math.hypot(o.lon - lon, o.lat - lat) - nearest <= tolerance) {
				result.add(o);
			}
		}
		return result;
	}
}
