/*
 * Shows the signed-in user's home panel. It inflates a layout, routes its clickable rows to
 * onClick, and, when a non-empty access token is stored, fetches the profile and the route mileage
 * and fills the labels from them. The header picture is downloaded on a background thread into a
 * file on external storage; the thread then posts a message code to the Handler built in init,
 * which decodes that file on the main thread and shows it as an oval bitmap. reloadHeader starts
 * the same cycle after a three-second Timer, and the fields user, headerUrl, filePath, check and
 * showImageAbove are shared across these paths.
 */
package com.telderex.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AccountDetailActivity;
import com.telderex.android.activity.AddCarActivity;
import com.telderex.android.activity.AuthActivity;
import com.telderex.android.activity.CommonAddrActivity;
import com.telderex.android.activity.DriverLicenceActivitity;
import com.telderex.android.activity.EvaluateListActivity;
import com.telderex.android.activity.IdentityAuthActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.MyAttentionActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.activity.MyFansActivity;
import com.telderex.android.activity.SettingActivity;
import com.telderex.android.activity.UserProfileActivity;
import com.telderex.android.api.user.MyInfoRequestTask;
import com.telderex.android.api.user.car.LoadCarListAsyncTask;
import com.telderex.android.api.user.mileage.RouteMileageRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.SyncImageLoader;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.MyInfoRequestListener;
import com.dortezo.android.common.api.user.MyInfoRequestResult;
import com.dortezo.android.common.api.user.mileage.RouteMileageRequestListener;
import com.dortezo.android.common.api.user.mileage.RouteMileageRequestResult;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.ImageUtils;
import com.dortezo.android.common.normal.PictureUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hosting context is cast to NormalActivity in many paths and to IndexActivity in some, so
 * this view only works inside such activities.
 */
public class HomeView extends IndexView implements View.OnClickListener {

	/**
	 * Stays null until a successful profile response; onClick and setAutoState check it before
	 * reading counts or statuses.
	 */
	private User user;
	private Context context;
	/**
	 * Set both from the profile response and from reloadHeader.
	 */
	private String headerUrl;
	private Handler handler;
	/**
	 * Copied by value into each LoadHeaderThread when it is created, where true selects icon2.jpg
	 * as the download target.
	 */
	private boolean check;
	/**
	 * Created anew by each reloadHeader call and cancelled when its RELOAD_HEADER message is
	 * handled.
	 */
	private Timer reloadTimer;
	/**
	 * Written by LoadHeaderThread on its background thread and read by the handler on
	 * LOAD_HEADER_SUCCESS, so the handler decodes whatever path the latest download set.
	 */
	private String filePath;
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	private ImageView headerImageView;

	private TextView mileageTextView, route_numTextView;
	/**
	 * Set by reloadHeader so that the next successful decode goes to the second header image after
	 * a delay instead of headerImageView; the delayed task clears it again.
	 */
	private boolean showImageAbove;

	public HomeView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Message codes that LoadHeaderThread and ReloadHeaderTimer send to the handler created in
	 * init.
	 */
	public static final int LOAD_HEADER_SUCCESS = 1;
	public static final int LOAD_HEADER_FAILED = 2;
	public static final int LOAD_HEADER_ERROR = 3;
	public static final int RELOAD_HEADER = 4;

	/**
	 * The layout must be inflated into this view before any findViewById call, because every
	 * lookup below searches the inflated children.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_index, this);
		// The large top background is decoded through the low-memory helper and wrapped in a
		// BitmapDrawable rather than being set as a resource id.
		findViewById(R.id.profile_top).setBackgroundDrawable(
				new BitmapDrawable(this.getResources(), ImageUtils.readBitMapUseLowMemory(context,
						R.drawable.homepage_img_top_bg)));
		findViewById(R.id.home_mydrive_button).setOnClickListener(this);
		findViewById(R.id.home_index_common_addr_layout).setOnClickListener(this);
		findViewById(R.id.home_index_set_layout).setOnClickListener(this);
		findViewById(R.id.home_index_userfile_layout).setOnClickListener(this);
		findViewById(R.id.home_index_header_layout).setOnClickListener(this);
		findViewById(R.id.home_index_evaluate_layout).setOnClickListener(this);
		findViewById(R.id.home_auth_layout).setOnClickListener(this);
		findViewById(R.id.home_index_my_account_layout).setOnClickListener(this);
		headerImageView = (ImageView) findViewById(R.id.home_index_header_imageview);
		mileageTextView = (TextView) this.findViewById(R.id.home_index_route_mileage_textview2);
		route_numTextView = (TextView) this.findViewById(R.id.home_index_route_route_num_textview2);

		findViewById(R.id.home_index_route_my_fans_layout).setOnClickListener(this);
		findViewById(R.id.home_index_route_my_attention_layout).setOnClickListener(this);

		// Starts the profile and mileage requests only if an access token is stored; the handler
		// they eventually rely on is assigned just below.
		initData();

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case LOAD_HEADER_SUCCESS:
					// Reads the file the download thread just wrote; if decoding returns null
					// (file missing or unreadable), no image view changes.
					final Bitmap bmp = BitmapFactory.decodeFile(filePath);
					if (bmp != null) {
						if (showImageAbove) {
							// The bitmap goes to the second header image after 3000 ms. The
							// Handler is created here inside handleMessage, so it runs on the main
							// thread's looper.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									ImageView iv = (ImageView) HomeView.this.findViewById(R.id.home_index_header2_imageview);
									iv.setImageBitmap(PictureUtil.toOvalBitmap(bmp));
									showImageAbove = false;
								}
							}, 3000);

						} else
							headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(bmp));

					}

					break;
				case LOAD_HEADER_FAILED:
					((NormalActivity) context).showToast("SD卡不存在");
					break;
				case LOAD_HEADER_ERROR:
					((NormalActivity) context).showToast("加载头像出错");
					break;
				case RELOAD_HEADER:
					((NormalActivity) context).showToast("上传头像成功");
					((IndexActivity) context).hideDialog();
					// Once set, this stays true for the life of the view. Every later header
					// download goes to icon2.jpg and not icon.dortezo.
					check = true;
					// Reruns the profile load, whose success path starts a new header download
					// with check now true.
					initData();
					// The timer's single task has already fired; cancel ends the Timer's thread.
					reloadTimer.cancel();
					break;
				}
			}
		};

	}

	/**
	 * Empty; the address argument is ignored.
	 */
	public void setLoaction(String addr) {
	}

	/**
	 * If loadDrawable returns a cached drawable it is shown at once; otherwise nothing is set
	 * here, and the view is handed to the loader wrapped in a CallbackImplements.
	 */
	public void loadImage(String url, ImageView imageView) {
		CallbackImplements callbackImplements = new CallbackImplements(imageView);
		// 如果缓存过就会直接返回缓存中的图片，否则为空
		Drawable cacheImage = syncImageLoader.loadDrawable(url, callbackImplements);
		if (cacheImage != null) {
			// 首先加载缓存中的
			imageView.setImageDrawable(cacheImage);
		}
	}

	public void initData() {

		// A blank token skips both requests, so the labels keep the values from the layout.
		if (!ConfigManager.getInstance(context).getProperty("access_token").toString().equals("")) {
			loadMyInfo();
			getRouteMileage();
		}
	}

	/*
	 * 获取用户里程信息
	 */
	public void getRouteMileage() {
		// Fills the mileage and route-count labels; the mileage value is divided by 1000 before
		// "km" is appended.
		RouteMileageRequestTask task = new RouteMileageRequestTask(this.context, new RouteMileageRequestListener() {

			@Override
			public void updateProgress(int progress) {

			}

			@Override
			public void onSuccess(RouteMileageRequestResult result) {
				// An unsuccessful result, like onFailed, leaves both labels unchanged and shows
				// nothing.
				if (result.isIfSucess()) {
					mileageTextView.setText(result.getRoute_mileage() / 1000 + "km");
					route_numTextView.setText(result.getRoute_num() + "");
				}
			}

			@Override
			public void onFailed(RouteMileageRequestResult result) {

			}
		});
		task.execute(new HashMap<String, String>());
	}

	/*
	 * 登陆成功后加载用户信息
	 */
	public void loadMyInfo() {

		HashMap<String, String> map = new HashMap<String, String>();

		// On a successful response it publishes the user to the application object, then fills the
		// name, header picture, badge, gender, age, score and counter views. Otherwise it shows
		// the server's message as a toast.
		MyInfoRequestTask task = new MyInfoRequestTask(this.context, new MyInfoRequestListener() {

			@Override
			public void updateProgress(int progress) {

			}

			@Override
			public void onSuccess(MyInfoRequestResult result) {

				if (result.isIfSucess()) {
					user = result.getUser();
					// The user is stored on the application object so other screens can read it.
					NormalApplication app = (NormalApplication) context.getApplicationContext();
					app.setUser(user);
					user = result.getUser();
					headerUrl = user.getHeaderPath();
					if (user != null)
						((TextView) findViewById(R.id.home_index_username_textview)).setText(user.getNickName());
					// A non-empty header path starts a download thread; a missing or empty one
					// shows the bundled default picture made oval.
					if (user.getHeaderPath() != null && !"".equals(headerUrl)) {
						// Passes the current value of check, so after a RELOAD_HEADER the file is
						// icon2.jpg.
						new Thread(new LoadHeaderThread(headerUrl, check)).start();
					} else {
						headerImageView.setImageBitmap(PictureUtil.toOvalBitmap(BitmapFactory.decodeResource(
								HomeView.this.getResources(), R.drawable.img_profile_defult)));
					}

					// 身份已认证
					if (user.getIdentity() == 2) {
						findViewById(R.id.home_index_v_imageview).setVisibility(View.VISIBLE);
					}

					// Values other than "male" or "female" hide the gender icon but leave the age
					// label's background as the layout set it.
					if (user.getSexuality().equals("male")) {
						((TextView) findViewById(R.id.home_index_new_age_textview))
								.setBackgroundResource(R.drawable.homepage_img_male);
						((ImageView) findViewById(R.id.home_index_gender_imageview))
								.setImageResource(R.drawable.route_img_bg_gender_male);
					} else if (user.getSexuality().equals("female")) {
						((TextView) findViewById(R.id.home_index_new_age_textview))
								.setBackgroundResource(R.drawable.homepage_img_female);
						((ImageView) findViewById(R.id.home_index_gender_imageview))
								.setImageResource(R.drawable.route_img_bg_gender_female);
					} else {
						findViewById(R.id.home_index_gender_imageview).setVisibility(View.GONE);
					}

					String birthDay = user.getBirth_date();
					// With a birth date the age label is shown; without one the label is hidden
					// and the profile-completion prompt is made visible instead.
					if (birthDay != null && !"".equals(birthDay)) {
						int age = user.getAge();
						((TextView) findViewById(R.id.home_index_new_age_textview)).setText(age + "岁");
						findViewById(R.id.home_index_new_age_textview).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.home_index_userfile_alert_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.home_index_new_age_textview).setVisibility(View.GONE);
					}

					// real_score is parsed as a double. For example, "0" or "-1" hides the score
					// label, while "4.5" is shown as "4.5".
					if (Double.parseDouble(result.getReal_score()) <= 0) {
						findViewById(R.id.home_index_score_textview).setVisibility(View.GONE);
					} else {
						((TextView) findViewById(R.id.home_index_score_textview)).setText(result.getReal_score() + "");
					}

					((TextView) findViewById(R.id.home_index_route_my_attention_textview)).setText( user.getAttentionNum()+"" );
					((TextView) findViewById(R.id.home_index_route_my_fans_textview)).setText(user.getFansNum() + "");
					((TextView) findViewById(R.id.home_index_route_car_num_textview)).setText(user.getCarNum() + "");

				} else {
					((NormalActivity) context).showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(MyInfoRequestResult result) {
				((NormalActivity) context).showToast(result.getResultMsg());
			}
		});
		task.execute(map);
	}

	/**
	 * 刷新头像
	 * 
	 * @param headerUrl
	 */
	public void reloadHeader(String headerUrl) {
		// Removes the cached header file, stores the new URL, and after 3000 ms the timer thread
		// posts RELOAD_HEADER. That message reloads the profile, and because showImageAbove is
		// true the downloaded picture then appears in the second header image after a further 3000
		// ms.
		deleteHeader();
		this.headerUrl = headerUrl;
		reloadTimer = new Timer();
		showImageAbove = true;
		reloadTimer.schedule(new ReloadHeaderTimer(), 3000);
	}

	// 删除头像
	public void deleteHeader() {

		// Nothing is deleted when external storage is not mounted. The directory is created if
		// absent even though only a file inside it is removed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果SD卡存在
			// This local shadows the filePath field, so deleting here does not change the path the
			// handler decodes. Only icon.dortezo is removed; icon2.jpg is left.
			String filePath = Environment.getExternalStorageDirectory().toString();
			// 如果不存在，则创建路径
			filePath += "/dortezo/";
			File tempFile = new File(filePath);
			if (!tempFile.exists())
				tempFile.mkdir();
			filePath += "icon.dortezo";
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}

		}
	}

	/**
	 * The attention, profile, drive and auth screens are started for a result with request code
	 * 3006; the others use plain startActivity. Count extras are added only when the profile has
	 * loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_index_route_my_attention_layout:
			Intent attentionIntent = new Intent(context, MyAttentionActivity.class);
			Bundle attentionBd = new Bundle();
			if (user != null) {
				attentionBd.putInt("count", user.getAttentionNum());
				attentionIntent.putExtras(attentionBd);
			}
			((NormalActivity) context).startActivityForResult(attentionIntent, 3006);
			break;
		case R.id.home_index_route_my_fans_layout:
			Intent fansIntent = new Intent(context, MyFansActivity.class);
			Bundle fansBd = new Bundle();
			if (user != null) {
				fansBd.putInt("count", user.getFansNum());
				fansIntent.putExtras(fansBd);
			}
			context.startActivity(fansIntent);
			break;
		case R.id.home_index_userfile_layout:
			// The profile screen receives the loaded user's fields and cannot open before the
			// profile response arrives; a toast is shown instead.
			if (user != null) {
				Intent profileIntent = new Intent(context, UserProfileActivity.class);
				Bundle bd = new Bundle();
				bd.putString("name", user.getNickName());
				bd.putString("phone", user.getPhone());
				bd.putString("gender", user.getSexuality());
				bd.putString("birthday", user.getBirth_date());
				bd.putString("header", user.getHeaderPath());
				profileIntent.putExtras(bd);
				((NormalActivity) context).startActivityForResult(profileIntent, 3006);
			} else
				((NormalActivity) context).showToast("请登陆");
			break;
		case R.id.home_index_my_account_layout:
			Intent accountIntent = new Intent(context, AccountDetailActivity.class);
			context.startActivity(accountIntent);
			break;
		case R.id.home_mydrive_button: {
			Intent intent = new Intent(context, MyDriveActivity.class);
			((NormalActivity) context).startActivityForResult(intent, 3006);
		}
			break;
		case R.id.home_index_common_addr_layout:
			Intent commonAddrIntent = new Intent(context, CommonAddrActivity.class);
			context.startActivity(commonAddrIntent);
			break;
		case R.id.home_index_evaluate_layout:
			// Without a loaded user this tap does nothing and gives no feedback.
			if (user != null) {
				Intent evaIntent = new Intent(context, EvaluateListActivity.class);
				Bundle evaBd = new Bundle();
				evaBd.putInt("route", 0);
				evaBd.putString("count", "-1");
				evaBd.putString("uid", user.getUid());
				evaIntent.putExtras(evaBd);
				context.startActivity(evaIntent);
			}
			break;
		case R.id.home_auth_layout:
			Intent authIntent = new Intent(context, AuthActivity.class);
			((NormalActivity) context).startActivityForResult(authIntent, 3006);
			break;
		case R.id.home_index_set_layout:
			Intent setIntent = new Intent(context, SettingActivity.class);
			context.startActivity(setIntent);
			break;

		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message; all view work happens in the
	 * handler on the main thread.
	 */
	private class ReloadHeaderTimer extends TimerTask {

		@Override
		public void run() {

			handler.sendEmptyMessage(RELOAD_HEADER);

		}
	};

	/**
	 * Downloads the header picture to external storage off the main thread and reports the outcome
	 * to the handler as LOAD_HEADER_SUCCESS, LOAD_HEADER_ERROR or LOAD_HEADER_FAILED.
	 */
	private class LoadHeaderThread implements Runnable {
		private String url;
		/**
		 * Shadows the outer check field, so each download keeps the value it was created with even
		 * if the field changes later.
		 */
		private boolean check;

		public LoadHeaderThread(String url, boolean check) {
			this.url = url;
			this.check = check;
		}

		@Override
		public void run() {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果SD卡存在
				// Assigns the outer filePath field, which the handler later decodes.
				filePath = Environment.getExternalStorageDirectory().toString();
				// 如果不存在，则创建路径
				filePath += "/dortezo/";
				File tempFile = new File(filePath);
				if (!tempFile.exists())
					tempFile.mkdir();

				if (check) {
					filePath += "icon2.jpg";
				} else {
					filePath += "icon.dortezo";
				}

				File file = new File(filePath);
				try {
					HTTPHelper.downLoadFile(url, filePath);

					// Success is reported only if downLoadFile returns without throwing; any
					// exception sends LOAD_HEADER_ERROR instead.
					handler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = LOAD_HEADER_ERROR;
					msg.obj = "上传头像出错";
					handler.sendMessage(msg);
					e.printStackTrace();
					Log.i("dortezo_header", "url=" + url + ";paht=" + filePath);
				}
				check = false;
			} else {
				handler.sendEmptyMessage(LOAD_HEADER_FAILED);
			}

		}

	}

	/**
	 * 当通过身份认证时调转页面，分别为：认证身份证、认证驾驶证和认证行驶证
	 */
	public void setAutoState(int index) {

		// 状态：0 未认证，1 审核中，2 已认证，3 认证失败
		if (index == 1) {
			// index 1 checks identity, 2 the driving licence and 3 the car licence, and any other
			// index does nothing. Status 0 or 3 opens the matching form (request code 3001, or the
			// car lookup for index 3). Status 1 or 2 shows a toast, and a null user does nothing.
			if (user != null
					&& (user.getIdentity() == 0 || user.getIdentity() == 3)) {
				Intent identity = new Intent(context, IdentityAuthActivity.class);
				((IndexActivity) context).startActivityForResult(identity, 3001);
			} else {
				if (user != null && user.getIdentity() == 1)
					((NormalActivity) context).showToast("身份证正在审核，请等待");
				if (user != null && user.getIdentity() == 2)
					((NormalActivity) context).showToast("身份证已经认证，无需重复认证");
			}
		} else if (index == 2) {
			if (user != null && (user.getDriving_license() == 0 || user.getDriving_license() == 3)) {
				Intent driverLicenceIntent = new Intent(context, DriverLicenceActivitity.class);
				((IndexActivity) context).startActivityForResult(driverLicenceIntent, 3001);
			} else {
				if (user != null && user.getDriving_license() == 1)
					((NormalActivity) context).showToast("驾照正在审核，请等待");
				if (user != null && user.getDriving_license() == 2)
					((NormalActivity) context).showToast("驾照已经认证，无需重复认证");
			}
		} else if (index == 3) {
			if (user != null && (user.getCar_license() == 0 || user.getCar_license() == 3)) {
				sendToCarAuth();
			} else {
				if (user != null && user.getCar_license() == 1)
					((NormalActivity) context).showToast("行驶证正在审核，请等待");
				if (user != null && user.getCar_license() == 2)
					((NormalActivity) context).showToast("行驶证已经认证，无需重复认证");
			}
		}
	}
	/**
	 * 行驶证身份认证时跳转到指定页面，如果还没有车就直接跳转到添加车辆页面。
	 */

	public void sendToCarAuth() {
		// Loads the user's cars. One car or more opens MyDriveActivity for result 3001; a null or
		// empty list opens AddCarActivity without a result. A failed load shows the task's
		// message.
		LoadCarListAsyncTask task = new LoadCarListAsyncTask(this.context, new BlockingUiAsyncTask.OnTaskCompleteListener<List<Car>>() {

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<List<Car>> result) {
				List<Car> cars = result.getResult();
				if (cars != null && cars.size() == 1) {
					Intent intent = new Intent(context, MyDriveActivity.class);
					((IndexActivity) context).startActivityForResult(intent, 3001);
				} else if (cars != null && cars.size() > 1) {
					Intent intent = new Intent(context, MyDriveActivity.class);
					((IndexActivity) context).startActivityForResult(intent, 3001);
				} else {
					Intent intent = new Intent(context, AddCarActivity.class);
					context.startActivity(intent);
				}

			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<List<Car>> result) {
				((NormalActivity) context).showToast(result.getMessage());
			}
		});

		task.execute(new HashMap<String, String>());

	}
}
