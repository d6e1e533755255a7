/*
 * Shows one user's published routes in a pull-to-refresh list, fetched ten at a time by a remote
 * task keyed by the "uid" extra and titled with the "username" extra. loadRouteList starts a fetch
 * at offset currentIndex. Its success callback either rebuilds the list through initListView when
 * routeCount is zero or appends rows through getData, then advances both counters. Pulling down
 * calls reloadData, which zeroes the counters so the next result replaces the list; pulling up
 * fetches the next page unless a fetch is already running. The display maps in data and the Route
 * objects in routesData are filled in the same order, so a row maps straight to its route.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.UserRoutesListViewAdapter;
import com.telderex.android.api.route.GetUserRouteListAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.route.RouteUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserRouteListActivity  extends NormalActivity{
	private PullToRefreshListView listView;
	private UserRoutesListViewAdapter adapter;
    /**
     * Display rows for the adapter, one map of field values per route; initListView clears this
     * list in place rather than replacing it.
     */
    private ArrayList<HashMap<String,Object>> data;
    /**
     * Route objects in the same order as data, read when a row is tapped.
     */
    private ArrayList<Route> routesData;
    /**
     * Routes shown so far; zero means the next successful fetch is treated as a first load.
     */
    private int routeCount = 0;
    private boolean hasMore = true;
    /**
     * Offset sent with the next request, e.g. 10 after a first page of 10, then 14 after a second
     * page of 4.
     */
    private int currentIndex;
    /**
     * Set while a fetch is in flight so that pull-up does not start a second fetch.
     */
    private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_route_list);
		listView = (PullToRefreshListView)findViewById(R.id.user_route_listview);
	    ((TextView)findViewById(R.id.user_route_list_title)).setText(getIntent().getExtras().get("username").toString()+"的路线");
	    // The first page is requested right away; the intent must carry "username" and "uid"
	    // extras, since both are read with toString.
	    loadRouteList();
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.user_route_list_back_button:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	
    public void loadRouteList(){
		//获取路线;
		isLoading = true;
		// Request parameters are the uid extra, the offset reached so far and a page size of 10.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", getIntent().getExtras().get("uid").toString());
		map.put("offset",currentIndex+ "");
		map.put("page", "10");
		GetUserRouteListAsyncTask userTouteTask =  new GetUserRouteListAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Route>>() {

			@Override
			public void onSuccess(
					com.telderex.android.normal.BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				hideNoInternet();
				isLoading = false;
				if (result.isSuccess()) {
					ArrayList<Route> routes = result.getResult();
					// An empty page is handled by what is already on screen. If there are rows and
					// routeCount is above zero, it only reports that there are no more routes. If
					// there are rows but routeCount is zero, as after a pull-down reload, the list
					// is rebuilt empty before the no-routes toast. If there are no rows, it shows
					// only the no-routes toast.
					if (routes == null || routes.size() <= 0) {
						// 如果原来页面有数据,用户上拉刷新出现无数据提示
						if (data != null && data.size() > 0) {
							if (routeCount > 0) {
								showToast("没有更多线路啦");
								listView.onRefreshComplete();
								listView.setVisibility(View.VISIBLE);
								return;
							}
							initListView(routes);
						}
						showToast("没有线路");
						return;
					}
					listView.setVisibility(View.VISIBLE);
					// On a first load or reload the rows are replaced, both counters are set to
					// the page size and the list scrolls to the top. Otherwise rows are appended
					// and both counters advance, e.g. 10 plus 4 gives 14.
					if (routeCount <= 0) {
						initListView(routes);
						routeCount = routes.size();
						currentIndex = routes.size(); // 保存第一次读取的数据条数
						listView.getRefreshableView().setSelection(0); // 首次加载,列表移到第一行
						isLoading = false;
					} else {
						getData(routes); // 读取数据
						routeCount += routes.size(); // 保存这一次总数据条数
						currentIndex += routes.size(); // 保存这一次读取总数据条数
						listView.onRefreshComplete();
						isLoading = false;
					}
				}
				// Ends the refresh indicator after a successful page with rows and after a result
				// that is not a success.
				listView.onRefreshComplete();
			
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				// The indicator is closed, and the no-internet view's click retries from the same
				// offset, because currentIndex was not changed.
				isLoading = false;
				listView.onRefreshComplete();
				showNoInternet(R.id.user_route_list_main_layout,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadRouteList();
					}
				});
			}
		});
		userTouteTask.execute(map);
    }	
    
    /**
     * Rebuilds the list from routeList by clearing the rows and dropping routesData, so getData
     * refills both from scratch. The adapter and its click and refresh listeners are created only
     * on the first call; later calls just notify the adapter and end the refresh.
     */
    public void initListView(ArrayList<Route> routeList) {
    	if(data != null){
    		data.clear();
    	}
    	routesData = null;
        getData(routeList);
        if(adapter == null){
            adapter = new UserRoutesListViewAdapter(this,data);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    Intent intent = new Intent(UserRouteListActivity.this,
                            RouteDetailNewActivity.class);
                    // Row positions run one past the route index, so position 1 opens routesData
                    // entry 0; the detail screen is started with request code 3004.
                    RouteUtil.setBundle(intent,routesData.get(index-1));
                    startActivityForResult(intent, 3004);
                }
            });

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                // 下啦刷新
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                    reloadData();

                }

                // 上啦刷新
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 加载下一页文件
                    if (!hasMore || isLoading) {
                        // 防止上拉刷新卡死刷新提示不消失
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        }, 500);

                        
                        return;
                    } else {
                        loadRouteList();
                    }

                }
            });
            
        }else{
            // On later rebuilds the adapter already exists, so it is only told that the rows
            // changed.
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    	listView.setVisibility(View.VISIBLE);
	}

    /**
     * Appends one display map per route to data and the route itself to routesData, keeping the
     * two lists in step. data is created even when routes is null or empty, so the adapter is
     * always given a list.
     */
    public void getData(ArrayList<Route> routes){
    	if(data == null){
            data = new ArrayList<HashMap<String,Object>>();
    	}
        if(routes == null || routes.size() <=0){
        	return;
        }
        if(routesData == null){
        	routesData = new ArrayList<Route>();
        }
        for(int i = 0; i < routes.size(); i++){
        	routesData.add(routes.get(i));
	        HashMap<String,Object> map = new HashMap<String, Object>();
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
	        map.put("gender",routes.get(i).getGender());
	        map.put("create_uid",routes.get(i).getCreater_uid());
	        map.put("long_flag", routes.get(i).getLong_flag());
	        map.put("car_license", routes.get(i).getCar_license());
	        map.put("identity", routes.get(i).getIdentity());
	        map.put("driving_license", routes.get(i).getDriving_license());
	        // The schedule text is added only for routes whose long_flag is 1.
	        if(routes.get(i).getLong_flag() == 1){
	        	// 长期有效
	        	map.put("route_schedule_str",routes.get(i).getRoute_schedule_str());
	        }
	        
	        // carBrand joins brand and car type with a space, e.g. brand "A" and type "B" give "A
	        // B"; it is empty when the route has no car.
	        if(routes.get(i).getCar() != null){
	        	map.put("carBrand", routes.get(i).getCar().getBrand()+" "+routes.get(i).getCar().getCar_type());
	        }else{
	        	map.put("carBrand", "");
	        }
	        map.put("effect_month",routes.get(i).getEffect_month());
	        map.put("route_category", routes.get(i).getRoute_category());
	        map.put("pay_status", routes.get(i).getParticipant_status());
	        data.add(map);
        }
    }

    
    
    /**
     * Resets paging so the next successful fetch takes the first-load branch and replaces the list
     * starting from offset 0.
     */
    public void reloadData() {
        routeCount = 0;
        currentIndex = 0;
        hasMore = true;
        loadRouteList();
    }
}
