// Stand-in for the host's map object (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObject {

	public static class FeatureType {
		public final String descr;

		public FeatureType(String descr) {
			this.descr = descr;
		}
	}

	public FeatureType featureType;
	public String name;
	public double lon, lat;

	public MapDisplayObject(FeatureType featureType, String name, double lon, double lat) {
		this.featureType = featureType;
		this.name = name;
		this.lon = lon;
		this.lat = lat;
	}
}
