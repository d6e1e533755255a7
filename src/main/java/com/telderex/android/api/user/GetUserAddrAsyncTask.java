/*
 * Fetches the user's saved home and work addresses with their coordinates. createUrl gives a fixed
 * GET address on module 4 and ignores the parameter map. doInBackground checks the network, sends
 * the request and, on retcode 1001, copies the addrs object into a flat map of six string entries.
 */
package com.telderex.android.api.user;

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

/**
 * 异步获取用户的home,company的addr信息
 */
public class GetUserAddrAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>,HashMap<String,String>>{
	public GetUserAddrAsyncTask(Context context,
			OnTaskCompleteListener<HashMap<String, String>> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}
	
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		
		temp.append(RootApi.getInstance(context).getModuleApi(4));
		temp.append("/v2/user/addr");
		
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<HashMap<String,String>> doInBackground(HashMap<String,String>... params) {
		TaskResult<HashMap<String,String>> result =  new TaskResult<HashMap<String,String>>();
		
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch(hr.getState()){
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if("1001".equals(o.getString("retcode"))){
						// Success is set before the addrs reads, so a missing field still reaches
						// the catch, which sets it back to false.
						result.setSuccess(true);
						
						// All six values are read as strings, so coordinates reach callers as
						// text, not numbers.
						JSONObject addrO = o.getJSONObject("return").getJSONObject("addrs");
						
						HashMap<String,String> map = new HashMap<String,String>();
						
						// Server work_ keys are renamed to company_ keys, so a work_lat of "31.2"
						// is stored as company_lat "31.2"; home keys keep their names.
						map.put("company_addr", addrO.getString("work_addr"));
						map.put("company_lng",addrO.getString("work_lng"));
						map.put("company_lat", addrO.getString("work_lat"));
						
						map.put("home_addr",addrO.getString("home_addr"));
						map.put("home_lng", addrO.getString("home_lng"));
						map.put("home_lat", addrO.getString("home_lat"));
						
						result.setResult(map);
					}
					else{
						result.setSuccess(false);
						// Non-1001 codes are parsed as integers and mapped to feedback by
						// ActionFeedbackUtils.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks any addrs field fails with a fixed failure
					// text and no map.
					result.setSuccess(false);
					result.setMessage("设置失败");
				}
				break;
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			default:
				// State -1 and every other non-1 state give the same network error text here.
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
		}
		else{
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
