/*
 * Submits an application to join a route as a background POST. createUrl appends a value that
 * StringUtil.getCheck computes from the request parameters to the apply path. doInBackground posts
 * the same parameter map as the body and returns a TaskResult whose message is either the success
 * text or the feedback for the server's retcode.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteRequestAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {
	public RouteRequestAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/routeapply/apply/").append(StringUtil.getCheck(param, context));
		String url = temp.toString();

		return url;
	}

	protected TaskResult<String> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// params[0] is used twice, once for the path value and once as the POST fields, so
			// both come from the same map.
			HttpResult hr = HTTPHelper.executeHttpPost(
					createUrl(params[0]), context, params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {

					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						result.setMessage("申请成功");
						result.setSuccess(true);
					} else {
						// Unlike the other route tasks, failures here use getDefaultFeedback to
						// turn the numeric retcode into text.
						result.setMessage(ActionFeedbackUtils.getDefaultFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					// JSON errors are logged and reported with the generic network-error text.
					DortezoLog.logE(e, this);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}

		return result;
	}
}
