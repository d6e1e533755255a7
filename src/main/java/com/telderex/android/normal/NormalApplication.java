/*
 * Sets up app-wide state at startup: it registers a receiver for push broadcasts, installs a crash
 * handler and starts NormalService. It also holds the current user, the map helper and the chat
 * polling interval for the rest of the app. The receiver copies the latest PushData into
 * GlobalVariables. parseUser turns a server JSON response into a User.
 */
package com.telderex.android.normal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telderex.android.push.PushData;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalApplication extends Application{
	
	/**
	 * Action string the push receiver filters on. It is not final, so reassigning it before
	 * onCreate changes which broadcasts are caught.
	 */
	public static String PUSH_ACTION = "BROADCAST_ACTION_PUSH";
	/**
	 * Value of "retcode" that marks a successful server response in parseUser.
	 */
	public static final String successCode = "1001";
	private BroadcastReceiver pushReceiver;
	private User user;
	private AMapHelper aMapHelper;
	/**
	 * Zero means the interval has not been loaded yet, and getRequest_time uses that to decide
	 * whether to read the config.
	 */
	private int request_time;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initBroadcastReceiver();
		  ApplicationExceptionHandler crashHandler = ApplicationExceptionHandler.getInstance();  
          crashHandler.init(getApplicationContext());
		Intent service = new Intent(NormalApplication.this, NormalService.class);
		startService(service);
	}
	
	private void initBroadcastReceiver(){
		pushReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (PUSH_ACTION.equals(action)){
					PushData pushData = NormalUtil.getPushData(NormalApplication.this);
					// A null result leaves the earlier GlobalVariables.pushData in place rather
					// than clearing it.
					if(pushData != null) {
						GlobalVariables.pushData = pushData;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(PUSH_ACTION);
		registerReceiver(pushReceiver, filter);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(pushReceiver != null){
			unregisterReceiver(pushReceiver);
		}
	} 
	
	
	public void parseUser(String result) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				user = new User();
				user.setId(uO.getString("uid"));
				user.setUid(uO.getString("uid"));
				user.setNickName(uO.getString("nick"));
				user.setPhone(uO.getString("phone"));
				user.setSexuality(uO.getString("sexuality"));
				user.setBirth_date(uO.getString("birth_date"));
				user.setJob(uO.getString("job"));
				user.setIs_driver(uO.getInt("is_driver"));
				JSONObject authO = uO.getJSONObject("auth_status");
				user.setIdentity(authO.getInt("identity"));
				user.setDriving_license(authO.getInt("driving_license"));
				user.setCar_license(authO.getInt("car_license"));
				JSONArray hobitArr = uO.getJSONArray("hobit");
				// With an empty "hobit" array setHobits is never called, so the User keeps
				// whatever hobits it was created with.
				if (hobitArr != null && hobitArr.length() > 0) {
					ArrayList<HashMap<String, String>> hobits = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < hobitArr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("idx", hobitArr.getJSONObject(i).getString("idx"));
						map.put("name", hobitArr.getJSONObject(i).getString("name"));
						hobits.add(map);
					}
					user.setHobits(hobits);
				}
			} else {
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
			}
		} catch (JSONException e) {
			// Any missing key or wrong type, in either branch, drops a partly filled User and
			// leaves user null.
			user = null;
		}
	}

	public void setUser(User user) {
		this.user = user;
	}

	
	public AMapHelper getaMapHelper() {
		return aMapHelper;
	}

	public void setaMapHelper(AMapHelper aMapHelper) {
		this.aMapHelper = aMapHelper;
	}

	public int getRequest_time() {
		// The config value is re-read on every call while it parses to 0. A non-numeric
		// "pull_chat_slow" throws NumberFormatException here.
		if(request_time == 0){
			request_time = Integer.parseInt(ConfigManager.getInstance(NormalApplication.this).getProperty("pull_chat_slow"));
		}
		return request_time;
	}

	public void setRequest_time(int request_time) {
		this.request_time = request_time;
	}
	
	
	
}
