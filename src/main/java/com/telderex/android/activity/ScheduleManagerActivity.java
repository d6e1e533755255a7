/*
 * Shows the management screen for one carpool route, built from the launching Intent's extras:
 * addresses, buttons that depend on the viewer's role, unread badges and a countdown to the next
 * departure. onCreate works out the viewer's role (driver, passenger, or creator of a
 * passenger-seeking route) and whether the route has expired, and these decide which controls
 * appear. onResume starts a one-second Timer whose task posts SET_START_TIME to the main-thread
 * handler, so the countdown views are only touched on the UI thread; onPause cancels the timer. A
 * "more" popup offers share, complaint and cancel or exit actions; the last two run blocking async
 * tasks and finish with result 10055. Other buttons open related screens, and onBackPressed
 * reports seat and badge counts back to the caller.
 */
package com.telderex.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.pay.AutoFollAsyncTask;
import com.telderex.android.api.route.DeleteRouteAsyncTask;
import com.telderex.android.api.route.PassagerExitAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ImageUtils;
import com.dortezo.android.common.normal.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleManagerActivity extends NormalActivity{

	/**
	 * Parses strings built from dateSdf output plus timeSdf output, so every time it produces is
	 * aligned to the minute.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	/**
	 * Gives the calendar day of a timestamp; joined with timeSdf output and re-parsed by sdf to
	 * get a departure on that day.
	 */
	private SimpleDateFormat dateSdf=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);	
	/**
	 * Extracts only the hour and minute of the route's start_time, which long-term routes reuse on
	 * every scheduled weekday.
	 */
	private SimpleDateFormat timeSdf=new SimpleDateFormat("HH:mm", Locale.CHINA);
	
	/**
	 * True while the "more" popup is visible; the menu button, content touches, dialog buttons and
	 * back press all read or flip it, so it must stay in step with the popup's visibility.
	 */
	private boolean moreOptionShow;
	
	/**
	 * Created anew in each onResume and cancelled in onPause, so it ticks only while the screen is
	 * in the foreground.
	 */
	private Timer setStartTimeTimer;
	
	private boolean route_is_expired = false;//路线是否已经过期
	
	/**
	 * Countdown views: days, hours and minutes, each with its label, shown or hidden together by
	 * the countdown methods.
	 */
	private TextView dayTextView;
	private TextView dayTitleTextView;
	private TextView hourTextView;
	private TextView hourTitleTextView;
	private TextView minuteTextView;
	private TextView minuteTitleTextView;
	
	private boolean is_dirver = false;//当前用户是否是这条路线的司机
	
	private boolean passager_route_seft = false;//人找车时是自己发布的路线
	
	/**
	 * Badge for unread route notices; hidden when the count from the extras is zero and after the
	 * notice list is opened.
	 */
	private TextView msgCountTextView;
	private int pay_msg_num;
	private int route_unread;
	/**
	 * Badge for payment messages, handled like the notice badge and cleared when the order screen
	 * is opened.
	 */
	private TextView orderCountTextView;
	/**
	 * Parsed from the seat_num extra, updated from GroupMemberManagerActivity's result, and passed
	 * to and returned from this screen.
	 */
	private int seatCount;
	
	/**
	 * Message code the timer task posts each second; the handler redraws the countdown when it
	 * receives it.
	 */
	public static final int SET_START_TIME = 2001;
	/**
	 * Request code for GroupMemberManagerActivity; its result carries an updated seatCount.
	 */
	public static final int SEND_TO_GROUP_MEMBER_MANAGER = 2002;
	
	/**
	 * Result code set by onBackPressed along with the seat and badge counts.
	 */
	public static final int FROM_SCHEDULEMANAGER_MANAGER = 2103;
	
	/**
	 * Epoch milliseconds of the next departure of a long-term route; 0 until onResume computes it,
	 * and setNextStartTime does nothing while it is 0.
	 */
	private long nextStartTime;//下次出发时间

	private String route_category;
	private String status;
	private boolean autoFoll;//智能跟单
	
	/**
	 * Bound to the main thread because it is created in onCreate; the Timer thread only sends it
	 * messages.
	 */
	private Handler handler;
	
	/**
	 * Makes showMoreOption show the cancel entry; set for the publisher of an unexpired route or
	 * for a passenger who may leave a find_passenger route.
	 */
	private boolean isShowCancelRouteButton;//是否显示取消路线按钮
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or the lookups return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_manger);
		
		// Every extra read in this class comes from this Bundle, so the launcher must supply these
		// keys or the string comparisons and parses below throw.
		route_category = getIntent().getExtras().getString("route_category");
		status = getIntent().getExtras().getString("status");
		
		dayTextView = (TextView) findViewById(R.id.schedule_manager_day_textview);
		dayTitleTextView = (TextView) findViewById(R.id.schedule_manager_day_title_textview);
		hourTextView = (TextView) findViewById(R.id.schedule_manager_hour_textview);
		hourTitleTextView = (TextView) findViewById(R.id.schedule_manager_hour_title_textview);
		minuteTextView = (TextView) findViewById(R.id.schedule_manager_minute_textview);
		minuteTitleTextView = (TextView) findViewById(R.id.schedule_manager_minute_title_textview);
		
		msgCountTextView = (TextView) findViewById(R.id.schedule_manager_route_msg_textview);
		orderCountTextView = (TextView) findViewById(R.id.schedule_manager_route_order_textview);
		
		((TextView)findViewById(R.id.schedule_manager_start_addr_textview)).setText(getIntent().getExtras().getString("start_name"));
		((TextView)findViewById(R.id.schedule_manager_end_addr_textview)).setText(getIntent().getExtras().getString("end_name"));
		
		// Hides the start area label when the extra is missing or empty, instead of showing a
		// blank field.
		if(getIntent().getExtras().getString("start_area_name") == null || "".equals(getIntent().getExtras().getString("start_area_name"))){
			((TextView)findViewById(R.id.schedule_manager_start_addr_cicle_textview)).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.schedule_manager_start_addr_cicle_textview)).setText(getIntent().getExtras().getString("start_area_name"));
		}
		
		if(getIntent().getExtras().getString("end_area_name") == null || "".equals(getIntent().getExtras().getString("end_area_name"))){
			((TextView)findViewById(R.id.schedule_manager_end_addr_circle_textview)).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.schedule_manager_end_addr_circle_textview)).setText(getIntent().getExtras().getString("end_area_name"));
		}
		
		// An empty or absent user_id means no one is logged in; all role checks below then fall
		// through to the default non-driver layout.
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		String driver_uid = getIntent().getExtras().getString("driver_uid");
		
		// For a driver-posted route the viewer is the driver when driver_uid equals the logged-in
		// id; otherwise the viewer is a passenger and, on category "3" routes, gets the ticket
		// list.
		if(getIntent().getExtras().getString("route_type").equals("find_passenger")){//车找人
			if(uid != null && !"".equals(uid)){
				if(driver_uid.equals(uid)){
					((TextView)findViewById(R.id.schedule_manager_passager_Button)).setText(getResources().getString(R.string.schedule_manager_passgager));
					is_dirver = true;
					
					// The toll button appears only for the driver on a status "1" route, and
					// auto-follow only when the route is also long-term (long_flag 1).
					if(status.equals("1")){
						findViewById(R.id.schedule_manager_toll_button).setVisibility(View.VISIBLE);
					}
					if(getIntent().getExtras().getInt("long_flag") == 1  && status.equals("1")){//长期路线
						findViewById(R.id.schedule_manager_auto_foll_layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.schedule_manager_auto_foll_layout).setVisibility(View.GONE);
					}
					getIntent().getExtras().getString("passengers");//路线乘客值
					
				}else{
					((TextView)findViewById(R.id.schedule_manager_passager_Button)).setText(getResources().getString(R.string.schedule_passgager_list));
					
					if(!TextUtils.isEmpty(route_category) && "3".equals(route_category)){//班线
						findViewById(R.id.schedule_manager_ticket_layout).setVisibility(View.VISIBLE);
					}
				}
			}
		}else{//人找车
			// For a passenger-posted route only the creator is singled out; passager_route_seft
			// then hides the chat, notice, order and passenger sections below.
			if(uid != null && !"".equals(uid)){
				String create_id = getIntent().getExtras().getString("creater_uid");
				if(create_id.equals(uid)){
					passager_route_seft = true;
				}
			}
		}
		
		if(!passager_route_seft){
			// Badges and seat count are read only when those sections are shown; the seat_num
			// extra must be a decimal integer or parseInt throws.
			seatCount = Integer.parseInt(getIntent().getExtras().getString("seat_num"));
			pay_msg_num = getIntent().getExtras().getInt("pay_msg_num");
			route_unread = getIntent().getExtras().getInt("route_unread");
			
			if(route_unread > 0){
				msgCountTextView.setText(""+route_unread);
			}else{
				msgCountTextView.setVisibility(View.GONE);
			}
			
			if(pay_msg_num > 0){
				orderCountTextView.setText(""+pay_msg_num);
			}else{
				orderCountTextView.setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.schedule_manager_chat_layout).setVisibility(View.GONE);
			findViewById(R.id.schedule_manager_route_msg_layout).setVisibility(View.GONE);
			findViewById(R.id.schedule_manager_order_layout).setVisibility(View.GONE);
			findViewById(R.id.schedule_manager_passager_layout).setVisibility(View.GONE);
		}
		
		// Defaulting to "-1" keeps the equals calls below from failing when the extra is missing;
		// "-1" matches none of the known states.
		if(status == null){
			status = "-1";
		}
		// Statuses "3", "4" and "5" count as expired; a past expire timestamp marks the route
		// expired too.
		if(status.equals("3")||status.equals("4")||status.equals("5")){
			route_is_expired = true;
		}
		try {
			// expire is in seconds, so it is scaled to milliseconds; a missing or non-numeric
			// value lands in the catch and leaves route_is_expired as set above.
			long expireTime=Long.parseLong(getIntent().getExtras().getString("expire"))*1000;
			if(System.currentTimeMillis() >=expireTime){
				 route_is_expired = true;
				 findViewById(R.id.schedule_manager_more_button).setVisibility(View.INVISIBLE);
			}	
			} catch (Exception e) {
			e.printStackTrace();
			}
		
		String user_id = getIntent().getExtras().getString("user_id");//路线的发布人
		// Only the publisher of an unexpired route gets the cancel entry at first; the passenger
		// exit case below reuses the same entry with a different label.
		if(uid != null && !"".equals(uid) && uid.equals(user_id)){
			if(!route_is_expired){//没过期
				isShowCancelRouteButton = true;
				findViewById(R.id.route_detail_more_layout_cancel_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.route_detail_more_layout_cancel_layout_title).setVisibility(View.VISIBLE);
			}
		}
		// Chat is usable only on status "1" routes; other statuses get the disabled background,
		// grey text and disabled icon. The drawable bounds must be set, because
		// setCompoundDrawables uses them as given.
		if(status.equals("1")){
			findViewById(R.id.schedule_manager_chat_layout).setClickable(true);
			Drawable drawable = getResources().getDrawable(R.drawable.schedule_chat_btn_selector);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			((TextView)findViewById(R.id.schedule_manager_chat_button)).setCompoundDrawables(null, drawable, null, null);
		}else{
			findViewById(R.id.schedule_manager_chat_layout).setClickable(false);
			findViewById(R.id.schedule_manager_chat_layout).setBackgroundResource(R.drawable.img_bg_white_unable_new);
			((TextView)findViewById(R.id.schedule_manager_chat_button)).setTextColor(getResources().getColor(R.color.schedule_manager_chat_unable_text_color));
			Drawable drawable = getResources().getDrawable(R.drawable.schedule_manage_btn_chat_unable);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			((TextView)findViewById(R.id.schedule_manager_chat_button)).setCompoundDrawables(null, drawable, null, null);
		}
		
		//车找人，状态=1，非发布人   乘客退出路线
		if(getIntent().getExtras().getString("route_type").equals("find_passenger")&&status.equals("1")&& uid != null && !"".equals(uid) && !uid.equals(user_id)){
			// A non-publisher on an active find_passenger route gets the same cancel entry
			// relabelled to leave the route; the cancel click handler re-checks this condition to
			// choose the exit request instead of deletion.
			isShowCancelRouteButton = true;
			((TextView)findViewById(R.id.route_detail_more_cancel_textview)).setText("退出路线");
		}
		
		// Any touch on the content closes the popup; returning false lets the touch continue to
		// the normal handlers.
		findViewById(R.id.schedule_manager_content_layout).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
				moreOptionShow = false;
				return false;
			}
		});
		
		// Draws the dashed divider above the ticket row by tiling a bitmap across the screen
		// width.
		setDotLine(findViewById(R.id.ticket_divider));
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case SET_START_TIME:
					// Long-term routes recompute from the weekday schedule, and other routes count
					// down to their fixed start_time.
					if(getIntent().getExtras().getInt("long_flag") == 1){
						setNextStartTime();//设置下次出发时间
					}else{
						setSingleNextStartTime();
					}
					break;
				}
			}
		};
		
	}

	/**
	 * 显示列表更多
	 */
	public void showMoreOption(){
		// The menu button toggles the popup; the click listeners below are set again on every
		// call, each new one replacing the old.
		moreOptionShow = !moreOptionShow;
		if(moreOptionShow){
			findViewById(R.id.route_detail_more_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
		}
		if(isShowCancelRouteButton){//取消路线 退出路线
			findViewById(R.id.route_detail_more_layout_cancel_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.route_detail_more_layout_cancel_layout_title).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.route_detail_more_layout_share_layout).setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String uid = ConfigManager.getInstance(ScheduleManagerActivity.this).getProperty("user_id");
				if(uid != null && !"".equals(uid)){//判断用户是否登录
					String url;
					// Share link is module 3's base URL plus the route id and a check value that
					// StringUtil derives from that id.
					url = RootApi.getInstance(ScheduleManagerActivity.this).getModuleApi(3)+"/setting/route-detail/"+getIntent().getExtras().getString("route_id") + "/"
							+ StringUtil.getUidCheck(getIntent().getExtras().getString("route_id"), ScheduleManagerActivity.this);
					
					Intent intent=new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "友车");
					intent.putExtra(Intent.EXTRA_TEXT, "我推荐拼车路线"+getIntent().getExtras().getString("start_name") +"到"+getIntent().getExtras().getString("end_name") +" ，大家快来加入啊!" + url);  
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				   
				    // The chooser lets the user pick any app that accepts plain text.
				    startActivity(Intent.createChooser(intent, getTitle()));
				    
				    findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
					moreOptionShow = false;
					
				}else{
					showToast("用户未登录");
				}
			}
		});
		
		findViewById(R.id.route_detail_more_layout_complain_layout).setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String uid =  ConfigManager.getInstance(ScheduleManagerActivity.this).getProperty("user_id");
				// 用户是否登录判断
				if(uid != null && !"".equals(uid)){
					Intent aboutIntent = new Intent(ScheduleManagerActivity.this,HtmlActivity.class);
					Bundle aboutBd = new Bundle();
					aboutBd.putString("title","投诉");
					// The complaint page URL carries the route id, the user id and a check value
					// derived from the user id, and opens in HtmlActivity.
					aboutBd.putString("url", RootApi.getInstance(ScheduleManagerActivity.this).getModuleApi(3) + "/setting/route-complain/"+
							getIntent().getExtras().getString("route_id")+"/"+uid+"/"+StringUtil.getUidCheck(uid, ScheduleManagerActivity.this));
							
					aboutIntent.putExtras(aboutBd);
					startActivity(aboutIntent);
					
					findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
					moreOptionShow = false;
				}else{
					showToast("用户未登录");
				}
				
			}
			
		});
		
		//取消线路
		findViewById(R.id.route_detail_more_layout_cancel_layout).setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String uid =  ConfigManager.getInstance(ScheduleManagerActivity.this).getProperty("user_id");
				// 用户是否登录判断
				if(uid != null && !"".equals(uid)){
					String user_id = getIntent().getExtras().getString("user_id");//路线发布人
					// Same condition as in onCreate: a non-publisher on an active find_passenger
					// route leaves the route; everyone else deletes it.
					if(getIntent().getExtras().getString("route_type").equals("find_passenger")&& status.equals("1")&& uid != null && !"".equals(uid)&&!uid.equals(user_id)){//乘客退出路线
						AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleManagerActivity.this);
						builder.setMessage("您确定要退出当前路线吗？");
						builder.setTitle("退出线路");
						
						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The popup was open when the entry was clicked, so flipping
							// moreOptionShow closes it; both dialog buttons do this.
							moreOptionShow = !moreOptionShow;
							findViewById(R.id.route_detail_more_layout).setVisibility(moreOptionShow?View.VISIBLE:View.GONE);
							}
						});
						
						builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								moreOptionShow = !moreOptionShow;
								findViewById(R.id.route_detail_more_layout).setVisibility(moreOptionShow?View.VISIBLE:View.GONE);
								
								HashMap<String,String> params=new HashMap<String, String>();
								params.put("route_id", getIntent().getExtras().getString("route_id"));
								// Uses the uid read at the start of this click, so the exit
								// request names the user logged in when the entry was tapped.
								params.put("passenger_id", uid);
								PassagerExitAsyncTask task = new PassagerExitAsyncTask(ScheduleManagerActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
									
									@Override
									public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
										// A success with no message is still reported as a failed
										// exit and the screen stays open.
										if(result.getMessage() != null){
											showToast(result.getMessage());
											// Result 10055 tells the caller the route is gone from
											// this user's list; onActivityResult passes the same
											// code up from the detail screen.
											setResult(10055);
											finish();
										}else{
											showToast("退出路线失败");
										}
									}
									
									@Override
									public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
										if(result.getMessage() != null){
											showToast(result.getMessage());
										}else{
											showToast("退出路线失败");
										}
									}
								});
								// The raw HashMap array is what the async task's execute expects,
								// with the params map as its only element.
								task.execute(new HashMap[] { params });
							} 
						});
						
						builder.create().show();
						
					}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleManagerActivity.this);
					builder.setMessage("您确定要取消本路线吗？");
					builder.setTitle("取消线路");
					
					builder.setNegativeButton("放弃", new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moreOptionShow = !moreOptionShow;
						findViewById(R.id.route_detail_more_layout).setVisibility(moreOptionShow?View.VISIBLE:View.GONE);
						}
					});
					
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							moreOptionShow = !moreOptionShow;
							findViewById(R.id.route_detail_more_layout).setVisibility(moreOptionShow?View.VISIBLE:View.GONE);
							
							// Deleting needs only the route id; the server side decides from the
							// session whether the caller may delete it.
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("route_id", getIntent().getExtras().getString("route_id"));
							
							DeleteRouteAsyncTask task = new DeleteRouteAsyncTask(ScheduleManagerActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
								
								@Override
								public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
									// Unlike the exit branch, any success closes the screen and
									// returns 10055 whatever message comes back.
									showToast("取消成功！");
									setResult(10055);
									finish();
								}
								
								@Override
								public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
									showToast(result.getMessage());
								}
							});
							task.execute(new HashMap[]{map});
						} 
					});
					
					builder.create().show();
				}
				}else{
					showToast("用户未登录");
				}
				
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 出发时间
		if(!getIntent().getExtras().getString("status").equals("1") && !getIntent().getExtras().getString("status").equals("2") && !getIntent().getExtras().getString("status").equals("6")){
			dayTextView.setVisibility(View.GONE);
			dayTitleTextView.setVisibility(View.GONE);
			hourTextView.setText("00");
			minuteTextView.setText("00");
		}else{
			if(getIntent().getExtras().getInt("long_flag") == 1){//如果是长期路线
				// nextStartTime must be set before the timer's first tick, because
				// setNextStartTime ignores a zero value.
				Date nextStartDate = getNextStartDateOfLongFlag();
				nextStartTime = nextStartDate.getTime();
			}else{ 
				setSingleNextStartTime();
			}
			setStartTimeTimer = new Timer();
			// Zero delay draws the countdown at once, then every 1000 ms through the handler.
			setStartTimeTimer.schedule(new SetStartTimeTask(), 0, 1000);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers statuses with no countdown, where onResume never creates a timer.
		if(setStartTimeTimer != null){
			setStartTimeTimer.cancel();
		}
	}
	/**
	 * 设置下次出发时间
	 */
	public void setNextStartTime() {
		// nextStartTime of 0 means not computed, so nothing is drawn.
		if(nextStartTime > 0){
			if(nextStartTime > System.currentTimeMillis()){
				
					// Example: ln = 90,061,000 ms gives hourCount 25, so hours show 1 (25 % 24)
					// and days show 1; minuteLn = 61,000 gives 1 minute. Seconds are truncated.
					long ln = nextStartTime - System.currentTimeMillis();
					int hourCount = (int)(ln / 3600000);
					if((int)(ln / 3600000)>0){
						hourTextView.setVisibility(View.VISIBLE);
						hourTitleTextView.setVisibility(View.VISIBLE);
						hourTextView.setText("" + hourCount % 24);
					}else{
						hourTextView.setText("0");
					}
					
					if(hourCount / 24 > 0){
						dayTextView.setVisibility(View.VISIBLE);
						dayTitleTextView.setVisibility(View.VISIBLE);
						dayTextView.setText("" + hourCount / 24);
					}else{
						dayTextView.setText("0");
						dayTextView.setVisibility(View.GONE);
						dayTitleTextView.setVisibility(View.GONE);
					}
					// Minutes are counted within the current hour, so they stay below 60.
					long minuteLn = ln % 3600000;
					if((minuteLn / 60000)>0){
						minuteTextView.setVisibility(View.VISIBLE);
						minuteTitleTextView.setVisibility(View.VISIBLE);
						minuteTextView.setText("" + (minuteLn / 60000));
					}else{
						minuteTextView.setText("0");
					}
				
			}else{//已过出发时间，重新计算下次出发时间
				// Once the departure has passed, the next scheduled one is computed; the following
				// tick draws it.
				Date nextStartDate = getNextStartDateOfLongFlag();
				nextStartTime = nextStartDate.getTime();
			}
		}

		// For category "3", hours and minutes are hidden when the next start falls in a later
		// calendar month than the current one. Only days are then shown.
		if (!TextUtils.isEmpty(route_category) && route_category.equals("3")) {
			// Months are compared as year*12+month: a next start in month 0 of one year against
			// month 11 of the year before gives 12y versus 12y-1, so it is later.
			if (new Date(nextStartTime).getYear() * 12 + new Date(nextStartTime).getMonth() > new Date().getYear() * 12 + new Date().getMonth()) {
				hourTextView.setVisibility(View.GONE);
				hourTitleTextView.setVisibility(View.GONE);
				minuteTextView.setVisibility(View.GONE);
				minuteTitleTextView.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * 设置非长期路线的出发时间
	 */
	public void setSingleNextStartTime() {
		String start_time = getIntent().getExtras().getString("start_time");
		// start_time is epoch seconds; a missing or non-numeric value makes parseLong throw on
		// every tick.
		Date startDate = new Date(Long.parseLong(start_time) * 1000);
		long ln = startDate.getTime() - System.currentTimeMillis();
		// A departure in the past or at this instant shows 00:00 and leaves the day fields as they
		// were.
		if (ln > 0) {
			int hourCount = (int) (ln / 3600000);
			if ((int) (ln / 3600000) > 0) {
				hourTextView.setVisibility(View.VISIBLE);
				hourTitleTextView.setVisibility(View.VISIBLE);
				hourTextView.setText("" + hourCount % 24);
			} else {
				// Zero fields here show "00", while setNextStartTime shows "0" for the same case.
				hourTextView.setText("00");
			}
			
			if (hourCount / 24 > 0) {
				dayTextView.setVisibility(View.VISIBLE);
				dayTitleTextView.setVisibility(View.VISIBLE);
				dayTextView.setText("" + hourCount / 24);
			} else {
				dayTextView.setText("00");
				dayTextView.setVisibility(View.GONE);
				dayTitleTextView.setVisibility(View.GONE);
			}
			long minuteLn = ln % 3600000;
			if ((minuteLn / 60000) > 0) {
				minuteTextView.setVisibility(View.VISIBLE);
				minuteTitleTextView.setVisibility(View.VISIBLE);
				minuteTextView.setText("" + (minuteLn / 60000));
			} else {
				minuteTextView.setText("00");
			}
		} else {
			hourTextView.setText("00");
			minuteTextView.setText("00");
		}
	}
	@SuppressWarnings("deprecation")
	public Date getNextStartDateOfLongFlag(){
		Date result = null;
		// Category "3" routes have one fixed departure, so start_time is returned as is and the
		// weekly schedule is not read.
		if (!TextUtils.isEmpty(route_category) && route_category.equals("3")) {
			String start_time = getIntent().getExtras().getString("start_time");
			result = new Date(Long.parseLong(start_time) * 1000);
		}else{
			String start_time = getIntent().getExtras().getString("start_time");
			String route_schedule_str = getIntent().getExtras().getString("route_schedule_str").trim();
			String timeStr = timeSdf.format(new Date(Long.parseLong(start_time) * 1000));
			// The shortcut texts for workdays and every day become explicit weekday lists before
			// the mapping below.
			if (route_schedule_str.equals("工作日")) {
				route_schedule_str = "周一、二、三、四、五";
			} else if (route_schedule_str.equals("每天")) {
				route_schedule_str = "周一、二、三、四、五、六、日";
			}

			// Weekday characters become digits 0 (Sunday) to 6 (Saturday), matching what
			// Date.getDay returns, so the loop can test membership with indexOf.
			route_schedule_str = route_schedule_str.replace("日", "0").replace(
					"一", "1").replace("二", "2").replace("三", "3")
					.replace("四", "4").replace("五", "5").replace("六", "6");
			long now = System.currentTimeMillis();
			try {
				String dateStr = dateSdf.format(new Date());
				// If today's departure time has already passed, the search starts tomorrow, so a
				// departure at or before now is never picked.
				if (sdf.parse(dateStr + " " + timeStr).getTime() <= now) {
					now += 24 * 60 * 60 * 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Seven days cover every weekday once. Example: workday schedule, 08:30 start, checked
			// on a Friday at 09:00: the search starts Saturday (6, not listed), then Sunday (0),
			// then Monday (1), which matches and gives Monday 08:30.
			for (int i = 0; i < 7; i++) {
				try {
					// i * 86,400,000 is int arithmetic; the largest term, 518,400,000 at i = 6,
					// still fits in an int.
					Date nextDate = new Date(i * 24 * 60 * 60 * 1000 + now);
					String dateStr = dateSdf.format(nextDate);
					int week = nextDate.getDay();
					if (route_schedule_str.indexOf("" + week) != -1) {
						result = sdf.parse(dateStr + " " + timeStr);
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}	
		}
		// Null when no day in the next week matches the schedule, for example when the schedule
		// text has no weekday characters.
		return result;
	}
	/**
	 * 按钮点击事件
	 * @param view
	 */
	public void onViewClick(View view){
		switch(view.getId()){
			case R.id.schedule_manager_back_button:
				this.onBackPressed();
				break;
			case R.id.schedule_manager_more_button://更多
				showMoreOption();
				break;
			case R.id.schedule_manager_route_info_layout:
				Intent intent = new Intent(this, RouteDetailNewActivity.class);
				// Forwards all of this screen's extras plus a marker; a 10055 result from that
				// screen closes this one too, in onActivityResult.
				Bundle bd = getIntent().getExtras();
				bd.putString("from_schedule_manager", "1");
				intent.putExtras(bd);
				startActivityForResult(intent, 3004);
				break;
			case R.id.schedule_manager_chat_layout:
				Intent chatIntent = new Intent(this,PersonChatActivity.class);
				Bundle chatBd = new Bundle();
				chatBd.putInt("route", 1);
				// Example: passengers A and B, publisher C, viewer D gives "A、B", then "A、B、C",
				// then "D、A、B、C", since D is not in the list.
				String names = getRouteUserNames();
				if(names!= null&&!"".equals(names)){
					// The publisher's name is added only when there are passengers, so a route
					// with no passengers gets just the viewer's name below.
					names += "、"+getIntent().getExtras().getString("user_name");
				}
				if(names.indexOf(ConfigManager.getInstance(this).getProperty("user_name"))== -1){//如果群成员中不包含本人
					if(names!= null&&!"".equals(names)){
						names = ConfigManager.getInstance(this).getProperty("user_name") + "、" + names;
					}else{
						names = ConfigManager.getInstance(this).getProperty("user_name");
					}
				}
				// Category "3" group chats are named by the start month (getMonth is zero-based,
				// hence +1) and the destination instead of member names.
				if("3".equals(route_category)){   //如果是班线
					String start_time = getIntent().getExtras().getString("start_time");
					Date startDate = new Date(Long.parseLong(start_time) * 1000);
					names = (startDate.getMonth()+1) + "月" + getIntent().getExtras().getString("end_name") + "线";
				}
				chatBd.putString("user_name", names);
				chatBd.putInt("from_route_detail", 1);
				// The chat screen receives the route id under the creater_uid key.
				chatBd.putString("creater_uid",getIntent().getExtras().getString("route_id"));
				chatBd.putString("expire", getIntent().getExtras().getString("expire"));
				chatIntent.putExtras(chatBd);
				startActivity(chatIntent);
				break;
			case R.id.schedule_manager_route_msg_layout:
				// Global unread counters are decremented by one, never below zero; the history
				// counter only when the screen was not opened from the "my route" list.
				if(GlobalVariables.getRouteUnReadMsgCount() > 0){
					GlobalVariables.setRouteUnReadMsgCount(GlobalVariables.getRouteUnReadMsgCount()-1);
				}
				if(getIntent().getExtras().getString("from_my_route") == null || 
						!getIntent().getExtras().getString("from_my_route").equals("yes") ){
					if( GlobalVariables.getHistoryRouteUnReadMsgCount() > 0){
						GlobalVariables.setHistoryRouteUnReadMsgCount(GlobalVariables.getHistoryRouteUnReadMsgCount()-1);
					}
				}
				// The local badge is cleared and route_unread zeroed, so onBackPressed reports no
				// unread notices.
				msgCountTextView.setVisibility(View.GONE);
				route_unread = 0;
				
				Intent msgIntent = new Intent(this, RouteNoticeListActivity.class);
				Bundle msgBd = new Bundle();
				msgBd.putString("route_id", getIntent().getExtras().getString("route_id"));
				
				msgIntent.putExtras(msgBd);
				startActivity(msgIntent);
				break;
			case R.id.schedule_manager_order_layout:
				// Clears the payment badge before opening the order screen, so the count returned
				// on back is 0.
				orderCountTextView.setVisibility(View.GONE);
				pay_msg_num = 0;
				onOrderClick();
				break;
			case R.id.schedule_manager_passager_layout:
				Intent groupMemberIntent = new Intent(this,GroupMemberManagerActivity.class);
				Bundle groupBd = new Bundle();
				groupBd.putString("route_id",getIntent().getExtras().getString("route_id"));
				groupBd.putString("from_history", getIntent().getExtras().getString("from_history"));
				// The member screen gets the viewer's role and seat count; its result updates
				// seatCount in onActivityResult.
				groupBd.putBoolean("is_driver", is_dirver);
				groupBd.putInt("seat", seatCount);
				groupMemberIntent.putExtras(groupBd);
				
				startActivityForResult(groupMemberIntent, SEND_TO_GROUP_MEMBER_MANAGER);
				break;
			case R.id.schedule_manager_toll_button:
				toll();
				break;
			case R.id.schedule_manager_auto_foll_button:
				// The toggle and the toll button change before the request is sent; toll is
				// disabled while auto-follow is on, and the failure callback reverts both.
				autoFoll = !autoFoll;
				if(autoFoll){
					((Button)findViewById(R.id.schedule_manager_auto_foll_button)).setBackgroundResource(R.drawable.chk_chk_selected);
					((Button)findViewById(R.id.schedule_manager_toll_button)).setBackgroundResource(R.drawable.btn_dark_grey);
					((Button)findViewById(R.id.schedule_manager_toll_button)).setEnabled(false);
				}else{
					((Button)findViewById(R.id.schedule_manager_auto_foll_button)).setBackgroundResource(R.drawable.chk_chk_bg);
					((Button)findViewById(R.id.schedule_manager_toll_button)).setBackgroundResource(R.drawable.login_button_orange_selector);
					((Button)findViewById(R.id.schedule_manager_toll_button)).setEnabled(true);
				}
				autoFoll();
				break;
			case R.id.schedule_manager_ticket_layout:
				loadTicketData();
				break;
			// The cancel-label view also opens the payment screen when clicked directly.
			case R.id.route_detail_more_cancel_textview://付款
				toll();
				break;
		}
	}
	
	/**
	 * 打开班线车票列表
	 */
	public void loadTicketData(){
		// Only the route id is needed; MyTicketsActivity loads the tickets itself.
		Intent intent = new Intent(ScheduleManagerActivity.this, MyTicketsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("route_id", getIntent().getExtras().getString("route_id"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * 进入订单事件
	 */
	public void onOrderClick(){
		// Applies the same capped decrements to the global counters as opening the notice list.
		if(GlobalVariables.getRouteUnReadMsgCount() > 0){
			GlobalVariables.setRouteUnReadMsgCount(GlobalVariables.getRouteUnReadMsgCount()-1);
		}
		if(getIntent().getExtras().getString("from_my_route") == null || 
				!getIntent().getExtras().getString("from_my_route").equals("yes") ){
			if( GlobalVariables.getHistoryRouteUnReadMsgCount() > 0){
				GlobalVariables.setHistoryRouteUnReadMsgCount(GlobalVariables.getHistoryRouteUnReadMsgCount()-1);
			}
		}
		Intent intent = null;
		// Drivers and passengers get separate order screens for the same route id.
		if(is_dirver){
			intent = new Intent(ScheduleManagerActivity.this, OrderDriverActivity.class);
		}else{
			intent = new Intent(ScheduleManagerActivity.this, OrderPassengerActivity.class);
		}
		Bundle bd = new Bundle();
		bd.putString("route_id", getIntent().getExtras().getString("route_id"));
		intent.putExtras(bd);
		startActivity(intent);
	}
	/**
	 * 车找人智能跟单
	 */
	public void autoFoll(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("rid", getIntent().getExtras().getString("route_id"));
		// The server expects "select" as "1" to enable and "0" to disable, taken from the
		// already-flipped autoFoll.
		if(autoFoll){//开通为1，取消为0
			params.put("select", "1");
		}else{
			params.put("select", "0");
		}
		AutoFollAsyncTask task = new AutoFollAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
			
			// On success the toggle stays as set. On failure the toggle and the toll button are
			// restored to the previous state and the user is told.
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
			}
			
			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				// Flipping back restores the value from before the click, and the views are
				// redrawn from it.
				autoFoll = !autoFoll;
				((Button)findViewById(R.id.schedule_manager_auto_foll_button)).setBackgroundResource(autoFoll ? R.drawable.chk_chk_selected : R.drawable.chk_chk_bg);
				((Button)findViewById(R.id.schedule_manager_toll_button)).setBackgroundResource(autoFoll ? R.drawable.btn_dark_grey : R.drawable.login_button_orange_selector);
				((Button)findViewById(R.id.schedule_manager_toll_button)).setEnabled(!autoFoll);
				showToast(result.getMessage());
			}
		});
		task.execute(new HashMap[]{params});
	}
	/**
	 * 付款
	 */
	public void toll(){
		// long_flag is passed as a string, unlike the int this screen receives.
		Intent intent = new Intent(this,ChargeActivity.class);
		Bundle bd = new Bundle();
		bd.putString("route_id",getIntent().getExtras().getString("route_id"));
		bd.putString("route_price",getIntent().getExtras().getString("price"));
		bd.putString("long_flag",""+getIntent().getExtras().getInt("long_flag"));
		bd.putString("start_time",getIntent().getExtras().getString("start_time"));
		intent.putExtras(bd);
		startActivity(intent);
	}
	/**
	 * 获取路线的所有乘客名字
	 * @return
	 */
	public String getRouteUserNames(){
		StringBuilder sb = new StringBuilder();
		// passengers is a JSON array of objects each needing a nick field; names are joined with
		// "、".
		String psgStr = getIntent().getExtras().getString("passengers");
		if(psgStr!=null && !"".equals(psgStr)){
			JSONArray psgArr;
			try {
				psgArr = new JSONArray(psgStr);
				if(psgArr!=null && psgArr.length()>0){
					for(int i=0;i<psgArr.length();i++){
						// This lookup throws if profile_img is absent, which ends the loop in the
						// catch and keeps only the names appended so far.
						psgArr.getJSONObject(i).getString("profile_img");
						 sb.append(psgArr.getJSONObject(i).getString("nick")).append("、");	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		// Example: ["A","B"] builds "A、B、" and trimming the last character gives "A、B"; an empty
		// or unparseable list gives "".
		String result = sb.toString();
		if(result.length()>=1){
			result = result.substring(0,result.length()-1);
		}
		return result;
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open popup and only leaves the screen on a second press.
		if(moreOptionShow){
			moreOptionShow = false;
			findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
		}else{
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putInt("seatCount", seatCount);
			bd.putInt("pay_msg_num", pay_msg_num);
			bd.putInt("route_unread", route_unread);
			// route_id must be a decimal integer here, or parseInt throws while leaving the
			// screen.
			bd.putInt("routeId",Integer.parseInt(getIntent().getExtras().getString("route_id").toString()));
			intent.putExtras(bd);
			this.setResult(FROM_SCHEDULEMANAGER_MANAGER, intent);
			finish();
		}
	}
	
	/**
	 * Runs on the Timer's background thread, so it only posts a message and leaves the view
	 * updates to the handler.
	 */
	private class SetStartTimeTask extends TimerTask{
		@Override
		public void run() {
			handler.sendEmptyMessage(SET_START_TIME);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Propagates a removal reported by the detail screen (request 3004) so that callers
		// further back also refresh.
		if(requestCode == 3004 && resultCode == 10055){
			setResult(10055);
			finish();
		}else if(requestCode == SEND_TO_GROUP_MEMBER_MANAGER){
			// A result without extras, such as from a plain back press, leaves seatCount
			// unchanged.
			if(data!=null && data.getExtras()!=null){
				seatCount = data.getExtras().getInt("seatCount");
			}
		}
	}
	private void setDotLine(View view) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_ticket_divider);
		// Repeats the divider bitmap to the stored screen width, then sets it as the view's
		// background.
		bmp = ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH, bmp);
		view.setBackgroundDrawable(new BitmapDrawable(bmp));
	}
}
