/*
 * Posts a route invitation to a fixed path, sending the caller's parameter map as the POST body,
 * and turns the JSON retcode into a result message. Retcode "1001" means the invitation was sent;
 * any other code is translated by ActionFeedbackUtils.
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
 * 发送路线邀请异步任务
 */
public class SendRouteInviteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

	public SendRouteInviteAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * param is not read, so the URL is always module base 3 plus "/v2/routes/invite".
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		
		temp.append(RootApi.getInstance(context).getModuleApi(3));
		temp.append("/v2/routes/invite");
		
		
		
		
		String url = temp.toString();
		return url;
		
	}
	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params)  {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context, params[0]);
			switch (hr.getState()) {
				case 1:
					try {
						JSONObject o = new JSONObject(hr.getResult());
						
						
						if("1001".equals(o.getString("retcode"))){
							result.setMessage("邀请已发送");
							result.setSuccess(true);
						}else {
							// The retcode is parsed as an int. A non-numeric code throws
							// NumberFormatException, which the broad catch below turns into the
							// network-error message.
							result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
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
		}else {
			result.setMessage(context.getResources().getString((R.string.net_is_close)));
			result.setSuccess(false);
		}
		return result;
	}

}
