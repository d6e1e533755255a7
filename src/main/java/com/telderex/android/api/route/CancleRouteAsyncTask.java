/*
 * Cancels a route application by posting params[0] to "/routeapply/cancel" in the background and
 * turning the JSON reply into a TaskResult. A missing network short-circuits to the net_is_close
 * message; otherwise the HTTP state and "retcode" decide success and the message shown.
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

public class CancleRouteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public CancleRouteAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);

	}

	public String createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		// The URL is fixed; param is ignored.
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append(
				"/routeapply/cancel");
		String url = temp.toString();

		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {

			// There is no "kong" branch here: the map is always posted with the three-argument
			// overload.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),
					context, params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						// The object is discarded, but the lookup throws JSONException when
						// "return" is absent or not an object, so a "1001" reply without it ends
						// as a failure.
						o.getJSONObject("return");
						result.setMessage("取消成功");
						result.setSuccess(true);
					} else {

						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Neither catch logs; both give the same failure message, so JSON errors and
					// others, such as a non-numeric retcode, look alike to the caller.
					result.setMessage("网络异常");
					result.setSuccess(false);
				} catch (Exception e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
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
