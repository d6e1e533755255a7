/*
 * Fetches another user's profile with a GET to the main module's v2 all_user_info address and
 * passes the parsed result to a listener on the UI thread. Only the "uid" entry of the first map
 * is read.
 */
package com.telderex.android.api.user.friend;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.friend.MyInfoRequestListener;
import com.dortezo.android.common.api.user.friend.MyInfoRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

/**
 * 加载他人的个人主页信息：参数 uid
 */
public class MyInfoRequestTask extends AsyncTask<Map<String, String>, Void, MyInfoRequestResult> {

	private Context context;
	private MyInfoRequestListener listener;

	public MyInfoRequestTask(Context context, MyInfoRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected MyInfoRequestResult doInBackground(Map<String, String>... params) {
		MyInfoRequestResult result = new MyInfoRequestResult();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The uid goes into the path twice: as itself, and as the input of
			// StringUtil.getUidCheck, which appends a check segment.
			String uid = params[0].get("uid");
			String url = RootApi.getInstance(context).getModuleApi(RootApi.MAIN_API) + "/v2/all_user_info/" + uid + "/"
					+ StringUtil.getUidCheck(uid, context);
			// A GET with no body, unlike the POST-based tasks.
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			if (hr.getState() == 1) {
				// State 1 hands the body to the result's parser. Other states set a fixed
				// network-error message, and the listener gets onFailed.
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
	protected void onPostExecute(MyInfoRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
