/*
 * Lets the user pick a place and hands it back to the calling screen as a result, never as a newly
 * started screen. A place can come from AMap input tips on the text field, from the built-in hot
 * circles or hot cities, from the search history, from the saved home or work address, or from the
 * map screen. The "from" extra, read once in onCreate, decides which of these are visible, whether
 * a city or a point of interest is returned, and which activity class the result Intent names.
 * Every path ends in goToAddRoute, which packs name, latitude, longitude and province into a
 * Bundle, sets the result and finishes. The fields name, latitude and longitude hold the current
 * choice. The fields listString, isShowTips and isActivityRun are shared between the text watcher,
 * the tip click listener and the lifecycle callbacks.
 */
package com.telderex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.HistorySearchListViewAdapter;
import com.telderex.android.normal.AMapHelper;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dortezo.android.common.api.model.HotCircle;
import com.dortezo.android.common.api.model.HotCity;
import com.dortezo.android.common.db.HistorySearchDBHelper;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAddrByInputActivity extends NormalActivity implements
		TextWatcher {

	/**
	 * Log tag taken from the runtime class name; it is used only for the per-tip log lines.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Request code for the map screen; onActivityResult only acts on results carrying this code.
	 */
	private final static int SELECT_ADDR_BY_MAP = 1001;

	private AutoCompleteTextView keyTextView;

	/**
	 * Built-in hot circles, filled by initHotCircle and matched by button text in onViewClick.
	 */
	private ArrayList<HotCircle> circles = new ArrayList<HotCircle>();

	/**
	 * Built-in hot cities, filled by initHotCities and matched by button text in onViewClick when
	 * from is "2" or "4".
	 */
	private ArrayList<HotCity> cities = new ArrayList<HotCity>();
	/**
	 * History rows as maps with keys name, latitude and longitude; getHistory appends to this
	 * list, and the history list click indexes into it by position.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Caller mode "1" to "6"; null when the extra is missing or empty, in which case neither
	 * visibility branch at the end of onCreate runs.
	 */
	private String from;

	/**
	 * Current selection; it is preset from the extras, overwritten by the map result and cleared
	 * by the clear button.
	 */
	private String name;
	private String latitude;
	private String longitude;
	// history search list
	private MyListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_route_input_select);
		keyTextView = (AutoCompleteTextView) findViewById(R.id.select_by_input_keyword_textview);
		// set the from variable from the from view, so we can jump to the
		// corresponding view after the selection
		if (getIntent().getExtras() != null
				&& !TextUtils.isEmpty(getIntent().getExtras().getString("from")))
			from = getIntent().getExtras().getString("from");
		// The name, latitude and longitude extras prefill the field and the current selection.
		if (getIntent().getExtras() != null
				&& !TextUtils.isEmpty(getIntent().getExtras().getString("name"))) {
			keyTextView.setText(getIntent().getExtras().getString("name"));
			name = getIntent().getExtras().getString("name");
			latitude = getIntent().getExtras().getString("latitude");
			longitude = getIntent().getExtras().getString("longitude");
		}
		// This check runs after the one above, so when POSITION_LATITUDE is non-empty the
		// POSITION_* extras overwrite any values taken from name, latitude and longitude.
		if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("POSITION_LATITUDE"))) {
			keyTextView.setText(getIntent().getExtras().getString("POSITION_ADDR"));
			name = getIntent().getExtras().getString("POSITION_ADDR");
			latitude =getIntent().getExtras().getString("POSITION_LATITUDE");
			longitude = getIntent().getExtras().getString("POSITION_LONGITUDE");
		}
		// Both tables are filled before any click can reach onViewClick, which loops over them.
		initHotCircle();
		initHotCities();
		listView = (MyListView) findViewById(R.id.add_route_input_listview);
		// The adapter is given the same list that getHistory fills into data, so a clicked row
		// position can index data directly.
		listView.setAdapter(new HistorySearchListViewAdapter(this,getHistory()));
		// when user scan the listview and select one of it, then jump other
		// view.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Assumes the adapter shows data in list order; each map was built by getHistory
				// with all three keys.
				HashMap<String, Object> map = data.get(arg2);
				goToAddRoute(map.get("name").toString(), map.get("latitude").toString(), map.get("longitude").toString(), "");
			}
		});
		// register to the textview so that input tips are requested when the
		// text changes; selecting a tip executes the poisearch.
		keyTextView.addTextChangedListener(this);
		// Tip rows come from listString, and this listener reads listString at the same position.
		keyTextView.setOnItemClickListener(itemClickListenerByPoiSearch);
		keyTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the field is cleared; the watcher stays, and empty text requests
				// no tips.
				if (hasFocus) {
					keyTextView.setText("");
				}
			}
		});

		// find the work_addr and home_addr from the ConfigManager, if user not
		// set then
		// the home and work layouts will Gone.
		if (!"".equals(ConfigManager.getInstance(this)
				.getProperty("home_addr").toString())
				&& !"".equals(ConfigManager.getInstance(this)
						.getProperty("work_addr").toString())) {
			((TextView) findViewById(R.id.add_route_input_select_home_addr_textview))
					.setText(ConfigManager.getInstance(this)
							.getProperty("home_addr").toString());
			((TextView) findViewById(R.id.add_route_input_select_work_addr_textview))
					.setText(ConfigManager.getInstance(this)
							.getProperty("work_addr").toString());
		} else {
			// Home and work rows are shown only when both addresses are non-empty; if either is
			// empty, both rows are hidden.
			findViewById(R.id.add_route_input_select_work_addr_layout)
					.setVisibility(View.GONE);
			findViewById(R.id.add_route_input_select_home_addr_layout)
					.setVisibility(View.GONE);
		}

		/**
		 * according to the from variable: when the from variable equals to "2"
		 * or "4", show the hot cities and hide the hot circles, the home and
		 * work addresses and the history search log; when it equals to "1",
		 * "3", "5" or "6", show the hot circles and the history search log and
		 * hide the hot cities
		 */
		if ("2".equals(from) || "4".equals(from)) {
			// Cross-city mode: cities replace circles, and the home, work and history shortcuts
			// are hidden regardless of the check above.
			keyTextView.setHint("请输入城市名称");
			findViewById(R.id.hot_circle).setVisibility(View.GONE);
			findViewById(R.id.hot_city).setVisibility(View.VISIBLE);
			// 如果是跨城
			findViewById(R.id.add_route_input_select_work_addr_layout).setVisibility(View.GONE);
			findViewById(R.id.add_route_input_select_home_addr_layout).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else if("1".equals(from) || "3".equals(from) || "5".equals(from) || "6".equals(from)){
			// In-city modes show circles and history; home and work keep whatever visibility the
			// earlier check gave them.
			keyTextView.setHint("请输入地点");
			findViewById(R.id.hot_circle).setVisibility(View.VISIBLE);
			findViewById(R.id.hot_city).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * fill the arraylist with the built-in hot circles
	 */
	public void initHotCircle() {
		// 环保园 40.069622,116.192688
		HotCircle hc = new HotCircle("环保园", "40.069622", "116.192688");
		// Each entry pairs a display name with latitude and longitude strings; the name must equal
		// a button's text exactly for onViewClick to find it.
		circles.add(hc);
		// 回龙观 40.080732,116.348994
		HotCircle hc1 = new HotCircle("回龙观", "40.080732", "116.348994");
		circles.add(hc1);
		// 中关村 39.986276,116.306188
		HotCircle hc2 = new HotCircle("中关村", "39.986276", "116.306188");
		circles.add(hc2);
		// 上地 40.037573,116.316773
		HotCircle hc3 = new HotCircle("上地", "40.037573", "116.316773");
		circles.add(hc3);
		// 望京 39.995433,116.475364
		HotCircle hc4 = new HotCircle("望京", "39.995433", "116.475364");
		circles.add(hc4);
		// 国贸 39.910587,116.467978
		HotCircle hc5 = new HotCircle("国贸", "39.910587", "116.467978");
		circles.add(hc5);
		// 天通苑 40.076821,116.419404
		HotCircle hc6 = new HotCircle("天通苑", "40.076821", "116.419404");
		circles.add(hc6);
		// 西三旗 40.054267,116.353630
		HotCircle hc7 = new HotCircle("西三旗", "40.054267", "116.353630");
		circles.add(hc7);
		// 四惠 39.909531,116.521060
		HotCircle hc8 = new HotCircle("四惠", "39.909531", "116.521060");
		circles.add(hc8);
		// 沙河 40.149564,116.294774
		HotCircle hc9 = new HotCircle("沙河", "40.149564", "116.294774");
		circles.add(hc9);
		// 奥运村 40.003862,116.406678
		HotCircle hc10 = new HotCircle("奥运村", "40.003862", "116.406678");
		circles.add(hc10);
		// 五道口 40.000171,116.343418
		HotCircle hc11 = new HotCircle("五道口", "40.000171", "116.343418");
		circles.add(hc11);

		// 东直门 39.942517,116.439789
		HotCircle hc12 = new HotCircle("东直门", "39.942517", "116.439789");
		circles.add(hc12);

		// 方庄 39.866948,116.435207
		HotCircle hc13 = new HotCircle("方庄", "39.866948", "116.435207");
		circles.add(hc13);

		// 丽泽桥 39.868777,116.318627
		HotCircle hc14 = new HotCircle("丽泽桥", "39.868777", "116.318627");
		circles.add(hc14);
		// 通州梨园 39.884980,116.674276
		HotCircle hc15 = new HotCircle("通州梨园", "39.884980", "116.674276");
		circles.add(hc15);
		// 亦庄 39.811261,116.531091
		HotCircle hc16 = new HotCircle("亦庄", "39.811261", "116.531091");
		circles.add(hc16);
		// 总部基地 39.821084,116.296219
		HotCircle hc17 = new HotCircle("总部基地", "39.821084", "116.296219");
		circles.add(hc17);
	}

	/**
	 * fill the arraylist with the built-in hot cities
	 */
	public void initHotCities() {
		// Arguments are an id, a city name, latitude, longitude and a province; onViewClick
		// returns the city name as the place and the province as provinceName.
		HotCity hc = new HotCity("1", "北京", "39.9049890000", "116.4052850000", "北京");
		cities.add(hc);
		HotCity hc1 = new HotCity("2", "天津", "39.1255960000", "117.1901820000", "天津");
		cities.add(hc1);
		HotCity hc2 = new HotCity("3", "上海", "31.2317060000", "121.4726440000", "上海");
		cities.add(hc2);
		HotCity hc3 = new HotCity("4", "重庆", "29.5331550000", "106.5049620000", "重庆");
		cities.add(hc3);
		HotCity hc4 = new HotCity("5", "广州", "23.1251780000", "113.2806370000", "广东");
		cities.add(hc4);
		HotCity hc5 = new HotCity("6", "深圳", "22.5470000000", "114.0859470000", "广东");
		cities.add(hc5);
		HotCity hc6 = new HotCity("7", "南京", "32.0415440000", "118.7674130000", "江苏");
		cities.add(hc6);
		HotCity hc7 = new HotCity("8", "武汉", "30.5843550000", "114.2985720000", "湖北");
		cities.add(hc7);
		HotCity hc8 = new HotCity("9", "沈阳", "41.7967670000", "123.4290960000", "辽宁");
		cities.add(hc8);
		HotCity hc9 = new HotCity("10", "西安", "34.2631610000", "108.9480240000", "陕西");
		cities.add(hc9);
		HotCity hc10 = new HotCity("11", "成都", "30.6594620000", "104.0657350000", "四川");
		cities.add(hc10);
		HotCity hc11 = new HotCity("12", "杭州", "30.2874590000", "120.1535760000", "浙江");
		cities.add(hc11);
		HotCity hc12 = new HotCity("13", "济南", "36.6758070000", "117.0009230000", "山东");
		cities.add(hc12);
		HotCity hc13 = new HotCity("14", "哈尔滨", "45.7569670000", "126.6424640000", "黑龙江");
		cities.add(hc13);
		HotCity hc14 = new HotCity("15", "长春", "43.8868410000", "125.3245000000", "吉林");
		cities.add(hc14);
		HotCity hc15 = new HotCity("16", "郑州", "34.7579750000", "113.6654120000", "河南");
		cities.add(hc15);
		HotCity hc16 = new HotCity("17", "长沙", "28.1940900000", "112.9822790000", "湖南");
		cities.add(hc16);
		HotCity hc17 = new HotCity("18", "福州", "26.0753020000", "119.3062390000", "福建");
		cities.add(hc17);
		HotCity hc18 = new HotCity("19", "昆明", "25.0406090000", "102.7122510000", "云南");
		cities.add(hc18);
		HotCity hc19 = new HotCity("20", "兰州", "36.0580390000", "103.8235570000", "甘肃");
		cities.add(hc19);
		HotCity hc20 = new HotCity("21", "太原", "37.8570140000", "112.5492480000", "山西");
		cities.add(hc20);
		HotCity hc21 = new HotCity("22", "南昌", "28.6764930000", "115.8921510000", "江西");
		cities.add(hc21);
		HotCity hc22 = new HotCity("23", "南宁", "22.8240200000", "108.3200040000", "广西");
		cities.add(hc22);
		HotCity hc23 = new HotCity("24", "合肥", "31.8611900000", "117.2830420000", "安徽");
		cities.add(hc23);
		HotCity hc24 = new HotCity("25", "呼和浩特", "40.8183110000", "111.6708010000", "内蒙古");
		cities.add(hc24);
		HotCity hc25 = new HotCity("26", "贵阳", "26.5783430000", "106.7134780000", "贵州");
		cities.add(hc25);
		HotCity hc26 = new HotCity("27", "拉萨", "29.6603610000", "91.1322120000", "西藏");
		cities.add(hc26);
		HotCity hc27 = new HotCity("28", "西宁", "36.6231780000", "101.7789160000", "青海");
		cities.add(hc27);
		HotCity hc28 = new HotCity("29", "银川", "38.4663700000", "106.2781790000", "宁夏");
		cities.add(hc28);
		HotCity hc29 = new HotCity("30", "乌鲁木齐", "43.7928180000", "87.6177330000", "新疆");
		cities.add(hc29);
	}

	/**
	 * get history data from db
	 * 
	 * @return data
	 */
	public ArrayList<HashMap<String, Object>> getHistory() {
		// A new helper is opened for each call and closed before the rows are converted.
		HistorySearchDBHelper db = new HistorySearchDBHelper(
				SelectAddrByInputActivity.this);
		ArrayList<HotCircle> hcs = db.findAll();
		db.closeDB();
		// A null or empty history leaves data as it was and still returns it.
		if (hcs != null && hcs.size() > 0) {
			for (HotCircle hc : hcs) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", hc.getName());
				map.put("latitude", hc.getLatitude());
				map.put("longitude", hc.getLongitude());
				// Rows are appended, not replaced, so each call adds the full history to whatever
				// data already holds.
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * the onClick method
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {
		// Handles the clicks routed here from the layout by view id; any id not listed falls to
		// the default branch, which treats the view as a hot circle or hot city button.
		switch (view.getId()) {
		case R.id.add_route_input_select_back_button:
			onBackPressed();
			break;
		case R.id.select_by_input_clear_button:
			// Clearing also empties the stored selection, so a following map click sends no
			// POSITION_* values taken from name.
			keyTextView.setText("");
			name = "";
			longitude = "";
			latitude = "";
			break;
		case R.id.add_route_input_select_map_layout:
			// Debounces the map button: with clicks at 5000 ms and 5600 ms the second is ignored,
			// because 600 is not greater than 1000; a first click always passes while the field is
			// 0.
			if (lastClickMapButton == 0 || (System.currentTimeMillis() - lastClickMapButton) > 1000) {
				Intent mapIntent = new Intent(SelectAddrByInputActivity.this, SelectAddrFromMapActivity.class);
				if(getIntent().getStringExtra("ICON") != null){
					mapIntent.putExtra("ICON", getIntent().getStringExtra("ICON"));
				}
				if(getIntent().getStringExtra("TARGET") != null){
					mapIntent.putExtra("TARGET", getIntent().getStringExtra("TARGET"));
				}
				if(getIntent().getStringExtra("POSITION_LATITUDE") != null){
					// The POSITION_* keys are forwarded only if the caller sent them, but their
					// values come from the current fields, not from the caller's extras.
					mapIntent.putExtra("POSITION_LATITUDE", latitude);
				}
				if(getIntent().getStringExtra("POSITION_LONGITUDE") != null){
					mapIntent.putExtra("POSITION_LONGITUDE", longitude);
				}
				if(getIntent().getStringExtra("POSITION_ADDR") != null){
					mapIntent.putExtra("POSITION_ADDR", name);
				}
				// A non-empty current name writes all three POSITION_* keys again, overriding any
				// values set above.
				if(!TextUtils.isEmpty(name)){
					mapIntent.putExtra("POSITION_LATITUDE", latitude);
					mapIntent.putExtra("POSITION_LONGITUDE", longitude);
					mapIntent.putExtra("POSITION_ADDR", name);
				}
				// LONG_WAY tells the map screen whether the cross-city modes "2" and "4" are
				// active.
				if ("2".equals(from) || "4".equals(from)) {
					mapIntent.putExtra("LONG_WAY", true);
				} else {
					mapIntent.putExtra("LONG_WAY", false);
				}
				// The answer comes back through onActivityResult with SELECT_ADDR_BY_MAP.
				startActivityForResult(mapIntent, SELECT_ADDR_BY_MAP);
				// The timestamp is taken after the launch, so the 1000 ms window starts at this
				// click.
				lastClickMapButton = System.currentTimeMillis();
			}
			break;
		case R.id.add_route_input_select_home_addr_layout:
			// The home address, latitude and longitude come from ConfigManager properties, and no
			// province is passed.
			goToAddRoute(ConfigManager.getInstance(this).getProperty("home_addr").toString(), 
					ConfigManager.getInstance(this).getProperty("home_lat").toString(),
					ConfigManager.getInstance(this).getProperty("home_lng").toString(),"");
			break;
		case R.id.add_route_input_select_work_addr_layout:
			goToAddRoute(ConfigManager.getInstance(this).getProperty("work_addr").toString(),
					ConfigManager.getInstance(this).getProperty("work_lat").toString(), 
					ConfigManager.getInstance(this).getProperty("work_lng").toString(),"");
			break;
		default:
			try {
				// A click from a view that is not a TextView throws here; the catch below only
				// prints the exception.
				final TextView tv = (TextView) view;
				// In-city modes compare the button text with every hot circle name, and a match
				// returns that circle at once.
				if ("1".equals(from) || "3".equals(from) || "5".equals(from) || "6".equals(from)) {// 市内地点
					for (HotCircle hc : circles) {
						if (tv.getText().equals(hc.getName())) {
							goToAddRoute(hc.getName(), hc.getLatitude(), hc.getLongitude(), "");
						}
						// "更多" is the expand button: hidden table rows are shown, the right-hand
						// button gets the kong background, and the history list is hidden.
						if (tv.getText().equals("更多")) {
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_zero_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_first_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_second_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_fourth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_fifth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_third_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcircle_tabaleRow_right_hiden).setVisibility(View.VISIBLE);
							Button button = (Button) findViewById(R.id.add_route_input_hotcircle_tabaleRow_right_hiden);
							button.setBackgroundResource(R.drawable.kong);
							Handler hander = new Handler();
							// After 100 ms the tapped expand button is relabelled "沙河" in the
							// hot-circle colour; a later tap on it then matches the 沙河 circle and
							// returns its coordinates.
							hander.postDelayed(new Runnable() {
								public void run() {
									tv.setText("沙河");
									tv.setTextColor(getResources().getColor(R.color.hot_circle_color));
								}
							}, 100);
							listView.setVisibility(View.GONE);
						}
					}
				} else if ("2".equals(from) || "4".equals(from)) {// 如果是跨城
					// Cross-city modes match city names and pass each city's province along as
					// provinceName.
					for (HotCity hc : cities) {
						if (tv.getText().equals(hc.getName())) {
							goToAddRoute(hc.getName(), hc.getLatitude(), hc.getLongitude(), hc.getProvinceName());
						}
						if (tv.getText().equals("更多")) {
							findViewById(R.id.add_route_input_hotcity_tabaleRow_zero_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_first_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_second_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_fourth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_fifth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_third_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_sixth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_seventh_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_eighth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_ninth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_tenth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_eleventh_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_twelfth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_thirteenth_hiden).setVisibility(View.VISIBLE);
							findViewById(R.id.add_route_input_hotcity_tabaleRow_right_hiden).setVisibility(View.VISIBLE);
							Button button = (Button) findViewById(R.id.add_route_input_hotcity_tabaleRow_right_hiden);
							button.setBackgroundResource(R.drawable.kong);
							Handler hander = new Handler();
							hander.postDelayed(new Runnable() {
								public void run() {
									// After the expand, the tapped button becomes "沈阳", so tapping
									// it again returns the 沈阳 hot city together with 辽宁.
									tv.setText("沈阳");
									tv.setTextColor(getResources().getColor(R.color.hot_circle_color));
								}
							}, 100);
							listView.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only text is trimmed to empty and returns early, so clearing the field, for
		// example on focus, sends no request.
		String keyWord = s.toString().trim();
		if (keyWord == null || "".equals(keyWord))
			return;
		Log.i("INPUT_ALERT", "onTextChanged" + keyWord);
		// A new tip request object and listener are made for every non-empty text change.
		Inputtips inputTips = new Inputtips(SelectAddrByInputActivity.this, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(List<Tip> tips, int rCode) {
				// An empty or null tip list leaves the previous tips and dropdown as they are.
				if(tips != null && tips.size() > 0){
					// listString is cleared and refilled in place, so the adapter and the tip
					// click listener both see the newest tips.
					listString.clear();
					int size = tips.size();
					for (int i = 0; i < size; i++) {
						Tip tip = tips.get(i);
						
						Log.i(TAG, "tip info: name=" + tip.getName() + ",adcode=" + tip.getAdcode() + ".district="
								+ tip.getDistrict());
						
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("name", tip.getName());
						map.put("adcode", tip.getAdcode());
						map.put("district", tip.getDistrict());
						listString.add(map);
					}
					
					// The adapter is rebuilt and the dropdown opened only between onResume and
					// onPause, so a late reply does not open a dropdown on a paused screen.
					if(isActivityRun){// 页面在前台时才显示下拉列表
						aAdapter = new SelectAddrByInputAdapter(listString);
						keyTextView.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();
						keyTextView.showDropDown();
					}
					
				}
			}
		});
		try {
			AMapHelper helper = new AMapHelper(this);
			String city = null;
			// The city used to bias the tips is taken from the last known location, or "" when
			// there is none.
			if (helper.getLastAvailableLocation() != null) {
				city = helper.getLastAvailableLocation().getCity();
			}
			if (city == null)
				city = "";
			// isShowTips is false only while a tip selection sets the text, so that text does
			// not start another tip request.
			if(isShowTips){
				//联想词搜索
				inputTips.requestInputtips(keyWord, city);
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener itemClickListenerByPoiSearch = new AdapterView.OnItemClickListener() {

		PoiSearch.Query query;
		PoiSearch poiSearch;
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The list indexed here is the one handed to SelectAddrByInputAdapter, so the row
			// position matches the tip the user tapped.
			HashMap<String,String> map = listString.get(position);
			// setText fires onTextChanged synchronously, so clearing the flag around it stops the
			// chosen tip text from sending another tip request.
			isShowTips = false;
			keyTextView.setText(map.get("name"));
			isShowTips = true;
			// Puts the cursor after the inserted name.
			keyTextView.setSelection(map.get("name").length());
			keyTextView.dismissDropDown();
			// Searches by the tip name with no type filter, using the tip's adcode as the city,
			// and asks for the first page of at most 10 POIs.
			query = new PoiSearch.Query(map.get("name"), "", map.get("adcode"));
			query.setPageSize(10);
			query.setPageNum(0);
			// 根据名字和城市编码查
			poiSearch = new PoiSearch(SelectAddrByInputActivity.this, query);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

				@Override
				public void onPoiSearched(PoiResult poiResult, int rCode) {
					if (rCode == 0) {// success
						// The response is accepted only if its query equals the one most recently
						// stored in the query field; otherwise the no-result toast is shown.
						if (poiResult != null && poiResult.getQuery() != null
								&& poiResult.getQuery().equals(query)) {// OK
							Log.i("INPUT_ALERT", "onPoiSearched");
							List<PoiItem> poiItems = poiResult.getPois();
							Log.i("INPUT_ALERT", "onPoiSearched=>poiItems.size=" + poiItems.size());
							if (poiItems != null && poiItems.size() > 0) {
								// Only the first POI is used.
								PoiItem poi = poiItems.get(0);
								String poiTitle = poi.getTitle();
								String cityName = poi.getCityName();
								String provinceName = poi.getProvinceName();
								// Regions that have long official names are cut down to their
								// short names, for example "新疆维吾尔自治区" becomes "新疆", and any other
								// name loses "省", so "广东省" becomes "广东"; an empty province falls
								// back to the city name.
								if (!TextUtils.isEmpty(provinceName)) {
									if (provinceName.contains("宁夏")) {
										provinceName = "宁夏";
									} else if (provinceName.contains("新疆")) {
										provinceName = "新疆";
									} else if (provinceName.contains("广西")) {
										provinceName = "广西";
									} else if (provinceName.contains("西藏")) {
										provinceName = "西藏";
									} else if (provinceName.contains("内蒙古")) {
										provinceName = "内蒙古";
									} else if (provinceName.contains("香港")) {
										provinceName = "香港";
									} else if (provinceName.contains("澳门") || provinceName.contains("澳門")) {
										provinceName = "澳门";
									} else if (provinceName.contains("省")) {
										provinceName = provinceName.replace("省", "");
									}
								} else {
									provinceName = cityName;
								}
								// An empty city takes the province; Hong Kong and Macau get their
								// full region names.
								if(TextUtils.isEmpty(cityName)){
									cityName = provinceName;
									if("香港".equals(cityName)){
										cityName = "香港特别行政区";
									}else if("澳门".equals(cityName)){
										cityName = "澳门特别行政区";
									}
								}
								// 去掉名称中的“市”
								if (!TextUtils.isEmpty(cityName) && cityName.contains("市")) {
									cityName = cityName.replace("市", "");
								}
								if (!TextUtils.isEmpty(provinceName) && provinceName.contains("市")) {
									provinceName = provinceName.replace("市", "");
								}
								HistorySearchDBHelper db = new HistorySearchDBHelper(SelectAddrByInputActivity.this);
								HotCircle hc;
								// Cross-city modes return the city and province; other modes
								// return the POI title with an empty province. In both cases the
								// returned name and coordinates are added to history.
								if ("2".equals(from) || "4".equals(from)) {
									goToAddRoute(cityName, String.valueOf(poi.getLatLonPoint().getLatitude()), String.valueOf(poi.getLatLonPoint().getLongitude()), provinceName);
									hc = new HotCircle(cityName, String.valueOf(poi.getLatLonPoint().getLatitude()), String.valueOf(poi.getLatLonPoint().getLongitude()));
								}else{
									goToAddRoute(poiTitle, String.valueOf(poi.getLatLonPoint().getLatitude()), String.valueOf(poi.getLatLonPoint().getLongitude()), "");
									hc = new HotCircle(poiTitle, String.valueOf(poi.getLatLonPoint().getLatitude()), String.valueOf(poi.getLatLonPoint().getLongitude()));
								}
								db.addLog(hc);
								db.closeDB();
							}else{
								showToast("无查询结果");
							}
						} else {
							showToast("无查询结果");
						}
					} else if (rCode == 27) {
						showToast("网络出错");
					} else if (rCode == 32) {
						showToast("不合法的KEY");
					} else {
						showToast("位置错误");
					}
				}

				@Override
				public void onPoiItemDetailSearched(PoiItemDetail arg0,
						int arg1) {
				}

			});

			poiSearch.searchPOIAsyn();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null Intent are checked; name, latitude and longitude
		// are overwritten from its extras.
		if (requestCode == SELECT_ADDR_BY_MAP && data != null) {
			// called when user selected item from map.
			name = data.getExtras().getString("name");
			latitude = data.getExtras().getString("latitude");
			longitude = data.getExtras().getString("longitude");
			String city = data.getExtras().getString("city");
			String province = data.getExtras().getString("province");
			// Cross-city modes return the map's city instead of the place name.
			if ("2".equals(from) || "4".equals(from))
				name = city;
			goToAddRoute(name, latitude, longitude, province);
		}
	}

	/**
	 * go to the corresponding view
	 * 
	 * @param name
	 * @param latitude
	 * @param longitude
	 * @param provinceName
	 */
	private void goToAddRoute(String name, String latitude, String longitude, String provinceName) {
		// Re-enables input tips.
		isShowTips = true;
		// The class chosen from "from" is only carried inside the result Intent; the activity
		// finishes with it as result data and does not start that class.
		Intent intent = null;
		if ("1".equals(from)) {
			intent = new Intent(this, AddFindDriverWorkRouteActivity.class);
		} else if ("2".equals(from)) {
			intent = new Intent(this, AddFindDriverLongRouteActivity.class);
		} else if ("3".equals(from)) {
			intent = new Intent(this, AddFindPassagerWorkRouteActivity.class);
		} else if ("4".equals(from)) {
			intent = new Intent(this, AddFindPassagerLongRouteActivity.class);
		} else if ("5".equals(from)) {
			intent = new Intent(this, CommonAddrActivity.class);
		} else if ("6".equals(from)) {
			intent = new Intent(this, IndexActivity.class);
		}
		Bundle bd = new Bundle();
		bd.putString("name", name);
		bd.putString("latitude", latitude);
		bd.putString("longitude", longitude);
		bd.putString("province", provinceName);
		intent.putExtras(bd);
		// The caller receives result code 100, with the Bundle keys name, latitude, longitude and
		// province.
		setResult(100, intent);
		finish();
	}
	
	/**
	 * Rebuilt for each tip response that arrives while the activity is in the foreground.
	 */
	private SelectAddrByInputAdapter aAdapter;
	/**
	 * The tip rows as maps with keys name, adcode and district; they are shared by reference with
	 * the adapter and read by the tip click listener.
	 */
	private List<HashMap<String,String>> listString = new ArrayList<HashMap<String,String>>();
	/**
	 * True between onResume and onPause; it gates showing the tip dropdown.
	 */
	private boolean isActivityRun = false;
	/**
	 * Time of the last accepted map click in milliseconds; 0 means the map has not been opened
	 * yet.
	 */
	private long lastClickMapButton = 0l;
	/**
	 * Cleared only while a tip's text is being set, and set back to true right after that and in
	 * goToAddRoute.
	 */
	private boolean isShowTips = true;
	
	/**
	 * AutoCompleteTextView requires a Filterable adapter; this one shows the given tip list as it
	 * is.
	 */
	private class SelectAddrByInputAdapter extends BaseAdapter implements Filterable {

		private MyFilter mFilter;
		private List<HashMap<String,String>> mData;
		public SelectAddrByInputAdapter(List<HashMap<String,String>> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (mData != null && mData.size() > 0 ? mData.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (mData != null && mData.size() > 0 ? mData.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.search_by_keyword_list, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.area = (TextView) convertView.findViewById(R.id.area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last row hides its divider, and other rows show it again because recycled views
			// may have hidden it.
			if (position == getCount() - 1) {
				convertView.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}

			HashMap<String, String> map = mData.get(position);
			holder.name.setText(map.get("name"));
			holder.area.setText(map.get("district"));
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// A single filter is created lazily and reused.
			if (mFilter == null) {
				mFilter = new MyFilter();
			}
			return mFilter;
		}

		class ViewHolder {
			public TextView name;
			public TextView area;
		}

		private class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The filter does no narrowing: every tip is returned whatever the constraint,
				// since the tips already match the typed text.
				if (mData == null) {
					mData = new ArrayList<HashMap<String,String>>();
				}
				results.values = mData;
				results.count = mData.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty result invalidates the data set instead of reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	}
	
	@Override
	protected void onResume() {
		// The flag is set before the superclass call so that tip replies arriving during resume
		// can show the dropdown.
		isActivityRun = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Cleared on pause so that tip replies no longer open the dropdown.
		isActivityRun = false;
		super.onPause();
	}
	
}
