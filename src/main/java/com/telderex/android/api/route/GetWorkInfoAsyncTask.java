/*
 * Loads home-screen data for a location: route counts by category and the user's saved home and
 * work addresses. createUrl builds a signed GET URL from lng, lat and an optional city, and
 * doInBackground sends it after a network check. It flattens the reply's nested work_routes and
 * user_addr_info objects into one string map for the listener. It also writes the six address
 * values into ConfigManager, so a successful call changes stored settings as well as returning
 * data.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取工作相关信息
 */
public class GetWorkInfoAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, String>> {
	
	/**
	 * Hands the context and listener to the base task; context is later read for the API host,
	 * signing, config writes and string resources.
	 */
	public GetWorkInfoAsyncTask(Context context, OnTaskCompleteListener<HashMap<String, String>> listener) {
		super(context, listener);
	}

	/**
	 *  INPUT:
	 *  	 {
	 *			“lat”:”123.45678”,
	 *			“lng”:”345.237877”
	 *		  }
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		try {
			// The signature is computed over the whole param map, while lng and lat are appended
			// as given, unencoded.
			temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/v2/route/app-main/").append(StringUtil.getCheck(param, context)).append("?")
			.append("lng=").append(param.get("lng"))
			.append("&lat=").append(param.get("lat"));
			
			if(param.containsKey("city")){
				// Only city is URL-encoded as UTF-8, e.g. a space becomes "+" and non-ASCII
				// characters become percent-escaped bytes.
				temp.append("&city=").append(URLEncoder.encode(param.get("city"), "UTF-8"));
			}
			
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so the URL is still returned
			// from whatever was appended.
			e.printStackTrace();
		}
		
		String url = temp.toString();
		return url;
	}
	
	@Override
	protected TaskResult<HashMap<String, String>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<HashMap<String, String>> result = new TaskResult<HashMap<String, String>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			// State 1 means a body arrived; -1 reports a network error, while other states reuse
			// the net_is_close resource text.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						
						result.setMessage("请求成功");
						result.setSuccess(true);
						JSONObject or = o.getJSONObject("return");
						HashMap<String, String> data = new HashMap<String, String>();
						
						// All eleven keys are required; a missing work_routes or user_addr_info
						// entry throws JSONException before anything is stored.
						data.put("workstart_find_driver", or.getJSONObject("work_routes").getString("workstart_find_driver"));
						data.put("workstart_find_passenger", or.getJSONObject("work_routes").getString("workstart_find_passenger"));
						data.put("workover_find_driver", or.getJSONObject("work_routes").getString("workover_find_driver"));
						data.put("workover_find_passenger", or.getJSONObject("work_routes").getString("workover_find_passenger"));
						data.put("normal_routes", or.getString("normal_routes"));
						data.put("long_distance_routes", or.getString("long_distance_routes"));
						
						//用户常用地址
						data.put("home_addr", or.getJSONObject("user_addr_info").getString("home_addr"));
						data.put("home_lng", or.getJSONObject("user_addr_info").getString("home_lng"));
						data.put("home_lat", or.getJSONObject("user_addr_info").getString("home_lat"));
						
						data.put("work_addr", or.getJSONObject("user_addr_info").getString("work_addr"));
						data.put("work_lng", or.getJSONObject("user_addr_info").getString("work_lng"));
						data.put("work_lat", or.getJSONObject("user_addr_info").getString("work_lat"));
						
						//存入配置文件
						ConfigManager.getInstance(context).updateProperty("home_addr", or.getJSONObject("user_addr_info").getString("home_addr"), context);
						ConfigManager.getInstance(context).updateProperty("home_lng", or.getJSONObject("user_addr_info").getString("home_lng"), context);
						ConfigManager.getInstance(context).updateProperty("home_lat", or.getJSONObject("user_addr_info").getString("home_lat"), context);
						
						ConfigManager.getInstance(context).updateProperty("work_addr", or.getJSONObject("user_addr_info").getString("work_addr"), context);
						ConfigManager.getInstance(context).updateProperty("work_lng", or.getJSONObject("user_addr_info").getString("work_lng"), context);
						ConfigManager.getInstance(context).updateProperty("work_lat", or.getJSONObject("user_addr_info").getString("work_lat"), context);
						
						result.setResult(data);
						
					} else {
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					// Unlike -1, a parse failure is also logged with this task as the source.
					DortezoLog.logE(e, this);
				}
				break;
			default:
				result.setMessage(context.getResources().getString(R.string.net_is_close));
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
