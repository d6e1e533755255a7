/*
 * Sends profile edits as an HTTP POST to the "/edit/" endpoint, whose path ends in
 * StringUtil.getCheck of the posted map, and converts the JSON reply into a TaskResult.
 * doInBackground parses the reply body directly without a switch on the HTTP state. A retcode of
 * "1001" gives success with a fixed message, and other codes are translated by
 * ActionFeedbackUtils.
 */
package com.telderex.android.api.user.update;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public UpdateUserAsyncTask(Context context,
			OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	/**
	 * Builds the URL from the same map that doInBackground later posts, so the checksum in the
	 * path is computed over the body's entries.
	 */
	public String createUrl(Map<String, String> map) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4))
				.append("/edit/").append(StringUtil.getCheck(map, context));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(
			HashMap<String, String>...parameters) {
		TaskResult<String> result = new TaskResult<String>();

		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(
					createUrl(parameters[0]), context, parameters[0]);
			// A reply body that is not a JSON object with a retcode field ends in the catch with
			// success false and a fixed failure message.
			try {
				JSONObject o = new JSONObject(hr.getResult());
				String id = o.getString("retcode");
				if ("1001".equals(id)) {
					result.setSuccess(true);
					result.setMessage("修改成功");
				} else {
					result.setSuccess(false);
					// The retcode is parsed with Integer.parseInt for the feedback lookup, so
					// non-success codes are expected as numeric strings.
					result.setMessage(ActionFeedbackUtils.getFeedback(Integer
							.parseInt(o.getString("retcode"))));
				}
			} catch (JSONException e) {
				result.setSuccess(false);
				result.setMessage("修改失败");
			}
		} else {
			// Offline, nothing is sent and the message comes from the net_is_close string
			// resource.
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
		}

		return result;
	}

}
