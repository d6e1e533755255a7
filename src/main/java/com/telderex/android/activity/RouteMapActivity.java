/*
 * Shows departure and arrival pins on an AMap map and centres the camera between them at zoom 11.
 * Coordinates and titles come from intent extras named with the DEPART_ and ARRIVE_ prefixes. The
 * MapView gets the activity's create, resume, pause and destroy calls.
 */
package com.telderex.android.activity;

import android.os.Bundle;

import cn.calrilia.android.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.telderex.android.normal.NormalActivity;

/**
 * 路线地图：标出起点(DEPART_*)和终点(ARRIVE_*)，镜头对准两点的中点。
 */
public class RouteMapActivity extends NormalActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_map_activity);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		AMap map = mapView.getMap();
		LatLng depart = addMarker(map, "DEPART", R.drawable.img_pin_depart);
		LatLng arrive = addMarker(map, "ARRIVE", R.drawable.img_pin_arrive);
		// The centre is the plain average of the two points: latitudes 30.0 and 31.0 give 30.5.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((depart.latitude + arrive.latitude) / 2,
				(depart.longitude + arrive.longitude) / 2), 11));
	}

	private LatLng addMarker(AMap map, String point, int icon) {
		// Missing coordinate extras default to 0, so an absent point sits at latitude 0, longitude
		// 0 and pulls the midpoint toward it.
		LatLng latLng = new LatLng(getIntent().getDoubleExtra(point + "_LATITUDE", 0),
				getIntent().getDoubleExtra(point + "_LONGITUDE", 0));
		// Anchor (0.5, 0.95) puts the coordinate near the bottom centre of the pin image.
		map.addMarker(new MarkerOptions().position(latLng).title(getIntent().getStringExtra(point + "_TITLE"))
				.icon(BitmapDescriptorFactory.fromResource(icon)).anchor(0.5f, 0.95f));
		return latLng;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the map view's rendering follows the activity's lifecycle.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
