/*
 * Buffers statistic events in a local log database and later sends a GET to a statistics URL built
 * from phone and location data. addStatData stores one event, and stat reads all stored entries,
 * builds the URL and reports failures to the caller's Handler.
 */
package com.telderex.android.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.LogBean;
import com.dortezo.android.common.db.LogDBHelper;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PhoneInfoManager;

import java.util.ArrayList;

public class StatLog {

	/**
	 * 添加统计日志到本地
	 * @param enventId 日志ID
	 */
	public static void addStatData(String enventId,String desc,Context context){
		LogDBHelper db=new LogDBHelper(context);
		LogBean lb=new LogBean();
		lb.setEnventId(enventId);
		lb.setDesc(desc);
		db.addLog(lb);
		// The database is closed before returning, so each call opens and closes its own helper.
		db.closeDB();
	}
	
	/**
	 * 发送统计日志
	 */
	public static void stat(final Context context,final Handler handler){
		StringBuffer url= new StringBuffer();
		LogDBHelper db= new LogDBHelper(context);
		ArrayList<LogBean> logs=db.findAll();
		db.closeDB();
		
		
		for(LogBean bean:logs){
			
		}
		
		url.append(RootApi.getInstance(context).getModuleApi(1))
				.append(PhoneInfoManager.getPhoneInfo(context))
				.append(context.getSharedPreferences("location",Context.MODE_PRIVATE).getString("value", "/-/-/-"))
				.append("/-/");
		// Failures reach the Handler as what -2 with the error text in obj, or as an empty what -1
		// when there is no network.
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult result=HTTPHelper.executeHttpGet(url.toString(), context);
			if(result.getState()==1){
				Log.i("dortezo", "发送统计日志成功："+url.toString());
				for(LogBean bean:logs){
					
				}
			}else{
				Message msg=new Message();
				msg.what=-2;
				msg.obj=result.getErrorMsg();
				handler.sendMessage(msg);
			}
			
		}else{
			handler.sendEmptyMessage(-1);
		}
	}
}
