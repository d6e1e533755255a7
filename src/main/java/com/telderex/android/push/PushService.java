/*
 * Started service that runs one background long-poll loop for push messages. The first
 * onStartCommand creates the PushRunnable thread; a later start carrying START_FLAG=START_RESET
 * aborts the in-flight request so the loop immediately issues a new one. Each pass waits for a
 * login, then requests messages since the stored timestamp. It keeps the message stamped with the
 * response timestamp and saves it through NormalUtil. It then either plays a sound and broadcasts,
 * when the app is in front, or posts a notification. Failures wait 30 seconds before the next
 * pass.
 */
package com.telderex.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.calrilia.android.R;

import com.telderex.android.activity.InitActivity;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.NormalUtil;
import com.telderex.android.push.PushData.PushType;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.thread.LoadAuthStatusThread;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	
	/**
	 * Intent extra key; only the value START_RESET has an effect, and only once the thread exists.
	 */
	public static final String START_FLAG = "start_flag";
	public static final int START_RESET = 1;
	
	/**
	 * Set by the first onStartCommand; later starts reuse the same thread and runnable.
	 */
	private Thread pushThread;
	private PushRunnable pushRunnable;
	
	public PushService() {
		pushThread = null;
		pushRunnable = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DortezoLog.log("onCreate", this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(pushThread == null) {
			pushRunnable = new PushRunnable();
			pushThread = new Thread(pushRunnable);
			pushThread.start();
		} else if(intent != null){
			int startFlag = intent.getIntExtra(START_FLAG, -1);
			if(startFlag == START_RESET && pushRunnable != null) {
				// abort the pending long poll so a new request starts right away
				pushRunnable.abort();
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; the recreated
		// instance starts a new thread.
		return START_STICKY;
	}
	
	public class PushRunnable implements Runnable {
		
		/**
		 * volatile because abort() runs on the thread calling onStartCommand, while run() assigns
		 * a new request on the poll thread.
		 */
		private volatile HttpGet httpGet = null;
		
		/**
		 * Aborting makes execute throw an IOException; the catch sees isAborted and loops again
		 * without the 30-second wait.
		 */
		public void abort() {
			if(httpGet != null) {
				httpGet.abort();
			}
		}
		
		@Override
		public void run() {
			while(true) {
				try {
					SharedPreferences ps = getSharedPreferences("login", Context.MODE_MULTI_PROCESS);
					int login = ps.getInt("data", -1);
					
					DortezoLog.log("Login====" + login, this);
					
					SharedPreferences sps = getSharedPreferences("user", Context.MODE_MULTI_PROCESS);
					String receive_id = sps.getString("user_id", "-1");
					// Without a login flag or a non-empty user id, nothing is requested; the loop
					// rechecks every 30 seconds.
					if(receive_id == null || "".equals(receive_id) || -1 == login) {
						try {
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e) {
						}
						continue;
					}
					
					int create_at = NormalUtil.loadLastGetAt(PushService.this);
					String getUrl = RootApi.getInstance(PushService.this).getModuleApi(6) + "/receive_msg?receive_id=" + receive_id;
					// since_time is added only after a positive timestamp was saved, so the first
					// poll asks without it.
					if(create_at > 0) {
						getUrl += "&since_time=" + create_at;
					}
					httpGet = new HttpGet(getUrl);
					HttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
					// 5-second connect timeout, but up to 15 minutes of read wait, letting the
					// server hold the request open until messages arrive.
					HttpConnectionParams.setSoTimeout(params, 15 * 60 * 1000);
					// A fresh client per pass; the finally block shuts its connections down
					// whatever the outcome.
					HttpClient httpClient = new DefaultHttpClient(params);
					
					try {
						DortezoLog.log("Now begin to retrive msg from " + getUrl, this);
						
						HttpResponse response = httpClient.execute(httpGet);
						int status = response.getStatusLine().getStatusCode();
						HttpEntity entity = response.getEntity();
						String result = EntityUtils.toString(entity, "utf-8");
						
						if (status == HttpStatus.SC_OK) {
							try {
								JSONObject jsonobj = new JSONObject(result);
								// The response timestamp replaces create_at and is saved below
								// even when no message matches it.
								create_at = jsonobj.getInt("timestamp");
								JSONArray jsonArr = jsonobj.getJSONArray("messages");
								PushData pd = new PushData();
								for(int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = jsonArr.getJSONObject(i);
									// Only messages stamped exactly with the response timestamp
									// are copied into the single pd, so if several match, the last
									// one wins; e.g. timestamp 1700 with messages at 1650 and 1700
									// keeps only the 1700 one.
									if(create_at != obj.getInt("create_at")) continue;
									pd.mMsg = obj.optString("msg");
									pd.mSendId = obj.optString("send_id");
									pd.mCreateAt = obj.optInt("create_at");
									pd.mTitle = obj.optString("title");
									pd.mIconUrl = obj.optString("icon");
									pd.mParam = obj.optString("param");
									pd.mUname = obj.optString("uname");
									pd.mSubType = obj.optString("sub_type");
									String type = obj.optString("msg_type");
									if(!TextUtils.isEmpty(type)) {
										// An unknown type throws IllegalArgumentException, which
										// reaches the RuntimeException handler and skips
										// saveLastGetAt for this pass.
										pd.mType = PushType.valueOf(type.toUpperCase(Locale.CHINA));
									}
									// Titles of 20 or more characters are cut to their first 20
									// plus "···"; e.g. a 25-character title becomes 20 characters
									// and the suffix.
									if(!TextUtils.isEmpty(pd.mTitle) && pd.mTitle.length() >= 20) {
										pd.mTitle = pd.mTitle.substring(0, 20) + "···";
									}
								}
								
								NormalUtil.saveLastGetAt(PushService.this, create_at);
								// mMsg stays "" when no message matched, so an empty poll only
								// advances the timestamp.
								if(!TextUtils.isEmpty(pd.mMsg)) {
									if(PushType.NOTICE == pd.mType) {
										// NOTICE messages also start a LoadAuthStatusThread to
										// reload the user's auth status.
										Thread auth = new Thread(new LoadAuthStatusThread(PushService.this));
										auth.start();
									}
									NormalUtil.savePushData(pd, PushService.this);
									
									// In front: play the sm sound, release the player when it
									// finishes, and broadcast so the current activity shows its
									// push layer.
									if(NormalUtil.isAppOnForeground(PushService.this)) {
										MediaPlayer mp = MediaPlayer.create(PushService.this, R.raw.sm);
										mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer player) {
												player.release();
											}
										});
										mp.start();
										Intent intent = new Intent();
										intent.setAction(NormalActivity.BROADCAST_ACTION_SHOW_PUSH_LAYER);
										sendBroadcast(intent);
									} else {
										// In the background: broadcast PUSH_ACTION, then post a
										// notification that opens InitActivity as a launcher
										// start.
										Intent intent = new Intent();
										intent.setAction(NormalApplication.PUSH_ACTION);
										sendBroadcast(intent);
										
										Context context = getApplicationContext();
										Intent notifyIntent = new Intent(context, InitActivity.class);
										notifyIntent.setAction(Intent.ACTION_MAIN);
										notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
										PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
										
										Notification instance = new NotificationCompat.Builder(PushService.this) 
										.setSmallIcon(R.drawable.ic_launcher) 
										.setContentTitle(TextUtils.isEmpty(pd.mTitle) ? "友车" : pd.mTitle) 
										.setContentText(pd.mMsg) 
										.setContentIntent(contentIntent) 
										.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.sm))
										.build();
										
										// Auto-cancel removes the notification on tap; default
										// lights and vibration are added, while the sound comes
										// from setSound.
										instance.flags |= Notification.FLAG_AUTO_CANCEL;
										instance.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
										

										NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
										
										// Fixed id 0, so each new message replaces the previous
										// notification.
										manager.notify(0, instance);
									}
									// Sent in both branches so message lists can reload.
									Intent intent = new Intent();
									intent.setAction(NormalService.LOAD_MESSAGE_RECEIVER_TAG);
									sendBroadcast(intent);
								}
							} catch (JSONException e) {
								// Malformed or unexpected JSON waits 30 seconds before the next
								// poll.
								try {
									Thread.sleep(30 * 1000);
								} catch (InterruptedException e1) {
								}
							}
						} else {
							try {
								Thread.sleep(30 * 1000);
							} catch (InterruptedException e) {
							}
						}
					} catch (IOException e) {
						// A deliberate abort skips the wait; other network errors wait 30 seconds.
						if(httpGet.isAborted()) continue;
						try {
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e1) {
						}
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				} catch(RuntimeException e) {
					// Catching RuntimeException keeps the loop alive after errors such as a bad
					// msg_type, logging them and waiting 30 seconds.
					DortezoLog.logE(e, this);
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e1) {
					}
				}
			}
		}
		
	}

}
