/*
 * Removes a passenger from a route with a GET request whose path carries the route and passenger
 * ids, then reports the outcome as a TaskResult. Unlike the POST tasks, the parameter map is not
 * sent as a body; it only supplies the two path segments.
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

public class DeletePassagerAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public DeletePassagerAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);

	}

	public String createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		// Both "route_id" and "passenger_id" must be present; they are appended without encoding,
		// so route_id "12" and passenger_id "7" give base + "/v3/del_passenger/12/7".
		temp.append(RootApi.getInstance(context).getModuleApi(3)).
		append("/v3/del_passenger/")
		.append(param.get("route_id").toString()).append("/").append(param.get("passenger_id").toString());
		String url = temp.toString();

		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),
					context);
			// Only state 1 parses the reply; -1 and unknown states report a network error.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:

				try {
					JSONObject o = new JSONObject(hr.getResult());
					// On "1001" the fixed success text is used; other codes become integers and
					// are looked up in ActionFeedbackUtils.
					if ("1001".equals(o.getString("retcode"))) {
						result.setSuccess(true);
						result.setMessage("踢出乘客成功");
					} else {
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
					}

				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("踢出乘客");
				}  catch (Exception e) {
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
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

}
