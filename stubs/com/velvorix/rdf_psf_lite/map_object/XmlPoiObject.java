// Stand-in for the host's XML POI object (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.map_object;

public class XmlPoiObject extends MapDisplayObject {
	/** the POI's file, relative to its layer's root dir */
	public String filepath;
	/** byte offset of the POI's line in the uncompressed file */
	public long filePos;

	public XmlPoiObject(FeatureType featureType, String name, double lon, double lat, String filepath, long filePos) {
		super(featureType, name, lon, lat);
		this.filepath = filepath;
		this.filePos = filePos;
	}
}
