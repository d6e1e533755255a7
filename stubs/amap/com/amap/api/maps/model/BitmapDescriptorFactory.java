// Stand-in for the AMap SDK class BitmapDescriptorFactory: a marker icon stays its resource id, as
// nothing draws it.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static int fromResource(int resId) {
		return resId;
	}
}
