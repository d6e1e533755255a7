/*
 * Saves the user's settings by POSTing the parameter map and turns the JSON reply into a
 * TaskResult. createUrl appends a checksum of that map, from StringUtil.getCheck, to the
 * "/set_user_config/" path. doInBackground sends the same map as the request body. A retcode of
 * "1001" means success, other codes are looked up in ActionFeedbackUtils, and being offline, an
 * HTTP failure or malformed JSON each give success false.
 */
package com.telderex.android.api.user.set;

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

public class UserSetAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public UserSetAsyncTask(Context context,
			OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	/**
	 * The checksum is computed from the map passed here, so doInBackground hands parameters[0]
	 * both to this method and as the POST body, keeping path and body derived from the same
	 * entries.
	 */
	public String createUrl(Map<String, String> map) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4))
				.append("/set_user_config/")
				.append(StringUtil.getCheck(map, context));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(
			HashMap<String, String>...parameters) {
		TaskResult<String> result = new TaskResult<String>();

		// Offline, no request is sent and the message comes from the net_is_close string resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(
					createUrl(parameters[0]), context, parameters[0]);

			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					String id = o.getString("retcode");
					if ("1001".equals(id)) {
						result.setMessage("处理成功");
						result.setSuccess(true);
					} else {
						// Other codes are parsed with Integer.parseInt before the feedback lookup,
						// so they are expected as numeric strings.
						result.setMessage(ActionFeedbackUtils
								.getFeedback(Integer.parseInt(o
										.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Any reply that is not a JSON object with a retcode field lands here and is
					// logged.
					result.setMessage("网络异常");
					result.setSuccess(false);
					DortezoLog.logE(e, this);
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
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}

		return result;
	}

}
