package com.telderex.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.activity.HistoryRouteActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.ScheduleManagerActivity;
import com.telderex.android.adapter.MyRouteListViewAdapter;
import com.telderex.android.api.route.GetMyRouteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lists the user's routes with pull-to-refresh. type selects current (1) or past (2) routes for
 * each request.
 */
public class MyRouteView extends LinearLayout {

	private Context context;

	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<Route> currentRoutes;
	private ArrayList<Route> prevRoutes;

	private OnViewClickManager listener;

	private PullToRefreshListView listView;

	private int type = 1; // 1是获取当前的行程 2是获取过去的行程

	private MyRouteListViewAdapter adapter;

	private Button historyUnReadButton;

	public MyRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_route, this);
		listener = new OnViewClickManager();
		findViewById(R.id.my_route_history_textview).setOnClickListener(listener);
		findViewById(R.id.my_route_no_data_start_button).setOnClickListener(listener);
		findViewById(R.id.my_route_history_count_button).setOnClickListener(listener);
		historyUnReadButton = (Button) findViewById(R.id.my_route_history_count_button);
	}

	/**
	 * The badge shows the number only when it is above zero and is hidden otherwise.
	 */
	public void setHistoryUnReadCount() {
		if (GlobalVariables.getHistoryRouteUnReadMsgCount() > 0) {
			historyUnReadButton.setText("" + GlobalVariables.getHistoryRouteUnReadMsgCount());
			historyUnReadButton.setVisibility(View.VISIBLE);
		} else {
			historyUnReadButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops both cached lists before fetching, so neither holds stale routes while the request
	 * runs.
	 */
	public void reloadMyRoute() {
		currentRoutes = null;
		prevRoutes = null;
		loadMyRoute();
	}

	public void loadMyRoute() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type + "");

		GetMyRouteAsyncTask getMyRouteTask = new GetMyRouteAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Route>>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				((NormalActivity) context).hideNoInternet();
				// The result goes to currentRoutes or prevRoutes according to the type sent with
				// the request.
				if (type == 1) {
					currentRoutes = result.getResult();
					initListView(currentRoutes);
				} else {
					prevRoutes = result.getResult();
					initListView(prevRoutes);
				}
				// listView is assigned only once a non-empty list has been shown, so an empty
				// first result skips this.
				if (listView != null) {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				((NormalActivity) context).showToast(result.getMessage());
				((NormalActivity) context).showNoInternet(R.id.dortezo_index_listview_parent_layout, new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadMyRoute();
					}
				});
			}

		});
		getMyRouteTask.execute(map);

	}

	/**
	 * The list, adapter and listView are set up only for a non-empty result. Clearing bitmap,
	 * resource and drawable releases the empty-state image. The empty branch reloads it with the
	 * low-memory reader.
	 */
	public void initListView(final ArrayList<Route> routes) {

		if (routes != null && routes.size() > 0) {
			findViewById(R.id.my_route_no_data_layout).setVisibility(View.GONE);
			ImageView scheduleEmptyImage = (ImageView) findViewById(R.id.schedule_empty);
			scheduleEmptyImage.setImageBitmap(null);
			scheduleEmptyImage.setImageResource(0);
			scheduleEmptyImage.setImageDrawable(null);

			listView = (PullToRefreshListView) findViewById(R.id.my_route_listview);
			adapter = new MyRouteListViewAdapter(context, getData(routes));
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
					Intent intent = new Intent(context, ScheduleManagerActivity.class);
					// Item positions run one ahead of routes and data, e.g. position 1 reads index
					// 0. The counts held in data are copied into the Route before it is bundled.
					routes.get(position - 1).setPay_msg_num(Integer.parseInt(data.get(position - 1).get("pay_msg_num").toString()));
					routes.get(position - 1).setRoute_unread(Integer.parseInt(data.get(position - 1).get("route_unread").toString()));
					RouteUtil.setBundle(intent, routes.get(position - 1));
					intent.putExtra("from_my_route", "yes");
					((Activity)context).startActivityForResult(intent, 3004);
				}
			});

			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					loadMyRoute();
				}

			});

		} else {
			findViewById(R.id.my_route_no_data_layout).setVisibility(View.VISIBLE);
			ImageView scheduleEmptyImage = (ImageView) findViewById(R.id.schedule_empty);
			scheduleEmptyImage.setImageBitmap(ImageUtils.readBitMapUseLowMemory(context, R.drawable.schedule_img_schedule_empty));
		}
	}

	/**
	 * Does nothing until getData has run. Route ids must parse as integers, or a
	 * NumberFormatException is thrown. Matches are looked up in currentRoutes, so data should come
	 * from a type 1 load.
	 */
	public void setSeat(int seat, int unread, int pay_msg_num, int id) {
		if (data == null)
			return;

		for (Iterator iterator = currentRoutes.iterator(); iterator.hasNext();) {
			Route route1 = (Route) iterator.next();
			if (id == Integer.parseInt(route1.getId())) {
				route1.setSeat(seat + "");
				route1.setRoute_unread(unread);
				route1.setPay_msg_num(pay_msg_num);
			}
		}

		for (Iterator iterator = data.iterator(); iterator.hasNext();) {
			HashMap<String, Object> hm = (HashMap<String, Object>) iterator.next();
			// Only the first matching row is updated and the adapter is refreshed. Route seat is
			// stored as a string, the row seat as an int.
			if (id == Integer.parseInt(hm.get("route_id").toString())) {
				hm.put("seat", seat);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();

				break;

			}
		}

	}

	/**
	 * Replaces the data field with the same list handed to the adapter, so later edits in setSeat
	 * reach the adapter. Rows follow routeList order, which the click handler relies on.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routeList) {
		data = new ArrayList<HashMap<String, Object>>();

		if (routeList != null && routeList.size() > 0) {
			for (int i = 0; i < routeList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("route_id", routeList.get(i).getId());
				map.put("startTime", routeList.get(i).getStart_time());
				map.put("startName", routeList.get(i).getStart_name());
				map.put("endName", routeList.get(i).getEnd_name());
				map.put("start_area_name", routeList.get(i).getStart_area_name());
				map.put("end_area_name", routeList.get(i).getEnd_area_name());
				map.put("routeType", routeList.get(i).getRoute_type());
				boolean is_dirver = false;
				// is_dirver is true only for a find_passenger route whose driver uid equals the
				// stored user_id.
				if (routeList.get(i).getRoute_type().equals("find_passenger")) {
					String uid=ConfigManager.getInstance(context).getProperty("user_id");
					if (uid != null && !"".equals(uid) && routeList.get(i).getDriver_uid().equals(uid)) {
						is_dirver = true;
					}
				}
				map.put("is_dirver", is_dirver);
				map.put("userHeader", routeList.get(i).getUser_icon());
				map.put("userName", routeList.get(i).getUser_name());
				map.put("seat", routeList.get(i).getSeat());
				map.put("price", routeList.get(i).getPrice());
				map.put("participant_status", routeList.get(i).getParticipant_status());
				map.put("participant_time", routeList.get(i).getParticipant_time());
				map.put("gender", routeList.get(i).getGender());
				map.put("create_uid", routeList.get(i).getCreater_uid());
				map.put("long_flag", routeList.get(i).getLong_flag());
				// route_schedule_str is present only when long_flag is 1.
				if (routeList.get(i).getLong_flag() == 1) {
					map.put("route_schedule_str", routeList.get(i).getRoute_schedule_str());
				}
				if (routeList.get(i).getCar() != null) {
					// Gives "brand type", e.g. "A B", or an empty string when the route has no
					// car.
					map.put("carBrand", routeList.get(i).getCar().getBrand() + " " + routeList.get(i).getCar().getCar_type());
				} else {
					map.put("carBrand", "");
				}

				map.put("car_license", routeList.get(i).getCar_license());
				map.put("identity", routeList.get(i).getIdentity());
				map.put("driving_license", routeList.get(i).getDriving_license());
				map.put("pay_msg_num", routeList.get(i).getPay_msg_num());
				map.put("route_unread", routeList.get(i).getRoute_unread());
				map.put("from_my_route", "yes");
				map.put("effect_month", routeList.get(i).getEffect_month());
				map.put("route_category", routeList.get(i).getRoute_category());
				// pay_status holds the same value as participant_status.
				map.put("pay_status", routeList.get(i).getParticipant_status());

				data.add(map);

			}
		}

		return data;
	}

	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_route_history_textview:
				onHistoryClick();
				break;
			case R.id.my_route_history_count_button:
				onHistoryClick();
				break;
			// Switches the IndexActivity pager to page 0; the context must be an IndexActivity.
			case R.id.my_route_no_data_start_button:
				((IndexActivity)context).setViewPagerTo(0);
				break;	
			}

		}
	}

	public void onHistoryClick() {

		Intent intent = new Intent(context, HistoryRouteActivity.class);
		context.startActivity(intent);

	}
}
