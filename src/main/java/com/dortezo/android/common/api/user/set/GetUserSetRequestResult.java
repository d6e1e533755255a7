/*
 * Parses the JSON reply of a get-user-settings request into a success flag and a message. For a
 * signed-in user it also copies the push and show-phone switches into local configuration through
 * ConfigManager. Callers call parseUser once with the raw reply, then read isIfSucess and
 * getResultMsg.
 */
package com.dortezo.android.common.api.user.set;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserSetRequestResult {
	private boolean ifSucess;
	private String resultMsg;
	private User user;
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	
	public void parseUser(String result,Context context){
		try {
			JSONObject json = new JSONObject(result);
			// Only retcode "1001" counts as success; a reply without retcode throws and lands in
			// the catch block.
			if (successCode.equals(json.getString("retcode"))) {//请求成功
				JSONObject returnJson = json.getJSONObject("return");
				// This is read before the login check, so a reply without config.recive_push fails
				// parsing even for a signed-out user.
				String user_recive_push = returnJson.getJSONObject("config")
						.getString("recive_push");  //获取返回的数据
				String my_user_id = ConfigManager.getInstance(context)
						.getProperty("user_id");
				// With no stored user_id nothing is written locally, yet the request is still
				// marked successful below.
				if (my_user_id == null || "".equals(my_user_id)) { // 如果没登录
				}else{
					// Any value other than "on", such as "off", is stored as the string "false".
					if (returnJson.getJSONObject("config")
								.getString("recive_push")
								.equals("on")) {// 更新本地配置文件
					
						ConfigManager.getInstance(context).updateProperty("user_recive_push",
							"true", context);
					} else {
						ConfigManager.getInstance(context).updateProperty("user_recive_push",
							"false", context);
					}
					
					// If show_phone is missing, the push setting above has already been written
					// when the exception aborts parsing.
					if (returnJson.getJSONObject("config")
							.getString("show_phone")
							.equals("on")) {// 更新本地配置文件
						ConfigManager.getInstance(context).updateProperty("user_show_phone",
							"true", context);
					} else {
						ConfigManager.getInstance(context).updateProperty("user_show_phone",
							"false", context);
					}
				}			
				ifSucess = true;
			}else { // 请求失败
				// The message lookup falls back from ResultCodeUtil to UserCodeUtil; if neither
				// knows the code, resultMsg ends up null.
				String tempResultmsg =  ResultCodeUtil.getResultMsg(json.getString("retcode"));
				if (tempResultmsg == null) { // 状态码未找到在ResultCodeUtil中
					tempResultmsg = UserCodeUtil.getResultMsg(json
							.getString("retcode"));
				}
				resultMsg = tempResultmsg;				
				ifSucess = false;
			}
		} catch (JSONException e) {
			user = null;
			resultMsg = PARSE_ERROR+e.getMessage().toString();
			e.printStackTrace();
		}
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public boolean isIfSucess() {
		return ifSucess;
	}
	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
}
