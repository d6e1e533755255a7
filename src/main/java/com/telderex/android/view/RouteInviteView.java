/*
 * A semi-transparent panel that lists routes to invite a passenger with and sends the invite for
 * the chosen one. init inflates the layout, sends row taps to setViewClick, and at once requests
 * the routes for passenger_uid. On success getData turns the routes into row maps and preselects
 * the first row with status "0", and the list is shortened for one or two routes. With no routes,
 * a blank text and a dialog appear instead. select_route_id holds the chosen route, and
 * sendRouteInvite sends it as driver_route_id next to the given passenger route id. The context is
 * cast to RouteDetailNewActivity and NormalActivity in the callbacks.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.adapter.InviteRouteListViewAdapter;
import com.telderex.android.api.route.GetInviteRouteAsyncTask;
import com.telderex.android.api.route.SendRouteInviteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.normal.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RouteInviteView extends LinearLayout
{
	private Context context;
	private InviteRouteListViewAdapter adapter;
	private MyListView listView;
	/**
	 * Rows hold route_id, start_name, end_name, select, date and status.
	 */
	private ArrayList<HashMap<String,Object>> data;
	/**
	 * Zero means no route is chosen, which sendRouteInvite checks before sending.
	 */
	private int select_route_id;
	private OnViewClickManager listener;
	/**
	 * Both constructors set this before init, because init sends it with the route request.
	 */
	private String passenger_uid;
	
	public RouteInviteView(Context context,String passenger_uid)
	{
		super(context);
		this.context = context;
		this.passenger_uid = passenger_uid;
		init();
	}
	public RouteInviteView(Context context, AttributeSet attrs,String passenger_uid)
	{
		super(context, attrs);
		this.context = context;
		this.passenger_uid = passenger_uid;
		init();
	}
	public void init()
	{
		LayoutInflater flater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		flater.inflate(R.layout.route_invite, this);
		((LinearLayout)findViewById(R.id.route_invite_main_layout)).getBackground().setAlpha(200);
		
		listView = (MyListView)findViewById(R.id.route_invite_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				setViewClick(position);
			}
		});
		
		listener = new OnViewClickManager();
		
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("passenger_uid",passenger_uid);
		// The request starts during construction, so the list fills in later when the task
		// completes.
		GetInviteRouteAsyncTask task = new GetInviteRouteAsyncTask(context,new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Route>>(){

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				ArrayList<Route> routes = result.getResult();
				if(routes != null && routes.size() > 0)
				{
					findViewById(R.id.route_invite_list_blank_textview).setVisibility(View.GONE);
					getData(routes);
					adapter = new InviteRouteListViewAdapter(context,data,RouteInviteView.this);
					listView.setAdapter(adapter);		
					if(routes.size() == 1)
					{
						// The list's layout params must be FrameLayout.LayoutParams for this cast
						// to hold; one route cuts a height of 600 to 200.
						FrameLayout.LayoutParams l = (android.widget.FrameLayout.LayoutParams) listView.getLayoutParams();
						l.height = l.height/3;
						listView.setLayoutParams(l);
					}
					else if(routes.size() == 2)
					{
						if(routes.size() == 2)
						{
							FrameLayout.LayoutParams l = (android.widget.FrameLayout.LayoutParams) listView.getLayoutParams();
							// Two routes scale a height of 600 to 600*2/3 = 400.
							l.height = l.height*2/3;
							listView.setLayoutParams(l);
						}
					}
				}
				else
				{
					// Reached for both a null and an empty route list.
					findViewById(R.id.route_invite_list_blank_textview).setVisibility(View.VISIBLE);
					//显示提示窗口
					((RouteDetailNewActivity)context).showNoRouteDialog();
				}
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Route>> result) {
				((NormalActivity)context).showToast(result.getMessage());
			}});
		task.setShowProgressDialog(false);
		task.execute(hm);
	}
	public void setViewClick(int position)
	{
		if(data != null)
		{
			// Only rows whose status is "0" can be chosen; taps on other rows change nothing.
			if(data.get(position).get("status").toString().equals("0"))
			{
				for(HashMap<String,Object> hm:data)
				{
					hm.put("select", "0");
				}
				data.get(position).put("select", "1");
				select_route_id = Integer.parseInt(data.get(position).get("route_id").toString());
				adapter.notifyDataSetChanged();
				//有选中的线路，就把确定按钮改成可点击
				((Button)findViewById(R.id.route_invite_ok_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
				((Button)findViewById(R.id.route_invite_ok_button)).setEnabled(true);
			}
		}
		
	}
	public void sendRouteInvite(String passager_route_id)
	{
		// Without a chosen route nothing is sent and the user is asked to pick one.
		if(select_route_id != 0)
		{
			HashMap<String,String> hm = new HashMap<String,String>();
			hm.put("invite_remark","");
			hm.put("passenger_route_id",passager_route_id);
			hm.put("driver_route_id",select_route_id+"");
			SendRouteInviteAsyncTask task = new SendRouteInviteAsyncTask(context,new BlockingUiAsyncTask.OnTaskCompleteListener<String>()
			{

				// Success and failure both close the invite window and show the server message.
				@Override
				public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result)
				{
					((RouteDetailNewActivity)context).hideInViteWindow();
					((NormalActivity)context).showToast(result.getMessage());
				}
				@Override
				public void onFailed(BlockingUiAsyncTask.TaskResult<String> result)
				{
					((RouteDetailNewActivity)context).hideInViteWindow();
					((NormalActivity)context).showToast(result.getMessage());
				}});
			task.execute(hm);
		}
		else
		{
			((NormalActivity)context).showToast("请选择线路");
		}
	}
	public void getData(ArrayList<Route> routes)
	{
		if(routes != null)
		{
			// data is created on first use and appended to afterwards, so rows from each call
			// build up in order.
			if(data == null)
			{
				data = new ArrayList<HashMap<String,Object>>();
			}
			for(Route route:routes)
			{
				HashMap<String,Object> hm = new HashMap<String,Object>();
				hm.put("route_id", route.getId());
				hm.put("start_name",route.getStart_name());
				hm.put("end_name", route.getEnd_name());
				hm.put("select", "0");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS", Locale.CHINA);
				SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
				// Long routes show the schedule string before the time; others show
				// StringUtil.getTimeTitle of the parsed start.
				if(route.getLong_flag() == 1)
				{
					try 
					{
						hm.put("date"," "+ route.getRoute_schedule_str() + " " + df2.format(df.parse(route.getStart_time())) + " 出发");
					} 
					catch (ParseException e) 
					{
						// On a parse failure in this branch the row gets no date entry at all.
						e.printStackTrace();
					}
				}
				else
				{
					try {
						hm.put("date"," "+ StringUtil.getTimeTitle(df.parse(route.getStart_time())) + " " + df2.format(df.parse(route.getStart_time())) + " 出发");
					} catch (ParseException e) {
						// Here a parse failure falls back to showing the raw start_time.
						hm.put("date", route.getStart_time());
						e.printStackTrace();
					}
				}
				hm.put("status", route.getInvite_status());
				data.add(hm);
			}
			// The first row with status "0" across all of data is preselected; break keeps it to
			// one row, and with none, select_route_id and the OK button stay as they were.
			for(HashMap<String,Object> hm:data)
			{
				if(hm.get("status").toString().equals("0"))
				{
					hm.put("select", "1");
					//有选中的线路，就把确定按钮改成可点击
					((Button)findViewById(R.id.route_invite_ok_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
					((Button)findViewById(R.id.route_invite_ok_button)).setEnabled(true);
					select_route_id = Integer.parseInt(hm.get("route_id").toString());
					break;
				}
			}
		}
	}
	private class OnViewClickManager implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			
			}
		}
		
	}
}
