/*
 * Sends a car edit form as an HTTP POST on a background thread and turns the server reply into a
 * TaskResult that holds a message and a success flag. The first map passed to execute supplies the
 * form fields. Its "kong" entry is also passed as a separate argument to
 * HTTPHelper.executeHttpPost. Blocking and delivery to the listener come from BlockingUiAsyncTask.
 */
package com.telderex.android.api.user.car;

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

public class UpdateCarNoFileAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public UpdateCarNoFileAsyncTask(Context context,
			OnTaskCompleteListener<String> l) {
		super(context, l);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// The endpoint is the base address that RootApi returns for module 3, followed by a fixed
		// path.
		temp.append(
				RootApi.getInstance(context).getModuleApi(3)).append("/v2/car/car-edit");
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		// When the device is offline, no request is made and the message comes from the
		// net_is_close string resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),
					context, params[0], params[0].get("kong"));
			// Only state 1 parses a body; -1 and every other state produce the same failure
			// message.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				JSONObject o;
				try {
					o = new JSONObject(hr.getResult());
					// Only retcode "1001" counts as success. Any other code is passed through
					// Integer.parseInt to ActionFeedbackUtils.getFeedback, so it must be numeric
					// text.
					if ("1001".equals(o.getString("retcode"))) {
						result.setMessage("添加车辆成功");
						result.setSuccess(true);
					} else {
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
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
