// Stand-in for the AMap SDK class RegeocodeAddress: the address of a place of the table.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
	private final PoiItem place;

	RegeocodeAddress(PoiItem place) {
		this.place = place;
	}

	/** e.g. 北京市朝阳区建国门外大街1号国贸 */
	public String getFormatAddress() {
		return place.getProvinceName() + place.getCityName() + place.district + place.address + place.getTitle();
	}

	public String getProvince() {
		return place.getProvinceName();
	}

	/** Empty in a municipality, as the callers expect. */
	public String getCity() {
		return place.getCityName();
	}
}
