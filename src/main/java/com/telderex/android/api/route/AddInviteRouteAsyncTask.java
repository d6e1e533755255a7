/*
 * Posts an invite-route request to "/v2/routes/invite-route" in the background and turns the reply
 * into a TaskResult with a success flag and a user message. doInBackground checks connectivity
 * first, then posts params[0], optionally with its "kong" value, and reads the JSON "retcode" to
 * pick success or a feedback message.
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

import org.json.JSONObject;

/**
 * 创建邀请线路的Task
 */
public class AddInviteRouteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public AddInviteRouteAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * Unlike the other route-creation tasks, no check suffix is appended; param is not read, so
	 * every call gets the same URL.
	 */
	public String createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append(
				"/v2/routes/invite-route");
		String url = temp.toString();

		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = null;
			if (params[0].get("kong") != null
					&& !"".equals(params[0].get("kong").toString())) {
				hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context,
						params[0], params[0].get("kong").toString());

			} else {

				hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context,
						params[0]);

			}

			// Only state 1 goes on to parse the body; -1 and every other state give the same
			// network-error message.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						result.setMessage("恭喜您，路线已生成");
						result.setSuccess(true);
					} else {

						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}

				} catch (Exception e) {
					// A body that is not JSON, lacks "retcode", or has a non-numeric code is
					// reported as a network error, and the exception is logged.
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
