/*
 * Sends the password-reset form as a POST to the user module's reset_passwd address and hands the
 * parsed result to a listener. The request runs in the background, and onPostExecute reports on
 * the UI thread. Only the first parameter map is used.
 */
package com.telderex.android.api.user.forgotpsw;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.forgotpsw.ForgotRequestListener;
import com.dortezo.android.common.api.user.forgotpsw.ForgotRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

/**
 * 重置密码：参数 phone、validate_code、passwd、passwd_confirmation
 */
public class ForgotRequestTask extends AsyncTask<Map<String, String>, Void, ForgotRequestResult> {

	private Context context;
	private ForgotRequestListener listener;

	public ForgotRequestTask(Context context, ForgotRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected ForgotRequestResult doInBackground(Map<String, String>... params) {
		ForgotRequestResult result = new ForgotRequestResult();
		// With no network, nothing is sent and the result carries the net_is_close text, so the
		// listener gets onFailed.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The path ends with a check value that StringUtil computes from the same parameter
			// map that is posted.
			String url = RootApi.getInstance(context).getModuleApi(RootApi.USER_API) + "/reset_passwd/"
					+ StringUtil.getCheck(params[0], context);
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			// State 1 only means the HTTP call worked; parseUser decides whether the reset
			// succeeded. Any other state gives a fixed network-error message.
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
	protected void onPostExecute(ForgotRequestResult result) {
		// Success comes only from the flag that parseUser sets.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
