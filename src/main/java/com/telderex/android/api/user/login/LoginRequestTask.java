/*
 * Logs in with a POST of the first parameter map to the user module's "/login" address, in the
 * background. LoginRequestResult parses and saves the reply, and onPostExecute calls the
 * listener's onSuccess or onFailed on the UI thread. updateProgress is not called here.
 */
package com.telderex.android.api.user.login;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.Map;

/**
 * 登录：参数 phone、passwd(已sha1)
 */
public class LoginRequestTask extends AsyncTask<Map<String, String>, Void, LoginRequestResult> {

	private Context context;
	private LoginRequestListener listener;

	public LoginRequestTask(Context context, LoginRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected LoginRequestResult doInBackground(Map<String, String>... params) {
		LoginRequestResult result = new LoginRequestResult();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The POST is attempted only when HTTPHelper reports a network; otherwise the
			// net_is_close text becomes the failure message.
			HttpResult hr = HTTPHelper.executeHttpPost(RootApi.getInstance(context).getModuleApi(RootApi.USER_API) + "/login",
					context, params[0]);
			if (hr.getState() == 1) {
				result.parseUser(hr.getResult(), context);
			} else {
				result.setResultMsg("网络异常");
			}
		} else {
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(LoginRequestResult result) {
		// Success comes only from parseUser's flag, so network, server and parse failures all
		// reach onFailed with their message.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
