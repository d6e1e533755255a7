/*
 * Fetches the ticket QR codes for one route and returns them as a map from date to code string.
 * createUrl builds a GET address from the base that RootApi returns for module 3, a fixed path and
 * the route_id from the first parameter map. doInBackground checks the network, sends the request
 * and turns the JSON reply into a TaskResult for the listener given to the constructor.
 */
package com.telderex.android.api.route.ticket;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取一个路线编号为id的车票数据
 */
public class GetRouteTicketAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>,HashMap<String,String> >{
	public GetRouteTicketAsyncTask(Context context,
			OnTaskCompleteListener<HashMap<String, String>> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3));
		// A route_id missing from the map is appended as the text "null", because StringBuffer
		// writes a null String that way.
		temp.append("/v4/qrcode/qr-code/").append(param.get("route_id"));
		
		String url = temp.toString();
		return url;
	}
	@Override
	protected TaskResult<HashMap<String, String>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<HashMap<String,String> > result = new TaskResult<HashMap<String,String>>();
		
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			
			// State 1 is the only one parsed; -1 reports a fixed network error text, and every
			// other state uses the net_is_close string resource.
			switch(hr.getState()){
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					
					// Retcode 1001 is the only success code; any other code is parsed as an
					// integer and turned into user feedback by ActionFeedbackUtils.
					if("1001".equals(o.getString("retcode"))){
						JSONArray array = o.getJSONObject("return").getJSONArray("qrCodes");
						
						if(array!=null && array.length()>0){
							HashMap<String,String> data = new HashMap<String,String>();
							for(int i=0;i<array.length();i++){
								// Dates are the map keys, so a repeated date keeps the last code:
								// entries (d1,a) then (d1,b) give {d1=b}.
								data.put(array.getJSONObject(i).getString("date"),array.getJSONObject(i).getString("qrCodeStr"));
							}
							result.setResult(data);
						}
						// An empty qrCodes array still counts as success but leaves no result map
						// set, so the listener must handle a missing map.
						result.setSuccess(true);
					}
					else{
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, lacks retcode, return or qrCodes, or has an entry
					// without date or qrCodeStr ends here, and the exception is logged.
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
				result.setMessage(context.getResources().getString(R.string.net_is_close));	
				result.setSuccess(false);
			}
		}
		else{
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
	
}
