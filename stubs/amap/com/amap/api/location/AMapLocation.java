// Stand-in for the AMap SDK class AMapLocation: a fix of the stand-in device, with the city it lies in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;

	public AMapLocation(String provider, double latitude, double longitude, String city) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
