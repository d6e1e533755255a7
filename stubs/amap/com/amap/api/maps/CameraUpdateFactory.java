// Stand-in for the AMap SDK class CameraUpdateFactory: a camera update is the position to move to;
// one without target keeps the centre.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraPosition zoomTo(float zoom) {
		return new CameraPosition(null, zoom);
	}

	public static CameraPosition newLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
