/*
 * Submits edits to the user's profile with an HTTP POST to the "/edit/" endpoint and reports a
 * parsed UpdateMyInfoRequestResult to a listener. createUrl stores in the url field the endpoint
 * plus StringUtil.getCheck of the parameter map. doInBackground posts that same map as the body,
 * and onPostExecute dispatches to onSuccess or onFailed by the result's isIfSucess flag.
 */
package com.telderex.android.api.user.update;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.update.UpdateMyInfoRequestListener;
import com.dortezo.android.common.api.user.update.UpdateMyInfoRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class UpdateMyInfoRequestTask extends
		AsyncTask<Map<String, String>, Void, UpdateMyInfoRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	private Context context;
	private String url;
	private UpdateMyInfoRequestListener listener;
	public static final String findUserTag = "api.php";

	public UpdateMyInfoRequestTask(Context context,
			UpdateMyInfoRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Must run before the POST because doInBackground reads the url field it sets; the checksum is
	 * taken over the same entries that are posted.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4))
		.append("/edit/")
		.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected UpdateMyInfoRequestResult doInBackground(
			Map<String, String>... parameters) {

		UpdateMyInfoRequestResult result = new UpdateMyInfoRequestResult();
		// parameters[0] is read unconditionally, so the task needs at least one map passed to
		// execute.
		createUrl(parameters[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(url, context,
					parameters[0]);
			switch (hr.getState()) {
			case 1:
				// Interpreting the reply body is left entirely to parseUser.
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				// States other than 1 and -1 are marked failed with the fixed UNKNOW_ERROR text.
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
	protected void onPostExecute(UpdateMyInfoRequestResult result) {
		// Runs on the main thread and chooses the listener callback by the flag set during
		// doInBackground.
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
