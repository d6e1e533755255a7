// Stand-in for the AMap SDK class Tip: a suggested place of the table, for the text typed.
package com.amap.api.services.help;

import com.amap.api.services.core.PoiItem;

public class Tip {
	private final PoiItem place;

	Tip(PoiItem place) {
		this.place = place;
	}

	public String getName() {
		return place.getTitle();
	}

	public String getAdcode() {
		return place.adcode;
	}

	public String getDistrict() {
		return place.getProvinceName() + place.getCityName() + place.district;
	}
}
