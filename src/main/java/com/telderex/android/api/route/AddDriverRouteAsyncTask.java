/*
 * Sends a route-creation POST to "/v2/routes/addproute/" off the UI thread and reduces the reply
 * to a TaskResult holding a success flag and a message for the user. doInBackground checks
 * connectivity, builds the URL from params[0] via createUrl, posts that same map, then maps the
 * HTTP state and the JSON "retcode" onto the result.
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

import org.json.JSONObject;

public class AddDriverRouteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public AddDriverRouteAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);

	}

	public String createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		// The suffix from StringUtil.getCheck is derived from the same map that doInBackground
		// then posts as the body.
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append(
				"/v2/routes/addproute/").append(StringUtil.getCheck(param, context));
		String url = temp.toString();

		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = null;
			// A non-empty "kong" value picks the executeHttpPost overload that takes it as an
			// extra argument; a missing or empty value falls back to posting the map alone.
			if (params[0].get("kong") != null
					&& !"".equals(params[0].get("kong").toString())) {
				hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context,
						params[0], params[0].get("kong").toString());

			} else {

				hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context,
						params[0]);

			}

			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only "1001" is success; any other code, say "2003", is parsed to 2003 and
					// its text is taken from ActionFeedbackUtils.getFeedback.
					if ("1001".equals(o.getString("retcode"))) {
						result.setMessage("恭喜您，路线已生成");
						result.setSuccess(true);
					} else {

						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}

				} catch (Exception e) {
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
