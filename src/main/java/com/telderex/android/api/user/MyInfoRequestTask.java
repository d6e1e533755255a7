/*
 * Fetches the current user's full profile off the UI thread and hands it to a listener.
 * doInBackground first builds the request URL from the stored user_id and a check value. Then,
 * only when the network check passes, it issues a GET and lets the result object parse the reply
 * body. onPostExecute routes the result to onSuccess or onFailed by its success flag. The url
 * field is written by createUrl and read by doInBackground, so createUrl must run before the GET.
 */
package com.telderex.android.api.user;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.MyInfoRequestListener;
import com.dortezo.android.common.api.user.MyInfoRequestResult;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class MyInfoRequestTask extends
		AsyncTask<Map<String, String>, Void, MyInfoRequestResult> {
	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String findUserTag = "api.php";
	private String url;
	private Context context;
	private MyInfoRequestListener listener;

	public MyInfoRequestTask(Context context, MyInfoRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The param map is not read. The URL is the module 3 base, then /v2/all_user_info/, the stored
	 * uid, a slash, and a check value that StringUtil derives from that same uid.
	 */
	public void createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		String uid = ConfigManager.getInstance(context).getProperty("user_id")
				.toString();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/v2/all_user_info/").append(uid).append("/")
				.append(StringUtil.getUidCheck(uid, context));

		url = temp.toString();

	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected MyInfoRequestResult doInBackground(
			Map<String, String>... params) {

		MyInfoRequestResult result = new MyInfoRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpGet(url, context);

			// State 1 hands the raw body to parseUser. State -1 sets only the message, so the
			// success flag keeps whatever value the new result object started with. Any other
			// state forces failure.
			switch (hr.getState()) {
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
			result.setResultMsg(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(MyInfoRequestResult result) {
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
