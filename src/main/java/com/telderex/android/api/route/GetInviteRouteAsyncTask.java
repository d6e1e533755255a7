/*
 * Fetches the routes that can be offered to one passenger and converts each entry of route_list
 * into a lightweight Route. Each Route carries only its id, endpoints, start time, flags,
 * category, invite status and an optional weekly schedule. The result is success with a list,
 * success with no result for an empty list, or failure with a message.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取邀请路线
 * 
 * */
public class GetInviteRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Route>>{

	
	public GetInviteRouteAsyncTask(Context context,OnTaskCompleteListener<ArrayList<Route>> listener) {
		super(context, listener);
	}
	
	/**
	 * The map must contain passenger_uid, because toString is called on its value. The value is
	 * appended to the query without encoding.
	 */
	public String createUrl(Map<String, String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/v2/route/usable-route?passenger_uid=")
		.append(param.get("passenger_uid").toString());
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<ArrayList<Route>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<Route>> 	result=new TaskResult<ArrayList<Route>>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),context);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if("1001".equals(o.getString("retcode"))){
						JSONObject uO=o.getJSONObject("return");
						// Success is set before the routes are read. A JSONException in the loop
						// is caught, and the catch turns the result back into a failure.
						result.setSuccess(true);
						JSONArray rts=uO.getJSONArray("route_list");
						// An empty route_list gives success without calling setResult.
						if(rts!=null&&rts.length()>0){
							ArrayList<Route> routes=new ArrayList<Route>();
							JSONObject rtO=null;
							Route route=null;
							for(int i=0;i<rts.length();i++){
								rtO=rts.getJSONObject(i);
								route=new Route();
								// The id is read as an int and turned into a string, so "42" or 42
								// gives "42". A non-numeric id throws and fails the whole list.
								route.setId(rtO.getInt("id")+"");
								route.setStart_name(rtO.getString("start_name"));
								route.setEnd_name(rtO.getString("end_name"));
								route.setStart_time(rtO.getString("start_time"));
								route.setLong_flag(rtO.getInt("long_flag"));
								route.setCategory(rtO.getInt("route_category"));
								route.setInvite_status(rtO.getInt("route_invite_status"));
								// A long_flag of 1 requires route_schedule with all seven day
								// keys. The keys are copied into a map that uses the same short
								// names.
								if(rtO.getInt("long_flag")==1){//判断如果是长途的就要有日程表
									JSONObject schObj=rtO.getJSONObject("route_schedule");
									HashMap<String, String> schMap=new HashMap<String, String>();
									schMap.put("wed", schObj.getString("wed"));
									schMap.put("tues", schObj.getString("tues"));
									schMap.put("mon", schObj.getString("mon"));
									schMap.put("sat", schObj.getString("sat"));
									schMap.put("sun", schObj.getString("sun"));
									schMap.put("thur", schObj.getString("thur"));
									schMap.put("fri", schObj.getString("fri"));
									route.setRoute_schedule(schMap);
								}
								routes.add(route);
							}	
							result.setResult(routes);
						}
					}else{
						// Any retcode other than 1001 is parsed as an int for the feedback lookup.
						// A non-numeric retcode throws NumberFormatException, which is not caught
						// here.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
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
