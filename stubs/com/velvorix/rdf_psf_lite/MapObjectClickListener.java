// Stand-in for the host's map click listener (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.awt.event.MouseEvent;

public interface MapObjectClickListener {
	void mouseClicked(MapDisplayObject obj, double lon, double lat, MouseEvent e);
}
