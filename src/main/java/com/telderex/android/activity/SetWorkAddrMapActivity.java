/*
 * Lets the user pick a home address (type 1) or a work address (type 2) by panning an AMap map
 * under a pin that stays at the camera centre. Each time the camera stops, the centre is
 * reverse-geocoded and only the newest query's reply is used; it fills the pin's info window, the
 * address text view and the selectAddr/selectLat/selectLon fields. The address text view opens a
 * search-by-input page, whose result replaces that selection and moves the map. Confirm sends the
 * selection through SetUserAddrAsyncTask and saves it in ConfigManager on success. A type 1 page
 * then opens a type 2 copy of itself, and when that copy returns SET_WORK_SUCCESS both pages
 * close.
 */
package com.telderex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.SetUserAddrAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.HashMap;

public class SetWorkAddrMapActivity extends NormalActivity{

	/**
	 * Extra keys and values read from the launching intent; TARGET is the pin title, ICON picks
	 * the pin image, and POSITION_LATITUDE/POSITION_LONGITUDE override the start point.
	 */
	public static final String POSITION_ADDR = "POSITION_ADDR";
	public static final String POSITION_LATITUDE = "POSITION_LATITUDE";
	public static final String POSITION_LONGITUDE = "POSITION_LONGITUDE";
	public static final String TARGET = "TARGET";
	public static final String TARGET_DEFAULT_LOCATION = "地点";
	public static final String TARGET_LIVE_LOCATION = "居住地";
	public static final String TARGET_WORK_LOCATION = "工作地";
	public static final String ICON = "ICON";
	public static final String ICON_DEFAULT = "ICON_DEFAULT";
	public static final String ICON_ARRIVE = "ICON_ARRIVE";
	public static final String ICON_DEPART = "ICON_DEPART";
	/**
	 * ON_SET_AFTER_WORK and SELECT_WORK_BY_INPUT are request codes sent by this page, and
	 * SET_WORK_SUCCESS is the result code a type 2 page returns after saving.
	 */
	public static final int ON_SET_AFTER_WORK = 1023;
	public static final int SELECT_WORK_BY_INPUT = 1024;
	public static final int SET_WORK_SUCCESS = 1025;

	/**
	 * 高德地图的地图实例
	 */
	private MapView mapView;

	/**
	 * Zoom used by moveTo and by every fallback that only zooms without a position.
	 */
	public static final float DEFAULT_ZOOM = 14.0F;

	/**
	 * 1 个人中心中的设置家庭住址 2 个人中心中的目的地设置
	 */
	private int type;
	/**
	 * Shows the chosen address; it is the same view whose click opens the input page, and the type
	 * branch at the end of onCreate also writes to it.
	 */
	private TextView addrTextView;

	/**
	 * 要设置目的地的类型
	 */
	private String title;

	/**
	 * 要设置的地址的图标
	 */
	private String icon = ICON_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_home_addr);
		mapView = (MapView) findViewById(R.id.map);
		// 必须要写
		mapView.onCreate(savedInstanceState);

		// The intent must carry extras, because getExtras() is dereferenced directly here; type
		// falls back to 1 only when the key is absent.
		type = getIntent().getExtras().getInt("type", 1);
		addrTextView = (TextView) findViewById(R.id.add_route_input_select_by_map_key_textview);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
		mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);

		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey(TARGET)) {
			title = params.getString(TARGET);
		} else {
			title = TARGET_DEFAULT_LOCATION;
		}

		// When the address extra for this type is non-empty, its lat/lng extras must be parseable
		// numbers, since Double.parseDouble throws on null or malformed text.
		if (type == 1) {
			if (getIntent().getStringExtra("home_addr") != null
					&& !"".equals(getIntent().getStringExtra("home_addr"))) {
				moveTo(Double.parseDouble(getIntent().getStringExtra(
						"home_lat")), Double.parseDouble(getIntent()
						.getStringExtra("home_lng")));
			} else {
				mapView.getMap().moveCamera(
						CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
			}
		} else {
			if (getIntent().getStringExtra("work_addr") != null
					&& !"".equals(getIntent().getStringExtra("work_addr"))) {
				moveTo(Double.parseDouble(getIntent().getStringExtra(
						"work_lat")), Double.parseDouble(getIntent()
						.getStringExtra("work_lng")));
			} else {
				mapView.getMap().moveCamera(
						CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
			}
		}

		// This block runs after the home/work move above, so POSITION_LATITUDE/POSITION_LONGITUDE,
		// or else the last known location when this page has no address yet, decide where the
		// camera ends up.
		if (params != null
				&& params.containsKey(POSITION_LATITUDE)
				&& params.containsKey(POSITION_LONGITUDE)) {
			moveTo(Double.parseDouble(params.getString(POSITION_LATITUDE)),
					Double.parseDouble(params.getString(POSITION_LONGITUDE)));
		} else if (TextUtils.isEmpty(getIntent().getStringExtra(type == 1 ? "home_addr" : "work_addr"))) {
			// Falls back to the application's last known location, or just sets the zoom when
			// there is none.
			if (((NormalApplication) getApplication()).getaMapHelper() != null
					&& ((NormalApplication) getApplication()).getaMapHelper()
							.getLastAvailableLocation() != null) {
				moveTo(((NormalApplication) getApplication()).getaMapHelper()
						.getLastAvailableLocation().getLatitude(),
						((NormalApplication) getApplication()).getaMapHelper()
								.getLastAvailableLocation().getLongitude());
			} else {
				mapView.getMap().moveCamera(
						CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
			}
		}

		// icon 的设置
		if (params != null && params.containsKey(ICON)) {
			icon = params.getString(ICON);
		}

		// getInfoWindow supplies the whole window, so getInfoContents returning null has no
		// effect. The snippet "loading" acts as a marker for a pending lookup and shows a spinner
		// instead of text.
		mapView.getMap().setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				View infoWindow = null;
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				infoWindow = mInflater.inflate(R.layout.amap_marker_infowindow,
						null);

				TextView titleText = (TextView) infoWindow
						.findViewById(R.id.marker_infowindow_title);
				titleText.setText(marker.getTitle());

				// Every path that sets the snippet gives it a non-null value, which this equals
				// call depends on.
				if (marker.getSnippet().equals("loading")) {
					ProgressBar progressBar = new ProgressBar(
							SetWorkAddrMapActivity.this);
					LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					progressBar.setLayoutParams(progressBarLayoutParams);
					((ViewGroup) infoWindow).addView(progressBar);
					((LinearLayout) infoWindow).setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					TextView snippetText = new TextView(
							SetWorkAddrMapActivity.this);
					LinearLayout.LayoutParams snippetLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					// Converts 10dp to pixels for all four margins; at a density of 2.0 this gives
					// 20px.
					int padding = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10,
							getResources().getDisplayMetrics());
					snippetLayoutParams
							.setMargins(padding, padding, padding, padding);

					snippetText.setLayoutParams(snippetLayoutParams);
					snippetText.setTextColor(0xFF999999);
					snippetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					snippetText.setText(marker.getSnippet());

					((ViewGroup) infoWindow).addView(snippetText);
					((LinearLayout) infoWindow).setGravity(Gravity.LEFT);
				}

				return infoWindow;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

		});

		if (geocodeSearch == null) {
			geocodeSearch = new GeocodeSearch(this);
		}

		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {

			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Only rCode 0 is treated as success; any other code takes the "not found" branch
				// at the bottom.
				if (rCode == 0) {
					if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {

						// 只处理最近一次发起的查询结果
						if (query == result.getRegeocodeQuery()) {
							address = result.getRegeocodeAddress();
							marker.setTitle(title);
							marker.setSnippet(result.getRegeocodeAddress()
									.getFormatAddress());
							marker.showInfoWindow();
							addrTextView.setText(result.getRegeocodeAddress()
									.getFormatAddress());

							// The selection is taken from the query's point, not the marker, so it
							// matches the coordinates that were actually geocoded; appending ""
							// turns each double into a String.
							selectAddr = result.getRegeocodeAddress()
									.getFormatAddress();
							selectLat = query.getPoint().getLatitude() + "";
							selectLon = query.getPoint().getLongitude() + "";
						}
					} else if (result == null || query == result.getRegeocodeQuery()) {
						address = null;
						marker.setTitle(title);
						marker.setSnippet("对不起，没有找到这个地址");
						marker.showInfoWindow();
					}
				} else if (result == null || query == result.getRegeocodeQuery()) {
					address = null;
					marker.setTitle(title);
					marker.setSnippet("对不起，没有找到这个地址");
					marker.showInfoWindow();
				}

			}
		});

		mapView.getMap().setOnCameraChangeListener(
				new AMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition position) {
						// While the camera moves, the pin follows the centre and its window is
						// hidden; the lookup waits for onCameraChangeFinish.
						marker.setPosition(position.target);
						marker.hideInfoWindow();
					}

					@Override
					public void onCameraChangeFinish(final CameraPosition position) {
						marker.setPosition(position.target);

						marker.setTitle(title);
						marker.setSnippet("loading");
						marker.showInfoWindow();

						// The local variable hides the field, so the next line stores it through
						// SetWorkAddrMapActivity.this. Replies to older queries then fail the
						// identity check in onRegeocodeSearched and are dropped.
						RegeocodeQuery query = new RegeocodeQuery(
								new LatLonPoint(marker.getPosition().latitude,
										marker.getPosition().longitude), 200,
								GeocodeSearch.AMAP);
						SetWorkAddrMapActivity.this.query = query;
						geocodeSearch.getFromLocationAsyn(query);
					}

				});

		// Clears the map so only one pin exists. The pin is created after the camera moves above,
		// so it starts at the camera target they set.
		mapView.getMap().clear();
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(mapView.getMap().getCameraPosition().target);
		markerOptions.title(title);
		markerOptions.snippet("loading");
		markerOptions.draggable(false);
		if (ICON_ARRIVE.equals(icon)) {
			markerOptions
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.img_pin_arrive));
			markerOptions.anchor(0.5f, 0.95f);
		} else if (ICON_DEPART.equals(icon)) {
			markerOptions
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.img_pin_depart));
			markerOptions.anchor(0.5f, 0.95f);
		} else {
			markerOptions
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.img_pin_defult));
			markerOptions.anchor(0.5f, 0.8636f);
		}

		marker = mapView.getMap().addMarker(markerOptions);

		// The camera moves in onCreate happen before the camera listener is registered, so the
		// first lookup for the start position is made here once the map has loaded.
		mapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {
				marker.showInfoWindow();
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
						marker.getPosition().latitude, marker.getPosition().longitude),
						200, GeocodeSearch.AMAP);
				SetWorkAddrMapActivity.this.query = query;
				geocodeSearch.getFromLocationAsyn(query);
			}
		});
		
		// Sets the texts for the page type; the work page shows the home address passed in, and
		// the home page hides that view.
		if(type == 1) {
			((TextView)findViewById(R.id.set_home_addr_textview)).setText("设置居住地");
			((TextView)findViewById(R.id.set_home_addr_title_textview)).setText("请设置您的居住地，以便得到匹配信息");
			((TextView)findViewById(R.id.set_home_bottom_addr_title_textview)).setText("从哪里出发？");
			((TextView)findViewById(R.id.set_home_bottom_addr_name_textview)).setText("居住地");
			((TextView)findViewById(R.id.add_route_input_select_by_map_key_textview)).setText(getIntent().getStringExtra("home_addr"));
			findViewById(R.id.set_home_addr_name_textview).setVisibility(View.GONE);
			
			
			// Seeds the selection from the intent so confirm works before any lookup; a later
			// successful reverse geocode replaces these values.
			selectAddr = getIntent().getStringExtra("home_addr");
			selectLon = getIntent().getStringExtra("home_lng");
			selectLat = getIntent().getStringExtra("home_lat");
		} else {
			((TextView)findViewById(R.id.set_home_addr_textview)).setText("设置工作地");
			((TextView)findViewById(R.id.set_home_addr_title_textview)).setText("居住地");
			((TextView)findViewById(R.id.set_home_bottom_addr_name_textview)).setText("工作地");
			((TextView)findViewById(R.id.set_home_bottom_addr_title_textview)).setText("到哪里去？");
			((TextView)findViewById(R.id.add_route_input_select_by_map_key_textview)).setText(getIntent().getStringExtra("work_addr"));
			((TextView)findViewById(R.id.set_home_addr_name_textview)).setText(getIntent().getStringExtra("home_addr"));
			
			selectAddr = getIntent().getStringExtra("work_addr");
			selectLon = getIntent().getStringExtra("work_lng");
			selectLat = getIntent().getStringExtra("work_lat");
		}

	}

	private GeocodeSearch geocodeSearch;
	private RegeocodeAddress address;
	private RegeocodeQuery query;
	private Marker marker;

	/**
	 * Dispatches clicks by view id; ids not listed here are ignored.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_route_input_select_by_map_key_textview:
			// Passes the current selection to the input page; its reply is handled in
			// onActivityResult under SELECT_WORK_BY_INPUT.
			Intent selectByInputIntent = new Intent(this,
					SelectWorkAddrByInputActivity.class);
			Bundle bd = new Bundle();
			bd.putString("name", selectAddr);
			bd.putString("latitude", selectLat);
			bd.putString("longitude", selectLon);
			selectByInputIntent.putExtras(bd);
			startActivityForResult(selectByInputIntent, SELECT_WORK_BY_INPUT);
			break;
		case R.id.set_home_addr_confirm_button:
			// An empty selection stops the save and only shows a prompt naming the current page
			// type.
			if(selectAddr == null || "".equals(selectAddr)) {
				showToast(type == 1 ? "请选择居住地" : "请选择工作地");
			} else {
				// The string passed here is both the server "type" value and the prefix of the
				// ConfigManager keys written in setUserAddr.
				if(type == 1) {
					setUserAddr("home_addr", selectAddr, selectLon, selectLat);
				} else {
					setUserAddr("work_addr", selectAddr, selectLon, selectLat);
				}
			}
			break;
		case R.id.set_home_addr_back_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private String selectAddr;
	private String selectLon;
	private String selectLat;
	/**
	 * The String parameter type hides the int field, so inside onSuccess, type.equals refers to
	 * this string, while SetWorkAddrMapActivity.this.type is the page type. The four values go to
	 * the task as a map with the keys type, addr, lng and lat.
	 */
	public void setUserAddr(final String type, final String addr, final String longitude, final String latitude) {
		
		HashMap<String, String> homeAddrMap = new HashMap<String, String>();
		homeAddrMap.put("type", type);
		homeAddrMap.put("addr", addr);
		homeAddrMap.put("lng", longitude);
		homeAddrMap.put("lat", latitude);
		
		SetUserAddrAsyncTask setHomeAddrTask = new SetUserAddrAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
			
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				
				// After the server reports success, the same three values are stored locally under
				// the _addr, _lng and _lat keys of the chosen prefix.
				if(type.equals("home_addr")) {
					ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(
								"home_addr", addr, SetWorkAddrMapActivity.this);
					ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(
							"home_lng", longitude, SetWorkAddrMapActivity.this);
					ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(
							"home_lat", latitude, SetWorkAddrMapActivity.this);
				} else {
					
					ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(
							"work_addr", addr, SetWorkAddrMapActivity.this);
					ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(
							"work_lng", longitude, SetWorkAddrMapActivity.this);
					ConfigManager.getInstance(SetWorkAddrMapActivity.this).updateProperty(
							"work_lat", latitude, SetWorkAddrMapActivity.this);
				}
				showToast(result.getMessage());
				Bundle bd = new Bundle();
			
					// On the home page a successful save opens a type 2 copy of this activity. The
					// new home values come from the current selection, and the work values are
					// copied from this page's own intent so the work page starts at the existing
					// work address.
					if(SetWorkAddrMapActivity.this.type == 1){// 设置居住地页，点击确定按钮后，跳转至 设置工作地 页
						Intent intent = new Intent(SetWorkAddrMapActivity.this,
								SetWorkAddrMapActivity.class);
						bd.putString("home_addr", selectAddr);
						bd.putString("home_lng", selectLon);
						bd.putString("home_lat", selectLat);
						bd.putString("work_addr", getIntent().getStringExtra("work_addr"));
						bd.putString("work_lng", getIntent().getStringExtra("work_lng"));
						bd.putString("work_lat", getIntent().getStringExtra("work_lat"));
						bd.putInt("type", 2);
						intent.putExtras(bd);
						
						startActivityForResult(intent, ON_SET_AFTER_WORK);
					} else {// 设置工作地页,点击确定按钮,回传参数
						// The result intent has no extras; the caller only checks the result code.
						Intent backIntent = new Intent(SetWorkAddrMapActivity.this, SetWorkAddrMapActivity.class);
						
						setResult(SET_WORK_SUCCESS , backIntent);
						SetWorkAddrMapActivity.this.finish();
					}
				
					
			}
			
			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		
		setHomeAddrTask.execute(homeAddrMap);
	}

	/**
	 * Jumps without animation and always resets the zoom to DEFAULT_ZOOM.
	 */
	private void moveTo(double latitude, double longitude) {
		mapView.getMap().moveCamera(
				CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
						longitude), DEFAULT_ZOOM));
	}

	/**
	 * Each lifecycle callback is forwarded to the MapView as the AMap SDK requires.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 必须要写
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 必须要写
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 必须要写
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 必须要写
		mapView.onDestroy();
	}
	/**
	 * Also called from onActivityResult to close the home page after the work page it opened
	 * reports success.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SetWorkAddrMapActivity.this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the work page opened from this home page saves and returns SET_WORK_SUCCESS, this
		// page closes too, so both steps close together.
		if(requestCode == ON_SET_AFTER_WORK && resultCode == SET_WORK_SUCCESS) {
			onBackPressed();
		} else if(requestCode == SELECT_WORK_BY_INPUT && data != null && data.getExtras() != null) {
			selectAddr = data.getExtras().getString("name");
			selectLat = data.getExtras().getString("latitude");
			selectLon = data.getExtras().getString("longitude");
			
			((TextView)findViewById(R.id.add_route_input_select_by_map_key_textview) ).setText(selectAddr);
			moveTo(Double.parseDouble(selectLat), Double.parseDouble(selectLon));  
		}
	}
	
}
