/*
 * Builds and runs a form for publishing a driver route: start and end places, departure time, seat
 * count, price, description, an agreement checkbox and weekday toggles. init inflates the layout
 * and sends every click to one OnViewClickManager. It also starts the async car-list load and
 * seeds selectDateTime one day and 30 minutes ahead. The hosting activity passes picker results
 * back through setAddrInfo, setDesc and setStartInfo. Once both ends have coordinates, a driving
 * route search runs, and onDriveRouteSearched shows the distance and a suggested seat price. The
 * add button calls addRoute, which validates through checkInput and posts a parameter map to an
 * async task. selectDateTime ("yyyy-MM-dd HH:mm") and route_type (1 takes the long-term branch)
 * are shared by checkInput, addRoute, setSelectTime and the date-time dialog.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindDriverLongRouteActivity;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.FindPassagerDescActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.adapter.AddRouteCarGridViewAdapter;
import com.telderex.android.adapter.AddRouteCarListViewAdapter;
import com.telderex.android.api.route.AddDriverRouteAsyncTask;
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

/**
 * 发布找司机
 */
@SuppressLint("SimpleDateFormat")
public class AddFindDriverLongRouteView extends LinearLayout implements
		RouteSearch.OnRouteSearchListener {
	/**
	 * Cast to NormalActivity for every toast and activity launch, so the view must be hosted by
	 * one; the success path also casts it to AddFindDriverLongRouteActivity.
	 */
	private Context context;
	// 输入地点请求码
	static final int START_INPUT_REQUEST_CODE = 1003;
	static final int END_INPUT_REQUEST_CODE = 1004;
	static final int INPUT_DESC_CODE = 1005;

	/**
	 * These three codes are the ones the click manager passes to startActivityForResult, so the
	 * hosting activity must match them when the picked start, end or description comes back.
	 */
	static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
	static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
	static final int INPUT_DRIVER_DESC_CODE = 1010;

	/**
	 * Stays hidden until onDriveRouteSearched makes it visible with the distance and price range.
	 */
	private TextView distancePriceTextview;// 总路程为x公里，建议您的单座为x元

	/**
	 * Start and end are plain TextViews that open the address picker; when the address is empty
	 * they show a placeholder in the default color.
	 */
	private TextView startEditText;
	private TextView endEditText;

	/**
	 * startTimeTextView and startNewTimeTextView are always written together with the same HH:mm
	 * value.
	 */
	private TextView startTimeTextView;
	private TextView startDateTextView;// 日期
	private TextView startNewTimeTextView;// 新的时间

	/**
	 * Filled from the spinner's chosen item and sent as person_num.
	 */
	private TextView seatCountTextView;

	/**
	 * Holds a whole-number price that addRoute multiplies by 100 before sending.
	 */
	private EditText priceEditText;
	private TextView descTextView;

	private MyGridView carListGridView;
	/**
	 * Given its adapter only after the car list request in setMyCarList succeeds.
	 */
	private MyListView myCarListView;
	private AddRouteCarGridViewAdapter gridViewAdapter;
	private AddRouteCarListViewAdapter listCarAdapter;

	// 操作监听
	private OnViewClickManager listener;

	// 起点经纬度
	private String startName;
	/**
	 * Coordinates are kept as strings and parsed with Double.parseDouble only when a route search
	 * is started.
	 */
	private String startProvinceName;
	private String startLatitude;
	private String startLongitude;
	// 终点经纬度
	private String endName;
	private String endProvinceName;
	private String endLatitude;
	private String endLongitude;

	/**
	 * Sum of the drive steps of the first returned path, in meters, since it is divided by 1000 to
	 * show km; it stays 0 until a search succeeds and is sent as mileage.
	 */
	private float distance;

	// 当前输入时间模式 1 == 出发时间 2= 截止时间
	private int timeMode = 1;

	// 选择的出发时间 默认为比现在时间多出一天零30分钟
	private String selectDateTime;

	/**
	 * Null until the car load succeeds; the list's item-click handler indexes it by row position.
	 */
	private ArrayList<Car> cars = null;

	// 选中的车辆ID
	private String car_id = "12";

	// 是否同意协议
	private boolean agree_select = true;

	// 选择的出行模式
	private int drivingMode = 0;
	private RouteSearch routeSearch;
	// 防重复
	private boolean addButtonCanClick = true;

	private Spinner plantSpinner;
	/**
	 * Raw ArrayAdapter over the plants string array shown in the seat spinner.
	 */
	private ArrayAdapter plantAdapter;
	private String[] plants = null;
	// 选择的座位数
	private int select_plant_id = 0;

	// 路线类型
	private int route_type = 2;

	/**
	 * Monday to Friday start selected and the weekend does not; checkInput looks at these only
	 * when route_type is 1.
	 */
	private boolean mondaySelect = true;
	private boolean tuesdaySelect = true;
	private boolean wednesdaySelect = true;
	private boolean thursdaySelect = true;
	private boolean fridaySelect = true;
	private boolean saturdaySelect = false;
	private boolean sundaySelect = false;

	/**
	 * Both constructors store the context before init, because init inflates through it.
	 */
	public AddFindDriverLongRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public AddFindDriverLongRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * 检查用户输入的参数是否合法
	 * 
	 * @return
	 */
	public boolean checkInput() {
		if (null == startName || startName.equals("") || startLatitude == null
				|| startLatitude.equals("") || startLongitude == null
				|| startLongitude.equals("")) {
			((NormalActivity) context).showToast("请输入起点");
			return false;
		} else if (null == endName || endName.equals("") || endLatitude == null
				|| endLatitude.equals("") || endLongitude == null
				|| endLongitude.equals("")) {
			((NormalActivity) context).showToast("请输入终点");
			return false;
		} else if (startName.equals(endName)
				&& startProvinceName.equals(endProvinceName)) {
			((NormalActivity) context).showToast(context.getResources()
					.getString(R.string.add_route_start_end_not_equal_alert));
			return false;
		} else {
			// 判断起点时间
			String tStartTime = selectDateTime;
			// Same pattern that init and the dialog use to write selectDateTime.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			// The expiry check applies only to route_type 2. If parsing throws, the exception
			// message is toasted and validation goes on to the remaining checks.
			try {
				if (sdf.parse(tStartTime).getTime() < System
						.currentTimeMillis() && route_type == 2) {
					((NormalActivity) context).showToast("您选择的出发时间已过期，请重新选择");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				((NormalActivity) context).showToast(e.getMessage().toString());
			}

			// For route_type 1, at least one of the seven weekday flags must be true.
			if (!agree_select) {
				((NormalActivity) context).showToast("您还未同意《合乘协议》");
				return false;
			} else if (route_type == 1 && !mondaySelect && !tuesdaySelect
					&& !wednesdaySelect && !thursdaySelect && !fridaySelect
					&& !saturdaySelect && !sundaySelect) {
				((NormalActivity) context).showToast(context.getResources().getString(R.string.add_route_long_alert));
				return false;
			}
			return true;
		}
	}

	/**
	 * 发布路线
	 */
	public void addRoute() {
		// Nothing is sent unless checkInput passes.
		if (checkInput()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("start_name", startName);
			map.put("start_lat", startLatitude);
			map.put("start_lng", startLongitude);
			map.put("end_name", endName);
			map.put("end_lat", endLatitude);
			map.put("end_lng", endLongitude);
			map.put("start_province", startProvinceName);
			map.put("end_province", endProvinceName);
			// Float concatenated as text, so 47300 meters is sent as "47300.0".
			map.put("mileage", distance + "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
			map.put("start_time", selectDateTime);
			// long_flag stays "0" for one-time routes. For route_type 1, start_time is cut to the
			// time of day, so "yyyy-MM-dd 08:30" is sent as "08:30"; if the parse fails, the full
			// value put earlier is kept.
			String long_flag = "0";
			if (route_type == 1) {
				long_flag = "1";
				try {
					map.put("start_time", sdf2.format(sdf.parse(selectDateTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			map.put("route_category", "4");
			map.put("long_flag", long_flag);
			// Text of the seat field, which the spinner listener sets to the chosen item.
			map.put("person_num", seatCountTextView.getText().toString());

			// Integer.parseInt rejects empty or decimal input such as "85.5"; that aborts with a
			// toast before any request is sent. Input "85" becomes 8500.
			int price = 0;
			try {
				price = Integer.parseInt(priceEditText.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				((NormalActivity) context).showToast("价格不合法");
				return;
			}
			double sprice = ((double) price) * 100;
			price = (int) sprice;
			map.put("price", price + "");

			// The description field holds a placeholder until setDesc runs, and that placeholder
			// is sent as an empty string.
			String desc = descTextView.getText().toString();
			if (desc.equals("请输入说明")) {
				desc = "";
			}

			// Encoded as UTF-8 URL form; if encoding throws, the raw text is sent and the error is
			// logged.
			try {
				map.put("desc", URLEncoder.encode(desc, "UTF-8"));
			} catch (Exception e2) {
				map.put("desc", desc);
				DortezoLog.logE(e2, this);
			}

			// Always "yes" here, because checkInput has already refused the form when the
			// agreement is unchecked.
			map.put("agreement", "yes");
			// On success it opens the success screen for a result by casting the context to
			// AddFindDriverLongRouteActivity; on failure it toasts the task's message.
			AddDriverRouteAsyncTask addDriverTask = new AddDriverRouteAsyncTask(
					context,
					new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(BlockingUiAsyncTask.TaskResult<String> data) {
							Intent intent = new Intent(context,
									AddRouteSuccessActivity.class);
							((AddFindDriverLongRouteActivity) context)
									.startActivityForResult(intent, 2003);
						}

						@Override
						public void onFailed(BlockingUiAsyncTask.TaskResult<String> data) {
							((NormalActivity) context).showToast(data
									.getMessage());
						}

					});
			// Runs asynchronously, so addRoute returns before the request finishes.
			addDriverTask.execute(map);
		}
	}

	/**
	 * 设置输入框显示的地点
	 * 
	 * @param address
	 * @param provice
	 * @param latitude
	 * @param longitude
	 */
	public void setAddrInfo(String address, String provice, String latitude,
			String longitude, int mode) {
		// mode 1 sets the start and any other value sets the end. A new address equal to the other
		// field's displayed text is refused with a toast and nothing is stored.
		if (mode == 1) {
			if (address.equals(endEditText.getText().toString())) {
				((NormalActivity) context).showToast(context.getResources()
						.getString(R.string.add_route_start_end_not_equal_alert));
				return;
			}
			this.startName = address;
			this.startProvinceName = provice;
			startLatitude = latitude;
			startLongitude = longitude;
			startEditText.setText(address);
			startEditText.setTextColor(getResources().getColor(
					R.color.edittext_normal_color));
			// An empty address is still stored, but the field falls back to its placeholder text
			// and default color.
			if ("".equals(address)) {
				startEditText.setText("请输入起点");
				startEditText.setTextColor(getResources().getColor(
						R.color.edittext_default_color));
			}
		} else {
			if (address.equals(startEditText.getText().toString())) {
				((NormalActivity) context).showToast(context.getResources()
						.getString(R.string.add_route_start_end_not_equal_alert));
				return;
			}
			this.endName = address;
			this.endProvinceName = provice;
			endLatitude = latitude;
			endLongitude = longitude;
			endEditText.setText(address);
			endEditText.setTextColor(getResources().getColor(
					R.color.edittext_normal_color));
			if ("".equals(address)) {
				endEditText.setText("请输入终点");
				endEditText.setTextColor(getResources().getColor(
						R.color.edittext_default_color));
			}
		}

		// A route search starts only when both names and the needed coordinate strings are
		// non-empty; a coordinate that is not numeric makes parseDouble throw.
		if (startName != null && !"".equals(startName) && endName != null
				&& !"".equals(endName) && startLatitude != null
				&& !"".equals(startLatitude) && endLatitude != null
				&& !"".equals(endLatitude) && endLatitude != null
				&& !"".equals(endLatitude) && endLongitude != null
				&& !"".equals(endLongitude)) {
			LatLonPoint sL = new LatLonPoint(Double.parseDouble(startLatitude),
					Double.parseDouble(startLongitude));
			LatLonPoint eL = new LatLonPoint(Double.parseDouble(endLatitude),
					Double.parseDouble(endLongitude));
			// The result arrives later through onDriveRouteSearched on this listener.
			searchRouteResult(sL, eL);
		}
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root adds the layout as children, so the findViewById calls
		// below search this view.
		inflater.inflate(R.layout.add_find_driver_long_route, this);
		this.listener = new OnViewClickManager();
		// 指定按钮
		startEditText = (TextView) findViewById(R.id.find_passager_start_edittext);
		endEditText = (TextView) findViewById(R.id.find_passager_end_edittext);
		startTimeTextView = (TextView) findViewById(R.id.find_passager_start_time_textview);
		startNewTimeTextView = (TextView) findViewById(R.id.add_route_start_time_textview);
		startDateTextView = (TextView) findViewById(R.id.find_passager_start_date_textview);
		seatCountTextView = (TextView) findViewById(R.id.find_passage_seat_count_textview);
		priceEditText = (EditText) findViewById(R.id.find_passage_price_eidttext);
		descTextView = (TextView) findViewById(R.id.find_passage_desc_textview2);
		distancePriceTextview = (TextView) findViewById(R.id.distance_price_textview);
		
		// 注册监听事件
		findViewById(R.id.find_passager_time_title)
				.setOnClickListener(listener);
		startEditText.setOnClickListener(listener);
		endEditText.setOnClickListener(listener);
		startTimeTextView.setOnClickListener(listener);
		startNewTimeTextView.setOnClickListener(listener);
		startDateTextView.setOnClickListener(listener);
		findViewById(R.id.find_driver_cooperation_textview).setOnClickListener(
				listener);
		findViewById(R.id.find_passage_seat_count_textview).setOnClickListener(
				listener);
		findViewById(R.id.find_passage_desc_layout).setOnClickListener(
				listener);
		findViewById(R.id.find_passager_add_route_button).setOnClickListener(
				listener);
		findViewById(R.id.register_xieyi_select_imageview).setOnClickListener(
				listener);
		findViewById(R.id.add_route_date_layout).setOnClickListener(listener);

		findViewById(R.id.add_route_new_date_layout).setOnClickListener(
				listener);
		findViewById(R.id.add_route_start_time_textview).setOnClickListener(
				listener);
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

		// The car request starts here; its adapter is attached only when the response comes back.
		myCarListView = (MyListView) findViewById(R.id.find_passager_car_listview);
		setMyCarList();
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);
		// A touch-down anywhere on the main layout hides the soft keyboard, and returning false
		// lets the touch be handled as usual.
		findViewById(R.id.find_driver_main_layout).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							SoftInputManager.hideSoftInput(context);
						}
						return false;
					}
				});
		SimpleDateFormat dataSdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		// now is 24 hours ahead and date is 30 minutes ahead. At 10:00, the date field shows
		// tomorrow, the time fields show 10:30 and selectDateTime becomes tomorrow 10:30.
		// 24*3600*1000 = 86,400,000 fits in an int.
		long now = System.currentTimeMillis() + 24 * 3600 * 1000;
		Date date = new Date(System.currentTimeMillis() + 30 * 60 * 1000);
		startDateTextView.setText(dataSdf.format(new Date(now)));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		selectDateTime = sdf.format(new Date(System.currentTimeMillis()
				+ 24 * 3600 * 1000 + 30 * 60 * 1000));
		// The branch is chosen by route_type; setSelectTime, called at the end of init, rewrites
		// these fields from selectDateTime.
		if (route_type == 1) {
			startDateTextView.setText("长期有效");
			TextView tv = (TextView) findViewById(R.id.find_passager_time_title);
			tv.setText("长期");
		} else {
			startTimeTextView.setText(timeSdf.format(date));
			startNewTimeTextView.setText(timeSdf.format(date));
			TextView tv = (TextView) findViewById(R.id.find_passager_time_title);
			tv.setText(StringUtil.getTimeTitle(new Date(now)));
		}

		plantSpinner = (Spinner) findViewById(R.id.find_passage_price_spinner);

		// Seat choices come from a string-array resource; the adapter shows them with the custom
		// spinner layout.
		plants = getResources().getStringArray(R.array.price_plate);
		// 新建一个适配器
		plantAdapter = new ArrayAdapter(context,
				R.layout.my_spinner, plants);
		// 设置风格模板
		plantAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantSpinner.setAdapter(plantAdapter);
		plantSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 gives select_plant_id 1 and copies plants[0] into the seat
						// field.
						select_plant_id = position + 1;

						seatCountTextView.setText(plants[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Selects the first item so the listener can fill the seat field with a default.
		plantSpinner.setSelection(0, true); // 默认选中第一项

		// Shows the single-date layout and calls setSelectTime, which replaces the yyyy-MM-dd text
		// set above with the "MM月dd日" form.
		onSignleButtonSelect();
	}

	/**
	 * 设置开始行程时默认的地址
	 * 
	 * @param address
	 * @param latitude
	 * @param longitude
	 */
	public void setStartInfo(String address, double latitude, double longitude) {
		// Fills the start only when none is chosen yet, so it does not overwrite a user's pick;
		// the province is left as it was and no route search is started.
		if (startName == null || startName.equals("")) {
			this.startName = address;
			startLatitude = "" + latitude;
			startLongitude = "" + longitude;
			startEditText.setText(startName);
			startEditText.setTextColor(getResources().getColor(
					R.color.edittext_normal_color));
		}
	}

	public void setMyCarList() {
		// The request is sent with uid "0".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", "0");
		LoadCarRequestTask task = new LoadCarRequestTask(context,
				new LoadCarRequestListener() {

					@Override
					public void updateProgress(int progress) {
					}

					@Override
					public void onSuccess(LoadCarRequestResult data) {
						// Replaces cars and builds a new list adapter from getAdapterData each
						// time a load succeeds.
						cars = data.getCars();
						listCarAdapter = new AddRouteCarListViewAdapter(
								context, getAdapterData());
						myCarListView.setAdapter(listCarAdapter);
						myCarListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										int index = position;
										// The row position indexes cars directly, since
										// getAdapterData adds one row per car in the same order.
										car_id = cars.get(index).getCar_id();
										listCarAdapter.notifyDataSetChanged();
										final View v = view;
										// The check image is shown 100 ms later so that it runs
										// after the list refresh requested just above.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												v.findViewById(
														R.id.add_route_car_list_item_select_imageview)
														.setVisibility(
																View.VISIBLE);
											}
										}, 100);
									}
								});
					}

					@Override
					public void onFailed(LoadCarRequestResult data) {
						((NormalActivity) context).showToast(data
								.getResultMsg());
					}
				});
		task.execute(map);
	}

	/**
	 * Returns an empty list when cars is null or empty. Each row joins brand and car type into one
	 * string and builds the image URL from the module base address plus "/" and the image name.
	 */
	public ArrayList<HashMap<String, Object>> getAdapterData() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if (cars != null && cars.size() > 0) {
			for (Car car : cars) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("brand", car.getBrand() + car.getCar_type());
				map.put("chepai", car.getPlate());
				map.put("carHeader",
						RootApi.getInstance(context).getModuleApi(5)
								+ "/" + car.getCar_img());
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * Hides the weekday row and the alternate date layout, shows the single date layout, then
	 * refreshes the fields from selectDateTime.
	 */
	public void onSignleButtonSelect() {
		findViewById(R.id.find_passager_week_date_layout)
				.setVisibility(View.GONE);

		findViewById(R.id.add_route_new_date_layout).setVisibility(View.GONE);
		findViewById(R.id.add_route_date_layout).setVisibility(View.VISIBLE);
		setSelectTime();
	}

	/**
	 * Parses selectDateTime and writes HH:mm into both time fields. For route_type 2 it also
	 * writes "MM月dd日" and a title from StringUtil.getTimeTitle; a parse failure is logged and the
	 * fields are left unchanged.
	 */
	public void setSelectTime() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日",
					Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
			Date date = sdf.parse(selectDateTime);
			startTimeTextView.setText(sdf2.format(date));
			startNewTimeTextView.setText(sdf2.format(date));

			if (route_type == 1) {
				startDateTextView.setText("长期有效");
				TextView tv = (TextView) findViewById(R.id.find_passager_time_title);
				tv.setText("长期");
			} else {
				startDateTextView.setText(sdf1.format(date));
				TextView tv = (TextView) findViewById(R.id.find_passager_time_title);
				tv.setText(StringUtil.getTimeTitle(date));
			}

		} catch (Exception e) {
			DortezoLog.logE(e, this);
			e.printStackTrace();
		}
	}

	/**
	 * 设置输入框显示的时间
	 * 
	 * @param time
	 */
	public void setTime(String time) {
		// Only departure-time mode writes the fields; in mode 2 the call has no effect.
		if (timeMode == 1) {
			startTimeTextView.setText(time);
			startNewTimeTextView.setText(time);
		}

	}

	/**
	 * 显示时间和日期选择对话框
	 */
	public void showDateTimeDialog() {
		// The dialog is shown first and then its window content is replaced with the DateTimeView.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		Calendar date = new GregorianCalendar();
		Date now = new Date(System.currentTimeMillis() + 24 * 3600 * 1000);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		final SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日",
				Locale.CHINA);
		final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		// The picker starts at the current selectDateTime. When that is empty, a value one day
		// ahead is used, and the string built from it is not zero-padded, so minute 7 becomes
		// ":7".
		if (null != selectDateTime && !"".equals(selectDateTime)) {
			try {
				now = sdf.parse(selectDateTime);
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
		} else {
			now = new Date(System.currentTimeMillis() + 24 * 3600 * 1000);
			selectDateTime = (now.getYear() + 1900) + "-" + (now.getMonth() + 1)
					+ "-" + now.getDate() + " " + (now.getHours()) + ":"
					+ now.getMinutes();
		}
		date.setTime(now);
		DateTimeView dateTimeView = new DateTimeView(context, date,
				new DateTimeView.onDateTimeSelectListener() {
					@Override
					public void onDateTimeSelect(int year, int month, int date,
							int hour, int minute) {
						// The picker month is zero-based, so month 2, day 5, hour 9 and minute 7
						// give "-03-05 09:07", which matches the pattern the readers parse.
						String m = "" + (month + 1);
						if (month + 1 < 10)
							m = "0" + m;
						String d = "" + date;
						if (date < 10)
							d = "0" + d;
						String h = "" + hour;
						if (hour < 10)
							h = "0" + h;
						String min = minute + "";
						if (minute < 10)
							min = "0" + min;
						selectDateTime = new StringBuffer().append(year + "")
								.append("-").append(m).append("-").append(d)
								.append(" ").append(h).append(":").append(min)
								.toString();
					}
				});
		// Long-term routes pick only a time of day, so the date picker is hidden.
		if (route_type == 1) {
			dateTimeView.hideDatePicker();
		}
		window.setContentView(dateTimeView);
		// OK only reads selectDateTime, which the select callback has already written, then
		// updates the time, date and title fields.
		dateTimeView.getOkButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Date date = sdf.parse(selectDateTime);

					startTimeTextView.setText(sdf2.format(date));
					startNewTimeTextView.setText(sdf2.format(date));
					if (route_type == 1) {
						startDateTextView.setText("长期有效");
						TextView tv = (TextView) findViewById(R.id.find_passager_time_title);
						tv.setText("长期");
					} else {
						startDateTextView.setText(sdf1.format(date));
						TextView tv = (TextView) findViewById(R.id.find_passager_time_title);
						tv.setText(StringUtil.getTimeTitle(date));
					}
				} catch (Exception e) {
					DortezoLog.logE(e, this);
				}
				// Dismisses even when parsing failed.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置出发日期
	 * 
	 * @param date
	 */
	public void setDate(String date) {
		// Ignored unless timeMode is 1, as with setTime.
		if (timeMode == 1)
			startDateTextView.setText(date);
	}

	public void setDesc(String desc) {
		// Normal text color marks the field as filled, so it is no longer shown as the
		// placeholder.
		descTextView.setText(desc);
		descTextView.setTextColor(getResources().getColor(
				R.color.edittext_normal_color));
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);

		// Driving query between the two points with drivingMode and no waypoints or avoid areas;
		// the search is asynchronous.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, drivingMode, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	/**
	 * Required by the listener interface; only driving searches are made.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only rCode 0 with at least one path updates the display; any other result leaves the
		// previous distance and text in place.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				distance = 0.0f;
				DrivePath drivePath = result.getPaths().get(0);
				List<DriveStep> steps = drivePath.getSteps();
				for (DriveStep sp : steps) {
					distance += sp.getDistance();
				}
				DecimalFormat df = new DecimalFormat();
				String style = "0.0";
				df.applyPattern(style);
				// Kilometers are truncated, then rounded down to a multiple of 5: 47300 m shows
				// "47.3KM" and a price of 45-50; anything under 5 km shows 0-5.
				int price = (int) (distance / 1000);
				price = price - (price % 5);
				distancePriceTextview.setVisibility(View.VISIBLE);
				distancePriceTextview.setText("总路程为" + df.format(distance / 1000)
						+ "KM，建议您的单座价格为" + price + "-" + (price + 5) + "元");
			}
		}
	}

	/**
	 * Required by the interface and intentionally empty.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	// ================监听器==================
	private class OnViewClickManager implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the address picker with the current name and coordinates and "from" set to
			// "2"; the result returns to the hosting activity under
			// START_DRIVER_INPUT_REQUEST_CODE.
			case R.id.find_passager_start_edittext:
				// 开始地址输入
				Intent startInputIntent = new Intent(context,
						SelectAddrByInputActivity.class);
				Bundle startInputBd = new Bundle();
				startInputBd.putString("name", startName);
				startInputBd.putString("from", "2");
				startInputBd.putString("latitude", startLatitude);
				startInputBd.putString("longitude", startLongitude);
				startInputIntent.putExtras(startInputBd);
				((NormalActivity) context).startActivityForResult(
						startInputIntent, START_DRIVER_INPUT_REQUEST_CODE);
				break;

			// Mirrors the start case for the end place, using END_DRIVER_INPUT_REQUEST_CODE.
			case R.id.find_passager_end_edittext:
				// 结束地址输入
				Intent endInputIntent = new Intent(context,
						SelectAddrByInputActivity.class);
				Bundle endInputBd = new Bundle();
				endInputBd.putString("name", endName);
				endInputBd.putString("from", "2");
				endInputBd.putString("latitude", endLatitude);
				endInputBd.putString("longitude", endLongitude);
				endInputIntent.putExtras(endInputBd);
				((NormalActivity) context).startActivityForResult(
						endInputIntent, END_DRIVER_INPUT_REQUEST_CODE);
				break;

			// These end-time ids are not registered in init; they only switch timeMode to 2, so
			// setTime and setDate stop writing.
			case R.id.find_passager_end_date_textview:
				// 截止时间输入日期
				timeMode = 2;
				break;
			case R.id.find_passager_end_time_textview:
				// 截止时间的具体时间
				timeMode = 2;
				break;

			// Every departure-time view sets mode 1 before opening the dialog.
			case R.id.find_passager_time_title:
			case R.id.find_passager_start_time_textview:
			case R.id.find_passager_start_date_textview:
			case R.id.add_route_new_date_layout:
			case R.id.add_route_date_layout:
			case R.id.add_route_start_time_textview:
				// 出发时间的具体时间
				timeMode = 1;
				showDateTimeDialog();
				break;

			// Opens the same dialog in mode 2.
			case R.id.search_route_date_layout:
				timeMode = 2;
				showDateTimeDialog();
				break;

			// Each weekday button flips its flag and swaps between the checked and blank
			// background, so the image always matches the flag that checkInput reads.
			case R.id.add_work_route_date_select_monday_button:
				mondaySelect = !mondaySelect;
				if (mondaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_monday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_monday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			case R.id.add_work_route_date_select_tuesday_button:
				tuesdaySelect = !tuesdaySelect;
				if (tuesdaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_tuesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_tuesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			case R.id.add_work_route_date_select_wednesday_button:
				wednesdaySelect = !wednesdaySelect;
				if (wednesdaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_wednesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_wednesday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			case R.id.add_work_route_date_select_thursday_button:
				thursdaySelect = !thursdaySelect;
				if (thursdaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_thursday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_thursday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			case R.id.add_work_route_date_select_friday_button:
				fridaySelect = !fridaySelect;
				if (fridaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_friday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_friday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			case R.id.add_work_route_date_select_saturday_button:

				saturdaySelect = !saturdaySelect;
				if (saturdaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_saturday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_saturday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			case R.id.add_work_route_date_select_sunday_button:
				sundaySelect = !sundaySelect;
				if (sundaySelect) {

					((Button) findViewById(R.id.add_work_route_date_select_sunday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check);
				} else {
					((Button) findViewById(R.id.add_work_route_date_select_sunday_button))
							.setBackgroundResource(R.drawable.index_add_route_btn_date_check_blank);
				}
				break;
			// Tapping the seat text opens the hidden spinner's dropdown.
			case R.id.find_passage_seat_count_textview:
				plantSpinner.performClick();
				break;
			// Passes the current description text, which may be the placeholder, and gets the
			// result back under INPUT_DRIVER_DESC_CODE.
			case R.id.find_passage_desc_layout:
				// 说明
				Intent descIntent = new Intent(context,
						FindPassagerDescActivity.class);
				Bundle descBd = new Bundle();
				descBd.putString("text", descTextView.getText().toString());
				descBd.putString("from", "2");
				descIntent.putExtras(descBd);
				((NormalActivity) context).startActivityForResult(descIntent,
						INPUT_DRIVER_DESC_CODE);
				break;

			// The image is switched along with agree_select so the checkbox matches what
			// checkInput enforces.
			case R.id.register_xieyi_select_imageview:
				agree_select = !agree_select;
				if (agree_select) {
					((ImageView) findViewById(R.id.register_xieyi_select_imageview))
							.setImageResource(R.drawable.chk_chk_selected);
				} else {
					((ImageView) findViewById(R.id.register_xieyi_select_imageview))
							.setImageResource(R.drawable.chk_chk_bg);
				}
				break;
			case R.id.find_driver_cooperation_textview:
				// Opens the agreement page in HtmlActivity, with the URL built from the module
				// base address.
				Intent scIntent = new Intent(context, HtmlActivity.class);
				Bundle scBd = new Bundle();
				scBd.putString("title", "合乘协议");
				scBd.putString("url", RootApi.getInstance(context)
						.getModuleApi(3)
						+ "/setting/coop-term");
				scIntent.putExtras(scBd);
				context.startActivity(scIntent);
				break;

			case R.id.find_passager_add_route_button:
				// The flag is cleared before addRoute and restored 2000 ms later whatever the
				// outcome, so repeated taps within two seconds send at most one request.
				if (addButtonCanClick) {
					addButtonCanClick = false;
					addRoute();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							addButtonCanClick = true;
						}
					}, 2000);
				}
				break;
			default:
				break;
			}
		}
	}

}
