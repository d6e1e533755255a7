/*
 * Shows a paged, pull-to-refresh list of commute routes from the server and lets a logged-in user
 * start adding a route. Building the view inflates its layout, wires one shared click listener and
 * loads the first page at once. loadRouteList sends the route type, offset and page size to
 * GetWorkRouteAsyncTask; on success it either builds the list from a first page or appends a later
 * page through getData. The paging fields are shared by that callback, the pull listeners and
 * reloadData. The add button opens a popup whose two choice pairs decide which add-route activity
 * sendToAddRoute starts.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.activity.AddFindDriverLongRouteActivity;
import com.telderex.android.activity.AddFindDriverWorkRouteActivity;
import com.telderex.android.activity.AddFindPassagerLongRouteActivity;
import com.telderex.android.activity.AddFindPassagerWorkRouteActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.WorkRouteActivity;
import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.route.GetWorkRouteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkRouteView extends LinearLayout {

	/**
	 * The code casts this to Activity, NormalActivity and WorkRouteActivity, so the hosting
	 * context must be all three.
	 */
	private Context context;
	/**
	 * Set while a request is in flight; pull-up checks it so a second page request cannot overlap
	 * the first.
	 */
	private boolean isLoading;
	/**
	 * Kept parallel to data: element i here is the Route behind row map i, and item clicks read it
	 * back from here.
	 */
	private ArrayList<Route> routesData;
	private PullToRefreshListView listView;
	private UCarIndexListViewAdapter adapter;
	private Dialog dialog;
	private OnViewClickManager listener;
	/**
	 * Sent as the "type" request parameter; the two tab buttons switch it between "find_driver"
	 * and "find_passenger".
	 */
	private String type = "find_driver";
	/**
	 * Created once and only cleared or appended to afterwards, so the list object handed to the
	 * adapter constructor stays the same one that later pages fill.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Counts read from each successful response; when both are zero they can trigger the one-time
	 * guide.
	 */
	private int workstart_find_driver;
	private int workstart_find_passenger;
	/**
	 * Total routes loaded so far; 0 means the next successful page is treated as the first one and
	 * rebuilds the list.
	 */
	private int routeCount = 0;
	/**
	 * Offset for the next request; after two full pages of 20 it is 40.
	 */
	private int currentIndex;
	/**
	 * Cleared when a later page comes back empty, after which pull-up only ends the refresh
	 * indicator.
	 */
	private boolean hasMore = true;
	// 选择路线类型
	private View selectRouteTypeView;
	private ImageView addRouteSelecteOk;
	private ImageView addRouteSelecteCancel;
	private TextView addRouteSelecteWork;
	private TextView addRouteSelecteLongway;
	private TextView addRouteSelecteDriver;
	private TextView addRouteSelectePassenger;
	private PopupWindow selectRouteTypeWindow;
	/**
	 * Request code for every add-route activity started from sendToAddRoute.
	 */
	static final int BACK_FROM_SUCCESS = 2003;
	/**
	 * Route-kind codes for the first sendToAddRoute argument. They share values with the user-kind
	 * codes below, but the two are only ever compared within their own argument.
	 */
	private static final int ADD_WORK_ROUTE = 1;
	private static final int ADD_LONGWAY_ROUTE = 2;
	private static final int ADD_FIND_PASSAGER_ROUTE = 1;
	private static final int ADD_FIND_DRIVER_ROUTE = 2;
	/**
	 * Click debounce for the add button, set back to true 1000 ms after each accepted click.
	 */
	private boolean isAddRouteButtonCanClick = true;

	public WorkRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public WorkRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * The listener must be created before it is attached, and listView must be found before
	 * loadRouteList, because the load callback uses it.
	 */
	public void init() {
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.work_route_view, this);
		listener = new OnViewClickManager();
		findViewById(R.id.add_route_button).setOnClickListener(listener);
		findViewById(R.id.dortezo_index_near_driver_button).setOnClickListener(
				listener);
		findViewById(R.id.dortezo_index_near_passager_button)
				.setOnClickListener(listener);
        listView = (PullToRefreshListView) findViewById(R.id.dortezo_index_listview);

		dialog = NormalUtil.getLoadingDialog(context);
		dialog.show();
		loadRouteList();
	}

	/**
	 * Looks the address text view up on every call and does not cache it.
	 */
	public void setAddrInfo(String addrInfo) {
        TextView addrTextView = (TextView) findViewById(R.id.dortezo_index_addr_textview);
        addrTextView.setText(addrInfo);
	}

	/**
	 * Resetting routeCount to 0 sends the next successful page through initListView, so the list
	 * is replaced instead of appended to.
	 */
	public void reloadData() {
		routeCount = 0;
		currentIndex = 0;
		hasMore = true;
		loadRouteList();
	}

	
	/**
	 * Requests one page of 20 routes starting at currentIndex. For example, with currentIndex 20
	 * the map holds type, offset "20" and page "20". The loading dialog is created only if none
	 * exists and is shown for every request.
	 */
	public void loadRouteList() {
		if(dialog == null){
			dialog = NormalUtil.getLoadingDialog(context);
		}
		dialog.show();
		isLoading = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("offset", currentIndex + "");
		map.put("page", "20");
		GetWorkRouteAsyncTask workTask = new GetWorkRouteAsyncTask(context,
				new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, Object>>() {

					@Override
					public void onSuccess(
							BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> taskResult) {
						((NormalActivity) WorkRouteView.this.context)
								.hideNoInternet();
						// Both counts must be present in the result as integer text, or parsing
						// throws inside the callback.
						workstart_find_driver = Integer
								.parseInt(taskResult.getResult()
										.get("workstart_find_driver")
										.toString());
						workstart_find_passenger = Integer
								.parseInt(taskResult.getResult()
										.get("workstart_find_passenger")
										.toString());
						// Shows the guide only once: when both counts are zero and the stored flag
						// is "0". The flag is then written as "1", so later loads skip it.
						if (workstart_find_driver == 0
								&& workstart_find_passenger == 0
								&& ConfigManager
										.getInstance(WorkRouteView.this.context)
										.getProperty("show_work_route_guide")
										.equals("0")) {
							((WorkRouteActivity)WorkRouteView.this.context).showGuideView();
							ConfigManager
									.getInstance(WorkRouteView.this.context)
									.updateProperty("show_work_route_guide",
											"1",WorkRouteView.this.context);
						}
						ArrayList<Route> routes = (ArrayList<Route>) taskResult
								.getResult().get("routes");
						if (routes != null && routes.size() > 0) {
							findViewById(R.id.after_work_route_no_data_layout)
							.setVisibility(View.GONE);
							// Drops the empty-state image in three ways, so no bitmap stays
							// attached while the list is visible.
							ImageView indexEmptyIv = (ImageView)findViewById(R.id.index_empty);
							indexEmptyIv.setImageBitmap(null);
							indexEmptyIv.setImageResource(0);
							indexEmptyIv.setImageDrawable(null);
							listView.setVisibility(View.VISIBLE);
							// First page: rebuild the list, set both counters to the page size and
							// scroll back to the top.
							if (routeCount <= 0) {
								initListView(routes);
								routeCount = routes.size();
								currentIndex = routes.size();
								isLoading = false;
								listView.getRefreshableView().setSelection(0);
							} else {
								// Later page: append to data and routesData, then advance both
								// counters by the page size. For example, 20 plus 15 gives 35.
								getData(routes);
								routeCount += routes.size();
								currentIndex += routes.size();
								isLoading = false;
								listView.onRefreshComplete();
							}
							if (dialog!=null) {
								dialog.dismiss();
							}
						} else {
							// An empty page with rows already shown means the end was reached;
							// with no rows at all, the list is hidden and the empty layout with
							// its image is shown instead.
							if (data != null && data.size() > 0
									&& routeCount > 0) {
								((NormalActivity) WorkRouteView.this.context).showToast("没有更多线路啦");
								hasMore = false;
								listView.onRefreshComplete();
							} else {
								listView.setVisibility(View.GONE);
								findViewById(R.id.after_work_route_no_data_layout)
								.setVisibility(View.VISIBLE);
								ImageView indexEmptyIv = (ImageView)findViewById(R.id.index_empty);
								indexEmptyIv.setImageBitmap(ImageUtils.readBitMapUseLowMemory(
										WorkRouteView.this.context, R.drawable.index_img_list_empty));
							}
							if (dialog!=null) {
								dialog.dismiss();
							}
						}
					}

					// Clears isLoading so loading can start again, and installs a retry action.
					// Because currentIndex was not advanced, the retry requests the same page.
					@Override
					public void onFailed(
							BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> taskResult) {
						((NormalActivity) WorkRouteView.this.context)
								.showToast(taskResult.getMessage());
						if (dialog != null) {
							dialog.dismiss();
						}
						isLoading = false;
						listView.onRefreshComplete();
						((NormalActivity) WorkRouteView.this.context)
								.showNoInternet(
										R.id.dortezo_index_listview_parent_layout,
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												loadRouteList();
											}
										});
					}
				});
		workTask.execute(map);
	}

	/**
	 * Clearing data and nulling routesData makes getData rebuild both from this page alone. The
	 * adapter and its listeners are created on the first call only; later calls just notify the
	 * adapter.
	 */
	public void initListView(ArrayList<Route> routes) {
		if (data != null) {
			data.clear();
		}
		routesData = null;
		getData(routes);
		if (adapter == null) {
			adapter = new UCarIndexListViewAdapter(context, data);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// The clicked position is shifted down by one before indexing routesData, so
					// position 1 opens routesData element 0.
					Intent intent = new Intent(context,RouteDetailNewActivity.class);
					RouteUtil.setBundle(intent, routesData.get(index - 1));
					((Activity) context).startActivityForResult(intent, 3004);
				}
			});
			// OnRefreshListener2 gives separate callbacks: pull-down reloads from offset 0, and
			// pull-up asks for the next page.
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					reloadData();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// When there is nothing more to load or a request is already running, no
					// request is sent and the refresh indicator is ended after 500 ms through a
					// Handler.
					if (hasMore && !isLoading) {
						loadRouteList();
					} else {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 500);
					}
				}
			});
		} else {
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns each Route into a map under fixed string keys and appends both the Route and the map,
	 * keeping the two lists the same length. A null or empty list adds nothing, but data is still
	 * created.
	 */
	public void getData(ArrayList<Route> routes) {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		if (routes != null && routes.size() > 0) {
			if (routesData == null) {
				routesData = new ArrayList<Route>();
			}
			for (int i = 0; i < routes.size(); i++) {
				routesData.add(routes.get(i));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("startTime", routes.get(i).getStart_time());
				map.put("startName", routes.get(i).getStart_name());
				map.put("endName", routes.get(i).getEnd_name());
				map.put("start_area_name", routes.get(i).getStart_area_name());
				map.put("end_area_name", routes.get(i).getEnd_area_name());
				map.put("routeType", routes.get(i).getRoute_type());
				map.put("userHeader", routes.get(i).getUser_icon());
				map.put("userName", routes.get(i).getUser_name());
				map.put("seat", routes.get(i).getSeat());
				map.put("price", routes.get(i).getPrice());
				map.put("gender", routes.get(i).getGender());
				map.put("create_uid", routes.get(i).getCreater_uid());
				// route_schedule_str is stored only when long_flag is 1, so other rows have no
				// such key at all.
				if (routes.get(i).getLong_flag() == 1) {
					map.put("route_schedule_str", routes.get(i)
							.getRoute_schedule_str());
				}
				map.put("long_flag", routes.get(i).getLong_flag());
				// carBrand becomes the brand and car type joined by one space, or "" when the
				// route has no car.
				if (routes.get(i).getCar() != null) {
					map.put("carBrand", routes.get(i).getCar().getBrand()
							+ " " + routes.get(i).getCar().getCar_type());
				} else {
					map.put("carBrand", "");
				}
				map.put("car_license", routes.get(i).getCar_license());
				map.put("identity", routes.get(i).getIdentity());
				map.put("driving_license", routes.get(i).getDriving_license());
				map.put("effect_month", routes.get(i).getEffect_month());
				map.put("route_category", routes.get(i).getRoute_category());
				// The participant status is stored under the key pay_status.
				map.put("pay_status", routes.get(i).getParticipant_status());
				data.add(map);
			}
		}
	}

	/**
	 * The popup view is inflated once and reused. Each call re-finds its controls, resets the
	 * default choice to work route plus driver, and rebuilds the divider background.
	 */
	public void showSelectRouteTypeView() {
		if (selectRouteTypeView == null) {
			selectRouteTypeView = ((Activity) context).getLayoutInflater()
					.inflate(R.layout.add_route_select, null);
		}

		addRouteSelecteWork = (TextView) selectRouteTypeView
				.findViewById(R.id.add_route_select_work_button);
		addRouteSelecteWork.setOnClickListener(listener);
		addRouteSelecteWork.setSelected(true);
		addRouteSelecteLongway = (TextView) selectRouteTypeView
				.findViewById(R.id.add_route_select_longway_button);
		addRouteSelecteLongway.setOnClickListener(listener);
		addRouteSelecteDriver = (TextView) selectRouteTypeView
				.findViewById(R.id.add_route_select_driver_button);
		addRouteSelecteLongway.setSelected(false);
		addRouteSelecteDriver = (TextView) selectRouteTypeView
				.findViewById(R.id.add_route_select_driver_button);
		addRouteSelecteDriver.setOnClickListener(listener);
		addRouteSelecteDriver.setSelected(true);
		addRouteSelectePassenger = (TextView) selectRouteTypeView
				.findViewById(R.id.add_route_select_passager_button);
		addRouteSelectePassenger.setOnClickListener(listener);
		addRouteSelecteOk = (ImageView) selectRouteTypeView
				.findViewById(R.id.add_route_select_ok_button);

		addRouteSelectePassenger.setSelected(false);
		addRouteSelecteOk = (ImageView) selectRouteTypeView
				.findViewById(R.id.add_route_select_ok_button);
		addRouteSelecteOk.setOnClickListener(listener);
		addRouteSelecteCancel = (ImageView) selectRouteTypeView
				.findViewById(R.id.add_route_select_cancel_button);
		addRouteSelecteCancel.setOnClickListener(listener);
		// The divider bitmap is made by repeating the resource image across
		// GlobalVariables.SCREEN_WIDTH.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_index_popup_div);
		Bitmap dotBmp = ImageUtils.createRepeater(
				GlobalVariables.SCREEN_WIDTH, bmp);
		selectRouteTypeView.findViewById(R.id.img_popup_div).setBackgroundDrawable(new BitmapDrawable(dotBmp));

		// The PopupWindow is created only once; focus and background are set again before every
		// show.
		if (selectRouteTypeWindow == null) {
			// Both width and height match the parent, so the popup covers the screen.
			selectRouteTypeWindow = new PopupWindow(selectRouteTypeView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, false);
		}
		selectRouteTypeWindow.setFocusable(true);
		selectRouteTypeWindow.setBackgroundDrawable(new BitmapDrawable());
		selectRouteTypeWindow.showAtLocation(selectRouteTypeView,
				Gravity.CENTER, 0, 0);

	}

	/**
	 * Dismisses the popup, then starts one of four add activities chosen by the two codes, with
	 * BACK_FROM_SUCCESS as the request code. Work routes get route_category "1", long routes get
	 * invite "-1", and any other code pair starts nothing.
	 */
	public void sendToAddRoute(int routeType, int userType) {
		if (selectRouteTypeWindow != null) {
			selectRouteTypeWindow.dismiss();
		}
		if (routeType == ADD_WORK_ROUTE) {
			if (userType == ADD_FIND_PASSAGER_ROUTE) {
				Intent addRouteIntent = new Intent(
						WorkRouteView.this.context,
						AddFindPassagerWorkRouteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("route_category", "1");
				addRouteIntent.putExtras(bd);
				((NormalActivity) WorkRouteView.this.context)
						.startActivityForResult(addRouteIntent,
								BACK_FROM_SUCCESS);
			} else if (userType == ADD_FIND_DRIVER_ROUTE) {
				Intent addRouteIntent = new Intent(
						WorkRouteView.this.context,
						AddFindDriverWorkRouteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("route_category", "1");
				addRouteIntent.putExtras(bd);
				((NormalActivity) WorkRouteView.this.context)
						.startActivityForResult(addRouteIntent,
								BACK_FROM_SUCCESS);
			}
		} else if (routeType == ADD_LONGWAY_ROUTE) {
			if (userType == ADD_FIND_PASSAGER_ROUTE) {
				Intent addRouteIntent = new Intent(
						WorkRouteView.this.context,
						AddFindPassagerLongRouteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("invite", "-1");
				addRouteIntent.putExtras(bd);
				((NormalActivity) WorkRouteView.this.context)
						.startActivityForResult(addRouteIntent,
								BACK_FROM_SUCCESS);
			} else if (userType == ADD_FIND_DRIVER_ROUTE) {
				Intent addRouteIntent = new Intent(
						WorkRouteView.this.context,
						AddFindDriverLongRouteActivity.class);
				Bundle bd = new Bundle();
				bd.putString("invite", "-1");
				addRouteIntent.putExtras(bd);
				((NormalActivity) WorkRouteView.this.context)
						.startActivityForResult(addRouteIntent,
								BACK_FROM_SUCCESS);
			}
		}
	}
	

	/**
	 * A single listener for both the view's buttons and the popup's buttons, dispatched by view
	 * id. Work/longway and driver/passenger each act as a two-way choice in which selecting one
	 * clears the other.
	 */
	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_route_select_cancel_button:
				if (selectRouteTypeWindow != null) {
					selectRouteTypeWindow.dismiss();
				}
				break;
			case R.id.add_route_select_work_button:
				addRouteSelecteWork.setSelected(true);
				addRouteSelecteLongway.setSelected(false);
				break;
			case R.id.add_route_select_longway_button:
				addRouteSelecteWork.setSelected(false);
				addRouteSelecteLongway.setSelected(true);
				break;
			case R.id.add_route_select_driver_button:
				addRouteSelecteDriver.setSelected(true);
				addRouteSelectePassenger.setSelected(false);
				break;
			case R.id.add_route_select_passager_button:
				addRouteSelecteDriver.setSelected(false);
				addRouteSelectePassenger.setSelected(true);
				break;
			// Goes ahead only when one item of each pair is selected. The inner break skips the
			// toast; in every other case the toast asks the user to choose both identity and route
			// type.
			case R.id.add_route_select_ok_button:
				if (addRouteSelecteDriver.isSelected()
						|| addRouteSelectePassenger.isSelected()) {
					if (addRouteSelecteWork.isSelected()
							|| addRouteSelecteLongway.isSelected()) {
						// a driver adds a route to find passengers, a passenger one to find drivers
						if (addRouteSelecteDriver.isSelected()
								&& addRouteSelecteWork.isSelected()) {
							sendToAddRoute(ADD_WORK_ROUTE, ADD_FIND_PASSAGER_ROUTE);
						} else if (addRouteSelecteDriver.isSelected()
								&& addRouteSelecteLongway.isSelected()) {
							sendToAddRoute(ADD_LONGWAY_ROUTE,
									ADD_FIND_PASSAGER_ROUTE);
						} else if (addRouteSelectePassenger.isSelected()
								&& addRouteSelecteWork.isSelected()) {
							sendToAddRoute(ADD_WORK_ROUTE,
									ADD_FIND_DRIVER_ROUTE);
						} else if (addRouteSelectePassenger.isSelected()
								&& addRouteSelecteLongway.isSelected()) {
							sendToAddRoute(ADD_LONGWAY_ROUTE,
									ADD_FIND_DRIVER_ROUTE);
						}
						break;
					}
				}
				Toast.makeText(context, "请选择身份和路线类型", Toast.LENGTH_LONG)
				.show();
				break;
			// Shows the route-type popup only when access_token is non-null and non-empty and
			// user_id is non-empty; otherwise LoginActivity opens. Further clicks are ignored for
			// one second either way.
			case R.id.add_route_button:
				if (isAddRouteButtonCanClick) {
					isAddRouteButtonCanClick = false;
					if (ConfigManager.getInstance(
							WorkRouteView.this.context).getProperty(
									"access_token") != null
									&& !""
									.equals(ConfigManager
											.getInstance(
													WorkRouteView.this.context)
													.getProperty(
															"access_token")
															.toString())
															&& !""
															.equals(ConfigManager
																	.getInstance(
																			WorkRouteView.this.context)
																			.getProperty(
																					"user_id")
																					.toString())) {
						showSelectRouteTypeView();
					} else {
						Intent intent = new Intent(WorkRouteView.this.context,
								LoginActivity.class);
						((Activity) WorkRouteView.this.context)
								.startActivity(intent);
					}
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							isAddRouteButtonCanClick = true;
						}
					}, 1000);
				}
				break;
			// Restyles the two tabs, switches type to find_driver, shows a fresh loading dialog
			// and reloads from offset 0. type is set before reloadData because the request reads
			// it.
			case R.id.dortezo_index_near_driver_button:
				((Button) findViewById(R.id.dortezo_index_near_driver_button))
						.setBackgroundResource(R.drawable.img_tab_left_selected);
				((Button) findViewById(R.id.dortezo_index_near_passager_button))
						.setBackgroundResource(R.drawable.img_tab_right);
				((Button) findViewById(R.id.dortezo_index_near_driver_button))
						.setTextColor(getResources().getColor(
								R.color.index_tab_select));
				((Button) findViewById(R.id.dortezo_index_near_passager_button))
						.setTextColor(getResources().getColor(
								R.color.index_tab_normal));
				type = "find_driver";
				dialog = NormalUtil.getLoadingDialog(WorkRouteView.this.context);
				dialog.show();
				reloadData();
				break;
			// Same as the driver tab but in mirror image: the passenger tab is styled as selected,
			// and type becomes find_passenger before the reload.
			case R.id.dortezo_index_near_passager_button:
				((Button) findViewById(R.id.dortezo_index_near_driver_button))
						.setBackgroundResource(R.drawable.img_tab_left);
				((Button) findViewById(R.id.dortezo_index_near_passager_button))
						.setBackgroundResource(R.drawable.img_tab_right_selected);
				((Button) findViewById(R.id.dortezo_index_near_driver_button))
						.setTextColor(getResources().getColor(
								R.color.index_tab_normal));
				((Button) findViewById(R.id.dortezo_index_near_passager_button))
						.setTextColor(getResources().getColor(
								R.color.index_tab_select));
				dialog = NormalUtil.getLoadingDialog(WorkRouteView.this.context);
				dialog.show();
				type = "find_passenger";
				reloadData();
				break;
			}
		}

	}

}
