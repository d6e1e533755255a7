/*
 * Fetches a user's route information on a background thread with an HTTP GET and reports the
 * parsed result to a listener on the UI thread. doInBackground builds the URL into the url field,
 * checks connectivity, runs the request and fills a RouteMileageRequestResult. onPostExecute then
 * sends that result to onSuccess or onFailed according to its success flag.
 */
package com.telderex.android.api.user.mileage;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.mileage.RouteMileageRequestListener;
import com.dortezo.android.common.api.user.mileage.RouteMileageRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.Map;

public class RouteMileageRequestTask extends AsyncTask<Map<String, String>, Void, RouteMileageRequestResult> {

	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String findUserTag = "api.php";
	private RouteMileageRequestListener listener;

	private String url;
	private Context context;

	public RouteMileageRequestTask(Context context, RouteMileageRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// The endpoint is the base address RootApi returns for module 3 followed by a fixed path.
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/route/userrouteinfo");
		url = temp.toString();
	}

	@Override
	protected RouteMileageRequestResult doInBackground(Map<String, String>... params) {
		RouteMileageRequestResult result = new RouteMileageRequestResult();
		// params[0] is read directly, so execute must be given at least one map.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			// On state 1 the result parses the response body itself, and its success flag comes
			// from that parsing.
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				result.setResultMsg("网络异常");
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg("网络异常");
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(RouteMileageRequestResult result) {
		// This runs on the UI thread, so the listener callbacks can update views directly.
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
