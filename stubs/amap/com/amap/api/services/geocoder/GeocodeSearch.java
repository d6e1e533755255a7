// Stand-in for the AMap SDK class GeocodeSearch: names a point by the nearest place of the
// stand-in's table (PoiItem) and answers on the main looper with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(PoiItem.nearest(query.getPoint())));
		new Handler(Looper.getMainLooper()).post(() -> listener.onRegeocodeSearched(result, 0));
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
