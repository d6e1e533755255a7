// Stand-in for the AMap SDK class LatLonPoint: a latitude/longitude pair, with the ground distance
// between two of them.
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The stand-in's own: great-circle (haversine) distance in metres. */
	public double distanceTo(LatLonPoint o) {
		double a = Math.pow(Math.sin(Math.toRadians(o.latitude - latitude) / 2), 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(o.latitude)) * Math.pow(Math.sin(Math.toRadians(o.longitude - longitude) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
