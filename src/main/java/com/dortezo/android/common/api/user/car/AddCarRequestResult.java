/*
 * Turns an add-car JSON response string into a success flag and a message. parseUser treats
 * retcode 1001 as success only when a return object is also present, and then sets a fixed
 * message. Any other code gets its message from the lookup tables or from the server. The user
 * field is never filled by parsing, so callers read only isIfSucess and getResultMsg after
 * parseUser.
 */
package com.dortezo.android.common.api.user.car;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarRequestResult {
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
				resultMsg = "添加成功";
				
			} else {
				// The message is looked up in ResultCodeUtil, then UserCodeUtil, then return.val.
				// A missing val throws into the catch below.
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
			// ifSucess is not touched here, so a parse error leaves it at its earlier value, which
			// is false on a new object.
			resultMsg = "网络异常";
			e.printStackTrace();
			DortezoLog.logE(e, this);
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
