/*
 * Static helpers for the app and its push service. They build a loading dialog that cannot be
 * dismissed, check whether a given activity or this app is in front, and keep one push message
 * plus a last-fetch timestamp in the multi-process "push_data" preferences. savePushData writes
 * exactly the keys getPushData reads back. clearPushData removes the "create_at" key, so the next
 * getPushData returns null. The last-fetch timestamp lives under a separate key that clearPushData
 * leaves in place.
 */
package com.telderex.android.normal;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.calrilia.android.R;

import com.telderex.android.push.PushData;

import java.util.List;
import java.util.Locale;

public class NormalUtil {
	public static Dialog getLoadingDialog(Context context) {
		// Uses the app's dialog style and loading layout; the transparent window background lets
		// only the layout's own drawing show.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back-key events with no repeat are consumed here, so they never reach the
				// dialog; every other key returns false and is handled normally.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				
				return false;
			}
		});
		
		return dialog;
	}
	
	/**
	 * Compares cmdName with the class name of the top activity in the first task getRunningTasks
	 * returns; with no task or no top activity the result is false.
	 */
	public static boolean isTopActivity(String cmdName, Context context) {

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager
                .getRunningTasks(Integer.MAX_VALUE);
        String cmpNameTemp = null;
        if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo r = runningTaskInfos.get(0);
            if (r != null && r.topActivity != null) {
                cmpNameTemp = r.topActivity.getClassName();
            }
        }
        if (null != cmpNameTemp) {
            return cmpNameTemp.equals(cmdName);
        }
        return false;
    }
	
	/** 
     * 程序是否在前台运行（且屏幕亮着）
     */ 
    public static boolean isAppOnForeground(Context context) {  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = context.getPackageName();  

        boolean isAppOnTop = false;  
        // Only the most recent task is inspected: the app counts as in front when that task's base
        // intent string contains the package name and the screen is on.
        List<ActivityManager.RecentTaskInfo> appTask = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);  
        if (appTask == null || appTask.size() == 0 || appTask.get(0).baseIntent == null) return false;  
        
        String task = appTask.get(0).baseIntent.toString();
        if (task.contains(packageName)) {
        	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);  
        	isAppOnTop = pm.isScreenOn();  
        }  
        
        return isAppOnTop;  
    }  
	
	public static PushData getPushData(Context context) {
		if(context == null) return null;
		
		PushData pd = new PushData();
		// MODE_MULTI_PROCESS lets the push service and the UI read each other's writes to the same
		// file.
		SharedPreferences sp = context.getSharedPreferences("push_data", Context.MODE_MULTI_PROCESS);
		// A missing "create_at" reads as -1 and a cleared one is absent, so both cases return
		// null; only a positive stored value yields data.
		if(sp.getInt("create_at", -1) > 0) {
			pd.mCreateAt = sp.getInt("create_at", -1);
			pd.mIconUrl = sp.getString("icon", null);
			pd.mMsg = sp.getString("msg", null);
			pd.mParam = sp.getString("param", null);
			pd.mSendId = sp.getString("send_id", null);
			pd.mTitle = sp.getString("title", null);
			String type = sp.getString("msg_type", null);
			if(!TextUtils.isEmpty(type)) {
				// msg_type is stored as the enum's lowercase value, so uppercasing maps it back,
				// e.g. "chat" -> "CHAT" -> PushType.CHAT; a string matching no constant makes
				// valueOf throw IllegalArgumentException.
				pd.mType = PushData.PushType.valueOf(type.toUpperCase(Locale.CHINA));
			}
			pd.mUname = sp.getString("uname", "");
			pd.mSubType = sp.getString("sub_type", null);
		} else {
			pd = null;
		}
		return pd;
	}
	
	public static void savePushData(PushData push, Context context) {
		if(push == null || context == null) return;
		SharedPreferences sp = context.getSharedPreferences("push_data", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("msg", push.mMsg);
		editor.putString("send_id", push.mSendId);
		editor.putInt("create_at", push.mCreateAt);
		editor.putString("title", push.mTitle);
		editor.putString("icon", push.mIconUrl);
		editor.putString("param", push.mParam);
		editor.putString("uname", push.mUname);
		// toString gives the lowercase wire value that getPushData uppercases again.
		editor.putString("msg_type", push.mType == null ? null : push.mType.toString());
		editor.putString("sub_type", push.mSubType);
		// commit writes synchronously, so a read right after sees the new message.
		editor.commit();
	}
	
	public static void clearPushData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_data", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("msg");
		editor.remove("send_id");
		editor.remove("create_at");
		editor.remove("title");
		editor.remove("icon");
		editor.remove("param");
		editor.remove("uname");
		editor.remove("msg_type");
		editor.remove("sub_type");
		editor.commit();
	}
	
	/**
	 * Returns the server timestamp of the last successful poll, or 0 when none is stored; the push
	 * service then omits since_time.
	 */
	public static int loadLastGetAt(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_data", Context.MODE_MULTI_PROCESS);
		int create_at = sp.getInt("push_create_at", 0);
		return create_at;
	}
	
	public static void saveLastGetAt(Context context, int time) {
		SharedPreferences sp = context.getSharedPreferences("push_data", Context.MODE_MULTI_PROCESS);
		sp.edit().putInt("push_create_at", time).commit();
	}
}
