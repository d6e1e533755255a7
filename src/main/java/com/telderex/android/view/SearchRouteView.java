/*
 * A route-search panel: it inflates its layout, pre-fills the start point from the app's last
 * known location, and lets the user pick start and end addresses, a departure time and a search
 * type before opening the result screen. One OnViewClickManager handles every registered click and
 * branches on the view id. Addresses picked elsewhere come back through setAddrInfo into the same
 * fields that searchRoute reads. The departure time is kept in the selectDateTime string, which
 * init seeds, the date-time dialog rewrites and searchRoute sends.
 */
package com.telderex.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.SearchRouteResultActivity;
import com.telderex.android.activity.SelectAddrByInputActivity;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 顺路搜索
 */
public class SearchRouteView extends LinearLayout {
	
	/**
	 * Request codes for the start and end address pickers; Android delivers those results to the
	 * hosting activity's onActivityResult, not to this view.
	 */
	static final int START_INPUT_REQUEST_CODE = 1003;
	static final int END_INPUT_REQUEST_CODE = 1004;

	static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
	static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
	
	static final int INPUT_DRIVER_DESC_CODE = 1010;
	static final int INPUT_DESC_CODE = 1005;
	
	/**
	 * 起点名称
	 */
	private String startName;
	
	/**
	 * 终点名称
	 */
	private String endName;
	
	/**
	 * Coordinates are kept as strings because they go straight into Bundle extras; searchRoute
	 * turns a missing end into empty strings.
	 */
	private String startLongitude;
	
	private String startLatitude;
	
	private String endLongitude;
	
	private String endLatitude;
	
	private Context context;
	
	private OnViewClickManager listener;
	
	/**
	 * Starts in "yyyy-MM-dd HH:mm" form from init, but the dialog callback writes fields without
	 * zero padding (minute 5 becomes ":5"); the lenient SimpleDateFormat parse in the OK handler
	 * still reads both forms.
	 */
	private String selectDateTime;
	
	private TextView dateTextView;
	
	private TextView timeTextView;

	private User user;
	
	private boolean showMore = false;
	
	private UCarFirstView parentView;
	
	/**
	 * Default matches the driver tab and is sent unchanged as the "type" extra.
	 */
	private String type = "find_driver";
	
	/**
	 * parentView is kept so that searching or pressing back can close the popup that hosts this
	 * panel.
	 */
	public SearchRouteView(Context context, AttributeSet attrs , UCarFirstView parentView) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		init();
	}

	public SearchRouteView(Context context, UCarFirstView parentView) {
		super(context);
		this.context = context;
		this.parentView = parentView;
		init();
	}

	/**
	 * Needs context set first, because inflation and the application lookup both go through it.
	 */
	public void init(){
		
		((LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_route, this);
		listener = new OnViewClickManager();
		this.findViewById(R.id.show_more_layout).setOnClickListener(listener);
		this.findViewById(R.id.search_route_submit_button).setOnClickListener(listener);
		this.findViewById(R.id.find_passager_start_edittext).setOnClickListener(listener);
		this.findViewById(R.id.find_passager_end_edittext).setOnClickListener(listener);
		this.findViewById(R.id.search_route_type_driver_textview).setOnClickListener(listener);
		this.findViewById(R.id.search_route_type_passager_textview).setOnClickListener(listener);
		this.findViewById(R.id.search_route_date_edittext).setOnClickListener(listener);
		this.findViewById(R.id.search_route_date_layout).setOnClickListener(listener);
		this.findViewById(R.id.search_route_back_button).setOnClickListener(listener);
		dateTextView = (TextView)this.findViewById(R.id.search_route_date_edittext);
		timeTextView = (TextView)this.findViewById(R.id.find_passager_time_textview);
		// Default departure is 30 minutes from now: 60 * 1000 * 30 = 1,800,000 ms.
		Date date = new Date(System.currentTimeMillis() + 60 * 1000 * 30);
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateTextView.setText(sdf1.format(date));
		timeTextView.setText(sdf2.format(date));
		// Stored in the same pattern the dialog parses, so opening the dialog starts at this time.
		this.selectDateTime = sdf3.format(date);
		
		/**
		 * 获取当前位置
		 */
		NormalApplication app = ((NormalApplication)(context.getApplicationContext()));
			// Start is pre-filled only when both the map helper and a last location exist;
			// otherwise the start fields stay null and submitting shows the "请输入起点" toast.
			if(app.getaMapHelper() != null && (app.getaMapHelper().getLastAvailableLocation() != null)){
				this.startName = app.getaMapHelper().getLastAvailableLocation().getPoiTitle();
				this.startLatitude = app.getaMapHelper().getLastAvailableLocation().getLatitude() + "";
				this.startLongitude = app.getaMapHelper().getLastAvailableLocation().getLongitude() + "";
				((TextView)this.findViewById(R.id.find_passager_start_edittext)).setText(startName);
				((TextView)this.findViewById(R.id.find_passager_start_edittext)).setTextColor(this.getResources().getColor(R.color.edittext_normal_color));
			}

	}
	
	/**
	 * Shows an empty dialog, then replaces its window content with a DateTimeView that starts at
	 * the currently selected time.
	 */
	public void showDateTimeDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final Window window = dialog.getWindow();
		Calendar date = Calendar.getInstance();
		Date now =null;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
		final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// A stored value is parsed back; with no stored value the picker starts at the current
		// time.
		if(this.selectDateTime != null && !"".equals(this.selectDateTime)){
			try {
				now = sdf.parse(selectDateTime);
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
		}else{
			now = new Date();
		}
		// The deprecated Date getters return years since 1900 (hence +1900) and a zero-based
		// month, which matches Calendar's month numbering.
		date.set(now.getYear() + 1900, now.getMonth(), now.getDate(), now.getHours(), now.getMinutes());
		DateTimeView dateTimeView = new DateTimeView(context, date, new DateTimeView.onDateTimeSelectListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDateTimeSelect(int year, int month, int date, int hour, int minute) {
				// Runs as the picker changes, so selectDateTime changes before OK is pressed;
				// month + 1 turns the picker's zero-based month into a calendar month, for example
				// 0 becomes 1.
				SearchRouteView.this.selectDateTime = new StringBuffer()
				.append(year)
				.append("-")
				.append(month + 1)
				.append("-")
				.append(date)
				.append(" ")
				.append(hour)
				.append(":")
				.append(minute).toString();
					
			}
		});
		window.setContentView(dateTimeView);
		// OK re-parses selectDateTime and refreshes the date, time and title labels; dismiss comes
		// after the catch, so the dialog closes even if parsing fails.
		dateTimeView.getOkButton().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Date date = sdf.parse(SearchRouteView.this.selectDateTime);
					dateTextView.setText(sdf1.format(date));
					timeTextView.setText(sdf2.format(date));
					TextView tv = (TextView)SearchRouteView.this.findViewById(R.id.find_passager_time_title);
					tv.setText(StringUtil.getTimeTitle(date));
				} catch (Exception e) {
					DortezoLog.logE(e, this);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 搜索
	 */
	public void searchRoute(){
			
			// A search needs all three start values to be non-null and non-empty.
			if(startName != null && !startName.equals("") && startLatitude != null && !startLatitude.equals("") && startLongitude != null  && !startLongitude.equals("")){
			
				// The end point is optional: if any end value is missing, both end coordinates
				// become "" so the result screen gets empty strings instead of nulls. endName
				// itself is left as it was.
				if(endName == null || endName.equals("") || endLatitude == null || endLatitude.equals("") || endLongitude == null  || endLongitude.equals("")){
					
					endLongitude = "";
					endLatitude = "";
				}
				
				Intent intent = new Intent(context, SearchRouteResultActivity.class);
				Bundle bd = new Bundle();
				bd.putString("start_lng", this.startLongitude);
				bd.putString("start_lat", this.startLatitude);
				bd.putString("end_lng", this.endLongitude);
				bd.putString("end_lat", this.endLatitude);
				bd.putString("start_time", this.selectDateTime);
				bd.putString("offset", "0");
				bd.putString("type", type);
				bd.putString("distance", "0");
				bd.putString("list_type", "all");
				intent.putExtras(bd);
				// The popup closes before the result activity starts; request code 3004 returns to
				// the hosting activity.
				parentView.hidePopupWindow();
				((Activity)context).startActivityForResult(intent, 3004);
			}else{
				((NormalActivity)context).showToast("请输入起点");
			}
		
	}
	
	/**
	 * A single listener shared by every clickable child that init registers.
	 */
	private class OnViewClickManager implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.show_more_layout:
				showMore = !showMore;
			break;
			case R.id.find_passager_start_edittext:
				// Passes the current start name and coordinates, which may be null, to the address
				// input screen.
				Intent startInputIntent = new Intent(context, SelectAddrByInputActivity.class);
				
				Bundle startInputBd = new Bundle();
				startInputBd.putString("name", startName);
				startInputBd.putString("from", "6");
				startInputBd.putString("latitude", startLatitude);
				startInputBd.putString("longitude", startLongitude);
				startInputIntent.putExtras(startInputBd);
				((NormalActivity)context).startActivityForResult(startInputIntent, START_INPUT_REQUEST_CODE);
			break;
			case R.id.find_passager_end_edittext:
				Intent endInputIntent = new Intent(context, SelectAddrByInputActivity.class);
				Bundle endInputBd = new Bundle();
				endInputBd.putString("name", endName);
				endInputBd.putString("from", "6");
				endInputBd.putString("latitude", endLatitude);
				endInputBd.putString("longitude", endLongitude);
				endInputIntent.putExtras(endInputBd);
				((NormalActivity)context).startActivityForResult(endInputIntent, END_INPUT_REQUEST_CODE);
			break;
			// The date text and its surrounding layout both open the same dialog.
			case R.id.search_route_date_edittext:
			case R.id.search_route_date_layout:
				showDateTimeDialog();
			break;
			case R.id.search_route_back_button:
				parentView.hidePopupWindow();
			break;
			case R.id.search_route_type_driver_textview:
				// Both tabs are reset to unselected before the chosen one is highlighted, so only
				// one tab ever shows as selected.
				resetAllType();
				type = "find_driver";
				findViewById(R.id.search_route_type_driver_textview).setBackgroundResource(R.drawable.btn_selected_b_selected);
				((TextView)findViewById(R.id.search_route_type_driver_textview)).setTextColor(Color.WHITE);
			break;
			case R.id.search_route_type_passager_textview:
				resetAllType();
				type = "find_passenger";
				findViewById(R.id.search_route_type_passager_textview).setBackgroundResource(R.drawable.btn_selected_c_selected);
				((TextView)findViewById(R.id.search_route_type_passager_textview)).setTextColor(Color.WHITE);
			break;
			
			case R.id.search_route_submit_button:
				searchRoute();
			break;
			}
		}
	}
	
	
	public void resetAllType(){
		findViewById(R.id.search_route_type_driver_textview).setBackgroundResource(R.drawable.btn_selected_b);
		findViewById(R.id.search_route_type_passager_textview).setBackgroundResource(R.drawable.btn_selected_c);
		
		((TextView)findViewById(R.id.search_route_type_driver_textview)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.search_route_type_passager_textview)).setTextColor(Color.BLACK);
	}
	
	/**
	 * type 1 updates the start point and type 2 the end point; any other value changes nothing. An
	 * empty name brings back the placeholder text and default colour, but the given coordinates
	 * are still stored.
	 */
	public void setAddrInfo(String name, String latitude, String longitude, int type){
		
		if(type == 1){
			startName = name;
			startLatitude = latitude;
			startLongitude = longitude;
			TextView tv = (TextView)findViewById(R.id.find_passager_start_edittext);
			tv.setText(startName);
			tv.setTextColor(this.getResources().getColor(R.color.edittext_normal_color));
			if("".equals(name)){
				tv.setText("请输入起点");
				tv.setTextColor(this.getResources().getColor(R.color.edittext_default_color));
			}
		}else if(type ==2){
			endName = name;
			endLatitude = latitude;
			endLongitude = longitude;
			TextView tv = (TextView)findViewById(R.id.find_passager_end_edittext);
			tv.setText(endName);
			tv.setTextColor(this.getResources().getColor(R.color.edittext_normal_color));
			if("".equals(name)){
				tv.setText("请输入终点");
				tv.setTextColor(this.getResources().getColor(R.color.edittext_default_color));
			}
		}
		
	}
	
	/**
	 * Only the label changes; selectDateTime keeps its old value, so searchRoute still sends the
	 * earlier time.
	 */
	public void setDate(String date){
		this.dateTextView.setText(date);
	}
	
	/**
	 * Like setDate, this sets only the visible time text and leaves selectDateTime unchanged.
	 */
	public void setTime(String time){
		this.timeTextView.setText(time);
	}
}
