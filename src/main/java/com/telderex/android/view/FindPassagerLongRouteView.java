/*
 * Builds and submits the form for publishing a route that looks for passengers, either as a single
 * trip (route_type 2) or a long-term one (route_type 1) with chosen weekdays. Taps go through
 * OnViewClickManager, which opens place, description and agreement screens or a date-time dialog;
 * results come back through the public setters (setAddrInfo, setCity, setDesc, setTime, setDate),
 * which update the fields and labels. Once both endpoints have coordinates, an asynchronous drive
 * search fills distance and shows a suggested seat price. addRoute runs checkInput, packs every
 * field into a parameter map and sends it through one of two blocking tasks. init casts context to
 * AddFindPassagerLongRouteActivity, so the view only works inside that activity.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindPassagerLongRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.adapter.AddRouteCarGridViewAdapter;
import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.adapter.WaysAdapter;
import com.telderex.android.api.route.AddInviteRouteAsyncTask;
import com.telderex.android.api.route.AddPassagerRouteAsyncTask;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.user.car.LoadCarRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.SoftInputManager;
import com.dortezo.android.common.normal.StringUtil;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FindPassagerLongRouteView extends LinearLayout implements
		RouteSearch.OnRouteSearchListener {
	/**
	 * Request codes used with startActivityForResult: 1003 for the start place picker, 1004 for
	 * the end place picker and 1005 for the description editor.
	 */
	static final int START_INPUT_REQUEST_CODE = 1003;
	static final int END_INPUT_REQUEST_CODE = 1004;
	static final int INPUT_DESC_CODE = 1005;
	static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
	static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
	static final int INPUT_DRIVER_DESC_CODE = 1010;

	private ListView waysListView;
	private Context context = null;
	private TextView startEditText;
	private TextView endEditText;
	private TextView startDateTextView;
	private TextView startTimeTextView;
	private TextView startNewTimeTextView;

	private MyGridView carListGridView;
	private TextView seatCountTextView;
	private EditText priceEditText;

	private TextView descTextView;

	/**
	 * Chosen start and end places, stored as strings; the coordinates are parsed to doubles only
	 * when a drive search is started.
	 */
	private String startName;
	private String startProvinceName;
	private String startLatitude;
	private String startLongitude;
	private String endName;
	private String endProvinceName;
	private String endLatitude;
	private String endLongitude;

	/**
	 * Set to 1 or 2 by the click handler; setTime and setDate update the labels only while it is
	 * 1.
	 */
	private int timeMode = 1;

	/**
	 * cars holds every car the server returned; tempCars holds only the listed ones, in the same
	 * order as the rows in data, so a grid position indexes both.
	 */
	private ArrayList<Car> cars = null;
	private ArrayList<Car> tempCars = new ArrayList<Car>();
	private AddRouteCarGridViewAdapter gridViewAdapter;
	private ArrayList<HashMap<String, Object>> data;

	private String selectDateTime;

	private RouteSearch routeSearch;
	/**
	 * Sum of the step lengths of the first path from the last successful drive search, in metres;
	 * stays 0 until a search returns and is sent as "mileage".
	 */
	private float distance;
	private TextView distancePriceTextview;

	/**
	 * Empty means no car is chosen, which checkInput rejects; it is filled with the first listed
	 * car when the car list loads.
	 */
	private String car_id = "";
	private boolean agree_select = true;// 是否选择同意《合乘协议》

	private OnViewClickManager listener;

	/**
	 * Driving mode passed unchanged to every DriveRouteQuery.
	 */
	private int drivingMode = 0;

	/**
	 * Cleared for two seconds after each tap on the add button so repeated taps in that window do
	 * not submit twice.
	 */
	private boolean addButtonCanClick = true;

	private Spinner plantSpinner;

	private ArrayAdapter plantAdapter;

	private String[] plants = null;

	/**
	 * One-based index of the chosen seat count item (spinner position + 1).
	 */
	private int select_plant_id = 0;

	/**
	 * 2 for a single trip, 1 for a long-term route; it picks the validation rules, the start_time
	 * format and which date widgets are visible.
	 */
	private int route_type = 2;

	/**
	 * Weekday flags for long-term routes; Monday to Friday start selected and each button tap
	 * flips one of them.
	 */
	private boolean mondaySelect = true;
	private boolean tuesdaySelect = true;
	private boolean wednesdaySelect = true;
	private boolean thursdaySelect = true;
	private boolean fridaySelect = true;
	private boolean saturdaySelect = false;
	private boolean sundaySelect = false;

	private WaysAdapter waysAdapter;
	/**
	 * Stops added with setCity, each a map with "city", "province", "lat" and "lng" keys; null
	 * until the first stop is added.
	 */
	private ArrayList<HashMap<String, Object>> waysData;

	public FindPassagerLongRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FindPassagerLongRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 检查途经的地点是否有和起点或者终点相同的，或途经点之间是否重复
	 */
	public boolean checkWays() {
		if (waysData != null && waysData.size() > 0) {
			for (int i = 0; i < waysData.size(); i++) {
				// A stop matches an endpoint only when both the city name and the province are
				// equal; an empty start or end name never matches.
				if (!TextUtils.isEmpty(startName)
						&& startName.equals(waysData.get(i).get("city")
								.toString())
						&& startProvinceName.equals(waysData.get(i)
								.get("province").toString())) {
					return true;
				} else if (!TextUtils.isEmpty(endName)
						&& endName.equals(waysData.get(i).get("city")
								.toString())
						&& endProvinceName.equals(waysData.get(i)
								.get("province").toString())) {
					return true;
				} else {
					// Compares each stop with every other stop, so any two stops with the same
					// city and province make the check fail.
					for (int j = 0; j < waysData.size(); j++) {
						if (i != j) {
							if ((waysData.get(i).get("city").toString()
									.equals(waysData.get(j).get("city")
											.toString()))
									&& (waysData.get(i).get("province")
											.toString().equals(waysData.get(j)
											.get("province").toString()))) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 检查这个地点是否已在途经点中
	 */
	public boolean checkWaysHasAddr(String adddr, String province) {
		if (waysData != null && waysData.size() > 0) {
			for (int i = 0; i < waysData.size(); i++) {
				// Used by setAddrInfo to refuse a start or end that is already one of the stops.
				if (!TextUtils.isEmpty(adddr)
						&& adddr.equals(waysData.get(i).get("city").toString())
						&& province.equals(waysData.get(i).get("province")
								.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检查输入的信息是否合法
	 */
	public boolean checkInput() {
		// Checks run in a fixed order and stop at the first failure, each showing its own toast:
		// start, end, start equal to end, stops clashing, past time, agreement, car, weekdays.
		if (startName == null || startName.equals("") || startLatitude == null
				|| startLatitude.equals("") || startLongitude == null
				|| startLongitude.equals("")) {
			((NormalActivity) context).showToast("请输入起点");
			return false;
		} else if (endName == null || endName.equals("") || endLatitude == null
				|| endLatitude.equals("") || endLongitude == null
				|| endLongitude.equals("")) {
			((NormalActivity) context).showToast("请输入终点");
			return false;
		} else if (startName.equals(endName)
				&& startProvinceName.equals(endProvinceName)) {
			((NormalActivity) context).showToast(context.getResources()
					.getString(R.string.add_route_start_end_not_equal_alert));
			return false;
		} else if (checkWays()) {
			((NormalActivity) context).showToast(context.getResources()
					.getString(R.string.add_route_start_end_not_equal_alert));
			return false;
		} else {
			String tStartTime = selectDateTime;

			// selectDateTime holds "yyyy-MM-dd HH:mm" text, possibly without zero padding when it
			// came from the date-time dialog.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// Only single trips are rejected for a past time; a long-term route keeps its date
				// part but only the time of day is used. A parse failure shows the exception
				// message but the remaining checks still run.
				if (sdf.parse(tStartTime).getTime() < System
						.currentTimeMillis()) {// 单次行程选择的时间已过期，则显示错误
					if (route_type == 2) {
						((NormalActivity) context).showToast("您选择的出发时间已过期，请重新选择");
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				((NormalActivity) context).showToast(e.getMessage().toString());
			}

			if (!agree_select) {
				((NormalActivity) context).showToast("您还未同意《合乘协议》");
				return false;
			} else if ("".equals(car_id)) {
				((NormalActivity) context).showToast("请选择车辆");
				return false;
			} else if (route_type == 1) {
				// A long-term route needs at least one weekday chosen.
				if (!mondaySelect && !tuesdaySelect && !wednesdaySelect
						&& !thursdaySelect && !fridaySelect && !saturdaySelect
						&& !sundaySelect) {
					((NormalActivity) context).showToast(context
							.getResources().getString(
									R.string.add_route_long_alert));
					return false;
				}
			}

			return true;
		}
	}

	public void addRoute() {

		if (!checkInput()) {
			return;
		}

		// Keys in this map are the request parameter names sent by the route tasks.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("start_name", startName);
		map.put("start_lat", startLatitude);
		map.put("start_lng", startLongitude);
		map.put("end_name", endName);
		map.put("end_lat", endLatitude);
		map.put("end_lng", endLongitude);
		map.put("car_id", car_id);
		// Sent as a float string in metres, e.g. "47300.0"; it is "0.0" if no drive search has
		// finished yet.
		map.put("mileage", "" + distance);
		map.put("start_province", startProvinceName);
		map.put("end_province", endProvinceName);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		map.put("start_time", selectDateTime);
		// For a long-term route, start_time is cut to its time of day, e.g. "2:05" style dialog
		// text or "08:30" becomes "08:30" in HH:mm form.
		if (route_type == 1) {
			try {
				map.put("start_time", sdf2.format(sdf.parse(selectDateTime)));// 长期行程传HH:MM格式的值
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// and its weekdays, as the commute forms send them: "&route_schedule[]=mon&..." under "kong"
			map.put("long_flag", "1");
			// The two arrays are parallel, so days[i] is appended only when its flag chosen[i] is
			// set; with the default Monday to Friday the value is five "&route_schedule[]="
			// entries.
			String[] days = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
			boolean[] chosen = { mondaySelect, tuesdaySelect, wednesdaySelect, thursdaySelect, fridaySelect, saturdaySelect, sundaySelect };
			StringBuffer schedule = new StringBuffer();
			for (int i = 0; i < days.length; i++) {
				if (chosen[i]) {
					schedule.append("&route_schedule[]=").append(days[i]);
				}
			}
			map.put("kong", schedule.toString());
		}
		// Reads start_time back from the map so the end time follows whichever format was stored
		// above; if parsing fails, end_time equals start_time.
		String tempEndTime = map.get("start_time").toString();
		Date tempDate;
		try {
			// end_time is start_time plus one minute, e.g. 08:30 becomes 08:31, rolling into the
			// next day after 23:59. A long-term route uses the bare HH:mm pattern.
			SimpleDateFormat endSdf = route_type == 1 ? sdf2 : sdf;
			tempDate = endSdf.parse(tempEndTime);
			tempEndTime = endSdf.format(tempDate.getTime() + 60 * 1000);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		map.put("end_time", tempEndTime);
		// The seat count label shows the text of the spinner item chosen in init or later.
		map.put("seat_num", "" + seatCountTextView.getText().toString());
		try {
			// The input filters limit the field to four characters, so the largest value is 9999,
			// which becomes 999900; an empty or non-numeric field stops the submission with a
			// toast.
			int p = Integer.parseInt(priceEditText.getText().toString());
			// 价格乘以100转换成分
			double ps = p * 100;
			map.put("price", "" + (int) ps);
		} catch (Exception e) {
			e.printStackTrace();
			((NormalActivity) context).showToast("价格只能为数字");
			return;
		}
		map.put("route_category", "4");
		// Each stop is sent as indexed keys, e.g. the first stop as ways[0][name],
		// ways[0][province], ways[0][lat] and ways[0][lng].
		if (waysData != null && waysData.size() > 0) {
			for (int i = 0; i < waysData.size(); i++) {
				map.put("ways[" + i + "][name]", waysData.get(i).get("city")
						.toString());
				map.put("ways[" + i + "][province]", waysData.get(i)
						.get("province").toString());
				map.put("ways[" + i + "][lat]",
						waysData.get(i).get("lat").toString());
				map.put("ways[" + i + "][lng]",
						waysData.get(i).get("lng").toString());
			}
		}
		// The label text "请输入说明" is treated as no description.
		String desc = descTextView.getText().toString();
		if (desc.equals("请输入说明")) {
			desc = "";
		}
		try {
			// The description is URL-encoded as UTF-8; if encoding throws, the raw text is sent
			// and the error is logged.
			map.put("desc", URLEncoder.encode(desc, "UTF-8"));
		} catch (Exception e) {
			map.put("desc", desc);
			DortezoLog.logE(e, this);
		}
		map.put("agreement", "yes");
		// An invite extra equal to "1" sends the route with the passenger's uid through the invite
		// task; any other value, or no value, uses the normal passenger route task.
		if (((AddFindPassagerLongRouteActivity) context).getIntent().getExtras()
				.getString("invite") != null
				&& "1".equals(((AddFindPassagerLongRouteActivity) context)
						.getIntent().getExtras().getString("invite"))) { // 如果是邀请行程
			map.put("passenger_uid",
					((AddFindPassagerLongRouteActivity) context)
							.getIntent().getExtras()
							.getString("passenger_uid"));
			AddInviteRouteAsyncTask addInviteRouteTask = new AddInviteRouteAsyncTask(
					context,
					new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
							// On success the invite flow passes the invited user's name and
							// header_url to the success screen; both flows start it with request
							// code 2003.
							Intent intent = new Intent(context,
									AddRouteSuccessActivity.class);
							String invite = ((AddFindPassagerLongRouteActivity) context)
									.getIntent().getExtras()
									.getString("invite");
							if (invite != null && invite.equals("1")) {
								Bundle bd = new Bundle();
								String content = ((AddFindPassagerLongRouteActivity) context)
										.getIntent().getExtras()
										.getString("user_name");
								bd.putString(
										"header_url",
										((AddFindPassagerLongRouteActivity) context)
												.getIntent().getExtras()
												.getString("header_url"));
								bd.putString("name", content);
								intent.putExtras(bd);
							}
							((AddFindPassagerLongRouteActivity) context)
									.startActivityForResult(intent, 2003);

						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
							((NormalActivity) context).showToast(result
									.getMessage());
						}
					});
			addInviteRouteTask.execute(map);
		} else {
			// Same result handling as the invite task, but the success screen gets no extras.
			AddPassagerRouteAsyncTask addPassagerTask = new AddPassagerRouteAsyncTask(
					context,
					new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
							Intent intent = new Intent(context,
									AddRouteSuccessActivity.class);

							((AddFindPassagerLongRouteActivity) context)
									.startActivityForResult(intent, 2003);
						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
							((NormalActivity) context).showToast(result
									.getMessage());
						}
					});
			addPassagerTask.execute(map);
		}

	}

	/**
	 * 设置输入的起点或终点信息
	 * 
	 * @param addr
	 * @param province
	 * @param lat
	 * @param lon
	 * @param type
	 *            1为起点，其他为终点
	 */
	public void setAddrInfo(String addr, String province, String lat,
			String lon, int type) {
		// A place already used as a stop is refused for either endpoint, with the same toast as an
		// equal start and end.
		if (checkWaysHasAddr(addr, province)) {
			((NormalActivity) context).showToast(context.getResources()
					.getString(R.string.add_route_start_end_not_equal_alert));
			return;
		}
		// The new place is compared with the text shown in the other endpoint field, so picking
		// the same name for start and end is refused.
		if (type == 1) {
			if (addr.equals(endEditText.getText().toString())) {
				((NormalActivity) context).showToast(context.getResources()
						.getString(R.string.add_route_start_end_not_equal_alert));
				return;
			}
			startName = addr;
			startProvinceName = province;
			startLatitude = lat;
			startLongitude = lon;
			startEditText.setText(addr);
			startEditText.setTextColor(getResources().getColor(
					R.color.edittext_normal_color));
			// An empty address clears the endpoint and puts the placeholder text and default
			// colour back on the field.
			if ("".equals(addr)) {
				startEditText.setText("请输入起点");
				startEditText.setTextColor(getResources().getColor(
						R.color.edittext_default_color));
			}
		} else {
			if (addr.equals(startEditText.getText().toString())) {
				((NormalActivity) context).showToast(context.getResources()
						.getString(R.string.add_route_start_end_not_equal_alert));
				return;
			}
			endName = addr;
			endProvinceName = province;
			endLatitude = lat;
			endLongitude = lon;
			endEditText.setText(addr);
			endEditText.setTextColor(getResources().getColor(
					R.color.edittext_normal_color));
			if ("".equals(addr)) {
				endEditText.setText("请输入终点");
				endEditText.setTextColor(getResources().getColor(
						R.color.edittext_default_color));
			}
		}

		// The drive search starts only when both endpoints have a name and coordinates; until then
		// distance keeps its last value.
		if (startName == null || "".equals(startName) || endName == null
				|| "".equals(endName) || startLatitude == null
				|| "".equals(startLatitude) || endLatitude == null
				|| "".equals(endLatitude) || endLatitude == null
				|| "".equals(endLatitude) || endLongitude == null
				|| "".equals(endLongitude)) {
			return;
		}
		// Coordinates are stored as strings, so a value that is not a number makes parseDouble
		// throw here.
		LatLonPoint sL = new LatLonPoint(Double.parseDouble(startLatitude),
				Double.parseDouble(startLongitude));
		LatLonPoint eL = new LatLonPoint(Double.parseDouble(endLatitude),
				Double.parseDouble(endLongitude));

		searchRouteResult(sL, eL);
	}

	@SuppressLint("SimpleDateFormat")
	public void init() {

		// Inflates the form layout into this view itself, so every findViewById below searches
		// that layout.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.add_find_passager_long_route, this);
		this.listener = new OnViewClickManager();

		waysListView = (ListView) findViewById(R.id.add_find_passager_long_route_listview);

		startEditText = (TextView) findViewById(R.id.find_passager_start_edittext);
		endEditText = (TextView) findViewById(R.id.find_passager_end_edittext);

		startTimeTextView = (TextView) findViewById(R.id.find_passager_start_time_textview);
		startNewTimeTextView = (TextView) findViewById(R.id.add_route_start_time_textview);

		startDateTextView = (TextView) findViewById(R.id.find_passager_start_date_textview);
		carListGridView = (MyGridView) findViewById(R.id.find_passager_car_list_gridview);
		seatCountTextView = (TextView) findViewById(R.id.find_passage_seat_count_textview);

		priceEditText = (EditText) findViewById(R.id.find_passage_price_eidttext);

		descTextView = (TextView) findViewById(R.id.find_passage_desc_textview2);
		distancePriceTextview = (TextView) findViewById(R.id.distance_price_textview);

		startEditText.setOnClickListener(listener);
		seatCountTextView.setOnClickListener(listener);
		endEditText.setOnClickListener(listener);
		startTimeTextView.setOnClickListener(listener);
		startNewTimeTextView.setOnClickListener(listener);
		startDateTextView.setOnClickListener(listener);
		findViewById(R.id.find_passager_cooperation_textview)
				.setOnClickListener(listener);
		findViewById(R.id.search_route_date_layout).setOnClickListener(listener);
		findViewById(R.id.find_passage_desc_layout).setOnClickListener(listener);
		findViewById(R.id.find_passager_add_route_button).setOnClickListener(
				listener);
		findViewById(R.id.register_xieyi_select_imageview).setOnClickListener(
				listener);
		findViewById(R.id.add_find_passager_long_route_ways_edittext)
				.setOnClickListener(listener);

		findViewById(R.id.add_work_route_date_select_monday_button)
				.setOnClickListener(listener);
		findViewById(R.id.add_work_route_date_select_tuesday_button)
				.setOnClickListener(listener);
		findViewById(R.id.add_work_route_date_select_thursday_button)
				.setOnClickListener(listener);
		findViewById(R.id.add_work_route_date_select_wednesday_button)
				.setOnClickListener(listener);
		findViewById(R.id.add_work_route_date_select_friday_button)
				.setOnClickListener(listener);
		findViewById(R.id.add_work_route_date_select_saturday_button)
				.setOnClickListener(listener);
		findViewById(R.id.add_work_route_date_select_sunday_button)
				.setOnClickListener(listener);

		findViewById(R.id.add_route_new_date_layout).setOnClickListener(
				listener);
		findViewById(R.id.find_passager_single_select_button)
				.setOnClickListener(listener);
		findViewById(R.id.find_passager_long_select_button)
				.setOnClickListener(listener);

		// Loads the user's cars at once; the grid is filled later, when the task reports success.
		myCarListView = (MyListView) findViewById(R.id.find_passager_car_listview);
		setMyCarList();// 查找我车辆的列表

		// This view is the route search listener, so results arrive in onDriveRouteSearched.
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);

		// The first filter returns null, which keeps the typed text unchanged; the length filter
		// caps the price at four characters.
		priceEditText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Returning null accepts the input as typed.
				return null;
			}
		}, new InputFilter.LengthFilter(4) });

		// 点空白隐藏键盘
		findViewById(R.id.find_passager_main_layout).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							SoftInputManager.hideSoftInput(context);
						}
						return false;
					}
				});

		// 初始化出行时间控件
		SimpleDateFormat dataSdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		// Default is one day ahead, e.g. if it is 09:00 now, the labels show tomorrow's date and
		// selectDateTime is tomorrow at 09:30.
		long now = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		selectDateTime = sdf3.format(new Date(System.currentTimeMillis() + 24
				* 60 * 60 * 1000 + 30 * 60 * 1000));

		// For an invite, start_time arrives in seconds and is multiplied by 1000; selectDateTime
		// becomes that moment plus 30 minutes.
		String invite = ((AddFindPassagerLongRouteActivity) context).getIntent()
				.getExtras().getString("invite");
		if (invite != null && invite.equals("1")) {
			long s_time = Long.parseLong(((AddFindPassagerLongRouteActivity) context)
					.getIntent().getExtras().getString("start_time")) * 1000;
			now = s_time;
			selectDateTime = sdf3.format(new Date(s_time + 30 * 60 * 1000));
		}
		// These labels are set from now, but onSingleButtonSelect at the end of init rewrites them
		// from selectDateTime, so the 30-minute offset is what shows.
		startDateTextView.setText(dataSdf.format(new Date(now)));
		// route_type is still 2 here, so the single-trip branch runs during init.
		if (route_type == 1) {
			startDateTextView.setText("长期有效");
			((TextView) findViewById(R.id.find_passager_time_title))
					.setText("长期");
		} else {
			startTimeTextView.setText(timeSdf.format(new Date(now)));
			startNewTimeTextView.setText(timeSdf.format(new Date(now)));
			TextView tv = ((TextView) findViewById(R.id.find_passager_time_title));
			tv.setText(StringUtil.getTimeTitle(new Date(now)));
		}

		// The spinner items come from the price_plate array; selecting one sets the seat count
		// label to that item's text.
		plantSpinner = (Spinner) findViewById(R.id.find_passage_price_spinner);
		plants = this.getResources().getStringArray(R.array.price_plate);
		plantAdapter = new ArrayAdapter<String>(context,
				R.layout.my_spinner, plants);
		plantAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantSpinner.setAdapter(plantAdapter);
		plantSpinner
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						select_plant_id = position + 1;
						seatCountTextView.setText(plants[position]);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Selects the third item, which sets select_plant_id to 3 and the seat label to plants[2].
		plantSpinner.setSelection(2, true);
		
		// Starts in single-trip mode and refreshes the time labels from selectDateTime.
		onSingleButtonSelect();
	}

	public void resetWaysListHeight() {
		int listViewHeight = 0;
		// Needs waysAdapter, which exists only after setCity has added the first stop.
		int adaptCount = waysAdapter.getCount();
		for (int i = 0; i < adaptCount; i++) {
			View temp = waysAdapter.getView(i, null, waysListView);
			// Measures each row with unspecified size so it reports its natural height.
			temp.measure(0, 0);
			listViewHeight += temp.getMeasuredHeight();
		}
		LinearLayout.LayoutParams layoutParams = (LayoutParams) waysListView
				.getLayoutParams();
		// The list height is set to the sum of its rows, e.g. three rows of 120 px give 360 px, so
		// every stop is shown at full height.
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = listViewHeight;
		waysListView.setLayoutParams(layoutParams);
	}

	/**
	 * 设置开始地点信息
	 * 
	 * @param name
	 * @param lat
	 * @param lng
	 */
	public void setStartInfo(String name, double lat, double lng) {
		// Only fills an empty start; a start already chosen is kept.
		if (startName == null || startName.equals("")) {
			startName = name;
			startLatitude = "" + lat;
			startLongitude = "" + lng;
			startEditText.setText(startName);
			startEditText.setTextColor(getResources().getColor(
					R.color.edittext_normal_color));
		}
	}

	public void setMyCarList() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Requests the car list with uid "0".
		map.put("uid", "0");

		LoadCarRequestTask task = new LoadCarRequestTask(context,
				new LoadCarRequestListener() {

					@Override
					public void updateProgress(int cur) {
					}

					@Override
					public void onSuccess(LoadCarRequestResult result) {
						// Rebuilds the grid data from the new list; getAdapterData also fills
						// tempCars in the same order.
						cars = result.getCars();

						gridViewAdapter = new AddRouteCarGridViewAdapter(
								context, getAdapterData());
						carListGridView.setAdapter(gridViewAdapter);
						carListGridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// The tapped position indexes tempCars and data together;
										// all rows are cleared, then only the tapped one is
										// marked.
										car_id = tempCars.get(position).getCar_id();
										setListUnSelect();
										data.get(position).put("select", "1");
										gridViewAdapter.notifyDataSetChanged();
									}
								});
						// The car info layout is hidden once the list loads, whether or not any
						// car qualified.
						findViewById(R.id.find_passager_car_info_layout)
								.setVisibility(GONE);
						// Picks the first listed car by default, matching the row that
						// getAdapterData marked as selected.
						if (tempCars != null && tempCars.size() > 0) {
							car_id = tempCars.get(0).getCar_id();
						}
					}

					@Override
					public void onFailed(LoadCarRequestResult result) {
						((NormalActivity) context).showToast(result
								.getResultMsg());
					}
				});
		task.execute(map);
	}

	private MyListView myCarListView;
	private AddRouteCarListViewAdapter listCarAdapter;

	public void setListUnSelect() {
		// Marks every car row as unselected before the tapped one is marked.
		for (HashMap<String, Object> map : data) {
			map.put("select", "0");
		}
	}

	/**
	 * 将车辆信息绑定到adapter
	 */
	public ArrayList<HashMap<String, Object>> getAdapterData() {
		// Replaces data with a new list on each call, so the grid adapter and the click handler
		// must both use this returned list.
		data = new ArrayList<HashMap<String, Object>>();
		if (cars != null && cars.size() > 0) {
			int index = 0;
			// Only cars whose auth status is "auth" or "authapply" are listed; others are skipped
			// and take no index.
			for (Car car : cars) {
				// 收集所有审核通过或者认证状态中的车辆
				if (car.getCar_auth_status().equals("auth")
						|| car.getCar_auth_status().equals("authapply")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("brand", car.getBrand() + car.getCar_type());
					map.put("chepai", car.getPlate());
					// The first listed car starts selected; index counts listed cars only.
					if (index == 0) {
						map.put("select", "1");
					} else {
						map.put("select", "0");
					}
					// The car image URL is the module 5 API base, a slash, and the car's image
					// path.
					map.put("carHeader",
							RootApi.getInstance(context).getModuleApi(5) + "/"
									+ car.getCar_img());
					data.add(map);
					index++;
					tempCars.add(car);
				}
			}
		}
		return data;
	}

	// 设置经过的地点信息
	public void setCity(String lpa, String province, String lat, String lng) {
		// A stop equal to the start or end, by name and province, is refused with a toast.
		if (!TextUtils.isEmpty(startName) && startName.equals(lpa)
				&& startProvinceName.equals(province)) {
			((NormalActivity) context).showToast(context.getResources()
					.getString(R.string.add_route_start_end_not_equal_alert));
			return;
		}
		if (!TextUtils.isEmpty(endName) && endName.equals(lpa)
				&& endProvinceName.equals(province)) {
			((NormalActivity) context).showToast(context.getResources()
					.getString(R.string.add_route_start_end_not_equal_alert));
			return;
		}
		// A stop already in the list is refused as well, so the list never holds two equal stops.
		if (waysData != null && waysData.size() > 0) {
			for (int i = 0; i < waysData.size(); i++) {
				if ((lpa.equals(waysData.get(i).get("city").toString()))
						&& (province.equals(waysData.get(i).get("province")
								.toString()))) {
					((NormalActivity) context).showToast(context.getResources()
							.getString(
									R.string.add_route_start_end_not_equal_alert));
					return;
				}
			}
		}
		// The list, its adapter and the ListView binding are created lazily on the first stop.
		if (waysData == null) {
			waysData = new ArrayList<HashMap<String, Object>>();
			waysAdapter = new WaysAdapter(context, waysData,
					FindPassagerLongRouteView.this);
			waysListView.setAdapter(waysAdapter);
		}
		// These four keys are the ones read by checkWays, checkWaysHasAddr and addRoute.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("city", lpa);
		map.put("province", province);
		map.put("lat", lat);
		map.put("lng", lng);
		waysData.add(map);
		waysAdapter.notifyDataSetChanged();
		resetWaysListHeight();
	}

	/**
	 * 切换到单次行程
	 */
	public void onSingleButtonSelect() {
		// Single trip: weekday and long-term time rows are hidden and the date row is shown.
		route_type = 2;
		findViewById(R.id.find_passager_week_date_layout).setVisibility(GONE);
		findViewById(R.id.add_route_new_date_layout).setVisibility(GONE);
		findViewById(R.id.search_route_date_layout).setVisibility(VISIBLE);
		setSelectTime();
	}

	/**
	 * 切换到长期出行
	 */
	public void onLongButtonSelect() {
		// Long-term: switches the segmented button colours, shows the weekday and time rows and
		// hides the date row.
		route_type = 1;
		((Button) findViewById(R.id.find_passager_single_select_button))
				.setTextColor(Color.BLACK);
		((Button) findViewById(R.id.find_passager_long_select_button))
				.setTextColor(Color.WHITE);
		findViewById(R.id.find_passager_single_select_button)
				.setBackgroundResource(R.drawable.btn_selected_left);
		findViewById(R.id.find_passager_long_select_button)
				.setBackgroundResource(R.drawable.btn_selected_right_pressed);
		findViewById(R.id.find_passager_week_date_layout).setVisibility(VISIBLE);
		findViewById(R.id.add_route_new_date_layout).setVisibility(VISIBLE);
		findViewById(R.id.search_route_date_layout).setVisibility(GONE);
		setSelectTime();
	}

	public void setTime(String time) {
		// Only applies when the last time control tapped set timeMode to 1.
		if (timeMode == 1) {
			startTimeTextView.setText(time);
			startNewTimeTextView.setText(time);
		}
	}

	public void setDate(String date) {
		// Like setTime, ignored unless timeMode is 1.
		if (timeMode == 1) {
			startDateTextView.setText(date);
		}
	}

	// 设置说明
	public void setDesc(String text) {
		// Called with text from the description editor; addRoute later reads it back from this
		// label.
		descTextView.setText(text);
		descTextView.setTextColor(getResources().getColor(
				R.color.edittext_normal_color));
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		// Only start and end go into the query, so stops do not change the distance.
		final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Only an errorCode of 0 with at least one path updates distance; otherwise the previous
		// value and hint stay.
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					// Resets distance before summing so a new search does not add to the previous
					// one.
					distance = 0;
					DrivePath drivePath = result.getPaths().get(0);
					List<DriveStep> steps = drivePath.getSteps();
					for (DriveStep sp : steps) {
						distance += sp.getDistance();
					}
					DecimalFormat df = new DecimalFormat();
					// 单位为KM
					String style = "0.0";
					df.applyPattern(style);
					// Suggested price uses whole kilometres rounded down to a multiple of 5, e.g.
					// 47300 m gives 47 km, price 45, and the hint "总路程为47.3KM，建议您的单座价格为45-50元".
					int kmCount = (int) (distance / 1000);
					int price = kmCount - kmCount % 5;
					distancePriceTextview.setVisibility(VISIBLE);
					distancePriceTextview.setText("总路程为"
							+ df.format(distance / 1000) + "KM，建议您的单座价格为"
							+ price + "-" + (price + 5) + "元");

				}
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

	public void showDateTimeDialog(long time) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		Window window = dialog.getWindow();
		Calendar date = new GregorianCalendar();
		// Dialog starts from selectDateTime when set; the tomorrow default is used only when it is
		// empty or cannot be parsed.
		Date now = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		// A parse failure is logged and now keeps the tomorrow default.
		if (selectDateTime != null && !"".equals(selectDateTime)) {
			try {
				now = sdf.parse(selectDateTime);
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
		} else {
			now = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
			// Builds the text without zero padding, e.g. month 3 and minute 7 appear as "3" and
			// "7"; the lenient "yyyy-MM-dd HH:mm" parser still reads it.
			selectDateTime = (now.getYear() + 1900) + "-" + (now.getMonth() + 1)
					+ "-" + now.getDate() + " " + now.getHours() + ":"
					+ now.getMinutes();
		}

		date.setTime(now);
		// Each change in the picker rewrites selectDateTime at once, with a one-based month,
		// before OK is pressed.
		DateTimeView dateTimeView = new DateTimeView(context, date,
				new DateTimeView.onDateTimeSelectListener() {

					@Override
					public void onDateTimeSelect(int year, int month, int date,
							int hour, int minute) {
						// Calendar months are zero-based, so month + 1 is stored.
						StringBuffer sb = new StringBuffer()
								.append(year)
								.append("-")
								.append(month + 1)
								.append("-")
								.append(date)
								.append(" ")
								.append(hour)
								.append(":")
								.append(minute);
						selectDateTime = sb.toString();
					}
				});
		// Long-term routes only need a time of day, so the date picker is hidden.
		if (route_type == 1) {
			dateTimeView.hideDatePicker();
		}
		window.setContentView(dateTimeView);

		// OK parses selectDateTime and fills the time, date and title labels the same way
		// setSelectTime does; the dialog closes even if parsing fails.
		dateTimeView.getOkButton().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// Unpadded text such as "9:5" parses to 09:05 and is shown padded.
							Date date = sdf.parse(selectDateTime);
							startTimeTextView.setText(sdf2.format(date));
							startNewTimeTextView.setText(sdf2.format(date));

							// Long-term routes show the fixed "长期有效" and "长期" texts instead of a
							// date.
							if (route_type == 1) {
								startDateTextView.setText("长期有效");
								((TextView) findViewById(R.id.find_passager_time_title))
										.setText("长期");
							} else {
								startDateTextView.setText(sdf1.format(date));
								TextView tv = ((TextView) findViewById(R.id.find_passager_time_title));
								tv.setText(StringUtil.getTimeTitle(date));
							}

						} catch (Exception e) {
							DortezoLog.logE(e, this);
						}

						dialog.dismiss();
					}
				});

	}

	public void setSelectTime() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
			// If selectDateTime cannot be parsed, the error is logged and the labels keep their
			// previous text.
			Date date = sdf.parse(selectDateTime);
			startTimeTextView.setText(sdf2.format(date));
			startNewTimeTextView.setText(sdf2.format(date));

			if (route_type == 1) {
				startDateTextView.setText("长期有效");
				((TextView) findViewById(R.id.find_passager_time_title))
						.setText("长期");
			} else {
				startDateTextView.setText(sdf1.format(date));
				TextView tv = ((TextView) findViewById(R.id.find_passager_time_title));
				tv.setText(StringUtil.getTimeTitle(date));
			}

		} catch (Exception e) {
			// Logs the parse error; the labels keep whatever they showed before.
			DortezoLog.logE(e, this);
			e.printStackTrace();
		}
	}

	/**
	 * 长期出行事件处理类
	 */
	private class OnViewClickManager implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view set up in init, chosen by view id.
			switch (v.getId()) {
			case R.id.find_passager_start_edittext:
				// The place picker gets the current start name and coordinates; its result comes
				// back with START_INPUT_REQUEST_CODE.
				Intent startInputIntent = new Intent(context,
						SelectAddrByInputActivity.class);
				Bundle startInputBd = new Bundle();
				startInputBd.putString("name", startName);
				// "from" is set to "4" in each screen opened from this view.
				startInputBd.putString("from", "4");
				startInputBd.putString("latitude", startLatitude);
				startInputBd.putString("longitude", startLongitude);
				startInputIntent.putExtras(startInputBd);
				((NormalActivity) context).startActivityForResult(
						startInputIntent, START_INPUT_REQUEST_CODE);
				break;
			case R.id.find_passager_end_edittext:
				Intent endInputIntent = new Intent(context,
						SelectAddrByInputActivity.class);
				Bundle endInputBd = new Bundle();
				endInputBd.putString("name", endName);
				endInputBd.putString("from", "4");
				endInputBd.putString("latitude", endLatitude);
				endInputBd.putString("longitude", endLongitude);
				endInputIntent.putExtras(endInputBd);
				((NormalActivity) context).startActivityForResult(
						endInputIntent, END_INPUT_REQUEST_CODE);

				break;
			case R.id.find_passager_end_date_textview:
				// timeMode 2 makes later setTime and setDate calls leave the labels alone.
				timeMode = 2;
				break;
			case R.id.find_passager_end_time_textview:
				timeMode = 2;
				break;
			// The start time and date controls set timeMode 1 before opening the dialog; the
			// dialog argument 0 is passed in every case.
			case R.id.find_passager_time_title:
				timeMode = 1;
				showDateTimeDialog(0);
				break;
			case R.id.find_passager_start_time_textview:
				timeMode = 1;
				showDateTimeDialog(0);
				break;
			case R.id.find_passager_start_date_textview:
				timeMode = 1;
				showDateTimeDialog(0);
				break;
			case R.id.add_route_new_date_layout:
				timeMode = 1;
				showDateTimeDialog(0);
				break;
			case R.id.add_route_start_time_textview:
				timeMode = 1;
				showDateTimeDialog(0);
				break;

			// Each weekday button flips its flag and switches between the checked and blank
			// background.
			case R.id.add_work_route_date_select_monday_button:
				mondaySelect = !mondaySelect;
				if (mondaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_monday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_monday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			case R.id.add_work_route_date_select_tuesday_button:
				tuesdaySelect = !tuesdaySelect;
				if (tuesdaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_tuesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_tuesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			case R.id.add_work_route_date_select_thursday_button:
				thursdaySelect = !thursdaySelect;
				if (thursdaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_thursday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_thursday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			case R.id.add_work_route_date_select_wednesday_button:
				wednesdaySelect = !wednesdaySelect;
				if (wednesdaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_wednesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_wednesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			case R.id.add_work_route_date_select_friday_button:
				fridaySelect = !fridaySelect;
				if (fridaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_friday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_friday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			case R.id.add_work_route_date_select_saturday_button:
				saturdaySelect = !saturdaySelect;
				if (saturdaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_saturday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_saturday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			case R.id.add_work_route_date_select_sunday_button:
				sundaySelect = !sundaySelect;
				if (sundaySelect)
					((Button) findViewById(R.id.add_work_route_date_select_sunday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				else
					((Button) findViewById(R.id.add_work_route_date_select_sunday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				break;
			// Tapping the seat count label opens the spinner's list.
			case R.id.find_passage_seat_count_textview:
				plantSpinner.performClick();
				break;
			case R.id.find_passage_desc_layout:
				// The description editor receives the current label text and returns with
				// INPUT_DESC_CODE.
				Intent descIntent = new Intent(context,
						FindPassagerDescActivity.class);
				Bundle descBd = new Bundle();
				descBd.putString("text", descTextView.getText().toString());
				descBd.putString("from", "4");
				descIntent.putExtras(descBd);
				((NormalActivity) context).startActivityForResult(descIntent,
						INPUT_DESC_CODE);
				break;
			// Flips agreement consent, which checkInput requires, and swaps the check image.
			case R.id.register_xieyi_select_imageview:
				agree_select = !agree_select;
				if (agree_select)
					((ImageView) findViewById(R.id.register_xieyi_select_imageview))
							.setImageResource(R.drawable.chk_chk_selected);
				else
					((ImageView) findViewById(R.id.register_xieyi_select_imageview))
							.setImageResource(R.drawable.chk_chk_bg);
				break;

			case R.id.find_passager_add_route_button:
				// A tap while the flag is cleared is ignored; the flag comes back after 2000 ms
				// even if the tasks are still running.
				if (addButtonCanClick) {
					addButtonCanClick = false;
					addRoute();
					// The Handler posts to the thread that created it, here the UI thread handling
					// the click.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							addButtonCanClick = true;
						}
					}, 2000);
				}
				break;
			case R.id.find_passager_single_select_button:
				onSingleButtonSelect();
				break;
			case R.id.find_passager_long_select_button:
				onLongButtonSelect();
				break;
			case R.id.search_route_date_layout:
				// Opens the same date-time dialog but with timeMode 2.
				timeMode = 2;
				showDateTimeDialog(0);
				break;
			case R.id.find_passager_cooperation_textview:
				// Opens the agreement page, built from the module 3 API base plus
				// "/setting/coop-term", in HtmlActivity.
				Intent scIntent = new Intent(context, HtmlActivity.class);
				Bundle scBd = new Bundle();
				scBd.putString("title", "合乘协议");
				scBd.putString(
						"url",
						RootApi.getInstance(context).getModuleApi(3)
								+ "/setting/coop-term");
				scIntent.putExtras(scBd);
				context.startActivity(scIntent);
				break;
			// At most 10 stops; the eleventh tap shows a toast and opens nothing.
			case R.id.add_find_passager_long_route_ways_edittext:
				// 途经点
				if (waysData != null && waysData.size() >= 10) {
					((NormalActivity) context).showToast(context.getResources()
							.getString(R.string.add_long_route_ways_alert));
					return;
				}
				// The place picker for a stop returns with request code 20015.
				Intent cityIntent = new Intent(context,
						SelectAddrByInputActivity.class);
				Bundle cityInputBd = new Bundle();
				cityInputBd.putString("from", "4");
				cityIntent.putExtras(cityInputBd);
				((Activity) context).startActivityForResult(cityIntent, 20015);
				break;
			default:
				break;
			}
		}

	}
}
