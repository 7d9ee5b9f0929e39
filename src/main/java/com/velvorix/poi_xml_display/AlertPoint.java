/*
 * Plain holder for one alert point read from a tour file: its position, its display name and the
 * raw XML block it came from.
 */
package com.velvorix.poi_xml_display;

public class AlertPoint {
	
	double lat, lon;
	String name, xmlContent;

	public AlertPoint(double lat, double lon, String name, String xmlContent) {
		this.lat=lat;
		this.lon=lon;
		this.name=name;
		this.xmlContent=xmlContent;
	}
}
