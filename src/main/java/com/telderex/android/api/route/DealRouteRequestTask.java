/*
 * Posts params[0] to "/routeapply/check/" with a check suffix on a plain AsyncTask and hands the
 * parsed DealRouteRequestResult to a DealRouteRequestListener on the UI thread. doInBackground
 * stores the URL in a field through createUrl, checks connectivity, posts, and lets
 * DealRouteRequestResult.parseUser interpret a state-1 body; onPostExecute then calls onSuccess or
 * onFailed according to isIfSucess.
 */
package com.telderex.android.api.route;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.route.deal.DealRouteRequestListener;
import com.dortezo.android.common.api.route.deal.DealRouteRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class DealRouteRequestTask extends
		AsyncTask<Map<String, String>, Void, DealRouteRequestResult> {

	private Context context;
	/**
	 * This is set by createUrl and read by doInBackground, so createUrl must run before the post.
	 */
	private String url;
	private DealRouteRequestListener listener;

	public final static String NET_CLOSED = "网络未开启";
	public final static String UNKNOW_ERROR = "未知错误";
	public final static String findUserTag = "api.php";

	public DealRouteRequestTask(Context context,
			DealRouteRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append(
				"/routeapply/check/").append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected DealRouteRequestResult doInBackground(Map<String, String>... params) {
		DealRouteRequestResult findUserResult = new DealRouteRequestResult();
		// The URL is built before the connectivity check, so it is computed even when no request
		// follows.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			switch (hr.getState()) {
			case -1:
				// Only the message is set here, taken from the HttpResult error text; the success
				// flag keeps whatever value the result object started with.
				findUserResult.setResultMsg(hr.getErrorMsg());
				break;
			case 1:

				findUserResult.parseUser(hr.getResult(), context);
				break;

			default:
				findUserResult.setIfSucess(false);
				findUserResult.setResultMsg(UNKNOW_ERROR);
				break;
			}

		} else {
			findUserResult.setIfSucess(false);
			findUserResult.setResultMsg(context.getResources().getString(
					R.string.net_is_close));

		}
		return findUserResult;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(DealRouteRequestResult result) {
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
