/*
 * Fetches the current user's followers and builds one User per entry. createUrl ignores the
 * parameter map and uses a fixed path on module 4. doInBackground sends a GET after the network
 * check and, on retcode 1001, maps each element of the fans array to a User, handing the list to
 * the listener through TaskResult.
 */
package com.telderex.android.api.user;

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
 * 获取我的粉丝列表
 */
public class GetMyFansAsyncTask extends BlockingUiAsyncTask<HashMap<String,String>,ArrayList<User> >{
	public GetMyFansAsyncTask(Context context, OnTaskCompleteListener<ArrayList<User>> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4));
		temp.append("/fan/allmyfansid/").append("1edasdasda");
		
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<ArrayList<User>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<User>> result = new TaskResult<ArrayList<User>>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// params[0] is read although createUrl does not use it, so at least one map must still
			// be passed.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			// Only state 1 is parsed. Other states fail with a network message.
			if(hr.getState()==1){
				try {
					JSONObject o = new JSONObject(hr.getResult());
					
					if("1001".equals(o.getString("retcode"))){
						// Success is set first, so an empty fans array yields success with no
						// list, and a later JSONException resets success to false.
						result.setSuccess(true);
						JSONArray arr = o.getJSONObject("return").getJSONArray("fans");
						
						if(arr!=null && arr.length()>0){
							ArrayList<User> fans = new ArrayList<User>();
							for(int i=0;i<arr.length();i++){
								JSONObject uo = arr.getJSONObject(i);
								
								User user = new User();
								
								// The uid value fills both the id and uid fields.
								user.setId(uo.getString("uid"));
								user.setUid(uo.getString("uid"));
								// Only a show_phone of exactly 1 makes the phone visible.
								user.setShow_phone(uo.getInt("show_phone")==1);
								user.setNickName(uo.getString("nick"));
								user.setSexuality(uo.getString("sexuality"));
								user.setBirth_date(uo.getString("birth_date"));
								user.setPhone(uo.getString("phone"));
								user.setConstellation(uo.getString("constellation"));
								user.setJob(uo.getString("job"));
								
								// Auth flags are read as ints from the nested auth_status object.
								user.setIdentity(uo.getJSONObject("auth_status").getInt("identity"));
								user.setDriving_license(uo.getJSONObject("auth_status").getInt("driving_license"));
								user.setCar_license(uo.getJSONObject("auth_status").getInt("car_license"));
								user.setIs_driver(uo.getInt("is_driver"));
								
								// A non-empty profile_img is joined to the module 5 base with a
								// slash, so "b.jpg" becomes base + "/b.jpg"; otherwise no avatar
								// path is set.
								if(uo.getString("profile_img")!=null && !uo.getString("profile_img").equals("")){
									user.setHeaderPath(RootApi.getInstance(context).getModuleApi(5)+"/"+uo.getString("profile_img"));
								}
								
								user.setScore(uo.getInt("score"));
								user.setReal_score(uo.getDouble("real_score"));
								
								// A single entry missing any field throws JSONException and loses
								// the entire list.
								fans.add(user);
							}
							result.setResult(fans);
						}
					}
					else{
						result.setSuccess(false);
						// Non-1001 codes are parsed as integers and mapped to feedback by
						// ActionFeedbackUtils.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			}
			else{
				result.setMessage("网络异常");
			}
		}
		else{
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

}
