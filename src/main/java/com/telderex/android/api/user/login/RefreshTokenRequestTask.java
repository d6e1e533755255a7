/*
 * Sends the refresh request on a background thread and reports back on the main thread.
 * doInBackground builds one RefreshTokenRequestResult: with no network it carries a resource
 * message, after a failed POST it carries a network error message, and otherwise parseToken fills
 * it. onPostExecute then calls onSuccess or onFailed according to isIfSucess. Execute the task
 * with a single map that holds refresh_token.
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
 * 用 refresh_token 换取新的 access_token：参数 refresh_token
 */
public class RefreshTokenRequestTask extends AsyncTask<Map<String, String>, Void, RefreshTokenRequestResult> {

	private Context context;
	private RefreshTokenRequestListener listener;

	public RefreshTokenRequestTask(Context context, RefreshTokenRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected RefreshTokenRequestResult doInBackground(Map<String, String>... params) {
		RefreshTokenRequestResult result = new RefreshTokenRequestResult();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// Only params[0] is sent. The URL is the user module base followed by /refresh_token.
			HttpResult hr = HTTPHelper.executeHttpPost(RootApi.getInstance(context).getModuleApi(RootApi.USER_API) + "/refresh_token",
					context, params[0]);
			// A state other than 1 is treated as a failed request, and the body is never parsed.
			if (hr.getState() == 1) {
				result.parseToken(hr.getResult(), context);
			} else {
				result.setResultMsg("网络异常");
			}
		} else {
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(RefreshTokenRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
