/*
 * Turns the JSON reply to a route request into a success flag and a message. A caller passes the
 * reply body to parseUser and then reads isIfSucess and getResultMsg.
 * RequestRouteRequestListener's callbacks take this object.
 */
package com.dortezo.android.common.api.route.request;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRouteRequestResult {
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	private boolean ifSucess;
	private User user;
	private String resultMsg;


	/**
	 * Retcode "1001" sets success with a fixed message, and nothing else is copied from the reply.
	 * Any other retcode sets failure.
	 */
	public void parseUser(String result,Context context){
		try{
			JSONObject jsonObject = new JSONObject(result);
			if (successCode.equals(jsonObject.getString("retcode"))) {
				// Fails with a parse error when the "return" object is missing
				jsonObject.getJSONObject("return");
				ifSucess = true;
				this.resultMsg = "申请成功";

			}else{
				// The failure text is looked up first by ResultCodeUtil, then by UserCodeUtil.
				// Only when both return null is it read from return.val.
				String errorMsg = ResultCodeUtil.getResultMsg(jsonObject.getString("retcode"));
				if(errorMsg==null){
					errorMsg = UserCodeUtil.getResultMsg(jsonObject.getString("retcode"));
				}
				if(errorMsg==null){
					JSONObject vO = jsonObject.getJSONObject("return");
					errorMsg = vO.getString("val");
				}
				this.resultMsg = errorMsg;
				ifSucess = false;
			}
		}catch(JSONException e){
			// Malformed JSON or a missing key ends up here. resultMsg gets PARSE_ERROR followed by
			// the exception text. ifSucess is left as it was, so a throw before the success branch
			// sets it leaves it false on a new object.
			this.resultMsg = PARSE_ERROR + e.getMessage().toString();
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
