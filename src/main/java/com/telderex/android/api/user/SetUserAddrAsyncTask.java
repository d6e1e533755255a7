/*
 * Posts the caller's parameter map to a set-address endpoint on a background task and turns the
 * JSON reply into a TaskResult that carries a success flag and a user-facing message. The
 * BlockingUiAsyncTask base supplies context, the listener and TaskResult. doInBackground builds
 * the URL, checks the network, posts the same map as form data, and classifies the reply.
 */
package com.telderex.android.api.user;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserAddrAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public SetUserAddrAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * Returns a fixed path appended to module 4's base URL; param is not read.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		temp.append(RootApi.getInstance(context).getModuleApi(4)).append(
				"/v2/user/set-addr");

		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),
					context, params[0]);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Success means exactly the string retcode "1001". Any other code is parsed as
					// an int and mapped to a message by ActionFeedbackUtils, e.g. retcode "2003"
					// becomes getFeedback(2003).
					if ("1001".equals(o.getString("retcode"))) {
						result.setSuccess(true);
						result.setMessage("设置成功");
					} else {
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils
								.getFeedback(Integer.parseInt(o.getString(
										"retcode"))));
					}

				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("设置失败");
				} catch (Exception e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
				break;
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}

		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
		}

		return (result);
	}

}
