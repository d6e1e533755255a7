/*
 * Shows another user's profile page for the "uid" passed in the launching intent's extras.
 * onCreate builds a main-thread Handler, then loadMyInfo starts a request task whose success
 * callback fills the views, builds one card per car, hands the whole-number user score to
 * setMyScroe and may start LoadHeaderThread to download the avatar. That thread writes the shared
 * filePath field and posts a message code to the handler, which decodes the file on the main
 * thread. Follow, unfollow, dial, chat, route-list and rating-list actions start from onViewClick
 * and read the user field, so most of them do nothing until the info request has succeeded.
 */
package com.telderex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.AddAttentionAsyncTask;
import com.telderex.android.api.user.CancelAttentionAsyncTask;
import com.telderex.android.api.user.friend.MyInfoRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.view.CarDetailView;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.friend.MyInfoRequestListener;
import com.dortezo.android.common.api.user.friend.MyInfoRequestResult;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.ImageUtils;
import com.dortezo.android.common.normal.PictureUtil;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.HashMap;

public class UserHomeActivity extends NormalActivity {

	/**
	 * Loading dialog created on each loadMyInfo call; dismissed by either request callback, and
	 * again in onDestroy if it is still showing.
	 */
	private Dialog dialog;
	/**
	 * Receives one CarDetailView per car from the success callback; cards are only ever appended
	 * to it.
	 */
	private LinearLayout carLayout;
	/**
	 * Tap guard for call(): false for one second after a dial intent starts, so rapid taps open
	 * the dialer once.
	 */
	boolean canCall = true;
	/**
	 * Built up by LoadHeaderThread on its worker thread and read by the handler on
	 * LOAD_HEADER_SUCCESS; the thread sends that message only after the full path is in place.
	 */
	private String filePath;
	/**
	 * Copied from the result's score count; the rating list opens only while it is above zero.
	 */
	private int evaluateCount;
	/**
	 * Null until the success callback of loadMyInfo assigns it, which is why the click handlers
	 * check it first.
	 */
	private User user;
	/**
	 * Message codes for the handler built in onCreate; LoadHeaderThread sends the success, failed
	 * and error codes.
	 */
	public final static int LOAD_HEADER_SUCCESS = 1;
	public final static int LOAD_HEADER_FAILED = 2;
	public final static int LOAD_HEADER_ERROR = 3;
	public final static int RELOAD_HEADER = 4;
	private ImageView headerImageView;
	/**
	 * Created in onCreate on the main thread, so messages posted from LoadHeaderThread run where
	 * the views may be touched.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_page);
		findViewById(R.id.homepage_top).setBackgroundDrawable(new BitmapDrawable(getResources(), ImageUtils.readBitMapUseLowMemory(this, R.drawable.homepage_img_top_bg)));
		headerImageView = (ImageView) findViewById(R.id.home_index_header_imageview);
		carLayout = (LinearLayout) findViewById(R.id.user_home_car_layout);
		// The default avatar, drawn as an oval, stays in place until a downloaded header replaces
		// it.
		headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_profile_defult)));
		// The handler has to exist before loadMyInfo runs, because the success callback can start
		// LoadHeaderThread, which posts to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_HEADER_SUCCESS:
					// Decodes whatever file the download wrote; if that gives no bitmap, the
					// default avatar simply stays.
					Bitmap bmp = BitmapFactory.decodeFile(filePath);
					if (bmp != null) {
						headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(bmp));
					}
					break;
				case LOAD_HEADER_FAILED:
					showToast("SD卡不存在");
					break;
				case LOAD_HEADER_ERROR:
					showToast("加载头像出错");
					break;
				case RELOAD_HEADER:
					showToast("上传头像成功");
					break;
				}
			}
		};
		// The same "uid" extra is read again by addAttention, cancelAttention and the route-list
		// click, so the activity must be started with it.
		loadMyInfo(getIntent().getExtras().getString("uid"));
	}

	/**
	 * Shows the loading dialog, then runs MyInfoRequestTask with a map holding only the uid; all
	 * view filling happens in the listener once the task reports back.
	 */
	public void loadMyInfo(String uid) {
		dialog = NormalUtil.getLoadingDialog(UserHomeActivity.this);
		dialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		MyInfoRequestTask task = new MyInfoRequestTask(UserHomeActivity.this, new MyInfoRequestListener() {

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(MyInfoRequestResult result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.isIfSucess()) {
					user = result.getUser();
					user = user;
					// When the profile's uid equals the stored "user_id" property, the
					// call/message row and the follow button are hidden.
					if (user.getUid().equals(ConfigManager.getInstance(UserHomeActivity.this).getProperty("user_id"))) {
						findViewById(R.id.call_message_layout).setVisibility(View.GONE);
						findViewById(R.id.add_friend_button).setVisibility(View.GONE);
					}
					// An attention flag of 1 shows the cancel-attention background; any other
					// value shows the add-attention background, matching the branch onViewClick
					// takes.
					if (user != null && user.getAttention_flag() == 1) {
						((Button) findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_cancel_attention_selector);
					} else {
						((Button) findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_add_attention_selector);
					}
					((TextView) findViewById(R.id.user_home_route_count_textview)).setText(user.getRouteNum() + "条");
					// Kept so the rating-list click can pass the count and skip opening when it is
					// zero.
					evaluateCount = result.getScore_num();
					// The avatar is downloaded only when a non-empty header path came back;
					// otherwise the default oval avatar remains.
					if (user.getHeaderPath() != null && !"".equals(user.getHeaderPath())) {	new Thread(new LoadHeaderThread(user.getHeaderPath(), false)).start();
					}
					((TextView) findViewById(R.id.home_index_username_textview)).setText(user.getNickName());
					// An age of zero or less hides the age view instead of showing a number.
					if (user.getAge() > 0) {
						((TextView) findViewById(R.id.home_index_new_age_textview)).setText(user.getAge() + "岁");
					} else {
						findViewById(R.id.home_index_new_age_textview).setVisibility(View.GONE);
					}
					// Without show_phone the call button is greyed out, made unclickable and given
					// text at alpha 150; call() checks the same flag as a second guard.
					if (user.isShow_phone()) {
						((Button) findViewById(R.id.home_index_call_button)).setBackgroundResource(R.drawable.home_btn_call_selector);
					} else {
						((Button) findViewById(R.id.home_index_call_button)).setBackgroundResource(R.drawable.homepage_btn_contact_call_null);
						((Button) findViewById(R.id.home_index_call_button)).setClickable(false);
						((Button) findViewById(R.id.home_index_call_button)).setTextColor(Color.argb(150, 255, 255, 255));
					}
					// An identity value of 2 shows the badge image; any other value hides it.
					if (user.getIdentity() == 2) {	findViewById(R.id.home_index_v_imageview).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.home_index_v_imageview).setVisibility(View.GONE);
					}
					// Only "male" and "female" set the gender text and the age view background;
					// any other value leaves both as the layout defines them.
					if (user.getSexuality().equals("male")) {
						((TextView) findViewById(R.id.home_index_new_gender_textview)).setText("男");
						findViewById(R.id.home_index_new_age_textview).setBackgroundResource(R.drawable.homepage_img_male);
					} else if (user.getSexuality().equals("female")) {
						((TextView) findViewById(R.id.home_index_new_gender_textview)).setText("女");
						findViewById(R.id.home_index_new_age_textview).setBackgroundResource(R.drawable.homepage_img_female);
					}
					((TextView) findViewById(R.id.home_index_route_mileage_textview2)).setText(result.getRoute_mileage() / 1000 + "km");
					((TextView) findViewById(R.id.home_index_route_route_num_textview2)).setText(result.getRoute_num() + "");
					((TextView) findViewById(R.id.home_index_score_textview)).setText(result.getReal_score());
					((TextView) findViewById(R.id.home_index_score_num_textview)).setText("共有" + result.getScore_num() + "次评分");
					// The suffix is added only to a non-empty value, so an empty constellation
					// stays empty on screen.
					String constellation = user.getConstellation();
					if (!constellation.equals("")) {
						constellation += "座";
					}
					((TextView) findViewById(R.id.home_index_birth_zuo_textview)).setText(constellation);
					// With a null or empty car list the no-car layout is shown and no cards are
					// built.
					if (result.getCars() != null && result.getCars().size() > 0) {
						for (Car car : result.getCars()) {
							CarDetailView carDetailView = new CarDetailView(UserHomeActivity.this);
							ImageView iv = (ImageView) carDetailView.findViewById(R.id.route_detail_car_header);
							// The placeholder is set first so each card shows an image while
							// ImageUtil loads the car picture.
							iv.setImageResource(R.drawable.img_profile_defult);
							ImageUtil.loadImage(UserHomeActivity.this, car.getCar_img(), iv, 0, 0);
							String plate = car.getPlate();
							// Only seven-character plates are masked to first three plus last:
							// "ABC1234" becomes "ABC***4"; every other plate becomes six
							// asterisks.
							if (plate != null && !"".equals(plate) && plate.length() == 7) {
								plate = plate.substring(0, 3) + "***" + plate.substring(6, 7);
							} else {
								plate = "******";
							}
							((TextView) carDetailView.findViewById(R.id.route_detail_chexing_textview)).setText(car.getBrand() + car.getCar_type());
							((TextView) carDetailView.findViewById(R.id.route_detail_chepai_textview)).setText(plate);
							// Cars with auth status "auth" get the coloured label; every other
							// status gets the grey one.
							if (car.getCar_auth_status().equals("auth")) {	((ImageView) carDetailView.findViewById(R.id.car_detail_item_status_imageview)).setImageResource(R.drawable.homepage_img_car_label);
							} else {
								((ImageView) carDetailView.findViewById(R.id.car_detail_item_status_imageview)).setImageResource(R.drawable.homepage_img_car_label_grey);
							}
							// The service icons below are looked up on the card itself, so adding
							// it to the layout first does not change what they find.
							carLayout.addView(carDetailView);
							// Each service whose idx is one of the four known keys switches that
							// icon and title on; unknown keys are ignored and repeated keys set
							// the same values again.
							if (car.getServices() != null && car.getServices().size() > 0) {
								for (CarServiceModel csm : car.getServices()) {
									if (csm.getIdx().equals("pet")) {
										((ImageView) carDetailView.findViewById(R.id.route_detail_service_pet)).setImageResource(R.drawable.img_service_icon_pet);
										((TextView) carDetailView.findViewById(R.id.route_detail_service_pet_title)).setText("允许携带宠物");
									}
									if (csm.getIdx().equals("smoke")) {
										((ImageView) carDetailView.findViewById(R.id.route_detail_service_smoke)).setImageResource(R.drawable.img_service_icon_smoke);
										((TextView) carDetailView.findViewById(R.id.route_detail_service_smoke_title)).setText("允许在车内吸烟");
									}
									if (csm.getIdx().equals("air_conditioner")) {
										((ImageView) carDetailView.findViewById(R.id.route_detail_service_ac)).setImageResource(R.drawable.img_service_icon_air);
										((TextView) carDetailView.findViewById(R.id.route_detail_service_ac_title)).setText("提供空调");
									}
									if (csm.getIdx().equals("food")) {
										((ImageView) carDetailView.findViewById(R.id.route_detail_service_food)).setImageResource(R.drawable.img_service_icon_food);
										((TextView) carDetailView.findViewById(R.id.route_detail_service_food_title)).setText("允许在车内饮食");
									}
								}
							}
						}
					} else {
						findViewById(R.id.user_home_no_car_layout).setVisibility(View.VISIBLE);
					}
					// The int cast drops the fraction, so a user score of 7.8 reaches setMyScroe
					// as 7.
					setMyScroe((int) result.getUser_score());	} else {
					// On an unsuccessful result only the message is shown; the user field stays
					// null and the click actions that need it stay inactive.
					showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(MyInfoRequestResult result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showToast(result.getResultMsg());
			}
		});
		// The task gets the single-entry map built above, keyed "uid".
		task.execute(map);
	}

	/**
	 * Opens the dialer with a tel: URI instead of placing the call; it needs a loaded user who
	 * allows showing the phone, and a tap guard that is not in its one-second pause.
	 */
	public void call() {
		if (canCall && user != null && user.isShow_phone()) {
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + user.getPhone()));
			startActivity(phoneIntent);
			// A new main-thread Handler resets the guard after 1000 ms, so a second tap inside
			// that window is ignored.
			canCall = false;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					canCall = true;
				}
			}, 1000);
		}
	}

	/**
	 * Dispatches clicks by view id; ids not listed reach the default branch and do nothing.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.user_home_index_back_button:
			onBackPressed();
			break;
		case R.id.add_friend_button:
			// The toggle follows the local flag. The success callbacks in addAttention and
			// cancelAttention flip that flag, so the next tap does the opposite action.
			if (user != null && user.getAttention_flag() == 1) {
				cancelAttention();
			} else {
				addAttention();
			}
			break;
		case R.id.home_index_call_button:
			call();
			break;
		case R.id.home_index_message_button:
			// Opening the chat needs a loaded user and a true checkUserLogin; the bundle carries
			// route 0, the nickname, uid and header path of the viewed user.
			if (user != null && checkUserLogin()) {
				Intent intent = new Intent(UserHomeActivity.this, PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("route", 0);
				bd.putString("user_name", user.getNickName());
				bd.putString("creater_uid", user.getUid());
				bd.putString("user_icon", user.getHeaderPath());
				intent.putExtras(bd);
				startActivity(intent);
			}
			break;
		case R.id.user_home_route_layout:
			if (user != null) {
				Intent userListIntent = new Intent(UserHomeActivity.this, UserRouteListActivity.class);
				Bundle bd = new Bundle();
				// The route list gets the uid from the intent extras, while the displayed name
				// comes from the loaded user.
				bd.putString("uid", getIntent().getExtras().getString("uid"));
				bd.putString("username", user.getNickName());
				userListIntent.putExtras(bd);
				startActivity(userListIntent);
			}
			break;
		case R.id.user_home_bottom_score_layout:
			// The rating list opens only when a loaded user has at least one rating; the count
			// travels as a string.
			if (user != null && evaluateCount > 0) {
				Intent intent1 = new Intent(UserHomeActivity.this, EvaluateListActivity.class);
				Bundle bd1 = new Bundle();
				bd1.putInt("route", 0);
				bd1.putString("count", evaluateCount + "");
				bd1.putString("uid", user.getUid());
				intent1.putExtras(bd1);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关注用户
	 */
	public void addAttention() {
		// The viewed uid is sent as "attention_id"; on success the button switches to
		// cancel-attention and the local flag becomes 1, so the next tap goes to cancelAttention.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("attention_id", getIntent().getExtras().getString("uid"));
		AddAttentionAsyncTask task = new AddAttentionAsyncTask(UserHomeActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				((Button) findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_cancel_attention_selector);
				// The flag is updated only when a user has been loaded; the button background
				// changes either way.
				if (user != null) {
					user.setAttention_flag(1);
				}
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		task.execute(params);
	}

	/**
	 * 取消关注
	 */
	public void cancelAttention() {
		// Sends the same "attention_id" as addAttention; on success the button switches back to
		// add-attention and the local flag becomes 0.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("attention_id", getIntent().getExtras().getString("uid"));
		CancelAttentionAsyncTask task = new CancelAttentionAsyncTask(UserHomeActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
				((Button) findViewById(R.id.add_friend_button)).setBackgroundResource(R.drawable.btn_add_attention_selector);
				user.setAttention_flag(0);
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
				showToast(result.getMessage());
			}
		});
		task.execute(params);
	}

	/**
	 * 根据评分显示星级
	 */
	public void setMyScroe(int score) {
		Log.i("dortezo_getMyScroe", "getMyScroeSuccess");
		// A score of zero or less hides the star rows and the bottom rating entry and shows the
		// help layout instead.
		if (score <= 0) {
			findViewById(R.id.home_index_evaluate_layout).setVisibility(View.GONE);
			findViewById(R.id.home_index_evaluate_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.user_home_bottom_score_layout).setVisibility(View.GONE);
			findViewById(R.id.user_home_score_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.home_index_evaluate_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.user_home_bottom_score_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.home_index_evaluate_help_layout).setVisibility(View.GONE);
			// Every two points add a full star from the second star onward and an odd score adds a
			// half star after them: 7 gives full second and third stars and a half fourth. Scores
			// 1 and 2, and anything above 10, change no images. Both star rows, the ids ending in
			// 2, get the same images, and images are only ever set here, never reset.
			if (score == 3) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star_half);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star_half);
			} else if (score == 4) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
			} else if (score == 5) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview)).setImageResource(R.drawable.img_star_half);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star_half);
			} else if (score == 6) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
			} else if (score == 7) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview)).setImageResource(R.drawable.img_star_half);

				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star_half);
			} else if (score == 8) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star);
			} else if (score == 9) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview)).setImageResource(R.drawable.img_star_half);

				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview2)).setImageResource(R.drawable.img_star_half);
			} else if (score == 10) {
				((ImageView) findViewById(R.id.home_index_second_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview)).setImageResource(R.drawable.img_star);

				((ImageView) findViewById(R.id.home_index_second_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_third_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_forth_star_imageview2)).setImageResource(R.drawable.img_star);
				((ImageView) findViewById(R.id.home_index_fifth_star_imageview2)).setImageResource(R.drawable.img_star);
			}
		}
	}

	/**
	 * Runnable started on a new thread by the success callback; it downloads the avatar into
	 * external storage and reports the outcome to the handler.
	 */
	private class LoadHeaderThread implements Runnable {
		private String url;
		private boolean check;

		public LoadHeaderThread(String url, boolean check) {
			this.url = url;
			this.check = check;
		}

		public void run() {
			// Only a mounted external storage is used; otherwise the handler shows the
			// missing-card toast and nothing is written.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The path is built in the shared field step by step, creating the app folder and
				// then its header subfolder when they do not exist.
				filePath = Environment.getExternalStorageDirectory() + "/dortezo";
				File file = new File(filePath);
				if (!file.exists()) {
					// mkdir creates one level only, so the dortezo folder must exist before the
					// header folder is created inside it.
					file.mkdir();
				}
				filePath += "/header";
				file = new File(filePath);
				if (!file.exists()) {
					file.mkdir();
				}
				// The file name comes from the MD5 of the URL, so the same URL always maps to the
				// same file and a later download overwrites it.
				filePath += "/header_" + StringUtil.MD5(url);
				file = new File(filePath);
				try {
					// 加载头像
					HTTPHelper.downLoadFile(url, filePath);
					// Sent only after downLoadFile returns without throwing, so the handler
					// decodes a finished file.
					handler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
				} catch (Exception e) {
					// The handler ignores obj for this code and shows its own error text.
					Message msg = new Message();
					msg.what = LOAD_HEADER_ERROR;
					msg.obj = "上传头像出错";
					handler.sendMessage(msg);
					e.printStackTrace();
					// Logs the URL and target path to help trace failed downloads.
					Log.i("dortezo_header", "url=" + url + ";paht=" + filePath);
				}
				check = false;
			} else {
				handler.sendEmptyMessage(LOAD_HEADER_FAILED);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the loading dialog from staying attached to a window that is being
		// destroyed while a request is still running.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
