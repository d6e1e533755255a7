/*
 * Requests the notice collection for one user on a background thread and hands the parsed
 * GetNoticeRequestResult to a listener on the UI thread. doInBackground builds the URL into the
 * url field, checks connectivity and sends a GET. On state 1 it lets the result parse the body.
 * onPostExecute then calls onSuccess or onFailed according to the result's success flag.
 */
package com.telderex.android.api.user.notice;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.notice.GetNoticeRequestListener;
import com.dortezo.android.common.api.user.notice.GetNoticeRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class GetNoticeRequestTask extends AsyncTask<Map<String, String>, Void, GetNoticeRequestResult> {

	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String findUserTag = "api.php";
	private GetNoticeRequestListener listener;

	private String url;
	private Context context;

	public GetNoticeRequestTask(Context context, GetNoticeRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// The path ends with the uid from the map and a check value that StringUtil.getCheck
		// computes from the same map and context. uid must be present, or toString on the null
		// value throws.
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/notice/collect/").append(param.get("uid").toString()).append("/").append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected GetNoticeRequestResult doInBackground(Map<String, String>... params) {
		GetNoticeRequestResult result = new GetNoticeRequestResult();
		// createUrl runs before the connectivity check, so the uid key is needed even when the
		// network is off.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// State -1 copies the HTTP layer's own error message into the result. Other states
			// other than 1 clear the success flag and use a fixed message.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg("未知错误");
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
	protected void onPostExecute(GetNoticeRequestResult result) {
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
