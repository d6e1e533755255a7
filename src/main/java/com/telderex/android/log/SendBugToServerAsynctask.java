/*
 * Uploads a log message to the server's log endpoint as a POST and reports whether it was
 * accepted. doInBackground checks the network, wraps the message in a form map and posts it to the
 * URL from createUrl. It then turns the JSON retcode into a success flag and a message for the
 * listener.
 */
package com.telderex.android.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendBugToServerAsynctask extends BlockingUiAsyncTask<String, String> {

	public SendBugToServerAsynctask(Context context,OnTaskCompleteListener<String> listener) {
		super(context,listener);
	}

	/**
	 * The path is /log/01/ followed by the SDK level, the app version name and the stored user_id,
	 * all under RootApi module 3. If the package lookup throws, versionName stays null and
	 * StringBuffer writes it as the text null.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		String channel=null;
		String versionName=null;
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			channel = String.valueOf(appi.metaData.get("channel"));
			PackageManager manager = context.getPackageManager();
			 PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			 versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		temp.append(RootApi.getInstance(context).getModuleApi(3));
		temp.append("/log/");
		temp.append("01").append("/")
			.append(Build.VERSION.SDK).append("/")
			.append(versionName).append("/")
			.append(ConfigManager.getInstance(context).getProperty("user_id"));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(String... params) {
		TaskResult<String> result=new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			HashMap<String, String> map=new HashMap<String, String>();
			// The first argument is sent as the form field msg.
			map.put("msg", params[0]);
			HttpResult hr=HTTPHelper.executeHttpPost(createUrl(null), context,map);
			try {
				// Success needs both HTTP state 1 and retcode 1001. A JSON parse error is logged
				// and reported as a network error, like the other failures.
				if(hr.getState()==1){
					JSONObject o=new JSONObject(hr.getResult());
					if(o.getString("retcode").equals("1001")){
						result.setSuccess(true);
						result.setMessage("发送日志成功");
					}else{
						result.setSuccess(false);
						result.setMessage("发送日志失败");
					}
				}else{
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
				
			} catch (Exception e) {
				result.setSuccess(false);
				result.setMessage("网络异常");
				DortezoLog.logE(e, this);
			}
		}else{
			result.setSuccess(false);
			result.setMessage("网络不可用");
		}
		return result;
	}

}
