package com.dortezo.android.common.api.model;

public class HotCircle {
	private String name;
	private String latitude;
	private String longitude;

	public HotCircle(String name, String latitude, String longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
