/*
 * Requests a page of routes near a coordinate on a background thread and hands the parsed result
 * to a listener. createUrl stores the list address in the url field, and doInBackground calls it
 * before the GET. GetRouteListByAddrRequestResult parses the body itself. onPostExecute then
 * passes the result to onSuccess or onFailed according to its success flag.
 */
package com.telderex.android.api.route;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.route.routelist.GetRouteListByAddrRequestListener;
import com.dortezo.android.common.api.route.routelist.GetRouteListByAddrRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class GetRouteListByAddrRequestTask extends
        AsyncTask<Map<String, String>, Void, GetRouteListByAddrRequestResult> {
	public static final String findUserTag = "api.php";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	/**
	 * The url field is written by createUrl and read by doInBackground, and it is rebuilt on every
	 * run.
	 */
	private String url;
	private GetRouteListByAddrRequestListener listener;
	private Context context;

	public GetRouteListByAddrRequestTask(Context context,
			GetRouteListByAddrRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The path ends with the check value StringUtil.getCheck derives from the whole parameter map.
	 * Then lng, lat, offset and type are added as query parameters, for example
	 * "?lng=116.4&lat=39.9&offset=0&type=1", and all four keys must be present.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
        .append("/v2/route/list/")
        .append(StringUtil.getCheck(param, context));
		temp.append("?lng=").append(param.get("lng").toString());
		temp.append("&lat=").append(param.get("lat").toString());
		temp.append("&offset=").append(param.get("offset").toString());
		temp.append("&type=").append(param.get("type").toString());
		this.url = temp.toString();
	}

	@Override
	protected GetRouteListByAddrRequestResult doInBackground(Map<String, String>... params) {

		GetRouteListByAddrRequestResult result = new GetRouteListByAddrRequestResult();
		// The address is built before the connectivity check, so missing parameters fail even when
		// offline.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(this.url, context);
			// State 1 passes the raw body to the result to parse. State -1 copies the helper's
			// error message and leaves the success flag as the result already holds it. Any other
			// state is reported as an unknown error.
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(),context);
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
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(GetRouteListByAddrRequestResult result) {
		// The listener is called on the UI thread and receives the same result object in both
		// branches.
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
