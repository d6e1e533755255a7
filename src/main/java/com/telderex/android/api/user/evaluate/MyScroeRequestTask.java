/*
 * Fetches a user's received evaluation score with an HTTP GET in the background and hands the
 * parsed MyScroeRequestResult to the listener on the UI thread. The map's "uid" entry appears in
 * the path and is also turned into a check segment by StringUtil.getUidCheck. createUrl fills the
 * url field, which doInBackground reads right after, so the two must run in that order.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.evaluate.MyScroeRequestListener;
import com.dortezo.android.common.api.user.evaluate.MyScroeRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class MyScroeRequestTask extends AsyncTask<Map<String, String>, Void, MyScroeRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";

	private Context context;
	private MyScroeRequestListener listener;
	private String url;

	public MyScroeRequestTask(Context context, MyScroeRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The address is the module 3 base, "/assess/reciveassessscore/", the uid, "/" and its check
	 * string. For example, uid "7" gives base/assess/reciveassessscore/7/ followed by the check.
	 * Because StringBuffer.append is given the raw value, a missing uid appends "null".
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/assess/reciveassessscore/").append(param.get("uid")).append("/").append(StringUtil.getUidCheck(param.get("uid"), context));
		url = temp.toString();
	}

	@Override
	protected MyScroeRequestResult doInBackground(Map<String, String>... params) {
		MyScroeRequestResult result = new MyScroeRequestResult();
		createUrl(params[0]);
		// When offline, no request is sent and the message comes from the net_is_close resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// Only state 1 parses a body. State -1 keeps HttpResult's error text, and every other
			// state becomes UNKNOW_ERROR.
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(MyScroeRequestResult result) {
		// Runs on the UI thread and picks onSuccess or onFailed from the success flag set in
		// doInBackground.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	@Override
	protected void onCancelled() {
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
