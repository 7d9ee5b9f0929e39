// Stand-in for the host's map layer (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;
import java.util.List;

public class LayerTileLoader {
	public String tableName;
	/** switched on by the user in the RDF Display layers window */
	public boolean visible;
	public final List<MapDisplayObject> objects = new ArrayList<>();

	public LayerTileLoader(String tableName) {
		this.tableName = tableName;
	}
}
