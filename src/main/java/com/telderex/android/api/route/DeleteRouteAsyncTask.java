/*
 * Deletes one route with a POST request and turns the JSON reply into a TaskResult<String> that
 * carries only a success flag and a message, with no payload. The caller's parameter map is used
 * twice: it builds the URL suffix and it is the POST body.
 */
package com.telderex.android.api.route;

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
 * 删除路线的任务
 * 
 * */
public class DeleteRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {


	public DeleteRouteAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}
	
	/**
	 * Appends the fixed delete path to the base address for module 3, then appends whatever
	 * StringUtil.getCheck derives from the same map.
	 */
	public String createUrl(Map<String, String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/routes/delete/")
		.append(StringUtil.getCheck(param, context));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> 	result=new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// Only params[0] is used; any further maps passed to the task are ignored.
			HttpResult hr = HTTPHelper.executeHttpPost(createUrl(params[0]),context, params[0]);
			switch (hr.getState()) {
			case 1:
				try {
					
					JSONObject o = new JSONObject(hr.getResult());
					if("1001".equals(o.getString("retcode"))){
						// 响应中必须带有 return 对象，否则按异常处理
						o.getJSONObject("return");
						result.setMessage("删除路线成功");
						result.setSuccess(true);
					}else{
						// Any retcode other than 1001 is parsed as an int to look up a user
						// message. A non-numeric retcode throws NumberFormatException, which the
						// generic catch below reports as a network error.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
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
		}else{
			// When the connectivity check fails, no request is sent and the message comes from the
			// net_is_close string resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}


}
