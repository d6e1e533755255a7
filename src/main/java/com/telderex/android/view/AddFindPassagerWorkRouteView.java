/*
 * Driver's weekly-route form. The constructor wires the clicks, registers itself for drive
 * searches, pre-fills an invite's ends and start time, and loads the user's cars. The address and
 * note pickers run as activity results that come back through setAddrInfo and setDesc. Whenever
 * both ends have a name and a latitude, a drive search runs, and onDriveRouteSearched stores the
 * distance and shows a price hint. addRoute validates the fields, builds one parameter map from
 * them and passes it to the invite task or the plain add task, opening the success screen on
 * success.
 */
package com.telderex.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindPassagerWorkRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.adapter.AddRouteCarGridViewAdapter;
import com.telderex.android.api.route.AddInviteRouteAsyncTask;
import com.telderex.android.api.route.AddPassagerRouteAsyncTask;
import com.telderex.android.api.user.car.LoadCarRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.user.car.LoadCarRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarRequestResult;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Form for a driver's commute route: start and end, time of day, weekdays, car, seats, price and
 * a note, posted as a weekly route (long_flag 1) with AddPassagerRouteAsyncTask, or with
 * AddInviteRouteAsyncTask when the activity was opened to invite a passenger (extra invite "1"),
 * pre-filled from that passenger's route. A drive search between the two ends gives the distance
 * and a suggested price. The context must be an AddFindPassagerWorkRouteActivity, which hands the
 * pickers' results back through setAddrInfo and setDesc.
 */
public class AddFindPassagerWorkRouteView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, RouteSearch.OnRouteSearchListener {

	/**
	 * These request codes are passed to startActivityForResult for the start and end address
	 * pickers and for the note editor.
	 */
	static final int START_INPUT_REQUEST_CODE = 1003;
	static final int END_INPUT_REQUEST_CODE = 1004;
	static final int INPUT_DESC_CODE = 1005;

	/**
	 * Weekday buttons and the route_schedule[] values they send, Monday first.
	 */
	private static final int[] DAY_BUTTONS = { R.id.add_work_route_date_select_monday_button,
			R.id.add_work_route_date_select_tuesday_button, R.id.add_work_route_date_select_wednesday_button,
			R.id.add_work_route_date_select_thursday_button, R.id.add_work_route_date_select_friday_button,
			R.id.add_work_route_date_select_saturday_button, R.id.add_work_route_date_select_sunday_button };
	/**
	 * Kept in the same order as DAY_BUTTONS, so index i of DAYS, DAY_BUTTONS and daySelect refers
	 * to the same weekday.
	 */
	private static final String[] DAYS = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };
	/**
	 * Monday to Friday start selected and the weekend unselected. onClick toggles the entries and
	 * addRoute reads them.
	 */
	private boolean[] daySelect = { true, true, true, true, true, false, false };

	private AddFindPassagerWorkRouteActivity activity;
	/**
	 * Both isInvite and the invite pre-fill read these extras without a null check, so the intent
	 * must carry extras.
	 */
	private Bundle extras;
	private TextView startNameTextView, endNameTextView, startTimeTextView, descTextView;
	/**
	 * Set only by setAddrInfo. The coordinates stay strings and are parsed to doubles only for the
	 * route search.
	 */
	private String startName, startProvince, startLatitude, startLongitude;
	private String endName, endProvince, endLatitude, endLongitude;
	/**
	 * Only its hour and minute are sent, formatted as HH:mm.
	 */
	private Calendar startTime = Calendar.getInstance();
	private String desc = "";
	/**
	 * Total drive distance in metres from the last successful search, sent as mileage. It stays 0
	 * until a search succeeds.
	 */
	private float distance;
	/**
	 * An empty value means no car is chosen, and addRoute refuses in that case. loadCars sets it
	 * to the first eligible car.
	 */
	private String car_id = "";
	/**
	 * Starts as agreed. The checkbox toggles it, and addRoute refuses while it is false.
	 */
	private boolean agree_select = true;
	/**
	 * cars and data are parallel lists: row i of data is the grid row for cars.get(i), and the
	 * chosen row has select "1".
	 */
	private ArrayList<Car> cars = new ArrayList<Car>();
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private AddRouteCarGridViewAdapter gridViewAdapter;
	private RouteSearch routeSearch;

	public AddFindPassagerWorkRouteView(Context context) {
		super(context);
		// The cast throws ClassCastException unless the context is that activity.
		activity = (AddFindPassagerWorkRouteActivity) context;
		extras = activity.getIntent().getExtras();
		inflate(context, R.layout.add_work_route, this);
		startNameTextView = (TextView) findViewById(R.id.find_passager_start_edittext);
		endNameTextView = (TextView) findViewById(R.id.find_passager_end_edittext);
		startTimeTextView = (TextView) findViewById(R.id.find_passager_start_time_textview);
		descTextView = (TextView) findViewById(R.id.find_passage_desc_textview2);
		int[] clicks = { R.id.find_passager_start_edittext, R.id.find_passager_end_edittext,
				R.id.find_passager_start_time_textview, R.id.find_passage_desc_layout,
				R.id.register_xieyi_select_imageview, R.id.find_passager_cooperation_textview,
				R.id.find_passager_add_route_button };
		for (int id : clicks) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : DAY_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		((AdapterView<?>) findViewById(R.id.find_passager_car_list_gridview)).setOnItemClickListener(this);
		// 默认3个座位
		((Spinner) findViewById(R.id.find_passage_price_spinner)).setSelection(2);
		// Drive results from this search come back to onDriveRouteSearched on this view.
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);

		// Half an hour from now; for an invite, the passenger's start time, which the route detail
		// sent half an hour early (epoch seconds).
		long start = System.currentTimeMillis();
		// For an invite, both ends are set here, and the second setAddrInfo call already starts
		// the drive search.
		if (isInvite()) {
			// start_time is in epoch seconds. For example, "3600" gives 3,600,000 ms, and the line
			// below adds 1,800,000 to make 5,400,000.
			start = Long.parseLong(extras.getString("start_time")) * 1000;
			// Invites carry no province, so both ends get an empty one. Type 1 sets the start and
			// type 2 sets the end.
			setAddrInfo(extras.getString("start_name"), "", extras.getString("start_latitude"),
					extras.getString("start_longitude"), 1);
			setAddrInfo(extras.getString("end_name"), "", extras.getString("end_latitude"),
					extras.getString("end_longitude"), 2);
		}
		// The same 30 minutes are added whether the base is the current time or the invite's start
		// time.
		startTime.setTimeInMillis(start + 30 * 60 * 1000);
		startTimeTextView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(startTime.getTime()));
		// Cars arrive asynchronously, and car_id stays empty until they do.
		loadCars();
	}

	private boolean isInvite() {
		// Only the exact string "1" counts. A missing extra gives false.
		return "1".equals(extras.getString("invite"));
	}

	public void setTitle(int type) {
		((TextView) findViewById(R.id.add_work_route_title_textview)).setText("添加路线");
	}

	/**
	 * The note is stored as plain text and is URL-encoded only when addRoute sends it.
	 */
	public void setDesc(String text) {
		desc = text;
		descTextView.setText(text);
	}

	/**
	 * type 1 sets the start, any other value the end. A name equal to the other end is refused.
	 * Once both ends are set the drive route between them is searched.
	 */
	public void setAddrInfo(String name, String province, String latitude, String longitude, int type) {
		// Compares with the opposite end: type 1 checks against endName and any other type checks
		// against startName. An empty name skips this check and clears that end.
		if (!TextUtils.isEmpty(name) && name.equals(type == 1 ? endName : startName)) {
			activity.showToast(getResources().getString(R.string.add_normal_route_start_end_not_equal_alert));
			return;
		}
		if (type == 1) {
			startName = name;
			startProvince = province;
			startLatitude = latitude;
			startLongitude = longitude;
			startNameTextView.setText(name);
		} else {
			endName = name;
			endProvince = province;
			endLatitude = latitude;
			endLongitude = longitude;
			endNameTextView.setText(name);
		}
		// The search runs only when both names and both latitudes are non-empty. Changing either
		// end later searches again and replaces distance.
		if (!TextUtils.isEmpty(startName) && !TextUtils.isEmpty(endName) && !TextUtils.isEmpty(startLatitude)
				&& !TextUtils.isEmpty(endLatitude)) {
			// Drive query with mode 0 and no waypoints or avoid areas. The answer arrives in
			// onDriveRouteSearched.
			routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
					new LatLonPoint(Double.parseDouble(startLatitude), Double.parseDouble(startLongitude)),
					new LatLonPoint(Double.parseDouble(endLatitude), Double.parseDouble(endLongitude))), 0, null,
					null, ""));
		}
	}

	/**
	 * Loads the user's cars; those authenticated or waiting for it can be chosen, the first by
	 * default.
	 */
	private void loadCars() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", "0");
		new LoadCarRequestTask(activity, new LoadCarRequestListener() {
			@Override
			public void onSuccess(LoadCarRequestResult result) {
				// Only cars whose status is auth or authapply are kept. The first kept row gets
				// select "1" because cars is still empty when that row is built.
				if (result.getCars() != null) {
					for (Car car : result.getCars()) {
						if ("auth".equals(car.getCar_auth_status()) || "authapply".equals(car.getCar_auth_status())) {
							HashMap<String, Object> row = new HashMap<String, Object>();
							row.put("brand", car.getBrand() + car.getCar_type());
							row.put("chepai", car.getPlate());
							row.put("select", cars.isEmpty() ? "1" : "0");
							data.add(row);
							cars.add(car);
						}
					}
				}
				// When no car qualifies, car_id stays empty and addRoute shows the choose-a-car
				// message.
				if (!cars.isEmpty()) {
					car_id = cars.get(0).getCar_id();
				}
				// Grid rows exist only after this point, so an onItemClick always follows a
				// successful load that found cars.
				gridViewAdapter = new AddRouteCarGridViewAdapter(activity, data);
				((MyGridView) findViewById(R.id.find_passager_car_list_gridview)).setAdapter(gridViewAdapter);
			}

			@Override
			public void onFailed(LoadCarRequestResult result) {
				activity.showToast(result.getResultMsg());
			}

			@Override
			public void updateProgress(int progress) {
			}
		}).execute(map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes cars and data alike, because both lists were filled together.
		car_id = cars.get(position).getCar_id();
		for (HashMap<String, Object> row : data) {
			// Rows are compared by identity, so exactly the clicked row gets "1" and every other
			// row gets "0".
			row.put("select", row == data.get(position) ? "1" : "0");
		}
		gridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Weekday buttons are handled here and return early, so they never reach the switch. For
		// example, tapping Saturday turns daySelect[5] from false to true and shows the checked
		// background.
		for (int i = 0; i < DAY_BUTTONS.length; i++) {
			if (v.getId() == DAY_BUTTONS[i]) {
				daySelect[i] = !daySelect[i];
				v.setBackgroundResource(daySelect[i] ? R.drawable.index_add_route_btn_date_check
						: R.drawable.index_add_route_btn_date_check_blank);
				return;
			}
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.find_passager_start_edittext:
		case R.id.find_passager_end_edittext:
			// The start and end fields share this branch. The flag picks which end's current
			// values pre-fill the picker and which request code comes back.
			boolean start = v.getId() == R.id.find_passager_start_edittext;
			intent = new Intent(activity, SelectAddrByInputActivity.class);
			intent.putExtra("name", start ? startName : endName);
			intent.putExtra("from", "3");
			intent.putExtra("latitude", start ? startLatitude : endLatitude);
			intent.putExtra("longitude", start ? startLongitude : endLongitude);
			activity.startActivityForResult(intent, start ? START_INPUT_REQUEST_CODE : END_INPUT_REQUEST_CODE);
			break;
		case R.id.find_passager_start_time_textview:
			showTimeDialog();
			break;
		case R.id.find_passage_desc_layout:
			intent = new Intent(activity, FindPassagerDescActivity.class);
			intent.putExtra("text", desc);
			intent.putExtra("from", "3");
			activity.startActivityForResult(intent, INPUT_DESC_CODE);
			break;
		case R.id.register_xieyi_select_imageview:
			// Toggled on each tap. The image shows the new state, and addRoute reads it.
			agree_select = !agree_select;
			((ImageView) v).setImageResource(agree_select ? R.drawable.chk_chk_selected : R.drawable.chk_chk_bg);
			break;
		case R.id.find_passager_cooperation_textview:
			intent = new Intent(activity, HtmlActivity.class);
			intent.putExtra("title", "合乘协议");
			intent.putExtra("url", RootApi.getInstance(activity).getModuleApi(3) + "/setting/coop-term");
			activity.startActivity(intent);
			break;
		case R.id.find_passager_add_route_button:
			addRoute();
			break;
		}
	}

	/**
	 * Time-of-day picker; OK keeps the choice.
	 */
	private void showTimeDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// show() first, so the view below replaces the dialog's own layout
		dialog.show();
		// The dialog edits a clone, so closing it without OK leaves startTime unchanged.
		final Calendar time = (Calendar) startTime.clone();
		DateTimeView dateTimeView = new DateTimeView(activity, time, new DateTimeView.onDateTimeSelectListener() {
			@Override
			public void onDateTimeSelect(int year, int month, int date, int hour, int minute) {
				time.set(Calendar.HOUR_OF_DAY, hour);
				time.set(Calendar.MINUTE, minute);
			}
		});
		// The date picker is hidden, and only the hour and minute from callbacks are copied into
		// the clone.
		dateTimeView.hideDatePicker();
		dialog.getWindow().setContentView(dateTimeView);
		dateTimeView.getOkButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// startTime now refers to the clone, so the next dialog opens on this choice.
				startTime = time;
				startTimeTextView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(time.getTime()));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Checks run in the order start, end, car, agreement, weekdays, price, and only the first
	 * failure is shown. For example, with no car and a non-numeric price, only the choose-a-car
	 * message appears.
	 */
	public void addRoute() {
		String alert = null;
		if (TextUtils.isEmpty(startName)) {
			alert = "请输入起点";
		} else if (TextUtils.isEmpty(endName)) {
			alert = "请输入终点";
		} else if ("".equals(car_id)) {
			alert = "请选择车辆";
		} else if (!agree_select) {
			alert = "您还未同意《合乘协议》";
		}
		// e.g. "&route_schedule[]=mon&route_schedule[]=tues", sent as "kong"
		StringBuffer schedule = new StringBuffer();
		for (int i = 0; i < DAYS.length; i++) {
			if (daySelect[i]) {
				schedule.append("&route_schedule[]=").append(DAYS[i]);
			}
		}
		// The weekday check applies only when nothing earlier failed, so one message wins.
		if (alert == null && schedule.length() == 0) {
			alert = getResources().getString(R.string.add_route_long_alert);
		}
		int price = 0;
		// Empty or non-numeric text throws NumberFormatException. A valid entry is taken as whole
		// yuan.
		try {
			price = Integer.parseInt(((EditText) findViewById(R.id.find_passage_price_eidttext)).getText().toString());
		} catch (NumberFormatException e) {
			if (alert == null) {
				alert = "价格只能为数字";
			}
		}
		if (alert != null) {
			activity.showToast(alert);
			return;
		}
		// start_time and end_time both carry this same HH:mm value, for example 08:30.
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(startTime.getTime());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("start_name", startName);
		map.put("start_lat", startLatitude);
		map.put("start_lng", startLongitude);
		map.put("start_province", startProvince);
		map.put("end_name", endName);
		map.put("end_lat", endLatitude);
		map.put("end_lng", endLongitude);
		map.put("end_province", endProvince);
		map.put("car_id", car_id);
		// Sent as a float string in metres, for example "23500.0", or "0.0" if no search has
		// finished.
		map.put("mileage", "" + distance);
		map.put("start_time", time);
		map.put("end_time", time);
		map.put("seat_num", ((Spinner) findViewById(R.id.find_passage_price_spinner)).getSelectedItem().toString());
		// 价格乘以100转换成分
		map.put("price", "" + price * 100);
		try {
			// If encoding throws, the raw note is sent instead.
			map.put("desc", URLEncoder.encode(desc, "UTF-8"));
		} catch (Exception e) {
			map.put("desc", desc);
		}
		map.put("route_category", activity.route_category);
		map.put("long_flag", "1");
		map.put("agreement", "yes");
		// kong carries every selected day as query fragments. For example, the default selection
		// gives five route_schedule[] entries, Monday to Friday.
		map.put("kong", schedule.toString());
		map.put("version", "2.2");
		// The same listener serves both tasks. On failure only the task's message is shown, and
		// the form keeps its input.
		BlockingUiAsyncTask.OnTaskCompleteListener<String> listener = new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				Intent intent = new Intent(activity, AddRouteSuccessActivity.class);
				// After an invite, the success screen also gets the passenger's name and header
				// image from the extras.
				if (isInvite()) {
					intent.putExtra("name", extras.getString("user_name"));
					intent.putExtra("header_url", extras.getString("header_url"));
				}
				activity.startActivityForResult(intent, 2003);
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				activity.showToast(result.getMessage());
			}
		};
		// An invite adds passenger_uid and posts through the invite task. Otherwise the plain add
		// task receives the same map.
		if (isInvite()) {
			map.put("passenger_uid", extras.getString("passenger_uid"));
			new AddInviteRouteAsyncTask(activity, listener).execute(map);
		} else {
			new AddPassagerRouteAsyncTask(activity, listener).execute(map);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Any other rCode, a null result or no paths leaves distance and the hint as they were.
		if (rCode != 0 || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			return;
		}
		// Resets distance, then sums the step distances of the first path only.
		distance = 0;
		for (DriveStep step : result.getPaths().get(0).getSteps()) {
			distance += step.getDistance();
		}
		// Suggested fare: whole km rounded down to a multiple of 5, to 5 more, e.g. 23.5 km gives 20-25.
		int km = (int) (distance / 1000);
		// For example, 4.9 km truncates to 4, which gives 0-5.
		int price = km - km % 5;
		TextView distancePriceTextview = (TextView) findViewById(R.id.distance_price_textview);
		distancePriceTextview.setVisibility(VISIBLE);
		// Shows the distance with one decimal, for example 23.5KM, followed by the price range in
		// yuan.
		distancePriceTextview.setText("总路程为" + new DecimalFormat("0.0").format(distance / 1000) + "KM，建议您的单座价格为"
				+ price + "-" + (price + 5) + "元");
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}
}
