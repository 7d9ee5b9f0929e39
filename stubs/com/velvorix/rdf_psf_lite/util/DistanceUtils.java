// Stand-in for the host's distance helpers (the map viewer host can't be had here).
package com.velvorix.rdf_psf_lite.util;

public class DistanceUtils {
	private static final double METER_PER_DEGREE = 6371000 * Math.PI / 180;

	/** flat-earth distance, the longitude shrunk by the cosine of the mean latitude */
	public static double getKartesianDistanceInMeter(double lon1, double lat1, double lon2, double lat2) {
		double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return Math.hypot(dx, lat2 - lat1) * METER_PER_DEGREE;
	}
}
