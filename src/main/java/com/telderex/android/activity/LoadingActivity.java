/*
 * Shows a splash image and then chooses the next screen. Offline, it opens a welcome screen after
 * 3 seconds when the first_install property is "0", and otherwise opens login. Online, it uploads
 * a saved bug report file from external storage, starts the main service if it is not running, and
 * checks the stored access token to reach either the index screen or login. The shared flags
 * time_out and has_jump let a 20-second watchdog and the profile request race, so only whichever
 * finishes first opens the next screen. Every screen is started with START_ACTIVITY_CODE, and its
 * return makes onActivityResult leave this activity.
 */
package com.telderex.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.MyInfoRequestTask;
import com.telderex.android.api.user.login.RefreshTokenRequestListener;
import com.telderex.android.api.user.login.RefreshTokenRequestResult;
import com.telderex.android.api.user.login.RefreshTokenRequestTask;
import com.telderex.android.log.SendBugToServerAsynctask;
import com.telderex.android.log.SendVersionGradeAsynctask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.push.PushData;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.normal.DeviceIdApi;
import com.dortezo.android.common.api.user.MyInfoRequestListener;
import com.dortezo.android.common.api.user.MyInfoRequestResult;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.ImageUtils;
import com.dortezo.android.common.normal.PhoneInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends NormalActivity {
	/**
	 * This value serves as the request code for every screen launched here and as the Message what
	 * value that StartFirstTask sends to handler.
	 */
	public static final int START_ACTIVITY_CODE = 10001;

	//计时
	private long beginTime;
	/**
	 * beginTime is stamped when checkToken starts and endTime when the profile loads successfully.
	 */
	private long endTime;

	/**
	 * Created only in the online, not-first-install branch before checkToken runs, because
	 * StartFirstTask posts to it once the timer fires.
	 */
	private Handler handler;

	/**
	 * Created only when no access token is stored, and cancelled by handler on its first
	 * START_ACTIVITY_CODE message.
	 */
	private Timer timer;

	private User user;

	private boolean time_out = false;
	/**
	 * time_out is set by the loadMyInfo watchdog and has_jump by the profile callbacks; each side
	 * checks the other's flag, so at most one of them launches a screen.
	 */
	private boolean has_jump = false;

	//最多等待时长
	private int time_out_index = 20;//20秒内获取不到该数据，就需要跳去登陆界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);
		// 检查一同更新日志
		checkUpGrade();
		//需要首先加载图片
		ImageView splashImage = (ImageView) this.findViewById(R.id.splach_img);
		// The splash bitmap is decoded before any branching, so it shows on every path, including
		// the 3-second welcome delay.
		Bitmap splashBm = ImageUtils.readBitMapUseLowMemory(this,
				R.drawable.splash_page_img_pic);

		splashImage.setImageBitmap(splashBm);
		if (!HTTPHelper.checkNetWorkStatus(LoadingActivity.this)) {
			// "0" marks a first install, as the online branch below notes; the return stops
			// onCreate here so the delayed welcome screen is the only launch.
			if (ConfigManager.getInstance(LoadingActivity.this)
					.getProperty("first_install").equals("0")) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(LoadingActivity.this,
								WelcomeActivity.class);
						startActivityForResult(intent, START_ACTIVITY_CODE);
					}
				}, 3000);
				return;
			} else {
				Intent intent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

		} else {
			// 检测是否有需要向服务器上传的Bug流
			SendBugToServerAsynctask task = new SendBugToServerAsynctask(
					LoadingActivity.this,
					new OnTaskCompleteListener<String>() {

						// Deleting the report after a successful upload keeps it from being sent
						// again on the next launch.
						@Override
						public void onSuccess(TaskResult<String> result) {
							// 删除此档
							if (Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)) {
								File file = new File(Environment
										.getExternalStorageDirectory()
										+ "/dortezo_bug.txt");
								if (file.exists()) {
									file.delete();
								}
							}
						}

						// On failure the file is kept, so the upload is tried again on the next
						// start.
						@Override
						public void onFailed(TaskResult<String> result) {
						}
					});

			// 如果发现了文件
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/dortezo_bug.txt");
				if (file.exists()) {
					// 读取文件内容
					FileInputStream inStream = null;
					try {
						inStream = new FileInputStream(file);
						// available() is used as the whole file size, and the bytes are decoded
						// with the platform default charset before URL encoding.
						byte[] buf = new byte[inStream.available()];
						inStream.read(buf);
						String con = URLEncoder.encode(new String(buf));
						// An empty file encodes to an empty string, so nothing is uploaded.
						if (con != null && con.length() > 0) {
							task.execute(con);
						}
					} catch (Exception e) {
						// A read error is only logged and startup continues.
						DortezoLog.logE(e, this);
					} finally {
						if (inStream != null) {
							try {
								inStream.close();
							} catch (Exception e) {
							}
						}
					}
				}
			}

			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getInt("restart") == 1) {
				Log.d("dortezo_LoadingActivity", "点注销 跳转过来的 Intent");
				// finish() only marks the activity to close; the rest of this onCreate call still
				// runs.
				this.finish();
			}

			// The service is matched by its full class name as a string, so this literal must
			// follow any rename of NormalService.
			if (!isServiceRunning(LoadingActivity.this,
					"com.telderex.android.normal.NormalService")) {
				// 启动主服务
				Log.d("dortezo_LoadingActivity", "启动主服务");
				Intent service = new Intent(LoadingActivity.this,
						NormalService.class);
				startService(service);
			} else {
				Log.d("dortezo_LoadingActivity", "主服务已经启动");
			}
			Log.d("dortezo_LoadingActivity", "判断是否第一次启动：安装");
			if (ConfigManager.getInstance(LoadingActivity.this)
					.getProperty("first_install").equals("0")) {
				// 表示第一次安装程序
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(LoadingActivity.this,
								WelcomeActivity.class);
						startActivityForResult(intent, START_ACTIVITY_CODE);

					}
				}, 3000);
				return;
			} else {
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Cancelling the timer matters because StartFirstTask repeats every
						// second; without the cancel, login would be pushed again on each tick.
						case START_ACTIVITY_CODE:
							Intent intent = new Intent(LoadingActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, START_ACTIVITY_CODE);
							// 取消定时器
							if (timer != null) {
								timer.cancel();
							}
							break;
						default:
							// 未知的消息
							showToast("未知消息,what=" + msg.what);

							break;
						}
					}

				};

				checkToken();
			}
		}

		// 检查一同更新日志
		checkUpGrade();
	}

	/**
	 * 检查版本更新
	 */
	public void checkUpGrade() {
		// Compares the version stored by the previous launch with the installed versionName to
		// detect a first install or an upgrade.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName; // 取得版本名

			SharedPreferences sp = getSharedPreferences("version",
					MODE_PRIVATE);
			// 得到之前的版本号
			String old_version = sp.getString("old_version", "-");
			String version_tag = null;
			// Example: on first install old_version is "-" and version 2.1 gives "-,V2.1"; an
			// upgrade from 2.0 gives "V2.0,V2.1"; the same version leaves version_tag null, so
			// nothing is sent.
			if (old_version.equals("-")) {
				// 当前是第一次安装
				version_tag = old_version + ",V" + version;
			} else {
				if (!old_version.equals(version)) {
					// 有一次更新
					version_tag = "V" + old_version + ",V" + version;
				}
			}

			if (version_tag != null) {
				// 说明有更新
				// 修改 show_welcome 为没有数据
				SharedPreferences sp_welcome = this.getSharedPreferences(
						"show_welcome", MODE_PRIVATE);
				// On a first install or upgrade, show_welcome's data is reset to "no".
				sp_welcome.edit().putString("data", "no").commit();

				// 发送统计日志
				SendVersionGradeAsynctask task1 = new SendVersionGradeAsynctask(
						this, new OnTaskCompleteListener<String>() {

							@Override
							public void onSuccess(TaskResult<String> result) {
							}

							@Override
							public void onFailed(TaskResult<String> result) {
							}
						});
				// The statistics upload is fire-and-forget; both callbacks are empty.
				task1.execute(version_tag);

			}

			// The current version is stored on every run, so the next launch of the same version
			// produces no tag.
			sp.edit().putString("old_version", version).commit();
		} catch (Exception e) {
			// If package lookup fails, the exception is logged and old_version is not updated.
			DortezoLog.logE(e, this);
		}
	}

	public String addOpenAppLog() {

		// The pattern yields a 14-digit local timestamp such as 20240101093000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String tag = "";
		try {
			ApplicationInfo applicationInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// String.valueOf turns a missing channel key into the text "null"; a null metaData
			// throws and leaves tag empty.
			String channel = String.valueOf(applicationInfo.metaData
					.get("channel"));
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName; // 取得版本名
			// Example: version 2.1 and channel abc give "YC_android_V2.1_abc".
			tag = "YC" + "_" + "android" + "_V" + version + "_" + channel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer phoneInfo = new StringBuffer();

		// Fields are joined by slashes in this order: the fixed "/0000/" prefix, tag, device id,
		// IP, network type, user id, timestamp, "101", user id again, and "U01".
		phoneInfo.append("/0000/").append(tag).append("/")
				.append(DeviceIdApi.getDeviceId(LoadingActivity.this))
				.append("/").append(PhoneInfoManager.getNetIp()).append("/")
				.append(PhoneInfoManager.getNetType(LoadingActivity.this))
				.append("/")
				.append(ConfigManager.getInstance(LoadingActivity.this)
						.getProperty("user_id"))
				.append("/").append(sdf.format(new Date())).append("/")
				.append("101/").append(ConfigManager.getInstance(this).getProperty("user_id"))
				.append("/").append("U01");
		return phoneInfo.toString();
	}

	public void checkToken() {
		Log.d("dortezo_LoadingActivity", "验证access_token");
		beginTime = System.currentTimeMillis();
		String token = ConfigManager.getInstance(this).getProperty(
				"access_token");
		// A null or empty token skips validation and goes to the timer path, which opens login.
		if (token != null && !"".equals(token)) {
			// 存在
			Log.d("dortezo_LoadingActivity", "access_token存在，验证是否过期");

			String expires_in = ConfigManager.getInstance(this).getProperty(
					"expires_in");

			// expires_in is stored in seconds and scaled to milliseconds for the comparison; a
			// stored 1500 becomes 1500000.
			long tt = Long.parseLong(expires_in) * 1000L;
			if (tt < System.currentTimeMillis()) {
				// 过期
				Log.d("dortezo_LoadingActivity", "access_token超时，重新验证access_token");
				// 重新验证access_token
				Map<String, String> param = new HashMap<String, String>();
				String refresh_token = ConfigManager.getInstance(this)
						.getProperty("refresh_token");
				param.put("refresh_token", refresh_token);
				RefreshTokenRequestListener listener = new RefreshTokenRequestListener() {

					@Override
					public void updateProgress(int percentage) {
					}

					@Override
					public void onSuccess(RefreshTokenRequestResult result) {
						// A response can arrive as onSuccess yet carry a false flag, which is
						// treated like a failure and sends the user to login.
						if (result.isIfSucess()) {
							// 成功 登录
							loadMyInfo();
						} else {
							// 失败
							Log.d("dortezo_LoadingActivity", "RefreshToken Failed!!");
							Intent intent = new Intent(LoadingActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, START_ACTIVITY_CODE);
							Log.d("dortezo_LoadingActivity", "用户登陆失败!!");
						}

					}

					@Override
					public void onFailed(RefreshTokenRequestResult result) {
							Log.d("dortezo_LoadingActivity", "RefreshToken Failed!!");
						Intent intent = new Intent(LoadingActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, START_ACTIVITY_CODE);

					}
				};
				RefreshTokenRequestTask task = new RefreshTokenRequestTask(this,
						listener);
				task.execute(param);
			} else {
				// 加载个人信息
				loadMyInfo();
			}

		} else {
			// 不存在
			Log.d("dortezo_LoadingActivity", "access_token为空");
			timer = new Timer();

			// The first run comes after 2 seconds and then repeats every 1 second. TimerTask runs
			// on the timer's own thread, so it posts to handler instead of starting an activity
			// itself.
			timer.schedule(new StartFirstTask(), 2000, 1000);

		}

	}

	// 加载个人信息
	public void loadMyInfo() {
		// The watchdog fires after time_out_index * 1000 = 20000 ms and opens login only if no
		// profile response has been handled yet.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 如果没有登陆，那么需要跳到登陆页面
				if (!has_jump) {
					time_out = true;

					Intent intent = new Intent(LoadingActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, START_ACTIVITY_CODE);

				}
			}
		}, time_out_index * 1000);

		Log.d("dortezo_LoadingActivity", "加载个人信息");
		MyInfoRequestListener listener = new MyInfoRequestListener() {

			@Override
			public void updateProgress(int percentage) {
			}

			@Override
			public void onSuccess(MyInfoRequestResult result) {
				if (!time_out) {
					// has_jump is set before branching, so the watchdog stays quiet whether the
					// result is success or failure.
					has_jump = true;
					if (result.isIfSucess()) {
						Log.d("dortezo_LoadingActivity", "加载个人信息成功");
						NormalApplication nas = (NormalApplication) getApplication();
						// The loaded user is kept on the application object for later screens.
						nas.setUser(result.getUser());

						endTime = System.currentTimeMillis();
						Intent intent = new Intent(LoadingActivity.this,
								IndexActivity.class);
						startActivityForResult(intent, START_ACTIVITY_CODE);
					} else {
						Intent intent = new Intent(LoadingActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, START_ACTIVITY_CODE);
						Log.d("dortezo_LoadingActivity", "用户登陆失败!!");
					}

				}

			}

			@Override
			public void onFailed(MyInfoRequestResult result) {
				Log.d("dortezo_LoadingActivity", "用户登陆失败!!");

				if (!time_out) {
					Intent intent = new Intent(LoadingActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, START_ACTIVITY_CODE);
					has_jump = true;
				}
			}
		};

		MyInfoRequestTask task = new MyInfoRequestTask(this, listener);
		Map<String, String> params = new HashMap<String, String>();
		// The request is sent with an empty parameter map.
		task.execute(params);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen launched from here returns with this code, and returning triggers
		// onBackPressed.
		if (requestCode == START_ACTIVITY_CODE) {
			// 当组件接收到提交返回消息时触发
			onBackPressed();
		}
		// Result code 10022 also finishes this activity, whatever the request code.
		if (resultCode == 10022) {
			this.finish();
		}
	}

	/**
	 * Only posts START_ACTIVITY_CODE to handler; the UI work happens in handleMessage.
	 */
	private class StartFirstTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(START_ACTIVITY_CODE);
		}
	}

	/**
	 * Push data is ignored while loading.
	 */
	@Override
	public void dealPush(PushData pushData) {
	}

	public static boolean isServiceRunning(Context mContext, String className) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 30 running services are inspected, so a matching service beyond that count is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);

		// An empty list returns false at once.
		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			Log.i("DORTEZO_Loading",
					"启动的服务：" + serviceList.get(i).service.getClassName());
			// Requires an exact match on the fully qualified class name; the loop stops at the
			// first hit.
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
