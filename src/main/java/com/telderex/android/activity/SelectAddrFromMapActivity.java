/*
 * Lets the user pick a place by panning a map under a fixed pin, looks up the address of the pin's
 * position, and returns that place to the caller. onCreate reads the launch extras (marker title,
 * long-distance flag, start coordinates, pin icon) and places the camera. It then installs the
 * info-window adapter, the reverse-geocode listener and the camera listener, adds the pin, and
 * starts the first lookup when the map has loaded. Each lookup stores its query in a field, and a
 * result is only applied when it answers that latest query. The info window enables the OK button
 * only while an address is held. onViewClick then packs the name, coordinates and normalised
 * province and city into result code 100.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calrilia.android.R;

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

public class SelectAddrFromMapActivity extends NormalActivity {

	/**
	 * Static and rewritten on every onCreate: 6 for long-distance picks, 14 otherwise. moveTo and
	 * the no-location fallback both read it, so the value is shared by all instances.
	 */
	public static float DEFAULT_ZOOM = 14;

	/**
	 * Values for the TARGET extra. Whatever string TARGET carries becomes the marker title, and
	 * the first value is used when the extra is absent.
	 */
	public static final String TARGET_DEFAULT_LOCATION = "地点";
	public static final String TARGET_WORK_LOCATION = "工作地";
	public static final String TARGET_LIVE_LOCATION = "居住地";
	public static final String TARGET = "TARGET";
	
	/**
	 * Boolean extra. When true, the map zooms out to 6 and the pin shows only province plus city
	 * instead of the full address.
	 */
	public static final String LONG_WAY = "LONG_WAY";
	
	/**
	 * Both coordinate extras are read as strings, not doubles, and both must be non-empty to be
	 * used.
	 */
	public static final String POSITION_LATITUDE = "POSITION_LATITUDE";
	public static final String POSITION_LONGITUDE = "POSITION_LONGITUDE";

	/**
	 * Key of the extra that picks the pin drawable. Any value other than the arrive or depart
	 * constants gets the default pin.
	 */
	public static final String ICON = "ICON";
	public static final String ICON_DEPART = "ICON_DEPART";
	public static final String ICON_ARRIVE = "ICON_ARRIVE";
	public static final String ICON_DEFAULT = "ICON_DEFAULT";

	private String icon = ICON_DEFAULT;
	private String title;
	private boolean isLongway = false;

	private MapView mapView;
	private TextView addrTextView;
	private Button ok;

	/**
	 * Last accepted geocode address, or null before any success or after a failed lookup. It gates
	 * the OK button and supplies the city and province in onViewClick.
	 */
	private RegeocodeAddress address;
	/**
	 * Most recent query sent. Callbacks compare against it by reference, so late answers for
	 * earlier positions are dropped.
	 */
	private RegeocodeQuery query;
	private GeocodeSearch geocodeSearch;
	
	/**
	 * The single pin, kept at the camera centre by the camera listener.
	 */
	private Marker marker;

	public static final String POSITION_ADDR = "POSITION_ADDR";
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_addr_from_map);

		this.mapView = (MapView) findViewById(R.id.map);
		// MapView needs each lifecycle call forwarded. This is the onCreate one; the overrides at
		// the end forward resume, pause, save and destroy.
		this.mapView.onCreate(savedInstanceState);

		this.addrTextView = (TextView) findViewById(R.id.add_route_input_select_by_map_key_textview);
		this.ok = (Button) findViewById(R.id.add_route_input_select_by_map_ok_button);

		mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
		mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);

		// 从上一个页面取打开该页面的目的，用作标注点的标题
		// 1.选择居住地
		// 2.选择工作地
		// 3.选择地点
		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey(TARGET)) {
			this.title = params.getString(TARGET);
		} else {
			this.title = TARGET_DEFAULT_LOCATION;
		}
		
		// 从上一个页面取打开该页面的目的
		// 判断打开该页面的目的
		// true 表示为长途
		// false 表示非长途
		if (params != null && params.containsKey(LONG_WAY) && params.getBoolean(LONG_WAY)) {
			this.isLongway = true;
			DEFAULT_ZOOM = (float) 6;
		} else {
			this.isLongway = false;
			DEFAULT_ZOOM = (float) 14;
		}

		// 从上一个页面取打开该页面之前选择的地点
		// 如果有的话就用上一个页面选择的地点，没有的话就用用户所在地或者默认地址作为搜索中心
		if (params != null && !TextUtils.isEmpty(params.getString(POSITION_LATITUDE)) && !TextUtils.isEmpty(params.getString(POSITION_LONGITUDE))) {
			// Coordinates arrive as strings; empty ones (a cleared field) fall through to the last
			// fix, and a non-numeric value makes parseDouble throw here.
			this.moveTo(Double.parseDouble(params.getString(POSITION_LATITUDE)),
					Double.parseDouble(params.getString(POSITION_LONGITUDE)));
		} else if (((NormalApplication) this.getApplication()).getaMapHelper() != null && ((NormalApplication) this.getApplication()).getaMapHelper().getLastAvailableLocation() != null) {
			// Falls back to the application's last known fix. Both the helper and the fix are
			// null-checked before use.
			this.moveTo(((NormalApplication) this.getApplication()).getaMapHelper().getLastAvailableLocation().getLatitude(),
					((NormalApplication) this.getApplication()).getaMapHelper().getLastAvailableLocation().getLongitude());
		} else {
			// With neither saved coordinates nor a fix, only the zoom changes and the camera
			// target stays at the map's default.
			this.mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
		}
		
		// 标注点显示的图标
		if (params != null && params.containsKey(ICON)) {
			this.icon = params.getString(ICON);
		}

		// getInfoWindow builds the whole window itself, and its content also sets the OK button
		// state.
		mapView.getMap().setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(final Marker marker) {
				LayoutInflater inflater = (LayoutInflater)SelectAddrFromMapActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The inflated root is cast to LinearLayout below, so the layout's root element
				// must be a LinearLayout.
				View v = inflater.inflate(R.layout.amap_marker_infowindow, null);

				TextView title = (TextView) v.findViewById(R.id.marker_infowindow_title);
				title.setText(marker.getTitle());

				// "loading" is the sentinel snippet set before every lookup. While it shows, OK
				// stays disabled, so a position whose address is still pending cannot be
				// confirmed.
				if (marker.getSnippet().equals("loading")) {
					// 没有地址，显示progressBar
					ProgressBar pbar = new ProgressBar(SelectAddrFromMapActivity.this);
					pbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					((ViewGroup) v).addView(pbar);
					((LinearLayout) v).setGravity(Gravity.CENTER_HORIZONTAL);

					SelectAddrFromMapActivity.this.ok.setEnabled(false);
				} else {
					// 显示标注点地址
					TextView address = new TextView(SelectAddrFromMapActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Converts 10dp to pixels; for example, at a density of 2.0 this gives 20 px
					// of margin on each side.
					int dimensionPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
							getResources().getDisplayMetrics());
					params.setMargins(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
					address.setLayoutParams(params);
					address.setTextColor(0xff999999);// 灰色
					address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					address.setText(marker.getSnippet());
					((ViewGroup) v).addView(address);
					((LinearLayout) v).setGravity(Gravity.LEFT);

					// The "not found" message also reaches this branch, but address was nulled
					// first, so OK stays disabled.
					if (SelectAddrFromMapActivity.this.address == null) {
						SelectAddrFromMapActivity.this.ok.setEnabled(false);
					} else {
						SelectAddrFromMapActivity.this.ok.setEnabled(true);
					}
				}

				return v;
			}

			// 如果返回null标示，继续使用默认方法
			@Override
			public View getInfoContents(final Marker marker) {
				return null;
			}
		});

		if (geocodeSearch == null) {
			geocodeSearch = new GeocodeSearch(SelectAddrFromMapActivity.this);
		}
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A result counts as success only with code 0 and a non-empty formatted address.
				// Anything else falls to the error branch.
				if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
						&& !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
					// Reference check: a result for an earlier camera position that arrives late
					// is ignored, and the marker keeps showing "loading" for the newer query.
					if (SelectAddrFromMapActivity.this.query == result.getRegeocodeQuery()) {
						SelectAddrFromMapActivity.this.address = result.getRegeocodeAddress();
						marker.setTitle(title);

						// 如果是长途
						if (isLongway) {
							// 则显示省和市
							String showAddr = (result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity());
							if (!TextUtils.isEmpty(showAddr)) {
								marker.setSnippet(showAddr);
								addrTextView.setText(showAddr);
								marker.showInfoWindow();
							} else {
								// An empty province-plus-city string is treated as not found,
								// which clears address so OK stays disabled.
								SelectAddrFromMapActivity.this.address = null;
								marker.setTitle(title);
								marker.setSnippet("对不起，没有找到这个地址");
								marker.showInfoWindow();
							}
						} else {
							// 否则显示详细地址
							marker.setSnippet(result.getRegeocodeAddress().getFormatAddress());
							addrTextView.setText(result.getRegeocodeAddress().getFormatAddress());
							marker.showInfoWindow();
						}
					}
				} else if (result == null || SelectAddrFromMapActivity.this.query == result.getRegeocodeQuery()) {
					SelectAddrFromMapActivity.this.address = null;
					marker.setTitle(title);
					marker.setSnippet("对不起，没有找到这个地址");
					marker.showInfoWindow();
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});

		mapView.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// While the camera moves, the pin follows the centre and its window is hidden. The
				// lookup waits until the camera settles.
				marker.setPosition(position.target);
				marker.hideInfoWindow();
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				marker.setPosition(position.target);
				marker.setTitle(title);
				// Resets the sentinel so getInfoWindow shows the spinner and disables OK until the
				// new answer arrives.
				marker.setSnippet("loading");
				marker.showInfoWindow();

				// Reverse-geocodes the settled centre within a 200-metre radius, in AMap
				// coordinates.
				RegeocodeQuery q = new RegeocodeQuery(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude), 200,
						GeocodeSearch.AMAP);
				// Stored before sending so the listener can match the answer to this query.
				SelectAddrFromMapActivity.this.query = q;
				geocodeSearch.getFromLocationAsyn(q);
			}
		});

		// Clearing first leaves the pin as the only marker on the map.
		mapView.getMap().clear();
		MarkerOptions options = new MarkerOptions();
		// The pin starts at whatever target the camera has after the moveTo or zoom calls above.
		options.position(mapView.getMap().getCameraPosition().target);
		options.title(title);
		options.snippet("loading");
		options.draggable(false);

		// Each drawable has its own anchor, given as fractions of icon width and height, so the
		// pin's point sits on the map position.
		if (ICON_ARRIVE.equals(this.icon)) {
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_arrive));
			options.anchor((float) 0.5, (float) 0.95);
		} else if (ICON_DEPART.equals(this.icon)) {
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_depart));
			options.anchor((float) 0.5, (float) 0.95);
		} else {
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_defult));
			options.anchor((float) 0.5, (float) 0.6818);
		}

		// 添加到地图
		marker = mapView.getMap().addMarker(options);

		// The first lookup runs here, once the map has loaded, for the pin's starting position.
		mapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {

				marker.showInfoWindow();

				RegeocodeQuery q = new RegeocodeQuery(new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude), 200,
						GeocodeSearch.AMAP);
				SelectAddrFromMapActivity.this.query = q;
				geocodeSearch.getFromLocationAsyn(q);
			}
		});
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_route_input_select_by_map_back_button:
			onBackPressed();
			break;
		// OK is only enabled while address is non-null, which is what the address reads below
		// depend on.
		case R.id.add_route_input_select_by_map_ok_button:
			Intent intent = new Intent(this, CommonAddrActivity.class);
			Bundle bd = new Bundle();
			
			// The text view holds the last successfully shown address text, so the name matches
			// what the user saw.
			String name = addrTextView.getText().toString();
			bd.putString("name", name);
			
			if (this.query != null) {
				// Coordinates come from the last query point, which is the last settled camera
				// centre, not the live pin position.
				bd.putString("latitude", "" + this.query.getPoint().getLatitude());
				bd.putString("longitude", "" + this.query.getPoint().getLongitude());
				
				String city = this.address.getCity();
				String province = this.address.getProvince();

				// 统一省份名称为简称
				if (!TextUtils.isEmpty(province)) {
					if (province.contains("宁夏")) {
						province = "宁夏";
					} else if (province.contains("新疆")) {
						province = "新疆";
					} else if (province.contains("广西")) {
						province = "广西";
					} else if (province.contains("西藏")) {
						province = "西藏";
					} else if (province.contains("内蒙古")) {
						province = "内蒙古";
					} else if (province.contains("香港")) {
						province = "香港";
					} else if (province.contains("澳门") || province.contains("澳門")) {
						province = "澳门";
					} else if (province.contains("省")) {
						province = province.replace("省", "");
					}
				} else {
					province = city;
				}

				// An empty city copies the province, and the two SARs get their full names. Trace:
				// province "北京市" with an empty city leaves province unchanged, so city becomes
				// "北京市". The "市" stripping below then turns both into "北京".
				if (TextUtils.isEmpty(city)) {
					city = province;
					if ("香港".equals(city)) {
						city = "香港特别行政区";
					} else if ("澳门".equals(city)) {
						city = "澳门特别行政区";
					}
				}

				// replace removes every "市" in the string, not only a trailing one.
				if (!TextUtils.isEmpty(city) && city.contains("市")) {
					city = city.replace("市", "");
				}

				if (!TextUtils.isEmpty(province) && province.contains("市")) {
					province = province.replace("市", "");
				}

				bd.putString("city", city);
				bd.putString("province", province);
			} else {
				// With no query, the coordinates are "0" and no city or province keys are added.
				bd.putString("latitude", "0");
				bd.putString("longitude", "0");
			}
			intent.putExtras(bd);
			
			// Result code 100 carries the bundle back to the caller.
			setResult(100, intent);

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads DEFAULT_ZOOM, so onCreate must set the zoom before calling this.
	 */
	private void moveTo(double latitude, double longitude) {
		this.mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}
}
