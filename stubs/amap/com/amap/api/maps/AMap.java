// Stand-in for the AMap SDK class AMap: the map's state without a renderer: its camera, the info
// window adapter and the listeners; a camera move is reported to the camera listener at once.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	// Until moved, the camera looks at the middle of Beijing.
	private CameraPosition position = new CameraPosition(new LatLng(39.9088, 116.3975), 10);
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return position;
	}

	/** Moves at once (an update without target keeps the centre), then reports the move and its end. */
	public void moveCamera(CameraPosition update) {
		position = new CameraPosition(update.target != null ? update.target : position.target, update.zoom);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
			cameraChangeListener.onCameraChangeFinish(position);
		}
	}

	public void clear() {
		showInfoWindow(null);
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** The map has nothing to load: it reports loaded once the main looper is free. */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
	}

	/** The stand-in's own: shows the marker's info window from the adapter in the middle of the view (the pin is at the centre); null hides it. */
	public void showInfoWindow(Marker marker) {
		view.removeAllViews();
		if (marker == null || infoWindowAdapter == null)
			return;
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window != null)
			view.addView(window, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
	}

	/** No controls or gestures to switch. */
	public static class UiSettings {
		public void setZoomControlsEnabled(boolean enabled) {
		}

		public void setTiltGesturesEnabled(boolean enabled) {
		}

		public void setRotateGesturesEnabled(boolean enabled) {
		}
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}
}
