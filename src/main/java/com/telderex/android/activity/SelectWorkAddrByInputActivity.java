/*
 * Lets the user pick a work address in three ways: tapping a search-history row, tapping a keyword
 * suggestion from an asynchronous POI search, or tapping a hard-coded hot-area button. Each path
 * puts name, latitude and longitude strings into a Bundle on an intent naming
 * SetWorkAddrMapActivity, sets result code 100 and finishes. Typing calls doSearchQuery, and its
 * callback onPoiSearched rebuilds schResult and the dropdown adapter in the same order. The
 * suggestion click handler relies on that pairing, and the history click handler indexes into
 * data, which getHistory fills.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.HistorySearchListViewAdapter;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.MyListView;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dortezo.android.common.api.model.HotCircle;
import com.dortezo.android.common.db.HistorySearchDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置工作地址按输入方式
 */
public class SelectWorkAddrByInputActivity extends NormalActivity implements
		TextWatcher, PoiSearch.OnPoiSearchListener {

	private AutoCompleteTextView keyTextView;
	private static final int SELECT_ADDR_BY_MAP = 1001;
	/**
	 * name, latitude and longitude are seeded from intent extras in onCreate and blanked by the
	 * clear button.
	 */
	private String name;
	private String latitude;
	private String longitude;
	/**
	 * Filled by initHotCircle; onViewClick finds entries by comparing a button's text with each
	 * name.
	 */
	private ArrayList<HotCircle> circles = new ArrayList<HotCircle>();
	/**
	 * Null until the first non-empty search result arrives; entry i matches dropdown suggestion i
	 * of the adapter built alongside it.
	 */
	private ArrayList<HotCircle> schResult;
	/**
	 * Backs the history list, so a clicked row index reads straight from here.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the most recent query; onPoiSearched drops any result whose query does not equal it.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private int currentPage;// 当前页面，从0开始计数
	private PoiSearch poiSearch;// POI搜索
	private MyListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_work_addr);

		keyTextView = (AutoCompleteTextView) findViewById(R.id.select_by_input_keyword_textview);
		// Applies the name/latitude/longitude extras only when the name is non-empty.
		if (getIntent().getExtras() != null
				&& !TextUtils.isEmpty(getIntent().getExtras().getString("name"))) {
			keyTextView.setText(getIntent().getExtras().getString("name"));
			name = getIntent().getExtras().getString("name");
			latitude = getIntent().getExtras().getString("latitude");
			longitude = getIntent().getExtras().getString("longitude");
		}

		// Runs after the first block, so the POSITION_* extras win when both sets are present; it
		// is keyed on POSITION_LATITUDE being non-empty.
		if (getIntent().getExtras() != null
				&& !TextUtils.isEmpty(getIntent().getExtras().getString(
						"POSITION_LATITUDE"))) {
			keyTextView.setText(getIntent().getExtras().getString(
					"POSITION_ADDR"));
			name = getIntent().getExtras().getString(
					"POSITION_ADDR");
			latitude = getIntent().getExtras().getString(
					"POSITION_LATITUDE");
			longitude = getIntent().getExtras().getString(
					"POSITION_LONGITUDE");
		}
		// 初始化热点工作地址
		initHotCircle();

		listView = (MyListView) findViewById(R.id.add_route_input_listview);
		// The adapter receives the same list object that getHistory stores in data, so the click
		// index lines up with data.
		listView.setAdapter(new HistorySearchListViewAdapter(this,
				getHistory()));
		// 点击历史记录将数据传递给新页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				HashMap<String, Object> map = data.get(index);
				Intent intent = new Intent(SelectWorkAddrByInputActivity.this,
						SetWorkAddrMapActivity.class);
				// 添加传递参数
				Bundle bd = new Bundle();
				bd.putString("name", map.get("name").toString());
				bd.putString("latitude", map.get("latitude").toString());
				bd.putString("longitude", map.get("longitude").toString());
				intent.putExtras(bd);
				// Result code 100 with name, latitude and longitude extras is the contract shared
				// by all three selection paths.
				setResult(100, intent);
				finish();

			}

		});

		// 输入监听，触发关键字搜索
		keyTextView.addTextChangedListener(this);
		keyTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The chosen suggestion is logged to the history database before returning, so it
				// shows up in the history list next time.
				HistorySearchDBHelper db = new HistorySearchDBHelper(
						SelectWorkAddrByInputActivity.this);
				// position indexes the filtered dropdown, so it is mapped to the schResult entry
				// whose name matches the tapped suggestion.
				String title = String.valueOf(keyTextView.getAdapter().getItem(position));
				// The dropdown may be filtered, so the tapped title is looked up by name; for
				// example, if schResult is [A, B] and only B is shown at position 0, the loop sets
				// position to 1. With no match, position stays the dropdown index.
				for (int i = 0; i < schResult.size(); i++) {
					if (title.equals(schResult.get(i).getName())) {
						position = i;
						break;
					}
				}
				db.addLog(new HotCircle(schResult.get(position).getName(),
						schResult.get(position).getLatitude(), schResult.get(
								position).getLongitude()));
				db.closeDB();

				Intent intent = new Intent(SelectWorkAddrByInputActivity.this,
						SetWorkAddrMapActivity.class);

				// 添加传递参数
				Bundle bd = new Bundle();
				bd.putString("name", schResult.get(position).getName());
				bd.putString("latitude", schResult.get(position).getLatitude());
				bd.putString("longitude", schResult.get(position)
						.getLongitude());
				intent.putExtras(bd);

				setResult(100, intent);
				finish();
			}
		});

		// The literal "搜索" acts as placeholder text: it is cleared on focus and restored on blur
		// when the field is empty.
		keyTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (keyTextView.getText().toString().equals("搜索")) {
						keyTextView.setText("");
					}
				} else {
					if (keyTextView.getText().toString().equals("")) {
						keyTextView.setText("搜索");
					}
				}
			}
		});
	}

	/**
	 * 初始化热点工作地址
	 */
	public void initHotCircle() {
		// Each name must equal a button's text exactly, because onViewClick finds the hot area by
		// text.
		HotCircle hc = new HotCircle("环保园", "40.069622", "116.192688");
		circles.add(hc);

		HotCircle hc1 = new HotCircle("回龙观", "40.080732", "116.348994");
		circles.add(hc1);

		HotCircle hc2 = new HotCircle("中关村", "39.986276", "116.306188");
		circles.add(hc2);

		HotCircle hc3 = new HotCircle("上地", "40.037573", "116.316773");
		circles.add(hc3);

		HotCircle hc4 = new HotCircle("望京", "39.995433", "116.475364");
		circles.add(hc4);

		HotCircle hc5 = new HotCircle("国贸", "39.910587", "116.467978");
		circles.add(hc5);

		HotCircle hc6 = new HotCircle("天通苑", "40.076821", "116.419404");
		circles.add(hc6);

		HotCircle hc7 = new HotCircle("西三旗", "40.054267", "116.353630");
		circles.add(hc7);

		HotCircle hc8 = new HotCircle("四惠", "39.909531", "116.521060");
		circles.add(hc8);

		HotCircle hc9 = new HotCircle("沙河", "40.149564", "116.294774");
		circles.add(hc9);

		HotCircle hc10 = new HotCircle("奥运村", "40.003862", "116.406678");
		circles.add(hc10);

		HotCircle hc11 = new HotCircle("五道口", "40.000171", "116.343418");
		circles.add(hc11);

		HotCircle hc12 = new HotCircle("东直门", "39.942517", "116.439789");
		circles.add(hc12);

		HotCircle hc13 = new HotCircle("方庄", "39.866948", "116.435207");
		circles.add(hc13);

		HotCircle h14 = new HotCircle("丽泽桥", "39.868777", "116.318627");
		circles.add(h14);

		HotCircle hc15 = new HotCircle("通州梨园", "39.884980", "116.674276");
		circles.add(hc15);

		HotCircle hc16 = new HotCircle("亦庄", "39.811261", "116.531091");
		circles.add(hc16);

		HotCircle hc17 = new HotCircle("总部基地", "39.821084", "116.296219");
		circles.add(hc17);
	}

	/**
	 * 获取搜索记录数据集
	 */
	public ArrayList<HashMap<String, Object>> getHistory() {

		// The database is opened and closed on each call; a null or empty findAll result leaves
		// data unchanged.
		HistorySearchDBHelper db = new HistorySearchDBHelper(this);
		ArrayList<HotCircle> hcs = db.findAll();
		db.closeDB();

		if (hcs != null && hcs.size() > 0) {

			for (HotCircle hc : hcs) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", hc.getName());
				map.put("latitude", hc.getLatitude());
				map.put("longitude", hc.getLongitude());

				// Rows are appended to the data field rather than to a new list, which keeps the
				// returned list identical to the one the click handler reads.
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * 按钮处理
	 * 
	 * @param view
	 */
	public void onViewClick(View view) {

		switch (view.getId()) {

		// 返回
		case R.id.add_route_input_select_back_button:
			onBackPressed();
			break;

		// 清除
		case R.id.select_by_input_clear_button:
			// Clearing empties both the text field and the stored selection.
			keyTextView.setText("");
			name = "";
			longitude = "";
			latitude = "";
			break;
		// 设置附近的热门搜索
		default:
			// The default case assumes the clicked view is a TextView; a failed cast or any other
			// exception is caught and printed.
			try {
				final TextView tv = (TextView) view;
				// A matching name finishes the activity with that hot area's coordinates.
				for (HotCircle hc : circles) {
					if (tv.getText().equals(hc.getName())) {
						Intent intent_s = new Intent(this,
								SetWorkAddrMapActivity.class);
						// 添加传递参数
						Bundle bd = new Bundle();
						bd.putString("name", hc.getName());
						bd.putString("latitude", hc.getLatitude());
						bd.putString("longitude", hc.getLongitude());
						intent_s.putExtras(bd);
						setResult(100, intent_s);

						finish();
					}
					// The check sits inside the loop, so for the "更多" button its body runs once
					// per entry in circles; the repeated work ends in the same state.
					if (tv.getText().equals("更多")) {
						// show more search items
						findViewById(R.id.add_route_input_tabaleRow_zero_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_first_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_second_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_fourth_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_fifth_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_third_hiden)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.add_route_input_tabaleRow_right_hiden)
								.setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.add_route_input_tabaleRow_right_hiden))
								.setBackgroundResource(R.drawable.kong);

						// After 100 ms the "更多" button is relabelled "沙河", so a later tap matches
						// the 沙河 entry in circles and selects it.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								tv.setText("沙河");
								tv.setTextColor(getResources().getColor(
										R.color.hot_circle_color));
							}
						}, 100);
						// The history list is hidden to make room for the revealed hot-area rows.
						listView.setVisibility(View.GONE);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * 输入监听
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Input is trimmed, so whitespace-only text starts no search.
		String keyWord = s.toString().trim();
		if (keyWord != null && !"".equals(keyWord)) {
			doSearchQuery(keyWord);
		}
	}

	/**
	 * 开始进行poi搜索
	 *
	 */
	protected void doSearchQuery(String keyWord) {
		// Each text change starts a new search for page 0 with up to 10 items in 北京; results
		// arrive later through onPoiSearched.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord,"", "北京");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * POI详情查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail pid, int rCode) {

	}

	/**
	 * POI查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

		// rCode 0 means success; 27 and 32 get network and key messages, and any other code gets a
		// generic message.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Responses to earlier keystrokes fail this check and are ignored, so only the
				// latest query fills the dropdown.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// An empty POI list leaves the previous schResult and adapter in place.
					if (poiItems != null && poiItems.size() > 0) {
						List<String> listString = new ArrayList<String>();
						// schResult and listString are built in the same order, so index i in both
						// refers to the same POI; coordinates become strings through
						// concatenation.
						schResult = new ArrayList<HotCircle>();
						for (PoiItem item : poiItems) {
							listString.add(item.getTitle());
							HotCircle hc = new HotCircle(item.getTitle(), item
									.getLatLonPoint().getLatitude()
									+ "", item.getLatLonPoint().getLongitude()
									+ "");
							schResult.add(hc);
						}
						ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.search_by_keyword_list, R.id.name, listString);
						// Setting a new adapter replaces the suggestions shown by the
						// AutoCompleteTextView.
						keyTextView.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// Shown only when the result or its query is null; a successful search with no
				// items shows nothing.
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
}
