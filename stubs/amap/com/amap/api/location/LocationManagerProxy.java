// Stand-in for the AMap SDK class LocationManagerProxy: a device that stands at the point set by the
// settings stub_location_lat and stub_location_lng (dortezoConfig.properties, through ConfigManager).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.dortezo.android.common.normal.ConfigManager;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Reports the set point once, on the main looper. The device does not move, so no later fix
	 * passes minDistance. The city is that of the nearest place of the table (its province in a
	 * municipality).
	 */
	public void requestLocationUpdates(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		handler.post(() -> {
			ConfigManager config = ConfigManager.getInstance(context);
			double lat = Double.parseDouble(config.getProperty("stub_location_lat"));
			double lng = Double.parseDouble(config.getProperty("stub_location_lng"));
			PoiItem place = PoiItem.nearest(new LatLonPoint(lat, lng));
			String city = place.getCityName().isEmpty() ? place.getProvinceName() : place.getCityName();
			listener.onLocationChanged(new AMapLocation(provider, lat, lng, city));
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(null);
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
