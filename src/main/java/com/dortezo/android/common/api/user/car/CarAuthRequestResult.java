/*
 * Turns a car-authentication JSON response into a success flag and a message. parseUser treats
 * retcode 1001 as success only when a return object is present, and then sets a fixed message. Any
 * other code is matched against ResultCodeUtil, then UserCodeUtil, then return.val. Callers call
 * parseUser once and then read isIfSucess and getResultMsg.
 */
package com.dortezo.android.common.api.user.car;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAuthRequestResult {
	private String resultMsg;
	public static final String PARSE_ERROR = "解析数据出错";
	public static final String successCode = "1001";
	private User user;
	private boolean ifSucess;

	public void parseUser(String result, Context context) {
		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {
				// throws if the "return" object is missing
				json.getJSONObject("return");
				ifSucess = true;
				resultMsg = "认证提交成功，请等待平台审核";
				
			} else {
				// An unknown code with no return.val throws, which leaves ifSucess unchanged and
				// moves on to the catch below.
				String msg = ResultCodeUtil.getResultMsg(json.getString("retcode"));
				if(msg==null){
					msg = UserCodeUtil.getResultMsg(json.getString("retcode"));
				}
				resultMsg = msg;
				if(resultMsg==null){
					resultMsg = json.getJSONObject("return").getString("val");
				}
				ifSucess = false;
			}

		} catch (JSONException e) {
			// On a parse error, user is cleared and the message becomes PARSE_ERROR followed by
			// the exception text. ifSucess keeps its earlier value.
			user = null;
			resultMsg = PARSE_ERROR +e.getMessage().toString();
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
