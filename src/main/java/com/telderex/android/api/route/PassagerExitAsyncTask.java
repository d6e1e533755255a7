/*
 * Asks the server to remove the passenger from a route and reports the outcome as a success flag
 * plus a message. createUrl puts route_id directly into the path, and doInBackground sends a GET
 * request, mapping retcode 1001 to success and any other code to ActionFeedbackUtils text.
 */
package com.telderex.android.api.route;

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

public class PassagerExitAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

	public PassagerExitAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		// route_id has to be present: calling toString() on a missing value throws a
		// NullPointerException before any request is made.
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/v3/passenger_quit/").append(param.get("route_id").toString());
		String url = temp.toString();
		return url;
	}

	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						result.setSuccess(true);
						result.setMessage("退出路线成功");
					} else {
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("退出路线失败");
				} catch (Exception e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}

		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
