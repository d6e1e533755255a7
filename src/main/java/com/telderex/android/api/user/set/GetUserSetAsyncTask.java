/*
 * Fetches the current user's settings with an HTTP GET on a background task and copies two of them
 * into ConfigManager. doInBackground checks connectivity, builds the URL with createUrl, then
 * parses the JSON reply. A retcode of "1001" counts as success, and any other code is turned into
 * a message by ActionFeedbackUtils. Network off, an HTTP state other than 1, and a JSONException
 * each produce a TaskResult with success false and a message.
 */
package com.telderex.android.api.user.set;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserSetAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public GetUserSetAsyncTask(Context context,
			OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	/**
	 * Builds the settings endpoint by appending "/user_config" to the base returned by
	 * RootApi.getModuleApi(4).
	 */
	public String createUrl(Map<String, String> map) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4))
				.append("/user_config");
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(
			HashMap<String, String>...parameters) {
		TaskResult<String> result = new TaskResult<String>();

		// Connectivity is checked first so no request is attempted offline; that branch takes its
		// message from the net_is_close string resource instead of a fixed text.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(parameters[0]),
					context);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					String id = o.getString("retcode");
					if ("1001".equals(id)) {
						JSONObject uO = o.getJSONObject("return");
						JSONObject cO = uO.getJSONObject("config");
						// fails with JSONException when the setting is missing
						cO.getString("recive_push");
						
						
						// Settings are written only when a non-empty user_id is stored, so a reply
						// that arrives with no stored user still counts as success but changes
						// nothing.
						String currentUserId = ConfigManager.getInstance(context).getProperty("user_id");
						if(currentUserId != null && !"".equals(currentUserId)) {
							// Only the exact value "on" maps to "true": recive_push "on" stores
							// user_recive_push "true", while "off", "ON" or any other text stores
							// "false".
							if(uO.getJSONObject("config").getString("recive_push").equals("on")){
								ConfigManager.getInstance(context).updateProperty("user_recive_push", "true",context);
							}
							else {
								ConfigManager.getInstance(context).updateProperty("user_recive_push", "false",context);
							}
							// A missing show_phone key throws here after user_recive_push has
							// already been stored, so the catch reports failure while the push
							// flag stays updated.
							if(uO.getJSONObject("config").getString("show_phone").equals("on")){
							
								ConfigManager.getInstance(context).updateProperty("user_show_phone", "true",context);
							}
							else {
								
								ConfigManager.getInstance(context).updateProperty("user_show_phone", "false",context);
							}
						}
						
						result.setMessage("处理成功");
						result.setSuccess(true);
					} else {
						// Other codes go through Integer.parseInt to look up the feedback text, so
						// they are expected as numeric strings.
						result.setMessage(ActionFeedbackUtils
								.getFeedback(Integer.parseInt(o
										.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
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
