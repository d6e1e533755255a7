/*
 * Fetches the user's role data, returns route and car counts, and saves auth and driver state into
 * ConfigManager. createUrl gives a fixed GET address on module 4 and does not read the parameter
 * map. On retcode 1001, doInBackground fills the result map and writes four properties, so later
 * readers of ConfigManager see the values from the latest successful call.
 */
package com.telderex.android.api.user;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的车主相关状态
 */
public class GetDriverStatusAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>,HashMap<String,String> >{
	public GetDriverStatusAsyncTask(Context context, OnTaskCompleteListener<HashMap<String,String>> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4));
		temp.append("/v2/user/role");
		
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<HashMap<String, String>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<HashMap<String, String>> result = new TaskResult<HashMap<String, String>>();
		
		HashMap<String, String> data = new HashMap<String, String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			if(hr.getState()==1){
				try {
					JSONObject o = new JSONObject(hr.getResult());
					
					if("1001".equals(o.getString("retcode"))){
						result.setSuccess(true);
						// Both counts are read as ints and stored as decimal strings, so a
						// pub_route of 3 becomes "3".
						data.put("pub_route", o.getJSONObject("return").getInt("pub_route")+"");
						data.put("car_num", o.getJSONObject("return").getInt("car_num")+"");
						result.setResult(data);
						
						// Success and the map are set before these reads, so a JSONException from
						// a missing user_auth or auth field turns success false while the map
						// stays on the result.
						JSONObject uO = o.getJSONObject("return").getJSONObject("user_auth");
						// Each auth value is written as a string property in turn; a missing one
						// throws JSONException and skips the writes after it, including the driver
						// flag.
						ConfigManager.getInstance(context).updateProperty("user_identity", uO.getString("identity"), context);
						ConfigManager.getInstance(context).updateProperty("user_car_license", uO.getString("car_license"), context);
						ConfigManager.getInstance(context).updateProperty("user_driving_license", uO.getString("driving_license"), context);
						// The flag is set to "1" for the driver role and to "0" for any other role.
						if(o.getJSONObject("return").getString("role").equals("driver")){
							ConfigManager.getInstance(context).updateProperty("user_is_driver", "1", context);
						}
						else{
							ConfigManager.getInstance(context).updateProperty("user_is_driver", "0", context);
						}
					}
					else{
						result.setSuccess(false);
						// Non-1001 codes are parsed as integers and mapped to user feedback by
						// ActionFeedbackUtils.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("获取用户状态失败");
				}
			}
			else{
				// Any HTTP state other than 1 fails with the same text as a parse failure.
				result.setSuccess(false);
				result.setMessage("获取用户状态失败");
			}
		}
		else{
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
