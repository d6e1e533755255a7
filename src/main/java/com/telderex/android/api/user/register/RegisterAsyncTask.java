/*
 * Registers a user by uploading the file named by the "filePath" entry, with the whole parameter
 * map, to "/v2/user/regist" under module API 4, running in BlockingUiAsyncTask's background step.
 * The JSON reply is parsed twice. On retcode "1001" the second pass builds a User from the
 * "return" object, stores its uid in the "user" SharedPreferences, saves name, phone, show-phone
 * flag and token fields through ConfigManager, and sets the user on NormalApplication. Other
 * retcodes, JSON errors and HTTP states other than 1 all end as failures with a message.
 */
package com.telderex.android.api.user.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalApplication;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>, User>{
	
	
	public RegisterAsyncTask(Context context,
			OnTaskCompleteListener<User> listener) {
		super(context, listener);
	} 
	
	/**
	 * The URL is fixed; the parameter map is not read here.
	 */
	public  String createUrl(Map<String,String> param){
		StringBuffer temp = new StringBuffer();		
		temp.append(RootApi.getInstance(context).getModuleApi(4))
		.append("/v2/user/regist");		
		 String url = temp.toString();
		 return url;
	}
	
	
	@Override
	protected 
	TaskResult<User> doInBackground(HashMap<String, String>... params) {
		TaskResult<User> result = new TaskResult<User>(); 
		
		// The "filePath" entry must be present, since its value is dereferenced before the upload.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			//  file upload

			HttpResult hr= HTTPHelper.uploadFile(createUrl(params[0]), new File(params[0].get("filePath").toString()), context, params[0]);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:

				try {
					JSONObject o  = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						
						result.setMessage("添加车辆成功");
						result.setSuccess(true);
					} else {
						
			        	// Any retcode other than 1001 is turned into user-facing text by
			        	// ActionFeedbackUtils.
			        	result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
				}
				
				// This block re-parses the same body and sets the message and flag again, so on
				// every path through case 1 its values are the ones returned.
				try {
					
					JSONObject o  = new JSONObject(hr.getResult());
					
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						
						
						result.setSuccess(true);
						result.setMessage("注册成功");
						User user = new User();
						//将id写入SharedPreferences 名为"user"的文件,键值关系为"user_id" "xxxxxid"
						SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_MULTI_PROCESS);
						Editor editor = settings.edit();
						// commit writes synchronously, so the uid is on disk before the remaining
						// properties are saved.
						editor.putString("user_id", uO.getString("uid")).commit();
						
						user.setId(uO.getString("uid"));	
						user.setUid(uO.getString("uid"));															
						ConfigManager.getInstance(context).updateProperty("user_id",
								uO.getString("uid"), context);

						ConfigManager.getInstance(context).updateProperty(
								"user_name", uO.getString("nick"),
								context);

						ConfigManager.getInstance(context).updateProperty(
								"user_phone", uO.getString("phone"),
								context);

						// Only the exact value "1" maps to "true"; any other value stores "false".
						if(uO.getString("show_phone").equals("1")){
							ConfigManager.getInstance(context).updateProperty("user_show_phone",
									"true", context);
						}else{
							ConfigManager.getInstance(context).updateProperty("user_show_phone",
									"false", context);
						}
						
						user.setNickName(uO.getString("nick"));

						result.setResult(user);
						
						// The application object must be a NormalApplication, or this cast throws
						// ClassCastException.
						NormalApplication app = (NormalApplication) context.getApplicationContext();
						app.setUser(user);
						
						
						
						// If a token key is missing, the JSONException lands in the catch below
						// and marks the task failed, even though uid, name, phone and the app user
						// were already stored.
						ConfigManager.getInstance(context).updateProperty(
								"access_token", uO.getString("access_token"), context);
						ConfigManager.getInstance(context).updateProperty(
								"refresh_token", uO.getString("refresh_token"), context);
						ConfigManager.getInstance(context).updateProperty(
								"expires_in", uO.getString("expires_in"), context);
						
					} else {
						
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					e.printStackTrace();
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			// When offline, no upload is attempted and the message comes from the net_is_close
			// resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}

		return result;
	}

}
