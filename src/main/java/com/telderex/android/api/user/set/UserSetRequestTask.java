/*
 * Saves user settings with an HTTP POST and hands the parsed UserSetRequestResult to a
 * UserSetRequestListener. doInBackground first calls createUrl, which stores in the url field the
 * "/set_user_config/" path followed by a checksum of the parameter map. It then checks
 * connectivity and posts the same map. Parsing of a state-1 reply is left to
 * UserSetRequestResult.parseUser, and onPostExecute picks onSuccess or onFailed from isIfSucess.
 */
package com.telderex.android.api.user.set;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.set.UserSetRequestListener;
import com.dortezo.android.common.api.user.set.UserSetRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class UserSetRequestTask extends
		AsyncTask<Map<String, String>, Void, UserSetRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	private Context context;
	private String url;
	private UserSetRequestListener listener;
	public static final String findUserTag = "api.php";

	public UserSetRequestTask(Context context, UserSetRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Writes the url field instead of returning it, so it must run before the POST reads url.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4))
		.append("/set_user_config/")
		.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}


	@Override
	protected UserSetRequestResult doInBackground(
			Map<String, String>... parameters) {

		UserSetRequestResult result = new UserSetRequestResult();
		// Called before the network check, so the checksum is built even when the device is
		// offline.
		createUrl(parameters[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, context,
					parameters[0]);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				// State -1 keeps HttpResult's own error message; any other state besides 1 gets
				// the fixed UNKNOW_ERROR text.
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(UserSetRequestResult result) {
		// AsyncTask calls this on the main thread with the value doInBackground returned.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
