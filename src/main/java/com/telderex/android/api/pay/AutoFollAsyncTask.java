/*
 * Posts the caller's parameter map to the module-3 endpoint /pay/auto-charge and turns the reply
 * into a TaskResult<String>. The JSON retcode decides the outcome: 1001 is success, and any other
 * code is converted to a message by ActionFeedbackUtils. The context and listener go to the
 * BlockingUiAsyncTask base, which receives the returned result.
 */
package com.telderex.android.api.pay;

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

public class AutoFollAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {
	public AutoFollAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/pay/auto-charge");
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The parameters travel only in the POST body; the URL carries none of them.
			HttpResult hr = HTTPHelper.executeHttpPost(
					createUrl(params[0]), context, params[0]);
			switch (hr.getState()) {
			case 1: {
				// 成功
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if("1001".equals(o.getString("retcode"))){
						result.setSuccess(true);
					}else{
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("设置失败");
				} catch (Exception e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			}
				break;
			// A -1 state and any other non-1 state are handled the same way: failure with the
			// network-error message.
			case -1: {
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
				break;
			default: {
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
				break;
			}
		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
