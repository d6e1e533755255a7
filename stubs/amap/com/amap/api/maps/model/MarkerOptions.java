// Stand-in for the AMap SDK class MarkerOptions: the position and texts of a new marker; the icon,
// anchor and dragging concern drawing, which the stand-in does not do.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(int icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
