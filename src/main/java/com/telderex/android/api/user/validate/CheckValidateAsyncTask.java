/*
 * Posts a phone-check request in the background and turns the JSON reply into a TaskResult
 * carrying a message and a success flag. createUrl appends to the getModuleApi(4) root
 * "/check_phone/" and a segment that StringUtil.getCheck computes from the parameter map.
 * doInBackground posts that same map as the request body.
 */
package com.telderex.android.api.user.validate;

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

public class CheckValidateAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String>{

	public CheckValidateAsyncTask( Context context,
			OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4)).append("/check_phone/")
				.append(StringUtil.getCheck(param,context));
		
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The same map feeds both the URL segment and the POST body, so the two are always
			// computed from identical input.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only retcode "1001" counts as success. The "return" object is fetched only
					// so that a reply without it throws JSONException and ends up in the failure
					// branch.
					if ("1001".equals(o.getString("retcode"))) {
						o.getJSONObject("return");
						
						result.setMessage("处理成功");
						result.setSuccess(true);
					} else {
						// Any other code is parsed as an integer and turned into display text by
						// ActionFeedbackUtils.
						String feedback = ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode")));
						result.setMessage(feedback);
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key gets the same message as a failed request,
					// and the exception is logged.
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
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
