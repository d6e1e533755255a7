/*
 * Sends a follow request for a user and reports the outcome as a message, with no payload.
 * createUrl joins the module 4 base, a fixed path and the string StringUtil.getCheck derives from
 * the parameter map. doInBackground posts that same map as the request body once the network check
 * passes, then reads retcode from the JSON reply.
 */
package com.telderex.android.api.user;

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

/**
 * 关注某人
 */
public class AddAttentionAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>,String >{
	public AddAttentionAsyncTask(Context context, OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4));
		temp.append("/fan/attention/").append(StringUtil.getCheck(param,context));
		
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// The first parameter map is used both for the URL suffix and as the POST body, so
			// callers must pass at least one map.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]), context,params[0]);
			// Only state 1 is parsed. Other states fail with a network message.
			if(hr.getState()==1){
				try {
					JSONObject o = new JSONObject(hr.getResult());
					
					// Retcode 1001 sets success with a fixed confirmation text; any other code is
					// parsed as an integer and mapped to feedback by ActionFeedbackUtils.
					if("1001".equals(o.getString("retcode"))){
						result.setSuccess(true);
						result.setMessage("关注成功");
					}
					else{
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					// A reply that is not JSON or has no retcode fails with a fixed follow-failure
					// text.
					result.setSuccess(false);
					result.setMessage("关注失败");
				}
			}
			else{
				result.setMessage("网络异常");
			}
		}
		else{
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
