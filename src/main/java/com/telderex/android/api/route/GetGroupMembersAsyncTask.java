/*
 * Fetches the member list of the group tied to one route and converts each user JSON object into a
 * User. Failures produce a TaskResult with success false and a message. An empty member array
 * produces success with no result set. Any missing required user key fails the whole list.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.User;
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
 * 获取群成员列表
 * 
 * 
 * */
public class GetGroupMembersAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<User>>{

	public GetGroupMembersAsyncTask(Context context,OnTaskCompleteListener<ArrayList<User>> listener) {
		super(context, listener);
	}
	
	/**
	 * The map must contain route_id, because toString is called on its value. The id is appended
	 * to the path as given.
	 */
	public String createUrl(Map<String, String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/v4/chart/temp-part/")
		.append(param.get("route_id").toString());
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<ArrayList<User>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<User>> result=new TaskResult<ArrayList<User>>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),context);
			if(hr.getState()==1){
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if("1001".equals(o.getString("retcode"))){
						// Success is set before parsing. A JSONException afterwards is caught, and
						// the catch resets it to false.
						result.setSuccess(true);
						JSONArray arr=o.getJSONObject("return").getJSONArray("users");
						// With an empty users array the task reports success but setResult is
						// never called.
						if(arr!=null&&arr.length()>0){
							ArrayList<User> fans=new ArrayList<User>();
							JSONObject uo;
							User user;
							for(int i=0;i<arr.length();i++){
								uo=arr.getJSONObject(i);
								user=new User();
								user.setId(uo.getString("uid"));
								user.setUid(uo.getString("uid"));
								// show_phone becomes true only when it equals 1. Every other
								// integer gives false.
								user.setShow_phone(uo.getInt("show_phone")==1);
								user.setNickName(uo.getString("nick"));
								user.setSexuality(uo.getString("sexuality"));
								user.setBirth_date(uo.getString("birth_day"));
								user.setPhone(uo.getString("phone"));
								user.setConstellation(uo.getString("constellation"));
								user.setIdentity(uo.getJSONObject("auth_status").getInt("identity"));
								user.setDriving_license(uo.getJSONObject("auth_status").getInt("driving_license"));
								user.setCar_license(uo.getJSONObject("auth_status").getInt("car_license"));
								user.setIs_driver(uo.getInt("is_driver"));
								// A non-empty profile_img is prefixed with the base address for
								// module 5 and a "/". An empty one leaves the header path unset.
								if(uo.getString("profile_img")!=null&&!uo.getString("profile_img").equals("")){
									user.setHeaderPath(RootApi.getInstance(context).getModuleApi(5)+ "/"+ uo.getString("profile_img"));
								}
								// join_time is the only optional member key. The assess object
								// must hold both score and real_score.
								if(uo.has("join_time")){
									user.setJion_time(uo.getLong("join_time"));
								}
								user.setScore(uo.getJSONObject("assess").getInt("score"));
								user.setReal_score(uo.getJSONObject("assess").getDouble("real_score"));
								fans.add(user);
							}
							result.setResult(fans);
						}
					}else{
						result.setSuccess(false);
						// A non-numeric retcode throws NumberFormatException, which this method
						// does not catch.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			}else{
				result.setSuccess(false);
				result.setMessage("网络异常");
			}
		}else{
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

}
