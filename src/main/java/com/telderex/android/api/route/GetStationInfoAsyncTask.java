/*
 * Fetches the live station status of one route and returns it as a flat string map. createUrl
 * builds the v4 station-info address from route_id, and doInBackground checks connectivity and
 * performs the GET. On retcode 1001 it copies six fields of the station_info object into the
 * result. Other retcodes become feedback messages, and parse failures or non-success request
 * states become a network-error message.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetStationInfoAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, String>> {
	public GetStationInfoAsyncTask(Context context,
			OnTaskCompleteListener<HashMap<String, String>> listener) {
		super(context, listener);
	}

	/**
	 * The path is the RootApi base for module 3, then "/v4/route/station-info/", then the route_id
	 * value, so route_id "7" gives "<base>/v4/route/station-info/7". The route_id key must be
	 * present.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/v4/route/station-info/")
		.append(param.get("route_id").toString());
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<HashMap<String, String>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<HashMap<String, String>> result = new TaskResult<HashMap<String, String>>();

		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(
					createUrl(params[0]), context);
			// Only state 1 leads to parsing, and every other state gets the network-error text.
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						result.setMessage("处理成功");
						result.setSuccess(true);
						// All six values, including is_final_station and is_show_station, are kept
						// as the server's text and not converted. If any key is missing, the
						// exception discards the map, and the catch block overwrites the success
						// flag and message set just above.
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("route_id",uO.getJSONObject("station_info").getString("route_id"));
						data.put("current_station",uO.getJSONObject("station_info").getString("current_station"));
						data.put("current_time",uO.getJSONObject("station_info").getString("current_time"));
						data.put("next_station",uO.getJSONObject("station_info").getString("next_station"));
						data.put("is_final_station",uO.getJSONObject("station_info").getString("is_final_station"));
						data.put("is_show_station",uO.getJSONObject("station_info").getString("is_show_station"));
						result.setResult(data);
					} else {
						// A non-success retcode is parsed as an integer before its feedback text
						// is looked up.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// A malformed body or a missing station_info field is reported to the user as
					// a network error and logged.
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
		} else {
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
