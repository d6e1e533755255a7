/*
 * Parses the JSON reply of a user-settings update into a success flag and a message. On success
 * the message is the server's return.val text; otherwise it is a description looked up from the
 * code tables.
 */
package com.dortezo.android.common.api.user.set;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetRequestResult {
	private boolean ifSucess;
	private String resultMsg;
	private User user;
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result,Context context){
		try {
			JSONObject json = new JSONObject(result);
			// Success requires retcode "1001"; a reply that lacks return.val then throws and ends
			// in the catch block with a parse-error message.
			if (successCode.equals(json.getString("retcode"))) {//请求成功	
				resultMsg = json.getJSONObject("return").getString("val");
				ifSucess = true;
			}else { // 请求失败
				// ResultCodeUtil is tried first, and UserCodeUtil only when it returns null; if
				// both miss, resultMsg stays null.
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
