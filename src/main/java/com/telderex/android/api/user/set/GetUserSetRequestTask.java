/*
 * Requests the user's settings with an HTTP GET and reports the parsed GetUserSetRequestResult to
 * a listener. doInBackground first stores the endpoint in the url field via createUrl and checks
 * connectivity. It then either lets the result parse the reply body or records an error message.
 * onPostExecute, which AsyncTask runs on the main thread, routes the result to onSuccess or
 * onFailed according to isIfSucess.
 */
package com.telderex.android.api.user.set;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.set.GetUserSetRequestListener;
import com.dortezo.android.common.api.user.set.GetUserSetRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class GetUserSetRequestTask extends
		AsyncTask<Map<String, String>, Void, GetUserSetRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	private Context context;
	private String url;
	private GetUserSetRequestListener listener;
	public static final String findUserTag = "api.php";

	public GetUserSetRequestTask(Context context,
			GetUserSetRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Stores the URL in a field rather than returning it, so it has to run before doInBackground
	 * reads url.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4))
		.append("/user_config");
		url = temp.toString();

	}

	// MD5 over all key/value pairs (password hashed first), salted with the API key
	public String getCheck(Map<String, String> map) {
		StringBuffer check = new StringBuffer();
		// Entries are concatenated in the map's iteration order, so the digest depends on that
		// order; for {"a":"1","passwd":"x"} in that order the input is "a1passwd" followed by the
		// Shal value of "x".
		for (Map.Entry<String, String> e : map.entrySet()) {
			check.append(e.getKey());
			if (e.getKey().equals("passwd")) {
				check.append(StringUtil.Shal(e.getValue()));
			} else {
				check.append(e.getValue());
			}
		}
		String m1 = StringUtil.MD5(check.toString());
		// The first digest is joined to the RootApi salt with a dot and hashed again, giving
		// MD5(MD5(pairs) + "." + salt).
		String m2 = m1 + "." + RootApi.getInstance(context).getKeySolt();

		return StringUtil.MD5(m2);
	}

	@Override
	protected GetUserSetRequestResult doInBackground(
			Map<String, String>... parameters) {

		GetUserSetRequestResult result = new GetUserSetRequestResult();
		// parameters[0] is read unconditionally, so execute must be called with at least one map.
		createUrl(parameters[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			case 1:
				// State 1 leaves parsing of the body to the result object.
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				// State -1 passes HttpResult's own error text through.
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
	protected void onPostExecute(GetUserSetRequestResult result) {
		// Runs on the main thread after doInBackground, so the listener callbacks can update the
		// UI.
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
