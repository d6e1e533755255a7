/*
 * Queries the status of a route application on a background thread and hands the parsed
 * RouteStatusRequestResult to a RouteStatusRequestListener. createUrl writes the address into the
 * url field, so doInBackground calls it before the request is sent.
 * RouteStatusRequestResult.parseUser parses the GET response body, and onPostExecute then calls
 * onSuccess or onFailed on the UI thread, depending on isIfSucess.
 */
package com.telderex.android.api.route;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.route.status.RouteStatusRequestListener;
import com.dortezo.android.common.api.route.status.RouteStatusRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

// 申请状态查询 异步请求类

public class RouteStatusRequestTask extends
		AsyncTask<Map<String, String>, Void, RouteStatusRequestResult> {

	/**
	 * Message used when the HTTP helper returns a state other than 1 or -1.
	 */
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";

	private String url;
	private Context context;
	private RouteStatusRequestListener listener;

	public RouteStatusRequestTask(Context context,
			RouteStatusRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		// uid and rid feed both the check value and the query string; a missing key appends the
		// text "null".
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/v3/routeapply/applystatus/")
				.append(StringUtil.getCheck(param, context)).append("?uid=")
				.append(param.get("uid")).append("&rid=")
				.append(param.get("rid"));
		url = temp.toString();

	}

	@Override
	protected RouteStatusRequestResult doInBackground(Map<String, String>... params) {

		RouteStatusRequestResult result = new RouteStatusRequestResult();
		// The url is built before the network check, so the field is set even when no request
		// follows.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				// For state -1 the helper's own error message is passed through instead of a fixed
				// text.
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
	protected void onPostExecute(RouteStatusRequestResult result) {
		// Runs on the UI thread after doInBackground; the listener is called without a null check,
		// so one must be supplied at construction.
		if (result.isIfSucess()) {
			// 成功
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
