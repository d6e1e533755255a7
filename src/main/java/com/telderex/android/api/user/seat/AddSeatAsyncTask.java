/*
 * Sends a GET to "/v3/add_seat/" plus the "route_id" parameter under module API 3, inside
 * BlockingUiAsyncTask's background step. It reduces the reply to a TaskResult<String> that carries
 * only a success flag and a message. Retcode "1001" counts as success. Every other outcome is a
 * failure whose text depends on where it went wrong.
 */
package com.telderex.android.api.user.seat;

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

public class AddSeatAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>, String>{
	
	
	public AddSeatAsyncTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	} 
	
	/**
	 * "route_id" must be in the map; if it is absent, toString on null throws before any request
	 * is made.
	 */
	public  String createUrl(Map<String,String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/v3/add_seat/").append(param.get("route_id").toString());		
		
		return temp.toString();
	}
	
	
	@Override
	protected 
	TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>(); 
		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr= HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");						
				result.setSuccess(false);
				break;
				
			case 1:
				// A body that is not valid JSON, or has no retcode, gives the "add failed" text.
				// Other exceptions, such as a non-numeric retcode, give the network-error text.
				try {
					JSONObject o  = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						result.setSuccess(true);
						result.setMessage("添加成功");
					} else {
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("添加失败");
				}catch(Exception e){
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
			// Offline short-circuits with the localized net_is_close string.
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}

		return result;
	}

}
