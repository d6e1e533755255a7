/*
 * Shows the user's routes in a pull-to-refresh list and reloads them each time the screen resumes.
 * loadMyRoute shows a loading dialog and runs GetMyRouteAsyncTask. On success the returned routes
 * go through initListView, which builds the adapter from the key/value maps made by getData. A tap
 * on a row opens ScheduleManagerActivity for that route, and a pull on the list runs loadMyRoute
 * again. A failed load shows a retry view whose click also calls loadMyRoute.
 */
package com.telderex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MyRouteListViewAdapter;
import com.telderex.android.api.route.GetMyRouteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryRouteActivity extends NormalActivity {

	/**
	 * Last route list returned by a successful load; it is replaced on every later success.
	 */
	private ArrayList<Route> currentRoutes;

	private PullToRefreshListView listView;

	/**
	 * Created on the first load and reused; it is shown before each request and dismissed in both
	 * callbacks.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_route);
		listView = (PullToRefreshListView) findViewById(R.id.history_route_listview);
	}
	
	
	public void loadMyRoute(){
		
		if (dialog == null)
				dialog = NormalUtil.getLoadingDialog(this);
		
		dialog.show();
		// Single-entry parameter map handed to the task as its only execute argument.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		
		GetMyRouteAsyncTask task = new GetMyRouteAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Route>>(){

					@Override
					public void onSuccess(
							BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
						// Runs before the success check, so a retry view left by an earlier
						// failure is removed even when this result is not a success.
						hideNoInternet();
						// When isSuccess is false the list keeps its previous adapter and data.
						if(result.isSuccess()){
							currentRoutes = result.getResult();
							initListView(currentRoutes);
						}
						// Called in both callbacks so the refresh header stops whether the load
						// came from a pull or from onResume.
						listView.onRefreshComplete();
						if(dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onFailed(
							BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
						listView.onRefreshComplete();
						if(dialog != null)
							dialog.dismiss();
						// The retry click reruns the whole load, including showing the dialog
						// again.
						showNoInternet(R.id.dortezo_index_listview_parent_layout,new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								loadMyRoute();
							}
						});
					}
					
					
				});
		task.execute(map);
	}
	
	/**
	 * Each successful load sets a fresh adapter and registers both listeners again; routes is
	 * captured so a click indexes the same list the adapter was built from.
	 */
	public void initListView(final ArrayList<Route> routes) {
		listView.setAdapter(new MyRouteListViewAdapter(this, getData(routes)));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent(HistoryRouteActivity.this, ScheduleManagerActivity.class);
				// the pull-to-refresh header occupies the first position
				RouteUtil.setBundle(intent, routes.get(index - 1));
				// getExtras returns a copy, so the added from_history flag only reaches the intent
				// through putExtras.
				Bundle bd = intent.getExtras();
				bd.putString("from_history", "yes");
				intent.putExtras(bd);
				// Coming back from that screen triggers onResume, which reloads the list.
				startActivityForResult(intent, 3004);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMyRoute();
			}
		});

	}
	
	/**
	 * Turns each Route into a map keyed by the names the adapter reads, and also switches the
	 * no-data layout: for null or empty input it is made visible and an empty list is returned.
	 */
	public ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routes) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		if (routes != null && routes.size() > 0) {
			findViewById(R.id.history_route_no_data_layout).setVisibility(View.GONE);
			for (int i = 0; i < routes.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("route_id", routes.get(i).getId());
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
				map.put("participant_status", routes.get(i).getParticipant_status());
				map.put("participant_time", routes.get(i).getParticipant_time());
				map.put("gender", routes.get(i).getGender());
				map.put("create_uid", routes.get(i).getCreater_uid()); 
				map.put("long_flag",routes.get(i).getLong_flag());
				// When long_flag is not 1, route_schedule_str is left out of the map entirely
				// rather than stored as null.
				if(routes.get(i).getLong_flag()==1)
				{

					map.put("route_schedule_str", routes.get(i).getRoute_schedule_str());
				}
				// With a car present the value is brand and car type joined by one space, such as
				// "X Y"; without one it is an empty string.
				if(routes.get(i).getCar()!=null){
					map.put("carBrand", routes.get(i).getCar().getBrand()
							+ " " + routes.get(i).getCar().getCar_type());	
				}else{
					map.put("carBrand","");
				}
				
				boolean is_dirver = false;
				// is_dirver becomes true only when the route type is "find_passenger", the stored
				// user_id is non-empty and it equals the route's driver uid; every other route
				// type stays false.
				if(routes.get(i).getRoute_type().equals("find_passenger")){
					String uid = ConfigManager.getInstance(this).getProperty("user_id");
					if(uid != null && !"".equals(uid) && routes.get(i).getDriver_uid().equals(uid)){
						is_dirver=true;
					}
				}
				
				map.put("is_dirver", is_dirver);
				
				map.put("car_license", routes.get(i).getCar_license());
				map.put("identity", routes.get(i).getIdentity());
				map.put("driving_license", routes.get(i).getDriving_license());
				map.put("pay_msg_num", routes.get(i).getPay_msg_num());
				
				map.put("route_unread", routes.get(i).getRoute_unread());
				map.put("effect_month", routes.get(i).getEffect_month());
				map.put("route_category", routes.get(i).getRoute_category());
				
				// The participant status is stored a second time under the pay_status key.
				map.put("pay_status", routes.get(i).getParticipant_status());
				
				data.add(map);
			}
		}else{
			findViewById(R.id.history_route_no_data_layout).setVisibility(View.VISIBLE);
		}
		
		return data;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate refreshes the list every time the screen returns to
		// the foreground.
		loadMyRoute();
	}
	
	/**
	 * Only the back button id is acted on; any other id is ignored.
	 */
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.history_back_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
