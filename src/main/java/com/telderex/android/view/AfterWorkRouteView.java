/*
 * A LinearLayout that shows a paged, pull-to-refresh list of after-work routes of the current type
 * ("find_driver" or "find_passenger"). It also lets a logged-in user pick a route kind and a role
 * in a popup, then opens the matching add-route screen. init inflates the layout, wires every
 * click to one shared OnViewClickManager and starts loadRouteList, which runs
 * GetAfterWorkRouteAsyncTask. On success the first page goes through initListView and later pages
 * are appended by getData, with routeCount, currentIndex, hasMore and isLoading tracking the
 * paging. The hosting context is cast to NormalActivity, AfterWorkRouteActivity and Activity, so
 * it must be an instance of those classes.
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
import com.telderex.android.activity.AfterWorkRouteActivity;
import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.adapter.UCarIndexListViewAdapter;
import com.telderex.android.api.route.GetAfterWorkRouteAsyncTask;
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

public class AfterWorkRouteView extends LinearLayout{
    /**
     * Sent as the "type" request parameter; the two tab buttons switch it and reload from offset
     * zero.
     */
    private String type = "find_driver";
    private Dialog dialog;
    /**
     * Row maps for the list adapter; getData fills this list and routesData in the same loop, so
     * index i in one matches index i in the other.
     */
    private ArrayList<HashMap<String, Object>> data;
    private ArrayList<Route> routesData;
    private PullToRefreshListView listView;
    private UCarIndexListViewAdapter adapter;
    /**
     * Routes loaded so far; zero means the next successful response replaces the list instead of
     * appending to it.
     */
    private int routeCount = 0;
    /**
     * Cleared when an empty page arrives while rows are already shown; a pull-up then only ends
     * the refresh indicator.
     */
    private boolean hasMore = true;
    /**
     * Cleared on an add-route tap and restored 1000 ms later, so repeated taps in that window are
     * ignored.
     */
    private boolean isAddRouteButtonCanClick = true;
    private OnViewClickManager listener;
    /**
     * Offset sent with the next request; each successful page advances it by the number of routes
     * received.
     */
    private int currentIndex;
    /**
     * Set when a request starts; pull-up loads are skipped while it is true.
     */
    private boolean isLoading;
    
    private PopupWindow selectRouteTypeWindow;
    private View selectRouteTypeView;
    
    private TextView addRouteSelecteWork;
    private TextView addRouteSelecteLongway;
    
    private TextView addRouteSelecteDriver;
    private TextView addRouteSelectePassenger;
    
    private ImageView addRouteSelecteCancel;
    private ImageView addRouteSelecteOk;
    
    private Context context;
    
    /**
     * Route kind codes for sendToAddRoute: 1 is a work route, 2 a long route.
     */
    private static final int ADD_WORK_ROUTE = 1;
    private static final int ADD_LONGWAY_ROUTE = 2;
    /**
     * User-role codes reuse the values 1 and 2, but they are passed as a separate argument, so
     * they never clash with the route kind codes.
     */
    private static final int ADD_FIND_DRIVER_ROUTE = 2;
    private static final int ADD_FIND_PASSAGER_ROUTE = 1;
	
    /**
     * Request code given to every add-route screen that sendToAddRoute starts.
     */
    static final int BACK_FROM_SUCCESS = 2003;
    
    /**
     * Route counts returned by the server; when both are zero the guide may be shown.
     */
    private int workover_find_driver;
    private int workover_find_passenger;

	public AfterWorkRouteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	
	public AfterWorkRouteView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		this.context = context;
		init();
	}
	
	/**
	 * Inflating must come first so that the findViewById calls below find the child views; the
	 * loading dialog is then shown and the first page is requested.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.after_work_route_view, this);
    	
		listener = new OnViewClickManager();
    	
    	findViewById(R.id.add_route_button).setOnClickListener(listener);
    	findViewById(R.id.dortezo_index_near_driver_button).setOnClickListener(listener);
    	findViewById(R.id.dortezo_index_near_passager_button).setOnClickListener(listener);
    	
    	listView = (PullToRefreshListView)findViewById(R.id.dortezo_index_listview);
        dialog = NormalUtil.getLoadingDialog(context);
        dialog.show();
        loadRouteList();
	}
    
	/**
	 * Writes the given text into the address label of the inflated layout.
	 */
	public void setAddrInfo(String addrInfo) {
        TextView addrTextView = (TextView)findViewById(R.id.dortezo_index_addr_textview);
        addrTextView.setText(addrInfo);
	}
	
	/**
	 * Resetting routeCount to zero sends the next successful response through initListView, so the
	 * list is rebuilt from offset 0.
	 */
	public void reloadData() {
		routeCount = 0;
		currentIndex = 0;
		hasMore = true;
		loadRouteList();
	}
	
	/**
	 * Requests one page of 20 routes starting at currentIndex; for example, after a first page of
	 * 20 the next call sends offset "20".
	 */
	public void loadRouteList() {
        if (dialog == null)
        	dialog = NormalUtil.getLoadingDialog(context);
        dialog.show();
		isLoading = true;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("offset", currentIndex + "");
        map.put("page", "20");
		GetAfterWorkRouteAsyncTask workTask = new GetAfterWorkRouteAsyncTask(context, new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String,Object>>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
    			((NormalActivity)context).hideNoInternet();
    			// Both counts must be present and numeric; a missing key or non-numeric text
    			// throws here.
    			workover_find_driver = Integer.parseInt(result.getResult().get("workover_find_driver").toString());
    			workover_find_passenger = Integer.parseInt(result.getResult().get("workover_find_passenger").toString());
    			// The guide is shown only while the stored flag is "0"; setting it to "1" keeps it
    			// from showing again.
    			if (workover_find_driver == 0 && workover_find_passenger == 0 && ConfigManager.getInstance(context).getProperty("show_work_route_guide").equals("0")) {
    				((AfterWorkRouteActivity)context).showGuideView();
    				ConfigManager.getInstance(context).updateProperty("show_work_route_guide", "1", context);
				}
                final ArrayList<Route> routes = (ArrayList<Route>)result.getResult().get("routes");
                // An empty page with nothing loaded shows the no-data layout; an empty page after
                // earlier rows means the end of the list was reached.
                if (routes == null || routes.size() == 0) {
                	if (data == null || data.size() == 0 || routeCount <= 0) {
                		listView.setVisibility(View.GONE);
                		findViewById(R.id.after_work_route_no_data_layout).setVisibility(View.VISIBLE);
					} else {
						((NormalActivity)context).showToast("没有更多线路啦");
						hasMore = false;
						listView.onRefreshComplete();
					}
                    if (dialog != null )
                        dialog.dismiss();
                    return;
                }
    			findViewById(R.id.after_work_route_no_data_layout).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // For example, with routeCount 20 and 15 new routes, the else branch appends them
                // and both routeCount and currentIndex become 35.
                if (routeCount <= 0) {
                    initListView(routes);
                    routeCount = routes.size();
                    currentIndex = routes.size();
                    isLoading = false;
                    // A fresh load scrolls back to the first row.
                    listView.getRefreshableView().setSelection(0);
                } else {
                    getData(routes);
                    routeCount += routes.size();
                    currentIndex += routes.size();
                    isLoading = false;
                    listView.onRefreshComplete();
                }
                if (dialog != null )
                    dialog.dismiss();

			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, Object>> result) {
				((NormalActivity)context).showToast(result.getMessage());
				isLoading = false;
				listView.onRefreshComplete();
				if (dialog != null )
                	dialog.dismiss();
				((NormalActivity)context).showNoInternet(R.id.dortezo_index_listview_parent_layout, new OnClickListener() {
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
     * routesData is set to null and data is cleared, so getData rebuilds both from these routes
     * only; the adapter and listeners are attached just once, and later calls only notify the
     * adapter.
     */
    public void initListView(ArrayList<Route> routes) {
        if (data != null)
            data.clear();
        routesData = null;
        
        getData(routes);
        
        if (adapter == null) {
            adapter = new UCarIndexListViewAdapter(context, data);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	
                    Intent intent = new Intent(context, RouteDetailNewActivity.class);
                    // One is subtracted from the clicked position, so position 1 maps to the first
                    // route in routesData.
                    RouteUtil.setBundle(intent, routesData.get(position - 1));
                    ((Activity)context).startActivityForResult(intent, 3004);
                }
            });
            
            // OnRefreshListener2 gives separate callbacks: a pull-down reloads from the start and
            // a pull-up loads the next page.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    reloadData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                	// When there is nothing more to load or a request is already running, the
                	// pull-up indicator is ended after 500 ms instead of loading.
                	if (hasMore && !isLoading)
                		loadRouteList();
                	else {
                		new Handler().postDelayed(new Runnable()  {  

        					@Override  
        					public void run() {  
        						listView.onRefreshComplete();
        					}  

            	        },500);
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
     * Flattens each Route into a map keyed by the names the adapter reads, and appends both the
     * map and the Route; null or empty input leaves both lists as they were, apart from creating
     * data.
     */
    public void getData(ArrayList<Route> routes) {
        if (data == null)
            data = new ArrayList<HashMap<String, Object>>();
        if (routes != null && routes.size() > 0) {
            if (routesData == null)
                routesData = new ArrayList<Route>();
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
                
                // Only long routes (long_flag 1) carry a schedule string; other rows have no such
                // key.
                if (routes.get(i).getLong_flag() == 1) {
                    map.put("route_schedule_str", routes.get(i).getRoute_schedule_str());
                }
                map.put("long_flag", routes.get(i).getLong_flag());
                
				// Brand and car type are joined with a space; a route without a car gets an empty
				// string.
				if (routes.get(i).getCar() != null)
					map.put("carBrand", routes.get(i).getCar().getBrand()+ " " + routes.get(i).getCar().getCar_type());
				else 
					map.put("carBrand", "");
				
				map.put("car_license", routes.get(i).getCar_license());
				map.put("identity", routes.get(i).getIdentity());
				map.put("driving_license", routes.get(i).getDriving_license());
				map.put("effect_month", routes.get(i).getEffect_month());
				
				map.put("route_category", routes.get(i).getRoute_category());
				// The participant status is stored under the key "pay_status".
				map.put("pay_status", routes.get(i).getParticipant_status());
                data.add(map);
            }
        }
    }
    
    // type 1:上下班线路 2:长途线路 user-type 1 车主添加线路 2 乘客添加线路
    public void sendToAddRoute(int routeType, int userType) {
        // 选择查找类型后消失
        if (selectRouteTypeWindow != null) {
            selectRouteTypeWindow.dismiss();
        }
        
        // The destination is chosen by route kind, then by role: work routes pass route_category
        // "1", long routes pass invite "-1", and any other pair of codes starts no activity.
        Bundle bd;
        Intent addRouteIntent;
        if (routeType == ADD_WORK_ROUTE) {
            if (userType == ADD_FIND_PASSAGER_ROUTE) {
                addRouteIntent = new Intent(context, AddFindPassagerWorkRouteActivity.class);
                bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity)context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == ADD_FIND_DRIVER_ROUTE) {
                // 跳转到添加线路界面，此处为找车主
                addRouteIntent = new Intent(context, AddFindDriverWorkRouteActivity.class);
                bd = new Bundle();
                bd.putString("route_category", "1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity)context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            }
        } else if (routeType == ADD_LONGWAY_ROUTE) {
            if (userType == ADD_FIND_PASSAGER_ROUTE) {
                // 跳转到添加线路界面，此处为找乘客
                addRouteIntent = new Intent(context, AddFindPassagerLongRouteActivity.class);
                bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity)context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            } else if (userType == ADD_FIND_DRIVER_ROUTE) {
                // 跳转到添加线路界面，此处为找车主
                addRouteIntent = new Intent(context, AddFindDriverLongRouteActivity.class);
                bd = new Bundle();
                bd.putString("invite", "-1");
                addRouteIntent.putExtras(bd);
                ((NormalActivity)context).startActivityForResult(addRouteIntent, BACK_FROM_SUCCESS);
            }
        }
    }
    
    /**
     * The popup view is inflated once and reused, but its child references and listeners are bound
     * again on every call, and the defaults are reset to work route plus driver.
     */
    public void showSelectRouteTypeView() {
        if (selectRouteTypeView == null)
            selectRouteTypeView = ((Activity)context).getLayoutInflater().inflate(R.layout.add_route_select, null);
        
        addRouteSelecteWork = (TextView)selectRouteTypeView.findViewById(R.id.add_route_select_work_button);
        addRouteSelecteWork.setOnClickListener(listener);
        addRouteSelecteWork.setSelected(true);
        addRouteSelecteLongway = (TextView)selectRouteTypeView.findViewById(R.id.add_route_select_longway_button);
        addRouteSelecteLongway.setOnClickListener(listener);
        addRouteSelecteLongway.setSelected(false);
        
        addRouteSelecteDriver = (TextView)selectRouteTypeView.findViewById(R.id.add_route_select_driver_button);
        addRouteSelecteDriver.setOnClickListener(listener);
        addRouteSelecteDriver.setSelected(true);
        addRouteSelectePassenger = (TextView)selectRouteTypeView.findViewById(R.id.add_route_select_passager_button);
        addRouteSelectePassenger.setOnClickListener(listener);
        addRouteSelectePassenger.setSelected(false);
        
        addRouteSelecteOk = (ImageView)selectRouteTypeView.findViewById(R.id.add_route_select_ok_button);
        addRouteSelecteOk.setOnClickListener(listener);
        addRouteSelecteCancel = (ImageView)selectRouteTypeView.findViewById(R.id.add_route_select_cancel_button);
        addRouteSelecteCancel.setOnClickListener(listener);
    
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_index_popup_div);  
        // The divider bitmap is repeated across the full screen width to build the popup's divider
        // background.
        Bitmap dotBmp = ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH, bmp);
        selectRouteTypeView.findViewById(R.id.img_popup_div).setBackgroundDrawable(new BitmapDrawable(dotBmp));
        
        if (selectRouteTypeWindow == null)
            selectRouteTypeWindow = new PopupWindow(selectRouteTypeView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
        selectRouteTypeWindow.setFocusable(true);
        // A background drawable is set because PopupWindow needs one to handle the back key and
        // outside touches.
        selectRouteTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        selectRouteTypeWindow.showAtLocation(selectRouteTypeView, Gravity.CENTER, 0, 0);
    }
    
    /**
     * One listener serves the main-screen buttons and the popup's buttons, dispatching on the view
     * id.
     */
    private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dortezo_index_near_driver_button:
                ((Button)findViewById(R.id.dortezo_index_near_driver_button)).setBackgroundResource(R.drawable.img_tab_left_selected);
                ((Button)findViewById(R.id.dortezo_index_near_passager_button)).setBackgroundResource(R.drawable.img_tab_right);
                ((Button)findViewById(R.id.dortezo_index_near_driver_button)).setTextColor(getResources().getColor(R.color.index_tab_select));
                ((Button)findViewById(R.id.dortezo_index_near_passager_button)).setTextColor(getResources().getColor(R.color.index_tab_normal));
                // A new loading dialog replaces the field before reloadData, and loadRouteList
                // shows that same dialog again.
                type = "find_driver";
                dialog = NormalUtil.getLoadingDialog(context);
                dialog.show();
                reloadData();
				break;
				
			case R.id.dortezo_index_near_passager_button:
                ((Button)findViewById(R.id.dortezo_index_near_driver_button)).setBackgroundResource(R.drawable.img_tab_left);
                ((Button)findViewById(R.id.dortezo_index_near_passager_button)).setBackgroundResource(R.drawable.img_tab_right_selected);
                ((Button)findViewById(R.id.dortezo_index_near_driver_button)).setTextColor(getResources().getColor(R.color.index_tab_normal));
                ((Button)findViewById(R.id.dortezo_index_near_passager_button)).setTextColor(getResources().getColor(R.color.index_tab_select));
                dialog = NormalUtil.getLoadingDialog(context);
                dialog.show();
                type = "find_passenger";
                reloadData();
				break;
				
			case R.id.add_route_button:
                if (isAddRouteButtonCanClick) {
                    isAddRouteButtonCanClick = false;
                    // The user counts as logged in when access_token is non-null and non-empty and
                    // user_id is non-empty; otherwise the login screen opens instead of the popup.
                    if (ConfigManager.getInstance(context).getProperty("access_token") != null && !"".equals(ConfigManager.getInstance(context).getProperty("access_token").toString()) && !"".equals(ConfigManager.getInstance(context).getProperty("user_id").toString())) {
                    	showSelectRouteTypeView();
    				} else {
    					Intent intent = new Intent(context, LoginActivity.class);
    					((Activity)context).startActivity(intent);
    				}
                    // Taps are re-enabled 1000 ms later, whichever branch ran.
                    new Handler().postDelayed(new Runnable()  {  

						@Override  
						public void run() {  
                            isAddRouteButtonCanClick = true;
						}  

        	        },1000);
                }
				break;
				
			// The work and long buttons act as a radio pair: selecting one clears the other, as
			// the driver and passenger pair does below.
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
				
			case R.id.add_route_select_ok_button:
	            // 1代表司机 2代表乘客
	            if ((addRouteSelecteDriver.isSelected() || addRouteSelectePassenger.isSelected()) && (addRouteSelecteWork.isSelected() || addRouteSelecteLongway.isSelected())) {
	                // A driver adds a route that looks for passengers, so for example driver plus
	                // work calls sendToAddRoute(1, ADD_FIND_PASSAGER_ROUTE), which opens
	                // AddFindPassagerWorkRouteActivity.
	                if (addRouteSelecteDriver.isSelected() && addRouteSelecteWork.isSelected()) {
	                    sendToAddRoute(ADD_WORK_ROUTE, ADD_FIND_PASSAGER_ROUTE);
	                } else if (addRouteSelecteDriver.isSelected() && addRouteSelecteLongway.isSelected()) {
	                    sendToAddRoute(ADD_LONGWAY_ROUTE, ADD_FIND_PASSAGER_ROUTE);
	                } else if (addRouteSelectePassenger.isSelected() && addRouteSelecteWork.isSelected()) {
	                    sendToAddRoute(ADD_WORK_ROUTE, ADD_FIND_DRIVER_ROUTE);
	                } else if (addRouteSelectePassenger.isSelected() && addRouteSelecteLongway.isSelected()) {
	                    sendToAddRoute(ADD_LONGWAY_ROUTE, ADD_FIND_DRIVER_ROUTE);
	                }
	            } else {
	            	// Reached only when a role or a route kind is left unselected.
	            	Toast.makeText(context, "请选择身份和路线类型", Toast.LENGTH_LONG).show();
	            }
				break;
			// Cancel only hides the popup; the selections are reset the next time it is shown.
			case R.id.add_route_select_cancel_button:
				if (selectRouteTypeWindow != null) {
					selectRouteTypeWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
    	
    }
}
