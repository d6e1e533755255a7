/*
 * Sends params[0] by POST to the fixed "/routeapply/invite" endpoint in the background and returns
 * a TaskResult of success flag and message. With no network it stops at the net_is_close message;
 * otherwise state 1 leads to JSON parsing, where retcode "1001" with a "return" object means
 * success.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DealRouteInviteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public DealRouteInviteAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);

	}

	public String createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		// No check suffix is added and param is not used, so each call gets the same URL.
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append(
				"/routeapply/invite");
		String url = temp.toString();

		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),
					context, params[0]);
			// State -1 and any state besides 1 fall through to the same network-error result.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						// This is kept for its side effect: a missing or non-object "return"
						// throws JSONException, so success also needs that field.
						o.getJSONObject("return");
						result.setMessage("处理成功");
						result.setSuccess(true);
					} else {

						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Parse failures are logged through DortezoLog and reported with the
					// network-error message.
					result.setMessage("网络异常");
					result.setSuccess(false);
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
