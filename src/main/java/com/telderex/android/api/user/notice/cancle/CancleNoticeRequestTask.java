/*
 * Sends a cancel request to the "/routeapply/cancel" path under module API 3 off the UI thread and
 * hands the outcome to a CancleNoticeRequestListener. doInBackground checks connectivity, builds
 * the URL into the url field, posts the parameter map and turns the HTTP state into a
 * CancleNoticeRequestResult. onPostExecute then calls onSuccess or onFailed depending on that
 * result's success flag.
 */
package com.telderex.android.api.user.notice.cancle;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.notice.cancle.CancleNoticeRequestListener;
import com.dortezo.android.common.api.user.notice.cancle.CancleNoticeRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.Map;

public class CancleNoticeRequestTask extends AsyncTask<Map<String, String>, Void, CancleNoticeRequestResult> {
	
	private Context context;

	private CancleNoticeRequestListener listener;

	public static final String NET_CLOSED = "网络未开启";
	
	public static final String UNKNOW_ERROR = "未知错误";

	public static final String findUserTag = "api.php";

	public CancleNoticeRequestTask(Context context, CancleNoticeRequestListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Written by createUrl and read right after it in doInBackground, so createUrl must run before
	 * the post.
	 */
	private String url;

	public void createUrl(Map<String, String> param) {
		
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/routeapply/cancel");		
		url = temp.toString();

	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(CancleNoticeRequestResult result) {

		// The result is never null here, because doInBackground returns a freshly built result on
		// every path.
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

	@Override
	protected CancleNoticeRequestResult doInBackground(Map<String, String>... params) {
		CancleNoticeRequestResult result = new CancleNoticeRequestResult();

		createUrl(params[0]);
		// When offline, no request is sent and the message comes from the localized net_is_close
		// resource rather than the NET_CLOSED constant.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// req data
			HttpResult hr = HTTPHelper.executeHttpPost(url, context,
					params[0]);

			// State 1 means a response body is available and is handed to parseUser. State -1
			// passes the helper's own error text through. Any other state is reported as
			// UNKNOW_ERROR.
			switch (hr.getState()) {
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(),context);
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

}
