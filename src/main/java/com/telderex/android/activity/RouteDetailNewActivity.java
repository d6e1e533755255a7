/*
 * Shows one carpool route's details, built almost entirely from the launching Intent's extras, and
 * lets the viewer apply, invite, evaluate, chat, share, complain or cancel. onCreate fills the
 * static parts through initRouteData and asks the server for the publisher's rating; each time the
 * window gains focus, onWindowFocusChanged loads the map image and the viewer's status on the
 * route. That status response rebuilds the bottom popup through showBottom and stores
 * route_status, which sendRouteReuest later reads to choose between cancelling, applying and
 * inviting. Between onResume and onPause a Timer posts to the main-thread handler once a minute,
 * and each post refreshes station information. Child screens report back through onActivityResult,
 * which either marks the evaluation done or finishes this screen with BROWSE_MY_LIST.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.RouteDetailPassagersGridViewAdapter;
import com.telderex.android.api.route.CancleRouteAsyncTask;
import com.telderex.android.api.route.DeleteRouteAsyncTask;
import com.telderex.android.api.route.GetStationInfoAsyncTask;
import com.telderex.android.api.route.RouteRequestAsyncTask;
import com.telderex.android.api.route.RouteStatusRequestTask;
import com.telderex.android.api.user.evaluate.MyScroeRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.push.PushData.PushType;
import com.telderex.android.view.MyGridView;
import com.telderex.android.view.NormalDialog;
import com.telderex.android.view.RequestRouteView;
import com.telderex.android.view.RouteInviteView;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.route.status.RouteStatusRequestListener;
import com.dortezo.android.common.api.route.status.RouteStatusRequestResult;
import com.dortezo.android.common.api.user.evaluate.MyScroeRequestListener;
import com.dortezo.android.common.api.user.evaluate.MyScroeRequestResult;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The public int constants below serve as request codes for startActivityForResult or as result
 * codes exchanged with other screens; onActivityResult matches on them.
 */
public class RouteDetailNewActivity extends NormalActivity {
	/**
	 * Request code for the add-route screens started by sendToAddInviteRouteActivity; a result of
	 * BACK_TO_INDEX_MY_ROUTE or 2003 makes this screen finish.
	 */
	public static final int ADD_ROUTE = 10056;
	/**
	 * Request code for EvaluateActivity; onActivityResult treats any result under this code as a
	 * completed evaluation.
	 */
	public static final int PINGJIA = 10001;
	/**
	 * Request code shared by the apply-success and apply-failure screens, so onActivityResult
	 * tells them apart only by result code.
	 */
	public static final int APPALY_SUCCESS = 10002;
	/**
	 * Result code an add-route screen can return; onActivityResult turns it into BROWSE_MY_LIST
	 * for this screen's own caller.
	 */
	static final int BACK_TO_INDEX_MY_ROUTE = 2001;
	/**
	 * Result code this screen sets before finishing after a route is deleted or a child screen
	 * asks to go back to the route list.
	 */
	public static final int BROWSE_MY_LIST = 10055;
	public static final int SEND_TO_APPLY_RESULT = 10003;
	/**
	 * Result code from the apply-result screen that makes this screen go back as well.
	 */
	public static final int CONTINUE_PINCHE = 10004;// 继续拼车
	/**
	 * Message code the timer task posts; the handler does not check msg.what and calls
	 * loadStationInfo for every message it receives.
	 */
	public static final int LOAD_STATION_INFO = 10058;
	private MyGridView passagersGridView;
	/**
	 * Filled together with passagersData from the passengers JSON; the code here only checks it
	 * for null or emptiness, in onWindowFocusChanged.
	 */
	private ArrayList<User> users;
	/**
	 * One map per passenger holding uid, name, url and identity; it backs the grid adapter, and
	 * grid clicks look up the uid by position in it.
	 */
	private ArrayList<HashMap<String, Object>> passagersData;
	private TextView nameTextView, chexingTextView, chepaiTextView,
			descTextView, seatInfoBottomTextView;
	private View bottomView;
	/**
	 * Full plate from the extras; it is shown only to the route's creator or once the status is
	 * pass or creater, while others see otherPlate.
	 */
	private String plate;
	private Handler handler;
	/**
	 * Set when the status extra is 3, 4 or 5 or when the expire time has passed; it hides the more
	 * button, keeps the cancel option hidden and greys the group button.
	 */
	private boolean route_is_expired = false;// 路线是否已过期
	private String routeType;
	private RouteDetailPassagersGridViewAdapter adapter;
	/**
	 * Masked plate for viewers who are not the creator, computed once in onCreate.
	 */
	private String otherPlate;// 对方看到的车牌
	private ImageView carHeaderImageView;// 车的图片
	private PopupWindow bottomPopupWindow;
	/**
	 * Status string from the latest route-status response; cancleRouteApply sets it to the text
	 * "null" so the next tap takes the apply branch in sendRouteReuest.
	 */
	private String route_status;
	private RouteInviteView routeInviteView;
	private PopupWindow routeInviteWindow;// 拼车邀约
	/**
	 * Application id from the route-status response; cancleRouteApply sends it to cancel the
	 * viewer's pending application.
	 */
	private String applay_id;
	/**
	 * Tracks whether the more-options panel is open; showMoreOption flips it, and each action that
	 * closes the panel resets it to false.
	 */
	private boolean moreOptionShow;// 更多选项是否显示
	/**
	 * Set in loadRouteStatus before its request starts, so onWindowFocusChanged sees it in the
	 * same call; it never goes back to false.
	 */
	private boolean create_by_self;
	/**
	 * Decided once in onCreate (viewer is the creator and the route has not expired);
	 * showMoreOption forces the cancel entries visible while it holds.
	 */
	private boolean isShowCancelRouteButton;// 是否显示取消路线按钮
	/**
	 * Rating from the score request, 0 until the response arrives; it is cast to int when passed
	 * to the apply-success screen.
	 */
	private float score;
	/**
	 * True between onResume and onPause; the status callback builds the bottom popup only while it
	 * holds, so a response arriving after onPause shows nothing.
	 */
	private boolean isActivityRun;
	/**
	 * Persists the evaluated state because showBottom inflates a new bottom view each time and
	 * would otherwise lose the button label.
	 */
	private boolean pingjiaDone;
	private Bitmap mapBmp = null;
	private RequestRouteView requestRouteView;
	private PopupWindow requestRouteWindow;
	private boolean requestRouteWindowIsShow = false;
	/**
	 * Recreated in every onResume and cancelled in onPause, because a cancelled java.util.Timer
	 * cannot schedule again.
	 */
	private Timer loadStationInfoTimer;
	/**
	 * Period in milliseconds: 1 * 60 * 1000 = 60000, one station refresh a minute.
	 */
	private long loadStationPeriodTime = 1 * 60 * 1000;// 加载站点更新时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail_new);
		// Later code calls routeType.equals directly, so the route_type extra must be present.
		routeType = this.getIntent().getExtras().getString("route_type");

		plate = this.getIntent().getExtras().getString("car_plate_prefix");
		// Masking keeps the first three characters and the seventh of a seven-character plate, for
		// example "AB12345" becomes "AB1***5"; any other length, or a null or empty plate, shows
		// six asterisks.
		if (plate != null && !"".equals(plate) && plate.length() == 7)
			otherPlate = plate.substring(0, 3) + "***"
					+ plate.substring(6, 7);
		else
			otherPlate = "******";
		passagersGridView = (MyGridView) this
				.findViewById(R.id.route_detail_passagers_gridview);
		// Status codes 3, 4 and 5 are treated as expired; any other value, or no status extra,
		// leaves the expire-time check below to decide.
		String status = this.getIntent().getExtras().getString("status");
		if (status != null) {
			if (status.equals("3") || status.equals("4") || status.equals("5")) {
				route_is_expired = true;
				findViewById(R.id.route_detail_more_button).setVisibility(
						View.INVISIBLE);
			}
		}

		// expire is in seconds and is scaled to milliseconds before comparing with the clock, e.g.
		// "1000" becomes 1000000 ms; a missing or non-numeric value throws, is caught, and leaves
		// the flag as it was.
		try {
			long expireTime = Long.parseLong(this.getIntent().getExtras()
					.getString("expire")) * 1000;
			if (System.currentTimeMillis() >= expireTime) {
				route_is_expired = true;

				findViewById(R.id.route_detail_more_button).setVisibility(
						View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The passenger-facing summary layout applies only to routes of type find_passenger.
		if (!routeType.equals("find_passenger")) {
			findViewById(R.id.find_passager_show_layout).setVisibility(
					View.GONE);
		}

		nameTextView = (TextView) this
				.findViewById(R.id.route_detail_name_textview);
		chexingTextView = (TextView) this
				.findViewById(R.id.route_detail_chexing_textview);
		chepaiTextView = (TextView) this
				.findViewById(R.id.route_detail_chepai_textview);
		descTextView = (TextView) this
				.findViewById(R.id.route_detail_desc_textview);
		seatInfoBottomTextView = (TextView) this
				.findViewById(R.id.route_detail_seat_info_bottom_textview);
		carHeaderImageView = (ImageView) this
				.findViewById(R.id.route_detail_car_header);

		// Must run after the view lookups above, because initRouteData writes into nameTextView,
		// carHeaderImageView and the other fields.
		initRouteData();
		String uid = ConfigManager.getInstance(RouteDetailNewActivity.this)
				.getProperty("user_id");

		// The logged-in user id is compared with the route's user_id extra; a match means the
		// viewer created the route and may see the full plate and, if the route is not expired,
		// the cancel entries.
		if (uid != null && !"".equals(uid)) {
			String user_id = this.getIntent().getExtras().getString("user_id");
			if (uid.equals(user_id)) {
				chepaiTextView.setText(plate);
				if (!route_is_expired) {
					isShowCancelRouteButton = true;
					findViewById(R.id.route_detail_more_layout_cancel_layout)
							.setVisibility(View.VISIBLE);
					findViewById(
							R.id.route_detail_more_layout_cancel_layout_title)
							.setVisibility(View.VISIBLE);
				}
			}
		}
		// Starts an asynchronous rating request; the stars are filled in later by its callback,
		// not before onCreate returns.
		setMyScroe();

		// Identity 2 shows the extra header badge; any other value, including an absent one read
		// as 0, hides it.
		if (this.getIntent().getExtras().getInt("identity", 0) == 2) {
			findViewById(R.id.route_detail_header_v_imageview).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.route_detail_header_v_imageview).setVisibility(
					View.GONE);
		}
		// Built in onCreate on the main thread, so the no-argument Handler posts to the main
		// looper and loadStationInfo runs there, even though the TimerTask sends from a timer
		// thread.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				loadStationInfo();

			}

		};

		// The way extra, when non-empty, fills and shows the station line; otherwise its layout is
		// hidden.
		if (!TextUtils.isEmpty(this.getIntent().getExtras().getString("way"))) {
			((TextView) findViewById(R.id.route_detail_new_station_info_textview))
					.setText(this.getIntent().getExtras().getString("way"));
			findViewById(R.id.route_detail_new_station_info_layout)
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.route_detail_new_station_info_layout)
					.setVisibility(View.GONE);
		}

		// Category 3 and 4 each get their own badge image; every other value, including null,
		// hides the badge.
		String route_category = this.getIntent().getExtras()
				.getString("route_category");
		if ("3".equals(route_category)) {
			findViewById(R.id.route_detail_new_route_status_imageview)
					.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.route_detail_new_route_status_imageview))
					.setImageResource(R.drawable.img_bus_route_status);
		} else if ("4".equals(route_category)) {
			findViewById(R.id.route_detail_new_route_status_imageview)
					.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.route_detail_new_route_status_imageview))
					.setImageResource(R.drawable.img_long_route_status);
		} else {
			findViewById(R.id.route_detail_new_route_status_imageview)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the rating of the route's publisher and draws it as a number plus half and full
	 * stars.
	 */
	public void setMyScroe() {
		HashMap<String, String> map = new HashMap<String, String>();

		// The driver uid is used unless it is null or "0"; an empty driver uid is still sent here,
		// whereas the header click also falls back to creater_uid on an empty value.
		if (this.getIntent().getExtras().getString("driver_uid") != null
				&& !"0".equals(this.getIntent().getExtras()
						.getString("driver_uid"))) {
			map.put("uid", this.getIntent().getExtras().getString("driver_uid"));
		} else {
			map.put("uid", this.getIntent().getExtras().getString("creater_uid"));
		}

		MyScroeRequestTask task = new MyScroeRequestTask(
				RouteDetailNewActivity.this, new MyScroeRequestListener() {

					public void updateProgress(int progress) {

					}

					// Runs on completion of the request task; it stores the score so routeRequest
					// can pass it on later.
					public void onSuccess(MyScroeRequestResult result) {
						Log.i("dortezo_getMyScroe", "getMyScroeSuccess");
						score = result.getScore();
						TextView scoreTextView = (TextView) findViewById(R.id.route_detail_score_textview);
						scoreTextView.setText(score + "");
						// A non-positive score shrinks the rating layout to 1 pixel wide instead
						// of marking it GONE.
						if (score <= 0) {
							LinearLayout ll = (LinearLayout) findViewById(R.id.route_detail_evaluate_layout);
							LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ll
									.getLayoutParams();
							p.width = 1;
							ll.setLayoutParams(p);
						} else {
							findViewById(R.id.route_detail_evaluate_layout)
									.setVisibility(View.VISIBLE);
							// Each extra 2 points upgrades one more star, odd values ending in a
							// half star; for example 7 gives star2 and star3 full and star4 half,
							// and 10 fills star2 to star5. Only whole values from 3 to 10 match,
							// so 1, 2 or a fraction such as 6.5 leave the stars as the layout
							// defines them.
							if (score == 3) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star_half);
							} else if (score == 4) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
							} else if (score == 5) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star3_imageview))
										.setImageResource(R.drawable.img_star_half);
							} else if (score == 6) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star3_imageview))
										.setImageResource(R.drawable.img_star);
							} else if (score == 7) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star3_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star4_imageview))
										.setImageResource(R.drawable.img_star_half);
							} else if (score == 8) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star3_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star4_imageview))
										.setImageResource(R.drawable.img_star);
							} else if (score == 9) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star3_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star4_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star5_imageview))
										.setImageResource(R.drawable.img_star_half);
							} else if (score == 10) {
								((ImageView) findViewById(R.id.route_detail_star2_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star3_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star4_imageview))
										.setImageResource(R.drawable.img_star);
								((ImageView) findViewById(R.id.route_detail_star5_imageview))
										.setImageResource(R.drawable.img_star);
							}

						}
					}

					// A failed rating request is only logged; the layout keeps its initial state.
					public void onFailed(MyScroeRequestResult result) {
						Log.i("dortezo_getMyScroe",
								"getMyScroeFailed:" + result.getResultMsg());
					}
				});
		task.execute(map);
	}

	/**
	 * Asks the server for the viewer's relation to this route and reshapes the bottom popup to
	 * match; it runs on every focus gain, so one request is sent each time.
	 */
	public void loadRouteStatus() {

		String user_id = this.getIntent().getExtras().getString("user_id");
		String uid = ConfigManager.getInstance(RouteDetailNewActivity.this)
				.getProperty("user_id");
		// Nothing is requested for a logged-out user, so route_status stays as it was, null if no
		// response has ever arrived.
		if (uid != null && !"".equals(uid)) {
			if (uid.equals(user_id)) {
				chepaiTextView.setText(plate);
				// Set before the request starts so the caller in onWindowFocusChanged can use it
				// right after this method returns.
				create_by_self = true;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("rid",
					this.getIntent().getExtras().getString("route_id"));
			RouteStatusRequestTask task = new RouteStatusRequestTask(
					RouteDetailNewActivity.this, new RouteStatusRequestListener() {

						@Override
						public void updateProgress(int progress) {

						}

						@Override
						public void onSuccess(RouteStatusRequestResult result) {
							// isIfSucess distinguishes a server-side refusal (shown as a toast)
							// from a transport failure, which goes to onFailed.
							if (result.isIfSucess()) {
								String status = result.getStatus();
								result.getRole();
								applay_id = result.getApply_id();
								route_status = status;
								// Skips the popup when the activity has paused, because showBottom
								// would attach a popup to a window that is no longer in front;
								// route_status is still updated.
								if(isActivityRun){
									getIntent()
									.getExtras().getString(
									"from_schedule_manager");
									// Rebuilds the popup with its default label first; the
									// branches below then override the label and layouts for the
									// apply, pass, creater and invite statuses.
									showBottom();
									if (bottomView != null) {
										Button bottom = (Button) bottomView
												.findViewById(R.id.route_detail_request_button);
										// While an application is pending, the main button is
										// relabelled so a tap in sendRouteReuest offers
										// cancellation.
										if (status.equals("apply")) {
											bottom.setText("取消申请");

										} else if (status.equals("pass")) {

											bottom.setText("已通过");
											bottomView
													.findViewById(
															R.id.route_detail_bottom_pinche_layout)
													.setVisibility(View.GONE);
									
											bottomView
													.findViewById(
															R.id.route_detail_bottom_chat_layout)
													.setVisibility(View.VISIBLE);

											// When opened from the schedule manager (extra "1"),
											// chat is hidden, overriding the VISIBLE set just
											// above.
											if (getIntent()
													.getExtras()
													.getString(
															"from_schedule_manager") != null
													&& "1".equals(getIntent()
															.getExtras()
															.getString(
																	"from_schedule_manager"))) {
												bottomView
														.findViewById(
																R.id.route_detail_bottom_chat_layout)
														.setVisibility(
																View.GONE);
											} else {
												bottomView
														.findViewById(
																R.id.route_detail_bottom_chat_layout)
														.setVisibility(
																View.VISIBLE);
											}
											chepaiTextView.setText(plate);
										} else if (status.equals("creater")) {
											bottomView
													.findViewById(
															R.id.route_detail_bottom_pinche_layout)
													.setVisibility(View.GONE);

											if (getIntent()
													.getExtras()
													.getString(
															"from_schedule_manager") != null
													&& "1".equals(getIntent()
															.getExtras()
															.getString(
																	"from_schedule_manager"))) {
												bottomView
														.findViewById(
																R.id.route_detail_bottom_chat_layout)
														.setVisibility(
																View.GONE);
											} else {
												bottomView
														.findViewById(
																R.id.route_detail_bottom_chat_layout)
														.setVisibility(
																View.VISIBLE);
											}
											chepaiTextView.setText(plate);
										} else if (status.equals("invite")) {
											if (bottomPopupWindow != null)
												bottomPopupWindow.dismiss();
										}
										if (result.getAssess() == 1) {
										}
									}
								}
							} else {
								showToast(result.getResultMsg());
							}

						}

						@Override
						public void onFailed(RouteStatusRequestResult result) {
							showToast(result.getResultMsg());
						}
					});
			task.execute(map);
		}

	}

	/**
	 * Dispatches taps by view id; both address labels and the map area open the same map screen.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.start_addr_textview:
			sendToMapDetail();
			break;
		case R.id.end_addr_textview:
			sendToMapDetail();
			break;
		case R.id.route_detail_back_button:
			this.onBackPressed();
			break;
		case R.id.route_detail_more_button:
			share();
			break;
		case R.id.route_detail_user_header_imageview:
			// Opens the publisher's profile, using the driver uid unless it is null, empty or "0",
			// in which case the creator uid is used.
			Intent userHomeIntent = new Intent(this, UserHomeActivity.class);
			Bundle bd2 = new Bundle();
			bd2.putInt("route", 0);
			bd2.putString("user_name", this.getIntent().getExtras()
					.getString("user_name"));
			// 发布人uid
			String driverId = this.getIntent().getExtras()
					.getString("driver_uid");
			if (driverId != null && !"".equals(driverId)
					&& !"0".equals(driverId))
				bd2.putString("uid", driverId);
			else
				bd2.putString("uid", this.getIntent().getExtras()
						.getString("creater_uid"));

			bd2.putString("user_icon", this.getIntent().getExtras()
					.getString("user_icon"));
			userHomeIntent.putExtras(bd2);
			startActivity(userHomeIntent);
			break;
		case R.id.route_detail_chat_button:
			 // Chat needs a logged-in user; the route's user_id extra is passed under the
			 // creater_uid key.
			 if (checkUserLogin()) {
			Intent intent = new Intent(this, PersonChatActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("route", 0);
			bd.putString("user_name", this.getIntent().getExtras()
					.getString("user_name"));
			bd.putString("creater_uid", this.getIntent().getExtras()
					.getString("user_id"));
			bd.putString("user_icon", this.getIntent().getExtras()
					.getString("user_icon"));
			intent.putExtras(bd);
			startActivity(intent);
			 }
			break;
		case R.id.route_detail_map_info_layout:
			sendToMapDetail();
			break;
		// The help text covers the screen while the more menu is open, so tapping it closes the
		// menu and resets the toggle.
		case R.id.route_detail_help_textview:
			findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
			findViewById(R.id.route_detail_new_show_more_layout).setVisibility(
					View.GONE);
			findViewById(R.id.route_detail_help_textview).setVisibility(
					View.GONE);
			moreOptionShow = false;
			break;
		}

	}

	/**
	 * Coordinates are stored as strings in the extras and parsed here, so all four latitude and
	 * longitude extras must hold numbers.
	 */
	public void sendToMapDetail() {
		Intent intent = new Intent(this, RouteMapActivity.class);
		intent.putExtra("DEPART_TITLE",
				this.getIntent().getExtras().getString("start_name"));
		intent.putExtra("DEPART_LATITUDE",
				Double.parseDouble(this.getIntent().getExtras()
						.getString("start_latitude")));
		intent.putExtra("DEPART_LONGITUDE",
				Double.parseDouble(this.getIntent().getExtras()
						.getString("start_longitude")));
		intent.putExtra("ARRIVE_TITLE",
				this.getIntent().getExtras().getString("end_name"));
		intent.putExtra("ARRIVE_LATITUDE",
				Double.parseDouble(this.getIntent().getExtras()
						.getString("end_latitude")));
		intent.putExtra("ARRIVE_LONGITUDE",
				Double.parseDouble(this.getIntent().getExtras()
						.getString("end_longitude")));
		startActivity(intent);
	}

	/**
	 * Replaces the bottom popup: the old one is dismissed before a fresh view is inflated, so
	 * bottomView always refers to the popup currently shown.
	 */
	public void showBottom() {
		if (bottomPopupWindow != null)
			bottomPopupWindow.dismiss();
		bottomView = getLayoutInflater().inflate(R.layout.route_detail_bottom,
				null);
		// Restores the evaluated label, because the new view starts from the layout's text.
		if (pingjiaDone)
			((Button) bottomView.findViewById(R.id.route_detail_pingjia_button))
					.setText("已评价");
		Button bottom = (Button) bottomView
				.findViewById(R.id.route_detail_request_button);
		// findViewById on a view returns the view itself when the id matches, so this sets the
		// listener on the request button.
		bottom.findViewById(R.id.route_detail_request_button)
				.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						sendRouteReuest();
					}
				});

		// Default label, apply for find_passenger routes and invite otherwise; loadRouteStatus and
		// cancleRouteApply may change it afterwards.
		if (routeType.equals("find_passenger")) {
			bottom.setText("申请拼车");
		} else {
			bottom.setText("邀请TA坐我的车");
		}

		bottomPopupWindow = new PopupWindow(bottomView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Not focusable, so the activity window behind it keeps focus and input.
		bottomPopupWindow.setFocusable(false);
		bottomPopupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
		// An expired route only greys the group button; its click listener is still attached
		// below.
		if (route_is_expired) {
			bottomView
					.findViewById(R.id.route_detail_group_button)
					.setBackgroundResource(R.drawable.btn_grey);
		}

		bottomView.findViewById(R.id.route_detail_group_button)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(RouteDetailNewActivity.this,
								ScheduleManagerActivity.class);
						// The route's own extras are reused as the schedule screen's arguments,
						// with from_route_detail and status added.
						Bundle bd = RouteDetailNewActivity.this.getIntent()
								.getExtras();
						bd.putString("from_route_detail", "1");
						bd.putString("status", "1");
						intent.putExtras(bd);
						startActivity(intent);
					}
				});

		bottomView.findViewById(R.id.route_detail_pingjia_button)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Evaluation requires login, and a second evaluation is refused by
						// checking the button's label.
						if (checkUserLogin()) {
							Button btn = (Button) arg0;
							// The evaluated state is checked through the button text, which
							// onActivityResult sets after PINGJIA returns and showBottom restores.
							if (btn.getText().toString().equals("已评价")) {
								showToast("不能重复评价");
							} else {
								Intent intent = new Intent(
										RouteDetailNewActivity.this,
										EvaluateActivity.class);
								Bundle bd = new Bundle();

								// By default the evaluation targets the passengers list with type
								// "1"; when the viewer is not the driver, type becomes "2" and the
								// list is replaced by a one-element JSON array describing the
								// driver.
								bd.putString("users", RouteDetailNewActivity.this
										.getIntent().getExtras()
										.getString("passengers"));

								String uid = ConfigManager.getInstance(
										RouteDetailNewActivity.this)
										.getProperty("user_id");
								String type = "1";

								// A null uid keeps type "1" and the passengers list.
								if (uid != null
										&& !uid.equals(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("driver_uid"))) {
									// Builds [{uid, nick, profile_img, gender, identity, phone}]
									// from the extras, with phone always empty; if building fails
									// the click ends without opening the evaluation screen.
									try {
										type = "2";
										JSONStringer jsonText = new JSONStringer();
										jsonText.array();
										jsonText.object();
										jsonText.key("uid");
										jsonText.value(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("driver_uid"));

										jsonText.key("nick");
										jsonText.value(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("user_name"));

										jsonText.key("profile_img");
										jsonText.value(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("user_icon"));

										jsonText.key("gender");
										jsonText.value(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("gender"));

										jsonText.key("identity");
										jsonText.value(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getInt("identity", 0));
										jsonText.key("phone");
										jsonText.value("");
										jsonText.endObject();
										jsonText.endArray();
										bd.putString("users",
												jsonText.toString());

									} catch (Exception e) {
										e.printStackTrace();
										return;
									}

								}

								bd.putString("type", type);

								bd.putString("route_id", RouteDetailNewActivity.this
										.getIntent().getExtras()
										.getString("route_id"));
								intent.putExtras(bd);
								// The result under PINGJIA marks evaluation done in
								// onActivityResult.
								startActivityForResult(intent, PINGJIA);
							}

						}

					}
				});

	}

	/**
	 * 获取路线用户名，以、区分
	 */
	public String getRouteUserNames() {

		// Joins passenger nicknames with the 、 separator and drops the final separator; for
		// example nicks A and B give "A、B", and an empty or absent list gives "".
		StringBuilder sb = new StringBuilder();
		String psgStr = this.getIntent().getExtras().getString("passengers");
		if (psgStr != null && !"".equals(psgStr)) {
			JSONArray psgArr;
			try {
				psgArr = new JSONArray(psgStr);
				// On a JSONException partway through, the names appended so far are kept and the
				// trailing separator is still removed.
				if (psgArr != null && psgArr.length() > 0) {
					for (int j = 0; j < psgArr.length(); j++) {
						psgArr.getJSONObject(j).getString("profile_img");
						sb.append(psgArr.getJSONObject(j).getString(
								"nick")
								+ "、");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String result = sb.toString();
		if (result.length() >= 1) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Cancels the viewer's pending application using the id from the last status response.
	 */
	public void cancleRouteApply() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("apply_id", applay_id);
		CancleRouteAsyncTask cancleTask = new CancleRouteAsyncTask(
				RouteDetailNewActivity.this,
				new OnTaskCompleteListener<String>() {
					public void onSuccess(TaskResult<String> result) {
						// Restores the default label chosen by route type, matching showBottom,
						// and resets route_status so the next tap starts a new application.
						if (bottomView != null) {
							Button bottom = (Button) bottomView
									.findViewById(R.id.route_detail_request_button);
							if (routeType.equals("find_passenger")) {
								bottom.setText("申请拼车");
							} else {
								bottom.setText("邀请TA坐我的车");
							}
						}
						route_status = "null";
					}

					public void onFailed(TaskResult<String> result) {
						showToast(result.getMessage());
					}
				});
		cancleTask.execute(map);
	}

	/**
	 * Asks the user to add a route of their own; confirming opens the add-route screen. Both the
	 * bottom popup and any invite window are dismissed.
	 */
	public void showNoRouteDialog() {
		if (bottomPopupWindow != null)
			bottomPopupWindow.dismiss();
		NormalDialog normalDialog = new NormalDialog(this);
		normalDialog.setCancelAndOkText("取消", "去添加路线");
		normalDialog.setTitle("您还没有车主路线，是否添加新路线邀请TA加入？");
		normalDialog.setOnOkClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendToAddInviteRouteActivity();
				normalDialog.close();
			}
		});
		normalDialog.setOnCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				normalDialog.close();
			}
		});
		normalDialog.show();

		if (routeInviteWindow != null) {
			routeInviteWindow.dismiss();
		}
	}

	/**
	 * Opens an add-route screen prefilled from this route so the new route can invite this route's
	 * user.
	 */
	public void sendToAddInviteRouteActivity() {
		if (routeInviteWindow != null && routeInviteWindow.isShowing()) {
			routeInviteWindow.dismiss();
		}
		Bundle bd = new Bundle();
		bd.putString("type", "1");
		bd.putString("start_name", this.getIntent().getExtras()
				.getString("start_name"));
		bd.putString("end_name",
				this.getIntent().getExtras().getString("end_name"));

		bd.putString("start_latitude", this.getIntent().getExtras()
				.getString("start_latitude"));
		bd.putString("start_longitude", this.getIntent().getExtras()
				.getString("start_longitude"));

		bd.putString("end_latitude", this.getIntent().getExtras()
				.getString("end_latitude"));
		bd.putString("end_longitude", this.getIntent().getExtras()
				.getString("end_longitude"));
		bd.putString("user_name", this.getIntent().getExtras()
				.getString("user_name"));
		bd.putString("header_url", this.getIntent().getExtras()
				.getString("user_icon"));
		// start_time is in seconds and the new route starts 30 minutes earlier: 30 * 60 = 1800, so
		// "36000" becomes "34200".
		long startTime = Long.parseLong(this.getIntent().getExtras()
				.getString("start_time"));
		startTime = startTime - 30 * 60;
		bd.putString("start_time", startTime + "");
		bd.putString("invite", "1");
		bd.putString("passenger_uid",
				this.getIntent().getExtras().getString("user_id"));
		// getInt returns 0 when long_flag is absent, giving "0".
		bd.putString("long_flag", this.getIntent().getExtras()
				.getInt("long_flag") + "");

		// The new route's category is always sent as "1", while the screen opened depends on this
		// route's category below.
		bd.putString("route_category", "1");

		Intent intent;
		String route_category = this.getIntent().getExtras()
				.getString("route_category");
		// Categories 0, 1 and 2 open the work-route screen and 4 the long-route screen; any other
		// category, such as 3, opens nothing.
		if ("0".equals(route_category) || "1".equals(route_category)
				|| "2".equals(route_category)) {
			intent = new Intent(this, AddFindPassagerWorkRouteActivity.class);
			intent.putExtras(bd);
			startActivityForResult(intent, ADD_ROUTE);
		} else if ("4".equals(route_category)) {
			intent = new Intent(this, AddFindPassagerLongRouteActivity.class);
			intent.putExtras(bd);
			startActivityForResult(intent, ADD_ROUTE);

		}

	}

	/**
	 * Creates a new invite view and full-screen popup on each call, after removing the bottom
	 * popup.
	 */
	public void showInViteWindow() {
		if (bottomPopupWindow != null)
			bottomPopupWindow.dismiss();
		routeInviteView = new RouteInviteView(this, this.getIntent()
				.getExtras().getString("user_id"));
		routeInviteWindow = new PopupWindow(routeInviteView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		routeInviteWindow.setFocusable(true);
		// A focusable PopupWindow with a background drawable can be dismissed by touching outside
		// it or pressing Back.
		routeInviteWindow.setBackgroundDrawable(new BitmapDrawable());
		routeInviteWindow.showAtLocation(routeInviteView, Gravity.BOTTOM, 0, 0);
		routeInviteView.findViewById(R.id.route_invite_cancel_button)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						routeInviteWindow.dismiss();
					}
				});
		routeInviteView.findViewById(R.id.route_invite_ok_button)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The invite is sent through the view for this route's id; both add-route
						// controls lead to the same prefilled add-route screen.
						routeInviteView.sendRouteInvite(RouteDetailNewActivity.this
								.getIntent().getExtras().getString("route_id"));
					}
				});
		routeInviteView.findViewById(R.id.route_invite_add_route_button)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						sendToAddInviteRouteActivity();

					}
				});
		routeInviteView.findViewById(R.id.route_invite_add_route_textview)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						sendToAddInviteRouteActivity();

					}
				});
	}

	public void hideInViteWindow() {
		if (routeInviteWindow != null)
			routeInviteWindow.dismiss();
	}

	/**
	 * 发送拼车申请
	 */
	public void sendRouteReuest() {
		// Acts on the status from the last loadRouteStatus response: apply asks to cancel; null,
		// cancel, cancle, reject, leave and kick start a new request or invite; pass and every
		// other status do nothing.
		if (checkUserLogin()) {
			if (route_status.equals("apply")) {
				// Confirming calls cancleRouteApply; declining also dismisses the bottom popup.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确定要取消申请吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								cancleRouteApply();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (bottomPopupWindow != null) {
									bottomPopupWindow.dismiss();
									if (bottomView != null) {
									}
								}
								return;
							}
						});
				builder.create().show();
			} else if (route_status.equals("null")
					|| route_status.equals("cancel")
					|| route_status.equals("cancle")
					|| route_status.equals("reject")
					|| route_status.equals("leave")
					|| route_status.equals("kick")) {

				// find_passenger routes use the shared request window configured by hideView(1);
				// the listeners are attached again on each tap because the view is reused.
				if (routeType.equals("find_passenger")) {
					showRequestRouteWindow();
					requestRouteView.hideView(1);
					requestRouteView
							.findViewById(R.id.request_route_new_cancel_button)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									requestRouteWindow.dismiss();
									requestRouteWindowIsShow = false;
								}
							});
					requestRouteView
							.findViewById(R.id.request_route_new_submit_button)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Submitting sends a type-1 request, the plain passenger
									// application.
									routeRequest(1);
								}
							});

				} else {
					showInViteWindow();
				}
			} else if (route_status.equals("pass")) {
			}
		}
	}

	/**
	 * Sends an application for this route; type 1 applies as a passenger, any other type applies
	 * with the car and price chosen in the request view.
	 */
	public void routeRequest(int type) {

		//普通拼车申请
		if (type == 1) {
			// The passenger application carries only the route id, the passenger role and empty
			// apply info.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("route_id", this.getIntent().getExtras()
					.getString("route_id"));
			map.put("applyer_role", "passenger");
			map.put("apply_info", "");
			RouteRequestAsyncTask routeRequestTask = new RouteRequestAsyncTask(
					RouteDetailNewActivity.this,
					new OnTaskCompleteListener<String>() {

						@Override
						public void onSuccess(TaskResult<String> result) {
							// On success the request window closes and the success screen gets the
							// publisher uid (driver, or creator when the driver uid is null or
							// "0"), phone visibility, phone, rating, icon and name.
							if (requestRouteWindow != null) {
								requestRouteWindow.dismiss();
								requestRouteWindowIsShow = false;
							}
							Intent intent = new Intent(
									RouteDetailNewActivity.this,
									ApplyRouteSuccessActivity.class);
							Bundle bd = new Bundle();
							if (RouteDetailNewActivity.this.getIntent()
									.getExtras().getString("driver_uid") != null
									&& !"0".equals(RouteDetailNewActivity.this
											.getIntent().getExtras()
											.getString("driver_uid"))) {
								bd.putString(
										"uid",
										RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("driver_uid"));
							} else {
								bd.putString(
										"uid",
										RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("creater_uid"));
							}

							bd.putString("user_show_phone",
									RouteDetailNewActivity.this.getIntent().getExtras()
											.getInt("user_show_phone") + "");
							bd.putString("user_phone", RouteDetailNewActivity.this
									.getIntent().getExtras()
									.getString("user_phone"));
							bd.putString("score", (int) score + "");
							bd.putString("user_icon", RouteDetailNewActivity.this
									.getIntent().getExtras()
									.getString("user_icon"));
							bd.putString("username", RouteDetailNewActivity.this
									.getIntent().getExtras()
									.getString("user_name"));
							intent.putExtras(bd);
							startActivityForResult(intent, APPALY_SUCCESS);

						}

						@Override
						public void onFailed(TaskResult<String> result) {
							// Failure opens the failure screen under the same request code, so
							// onActivityResult handles both through their result codes.
							Intent intent = new Intent(
									RouteDetailNewActivity.this,
									ApplyRouteFailedActivity.class);
							startActivityForResult(intent, APPALY_SUCCESS);
						}
					});
			routeRequestTask.execute(map);
		} else {
			// The role is driver when the stored user_is_driver flag exists and is not "0";
			// otherwise passenger.
			String userType = "passenger";
			String is_driver = ConfigManager.getInstance(this).getProperty(
					"user_is_driver");
			if (is_driver != null && !"0".equals(is_driver))
				userType = "driver";
			// Proceeds for find_passenger routes or for drivers; a passenger responding to a route
			// of another type gets a toast asking for driver certification first.
			if (this.getIntent().getExtras().getString("route_type")
					.equals("find_passenger") || !userType.equals("passenger")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("route_id", this.getIntent().getExtras()
						.getString("route_id"));
				map.put("applyer_role", userType);
				map.put("apply_info", "");
				
				// The car id and price come from requestRouteView, which showRequestRouteWindow
				// creates, so that window must have been shown before this branch runs.
				map.put("car_id", requestRouteView.getSelectCarId());
				// The price is multiplied by 100 before being sent as text.
				map.put("price", requestRouteView.getPrice()*100+"");
				map.put("end_time", "");
				RouteRequestAsyncTask routeRequestTask = new RouteRequestAsyncTask(
						RouteDetailNewActivity.this,
						new OnTaskCompleteListener<String>() {

							@Override
							public void onSuccess(TaskResult<String> result) {
								if (requestRouteWindow != null) {
									requestRouteWindow.dismiss();
									requestRouteWindowIsShow = false;
								}
								Intent intent = new Intent(
										RouteDetailNewActivity.this,
										ApplyRouteSuccessActivity.class);
								Bundle bd = new Bundle();
								if (RouteDetailNewActivity.this.getIntent()
										.getExtras().getString("driver_uid") != null
										&& !"0".equals(RouteDetailNewActivity.this
												.getIntent().getExtras()
												.getString("driver_uid"))) {
									bd.putString(
											"uid",
											RouteDetailNewActivity.this
													.getIntent().getExtras()
													.getString("driver_uid"));
								} else {
									bd.putString(
											"uid",
											RouteDetailNewActivity.this
													.getIntent().getExtras()
													.getString("creater_uid"));
								}

								bd.putString("user_show_phone",
										RouteDetailNewActivity.this.getIntent().getExtras()
												.getInt("user_show_phone") + "");
								bd.putString("user_phone", RouteDetailNewActivity.this
										.getIntent().getExtras()
										.getString("user_phone"));
								bd.putString("score", (int) score + "");
								bd.putString("user_icon", RouteDetailNewActivity.this
										.getIntent().getExtras()
										.getString("user_icon"));
								bd.putString("username", RouteDetailNewActivity.this
										.getIntent().getExtras()
										.getString("user_name"));
								intent.putExtras(bd);
								startActivityForResult(intent, APPALY_SUCCESS);

							}

							@Override
							public void onFailed(TaskResult<String> result) {
								Intent intent = new Intent(
										RouteDetailNewActivity.this,
										ApplyRouteFailedActivity.class);
								startActivityForResult(intent, APPALY_SUCCESS);
							}
						});
				routeRequestTask.execute(map);
			} else {
				showToast("先认证为司机才能接单哦");
			}

		}

	}

	/**
	 * Returns false only when the stored user_is_driver flag equals "0"; any other value counts as
	 * a driver.
	 */
	public boolean checkDriver() {
		boolean result = true;
		if (ConfigManager.getInstance(RouteDetailNewActivity.this).getProperty(
				"user_is_driver").equals("0")) {
			result = false;
		}
		return result;
	}

	/**
	 * Shares a plain-text recommendation with a route link made of the module-3 API base, the
	 * route id and a check value computed from the route id, then closes the more menu.
	 */
	public void share() {
		String uid = ConfigManager.getInstance(RouteDetailNewActivity.this)
				.getProperty("user_id");
		if (uid != null && !"".equals(uid)) {
			String url = RootApi.getInstance(RouteDetailNewActivity.this)
					.getModuleApi(3)
					+ "/setting/route-detail/"
					+ this.getIntent().getExtras().getString("route_id")
					+ "/"
					+ StringUtil.getUidCheck(RouteDetailNewActivity.this.getIntent()
							.getExtras().getString("route_id"),
							RouteDetailNewActivity.this);
			android.content.Intent sharingIntent = new android.content.Intent(
					android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "友车");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "我推荐拼车路线"
					+ this.getIntent().getExtras().getString("start_name")
					+ "到" + this.getIntent().getExtras().getString("end_name")
					+ " ，大家快来加入啊!" + url);
			// FLAG_ACTIVITY_NEW_TASK is set on the share intent before it is wrapped in a chooser
			// titled with this activity's title.
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sharingIntent, getTitle()));
			findViewById(R.id.route_detail_help_textview).setVisibility(
					View.GONE);
			findViewById(R.id.route_detail_more_layout).setVisibility(
					View.GONE);
			findViewById(R.id.route_detail_new_show_more_layout)
					.setVisibility(View.GONE);
			moreOptionShow = false;

		} else {
			// A logged-out user gets a toast and the menu stays as it is.
			this.showToast("用户未登录");
		}
	}

	/**
	 * Toggles the more panel and its help overlay together, then attaches the share, complain and
	 * cancel handlers again on every call.
	 */
	public void showMoreOption() {

		moreOptionShow = !moreOptionShow;

		if (moreOptionShow) {
			findViewById(R.id.route_detail_more_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.route_detail_new_show_more_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.route_detail_help_textview).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.route_detail_more_layout).setVisibility(View.GONE);
			findViewById(R.id.route_detail_new_show_more_layout)
					.setVisibility(View.GONE);
			findViewById(R.id.route_detail_help_textview).setVisibility(
					View.GONE);
		}
		// When the viewer may cancel, the cancel entries are made visible on every toggle, whether
		// the panel is opening or closing.
		if (isShowCancelRouteButton) {

			findViewById(R.id.route_detail_more_layout_cancel_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.route_detail_more_layout_cancel_layout_title)
					.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.route_detail_more_layout_share_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same share flow as share(), built inline for the menu's share entry.
						String uid = ConfigManager.getInstance(
								RouteDetailNewActivity.this).getProperty(
								"user_id");
						if (uid != null && !"".equals(uid)) {
							String url = RootApi.getInstance(
									RouteDetailNewActivity.this).getModuleApi(3)
									+ "/setting/route-detail/"
									+ RouteDetailNewActivity.this.getIntent()
											.getExtras().getString("route_id")
									+ "/"
									+ StringUtil.getUidCheck(
											RouteDetailNewActivity.this
													.getIntent().getExtras()
													.getString("route_id"),
											RouteDetailNewActivity.this);
							android.content.Intent sharingIntent = new android.content.Intent(
									android.content.Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT, "友车");
							sharingIntent
									.putExtra(android.content.Intent.EXTRA_TEXT,
											"我推荐拼车路线"
													+ RouteDetailNewActivity.this
															.getIntent()
															.getExtras()
															.getString(
																	"start_name")
													+ "到"
													+ RouteDetailNewActivity.this
															.getIntent()
															.getExtras()
															.getString(
																	"end_name")
													+ " ，大家快来加入啊!" + url);
							sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(sharingIntent,
									getTitle()));
							findViewById(R.id.route_detail_help_textview)
									.setVisibility(View.GONE);
							findViewById(R.id.route_detail_more_layout)
									.setVisibility(View.GONE);
							findViewById(R.id.route_detail_new_show_more_layout)
									.setVisibility(View.GONE);
							moreOptionShow = false;

						} else {
							RouteDetailNewActivity.this.showToast("用户未登录");
						}
					}
				});
		findViewById(R.id.route_detail_more_layout_complain_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The complaint page URL carries the route id, the user id and a check
						// value computed from the user id, opened in the in-app HTML screen.
						String uid = ConfigManager.getInstance(
								RouteDetailNewActivity.this).getProperty(
								"user_id");
						if (uid != null && !"".equals(uid)) {
							Intent aboutIntent = new Intent(
									RouteDetailNewActivity.this,
									HtmlActivity.class);
							Bundle aboutBd = new Bundle();
							aboutBd.putString("title", "投诉");
							aboutBd.putString(
									"url",
									RootApi.getInstance(
											RouteDetailNewActivity.this)
											.getModuleApi(3)
											+ "/setting/route-complain/"
											+ RouteDetailNewActivity.this
													.getIntent().getExtras()
													.getString("route_id")
											+ "/"
											+ uid
											+ "/"
											+ StringUtil.getUidCheck(uid,
													RouteDetailNewActivity.this));
							aboutIntent.putExtras(aboutBd);
							startActivity(aboutIntent);

							findViewById(R.id.route_detail_help_textview)
									.setVisibility(View.GONE);
							findViewById(R.id.route_detail_more_layout)
									.setVisibility(View.GONE);
							findViewById(R.id.route_detail_new_show_more_layout)
									.setVisibility(View.GONE);
							moreOptionShow = false;

						} else {
							RouteDetailNewActivity.this.showToast("用户未登录");
						}

					}
				});
		findViewById(R.id.route_detail_more_layout_cancel_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String uid = ConfigManager.getInstance(
								RouteDetailNewActivity.this).getProperty(
								"user_id");
						// Deleting asks for confirmation; confirming toggles the panel flag and
						// applies it to the menu layout before sending the delete request.
						if (uid != null && !"".equals(uid)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									RouteDetailNewActivity.this);
							builder.setMessage("您确定要取消本路线吗？");
							builder.setTitle("取消线路");
							builder.setNegativeButton("放弃",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											moreOptionShow = !moreOptionShow;
											findViewById(
													R.id.route_detail_more_layout)
													.setVisibility(
															moreOptionShow ? View.VISIBLE
																	: View.GONE);
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("route_id",
													RouteDetailNewActivity.this
															.getIntent()
															.getExtras()
															.getString(
																	"route_id"));
											DeleteRouteAsyncTask task = new DeleteRouteAsyncTask(
													RouteDetailNewActivity.this,
													new OnTaskCompleteListener<String>() {

														@Override
														public void onSuccess(
																TaskResult<String> result) {

															// After a successful delete the screen finishes with
															// BROWSE_MY_LIST so its caller can return to the
															// route list.
															showToast("取消成功！");

															RouteDetailNewActivity.this
																	.setResult(RouteDetailNewActivity.BROWSE_MY_LIST);
															RouteDetailNewActivity.this
																	.finish();

														}

														@Override
														public void onFailed(
																TaskResult<String> result) {
															showToast(result
																	.getMessage());
														}
													});
											task.execute(map);
										}

									});

							builder.create().show();
						} else {
							RouteDetailNewActivity.this.showToast("用户未登录");
						}

					}
				});
	}

	/**
	 * car_service is matched by substring, so "pet,food" allows pets and food and shows no smoking
	 * and no air conditioning; each of the four services sets both an icon and a label.
	 */
	public void setCarService() {
		String service = this.getIntent().getExtras().getString("car_service");
		if (service.indexOf("pet") != -1) {
			((ImageView) findViewById(R.id.route_detail_service_pet))
					.setImageResource(R.drawable.img_service_icon_pet);
			((TextView) findViewById(R.id.route_detail_service_pet_title))
					.setText("允许携带宠物");
		} else {
			((ImageView) findViewById(R.id.route_detail_service_pet))
					.setImageResource(R.drawable.img_service_icon_no_pet);
			((TextView) findViewById(R.id.route_detail_service_pet_title))
					.setText("不允许携带宠物");
		}

		if (service.indexOf("smoke") != -1) {
			((ImageView) findViewById(R.id.route_detail_service_smoke))
					.setImageResource(R.drawable.img_service_icon_smoke);
			((TextView) findViewById(R.id.route_detail_service_smoke_title))
					.setText("允许在车内吸烟");
		} else {
			((ImageView) findViewById(R.id.route_detail_service_smoke))
					.setImageResource(R.drawable.img_service_icon_no_smoke);
			((TextView) findViewById(R.id.route_detail_service_smoke_title))
					.setText("不允许在车内吸烟");
		}
		if (service.indexOf("air_conditioner") != -1) {
			((ImageView) findViewById(R.id.route_detail_service_ac))
					.setImageResource(R.drawable.img_service_icon_air);
			((TextView) findViewById(R.id.route_detail_service_ac_title))
					.setText("提供空调");
		} else {
			((ImageView) findViewById(R.id.route_detail_service_ac))
					.setImageResource(R.drawable.img_service_icon_no_air);
			((TextView) findViewById(R.id.route_detail_service_ac_title))
					.setText("无空调");
		}
		if (service.indexOf("food") != -1) {
			((ImageView) findViewById(R.id.route_detail_service_food))
					.setImageResource(R.drawable.img_service_icon_food);
			((TextView) findViewById(R.id.route_detail_service_food_title))
					.setText("允许在车内饮食");
		} else {
			((ImageView) findViewById(R.id.route_detail_service_food))
					.setImageResource(R.drawable.img_service_icon_no_food);
			((TextView) findViewById(R.id.route_detail_service_food_title))
					.setText("不允许在车内饮食");
		}

	}

	/**
	 * Fills the static route views from the extras; it reads start_time, end_time, gender and
	 * price without null checks, so those extras must be present.
	 */
	public void initRouteData() {
		String url = this.getIntent().getExtras().getString("car_img");
		// The default image is set first so it stays visible until, or if not, the remote image
		// loads.
		carHeaderImageView.setImageResource(R.drawable.img_profile_defult);
		ImageUtil.loadImage(this, url, carHeaderImageView, 0, 0);
		String headerUrl = this.getIntent().getExtras().getString("user_icon");
		if (headerUrl != null && !"".equals(headerUrl)) {
			((ImageView) findViewById(R.id.route_detail_user_header_imageview))
					.setImageResource(R.drawable.img_profile_defult);
			// user_icon is a relative path joined to the module-5 API base with a slash.
			ImageUtil.loadImage(
					this,
					RootApi.getInstance(this).getModuleApi(5)
							+ "/"
							+ this.getIntent().getExtras()
									.getString("user_icon"),
					(ImageView) findViewById(R.id.route_detail_user_header_imageview),
					0, 0);
		} else {
			((ImageView) findViewById(R.id.route_detail_user_header_imageview))
					.setImageResource(R.drawable.img_profile_defult);
		}

		((TextView) findViewById(R.id.start_addr_textview)).setText(this
				.getIntent().getExtras().getString("start_name"));
		((TextView) findViewById(R.id.end_addr_textview)).setText(this
				.getIntent().getExtras().getString("end_name"));

		// Area names are optional; an absent or empty one hides its label instead of showing blank
		// text.
		if (this.getIntent().getExtras().getString("start_area_name") != null
				&& !"".equals(this.getIntent().getExtras()
						.getString("start_area_name"))) {
			((TextView) findViewById(R.id.start_addr_cicle_textview))
					.setText(this.getIntent().getExtras()
							.getString("start_area_name"));
		} else {
			((TextView) findViewById(R.id.start_addr_cicle_textview))
					.setVisibility(View.GONE);
		}

		if (this.getIntent().getExtras().getString("end_area_name") != null
				&& !"".equals(this.getIntent().getExtras()
						.getString("end_area_name"))) {
			((TextView) findViewById(R.id.end_addr_circle_textview))
					.setText(this.getIntent().getExtras()
							.getString("end_area_name"));
		} else {
			((TextView) findViewById(R.id.end_addr_circle_textview))
					.setVisibility(View.GONE);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// start_time is in seconds; the date is compared as yyyy-MM-dd text with today and with
		// now + 86400000 ms to produce the today and tomorrow labels.
		Date startDate = new Date(Long.parseLong(this.getIntent().getExtras()
				.getString("start_time")) * 1000);
		String startDateStr = sdf.format(startDate);
		// Long-distance routes (long_flag 1) show route_schedule_str instead of a date.
		if (this.getIntent().getExtras().getInt("long_flag") == 1) {
			startDateStr = this.getIntent().getExtras()
					.getString("route_schedule_str");
		} else {
			if (startDateStr.equals(sdf.format(new Date()))) {
				startDateStr = "今天";
			}
			Date tomorrow = new Date(new Date().getTime() + 24 * 60 * 60 * 1000);
			String tomStr = sdf.format(tomorrow);
			if (startDateStr.equals(tomStr)) {
				startDateStr = "明天";
			}
		}

		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		// Category 3 shows only the HH:mm time plus a month label; getMonth is zero-based, so a
		// March date gives 2 + 1 = 3.
		if ("3".equals(this.getIntent().getExtras().getString("route_category"))) {
			((TextView) findViewById(R.id.ucar_img_date_textview))
					.setText(timeSdf.format(startDate));
			((TextView) findViewById(R.id.route_detail_new_bus_time_tag_textview))
					.setText((startDate.getMonth() + 1) + "月");
		} else {
			((TextView) findViewById(R.id.ucar_img_date_textview))
					.setText(startDateStr + " " + timeSdf.format(startDate));
		}

		// end_time must parse as a long; the Date built from it is not kept.
		if (Long.parseLong(this.getIntent().getExtras().getString("end_time")) > 0) {
			new Date(Long.parseLong(this.getIntent().getExtras()
					.getString("end_time")) * 1000);
		}

		// Any gender other than male or female hides the gender image and leaves the age button's
		// background as the layout defines it.
		if (this.getIntent().getExtras().getString("gender").equals("male")) {
			((ImageView) findViewById(R.id.route_detail_top_gender_imageview))
					.setImageResource(R.drawable.route_img_bg_gender_male);
			((Button) findViewById(R.id.route_detail_top_year_button))
					.setBackgroundResource(R.drawable.homepage_img_male);
		} else if (this.getIntent().getExtras().getString("gender")
				.equals("female")) {
			((ImageView) findViewById(R.id.route_detail_top_gender_imageview))
					.setImageResource(R.drawable.route_img_bg_gender_female);
			((Button) findViewById(R.id.route_detail_top_year_button))
					.setBackgroundResource(R.drawable.homepage_img_female);
		} else {
			((ImageView) findViewById(R.id.route_detail_top_gender_imageview))
					.setVisibility(View.GONE);
		}
		// user_age is read as a timestamp in seconds, counted in years as User.getAge counts them.
		// Only an empty string hides the button; a null value reaches parseLong.
		if (!"".equals(this.getIntent().getExtras().getString("user_age"))) {
			// The age is derived by User from the stored birth value, e.g. a value placing the
			// birth 30 years back gives "30岁".
			User user = new User();
			user.setBirth_date(this.getIntent().getExtras().getString("user_age"));
			int age = user.getAge();
			((Button) findViewById(R.id.route_detail_top_year_button))
					.setText(age + "岁");
		} else {
			findViewById(R.id.route_detail_top_year_button).setVisibility(
					View.GONE);
		}

		// A price at or below 0 shows the free label and hides the price tag; otherwise the raw
		// price text is shown with the per-seat unit.
		if (Double.parseDouble(this.getIntent().getExtras().getString("price")) <= 0) {

			((TextView) findViewById(R.id.route_detail_price_textview))
					.setText("免费");
			findViewById(R.id.route_detail_price_tag_imageview).setVisibility(
					View.GONE);

		} else {
			((TextView) findViewById(R.id.route_detail_price_textview))
					.setText(this.getIntent().getExtras().getString("price")
							+ "元/位");
		}

		nameTextView.setText(this.getIntent().getExtras()
				.getString("user_name"));

		// An empty description hides its view; any other value, including null, is passed to
		// setText.
		if (!"".equals(this.getIntent().getExtras().getString("desc"))) {
			descTextView.setText(this.getIntent().getExtras()
					.getString("desc"));
		} else {
			descTextView.setVisibility(View.GONE);
		}

		// Car, seat and passenger details apply only to find_passenger routes; for other types the
		// price layout is hidden instead.
		if (routeType.equals("find_passenger")) {
			ImageView carAuthStatusImageView = (ImageView) findViewById(R.id.route_detail_car_status_imageview);
			// Four auth statuses map to label images; any other value leaves the image as the
			// layout defines it.
			if (this.getIntent().getExtras().getString("car_auth_status")
					.equals("auth")) {
				carAuthStatusImageView
						.setImageResource(R.drawable.homepage_img_car_label);

			} else if (this.getIntent().getExtras()
					.getString("car_auth_status").equals("authapply")) {
				carAuthStatusImageView
						.setImageResource(R.drawable.homepage_img_car_label_v_ing);

			} else if (this.getIntent().getExtras()
					.getString("car_auth_status").equals("authfail")) {
				carAuthStatusImageView
						.setImageResource(R.drawable.profile_img_anti_v);

			} else if (this.getIntent().getExtras()
					.getString("car_auth_status").equals("unauth")) {
				carAuthStatusImageView
						.setImageResource(R.drawable.homepage_img_car_label_grey);

			}

			setCarService();
			// Shows the remaining seat count over the total, e.g. seat "2" and seat_num "4" give
			// "(2/4)"; a seat value of exactly "0" shows the full label.
			seatInfoBottomTextView.setText("("
					+ this.getIntent().getExtras().getString("seat") + "/"
					+ this.getIntent().getExtras().getString("seat_num") + ")");

			if ("0"
					.equals(this.getIntent().getExtras().getString("seat"))) {
				((TextView) findViewById(R.id.route_detail_seat_num_textview))
						.setText("已满员");
			} else {
				((TextView) findViewById(R.id.route_detail_seat_num_textview))
						.setText("还剩"
								+ this.getIntent().getExtras()
										.getString("seat") + "个座位");
			}
			chexingTextView.setText(this.getIntent().getExtras()
					.getString("car_brand")
					+ this.getIntent().getExtras().getString("car_type"));

			chepaiTextView.setText(otherPlate);

			// The parsed seat total is not kept; the call requires seat_num to be an integer
			// string.
			Integer.parseInt(this.getIntent().getExtras()
					.getString("seat_num"));
			String psgStr = this.getIntent().getExtras()
					.getString("passengers");
			// Each passenger entry must have profile_img, uid, nick and an integer identity; a
			// missing key throws, is caught, and leaves the grid without an adapter.
			if (psgStr != null && !"".equals(psgStr)) {
				JSONArray psgArr;
				try {
					psgArr = new JSONArray(psgStr);
					if (psgArr != null && psgArr.length() > 0) {
						users = new ArrayList<User>();
						passagersData = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < psgArr.length(); i++) {
							User user = new User();
							HashMap<String, Object> map = new HashMap<String, Object>();
							user.setHeaderPath(psgArr.getJSONObject(i)
									.getString("profile_img"));
							user.setUid(psgArr.getJSONObject(i).getString("uid"));
							user.setNickName(psgArr.getJSONObject(i).getString(
									"nick"));
							map.put("uid",
									psgArr.getJSONObject(i).getString("uid"));
							map.put("name",
									psgArr.getJSONObject(i).getString(
											"nick"));
							map.put("url",
									psgArr.getJSONObject(i).getString(
											"profile_img"));
							map.put("identity",
									psgArr.getJSONObject(i).getInt("identity"));
							passagersData.add(map);
							users.add(user);
						}

						// The adapter is set only after every entry parsed, so the grid shows all
						// passengers or none.
						adapter = new RouteDetailPassagersGridViewAdapter(
								RouteDetailNewActivity.this, passagersData);
						passagersGridView.setAdapter(adapter);

						passagersGridView
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {

										Intent userHomeIntent = new Intent(
												RouteDetailNewActivity.this,
												UserHomeActivity.class);
										Bundle bd2 = new Bundle();
										// The clicked position indexes passagersData, which
										// matches the adapter's order.
										bd2.putString("uid", passagersData
												.get(arg2).get("uid")
												.toString());
										userHomeIntent.putExtras(bd2);
										startActivity(userHomeIntent);
									}
								});
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

		} else {
			findViewById(R.id.route_detail_new_price_layout).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 显示请求路线窗口
	 */
	public void showRequestRouteWindow() {

		// The view and window are created once and reused on later calls; the bottom popup is
		// dismissed after the request window appears.
		if (requestRouteView == null) {
			requestRouteView = new RequestRouteView(this);
		}
		if (requestRouteWindow == null) {
			requestRouteWindow = new PopupWindow(requestRouteView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		requestRouteWindow.setFocusable(true);
		requestRouteWindow.setBackgroundDrawable(new BitmapDrawable());
		requestRouteWindow.showAtLocation(requestRouteView, Gravity.CENTER, 0,
				0);

		if (bottomPopupWindow != null)
			bottomPopupWindow.dismiss();
		requestRouteWindowIsShow = true;
	}

	/**
	 * Requests a static map image sized to the layout, with height = width * 125 / 298; a width of
	 * 596 gives 250. It needs a measured width, hence its call from onWindowFocusChanged rather
	 * than onCreate.
	 */
	public void loadMapPicture() {

		ImageView mapImageView = (ImageView) this
				.findViewById(R.id.route_detail_map_info_imageview);
		FrameLayout mapLayout = (FrameLayout) this
				.findViewById(R.id.route_detail_map_info_layout);
		StringBuffer temp = new StringBuffer();
		int width = mapLayout.getWidth();
		int height = (width * 125) / 298;
		// The cast requires the map layout's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mapLayout
				.getLayoutParams();
		lp.height = height;
		mapLayout.setLayoutParams(lp);
		temp.append(RootApi.getInstance(this).getModuleApi(3))
				.append("/route/locimg/")
				.append(this.getIntent().getExtras().getString("route_id"))
				.append("/").append(width).append("/").append(height);
		ImageUtil.loadImage(this, temp.toString(), mapImageView, 0, 0);

	}

	/**
	 * Each focus gain reloads the map and route status unless the invite window is showing, so
	 * returning from another screen or dialog refreshes the bottom popup.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (routeInviteWindow == null
					|| !routeInviteWindow.isShowing()) {

				loadMapPicture();
				loadRouteStatus();

				// create_by_self was set synchronously in loadRouteStatus just above, while its
				// status response arrives later and calls showBottom again, replacing the popup
				// configured here.
				if (create_by_self) {

					String uid = ConfigManager
							.getInstance(RouteDetailNewActivity.this)
							.getProperty("user_id");

					if (uid != null && !"".equals(uid)) {
						String creater_uid = this.getIntent().getExtras()
								.getString("user_id");
						if (uid.equals(creater_uid)) {
							findViewById(R.id.route_detail_chat_button)
									.setVisibility(View.GONE);
							showBottom();
							// A route with no passengers removes the creator's bottom popup;
							// otherwise the apply area is hidden and chat follows the
							// schedule-manager rule.
							if (users == null || users.size() <= 0) {
								if (bottomPopupWindow != null) {
									bottomPopupWindow.dismiss();
								}
							} else {
								if (bottomView != null) {
									bottomView.findViewById(
											R.id.route_detail_bottom_pinche_layout)
											.setVisibility(View.GONE);

									getIntent()
											.getExtras().getString(
													"from_schedule_manager");

									if (getIntent()
											.getExtras()
											.getString("from_schedule_manager") != null
											&& "1".equals(getIntent()
													.getExtras()
													.getString(
															"from_schedule_manager"))) {
										bottomView
												.findViewById(
														R.id.route_detail_bottom_chat_layout)
												.setVisibility(View.GONE);
									} else {
										bottomView
												.findViewById(
														R.id.route_detail_bottom_chat_layout)
												.setVisibility(View.VISIBLE);
										chepaiTextView.setText(plate);
									}

								}
							}
						}
					}
				} else {
					findViewById(R.id.route_detail_chat_button).setVisibility(
							View.VISIBLE);
				}
			}

		}

	}

	/**
	 * Runs on the Timer's own thread and only posts a message, leaving the view updates to the
	 * main-thread handler.
	 */
	private class LoadStationInfoTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(LOAD_STATION_INFO);
		}

	}

	/**
	 * Opens a user's profile for a fixed uid; the "" + uid concatenation turns a null uid into the
	 * text "null".
	 */
	private class OnHeaderClickListener implements OnClickListener {

		private String uid;

		public OnHeaderClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			Intent userHomeIntent = new Intent(RouteDetailNewActivity.this,
					UserHomeActivity.class);
			Bundle bd2 = new Bundle();
			bd2.putString("uid", "" + this.uid);
			userHomeIntent.putExtras(bd2);
			startActivity(userHomeIntent);
		}

	}

	/**
	 * Fetches the route's station progress; is_show_station "1" shows current and next station,
	 * and is_final_station "1" switches to the last-station title and alert.
	 */
	public void loadStationInfo() {
		GetStationInfoAsyncTask task = new GetStationInfoAsyncTask(this,
				new OnTaskCompleteListener<HashMap<String, String>>() {

					@Override
					public void onSuccess(
							TaskResult<HashMap<String, String>> result) {
						HashMap<String, String> map = result.getResult();
						// 0:隐藏；1：显示
						if (map.get("is_show_station").equals("1")) {
							findViewById(R.id.chat_view_next_station_layout)
									.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.chat_view_last_station_alert_textview))
									.setVisibility(View.GONE);
							findViewById(R.id.chat_view_station_info_layout)
									.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.chat_view_current_station_textview))
									.setText(map.get("current_station"));
							((TextView) findViewById(R.id.chat_view_current_station_time_textview))
									.setText(map.get("current_time"));
							((TextView) findViewById(R.id.chat_view_next_station_textview))
									.setText(map.get("next_station"));
							if (map.get("is_final_station").equals("1")) {

								((TextView) findViewById(R.id.chat_view_current_station_title_textview))
										.setText(RouteDetailNewActivity.this
												.getResources()
												.getString(
														R.string.chat_view_last_station_title));
								findViewById(
										R.id.chat_view_next_station_layout)
										.setVisibility(View.GONE);
								((TextView) findViewById(R.id.chat_view_last_station_alert_textview))
										.setVisibility(View.VISIBLE);
							}

						} else {
							findViewById(R.id.chat_view_station_info_layout)
									.setVisibility(View.GONE);
						}
					}

					// Failures are ignored, so the previous station display stays until the next
					// timer tick.
					@Override
					public void onFailed(
							TaskResult<HashMap<String, String>> result) {

					}
				});
		// The progress dialog is off because this request repeats every minute in the background.
		task.setShowProgressDialog(false);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("route_id",
				this.getIntent().getExtras().getString("route_id"));
		task.execute(param);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cleared first so a status response arriving after this point does not build a new popup.
		isActivityRun = false;
		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}
		if (requestRouteWindow != null) {
			requestRouteWindow.dismiss();
			requestRouteWindowIsShow = false;
		}

		// Stops the periodic station refresh; onResume creates a new Timer because a cancelled one
		// cannot be reused.
		if (loadStationInfoTimer != null) {
			loadStationInfoTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the timer starts, so the status callback may show the popup again once
		// resumed.
		isActivityRun = true;

		// A delay of 0 loads station info right away, then every loadStationPeriodTime (60000 ms).
		loadStationInfoTimer = new Timer();
		loadStationInfoTimer.schedule(new LoadStationInfoTask(), 0,
				loadStationPeriodTime);

	}

	@Override
	protected void onDestroy() {

		// The bitmap is recycled only if one exists and is not already recycled.
		if (mapBmp != null && !mapBmp.isRecycled()) {
			mapBmp.recycle();
		}
		super.onDestroy();
	}

	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the evaluation screen, whatever the result code, marks evaluation done;
		// bottomView must exist, since it is updated directly.
		if (requestCode == PINGJIA) {
			pingjiaDone = true;
			((Button) bottomView.findViewById(R.id.route_detail_pingjia_button))
					.setText("已评价");
		} else if (requestCode == APPALY_SUCCESS
				&& resultCode == CONTINUE_PINCHE) {// 继续拼车为返回上一页面
			onBackPressed();
		} else if (requestCode == APPALY_SUCCESS
				&& resultCode == RouteDetailNewActivity.BROWSE_MY_LIST) {// 返回首页的我的路线界面
			this.setResult(RouteDetailNewActivity.BROWSE_MY_LIST);
			this.finish();
		} else if (requestCode == ADD_ROUTE
				&& (resultCode == RouteDetailNewActivity.BACK_TO_INDEX_MY_ROUTE || resultCode == 2003)) {// 返回首页的我的路线界面
			this.setResult(RouteDetailNewActivity.BROWSE_MY_LIST);
			this.finish();
		}
	}

	@Override
	public void showPushLayer(PushData pd) {
		// 如果是当前的路线，不弹框
		boolean routeEquals = false;
		// A route push for the route shown here is not displayed as a layer; every other push goes
		// to the parent handler.
		if (pd.mType == PushType.ROUTE) {
			String routeId = pd.mParam;
			if (!TextUtils.isEmpty(routeId)
					&& routeId.equals((this.getIntent().getExtras()
							.getString("route_id")))) {
				routeEquals = true;
			}
		}
		if (!routeEquals) {
			super.showPushLayer(pd);
		}

	}

	@Override
	public void dealPush(PushData pushData) {
		// Route pushes are consumed here: when the push is the global pending one, it is cleared
		// and every notification of this app is cancelled; other route pushes are dropped, and
		// non-route pushes go to the parent.
		if (pushData.mType == PushType.ROUTE) {
			if (pushData == GlobalVariables.pushData) {
				GlobalVariables.pushData = null;
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			}
		} else {
			super.dealPush(pushData);
		}

	}

}
