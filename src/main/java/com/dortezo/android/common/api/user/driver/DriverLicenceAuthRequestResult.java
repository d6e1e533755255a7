/*
 * Turns the JSON reply to a driver licence authentication request into a success flag and a
 * display message. parseUser reads retcode. The success code sets a fixed confirmation message.
 * Any other code is looked up in ResultCodeUtil, then UserCodeUtil, and finally taken from the
 * reply's return.val string. A JSON error stores the parse-error prefix plus the exception text
 * and leaves the flag at its previous value.
 */
package com.dortezo.android.common.api.user.driver;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLicenceAuthRequestResult {
	
	private String resultMsg;

	/**
	 * 请求是否成功,retcode为successCode时表示成功
	 */
	private boolean ifSucess;

	private User user;
	
	/**
	 * Compared with retcode as text; Android's getString converts a numeric 1001 in the JSON to
	 * "1001", so either form matches.
	 */
	public final static String successCode = "1001";

	public final static String PARSE_ERROR = "解析数据出错";
	
	public void parseUser(String result,Context context) {

		try {
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))) {
				// Requires the reply to carry a return object. If it is missing, JSONException is
				// thrown before ifSucess is set, and the message becomes the parse error.
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "认证提交成功，请等待平台审核";
			} else {
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				if(resultMsg == null) {
					resultMsg = o.getJSONObject("return").getString("val");
				}
				ifSucess = false;
			}
		} catch (JSONException e) {
			user = null;
			resultMsg = PARSE_ERROR + e.getMessage().toString();
			e.printStackTrace();
		}

	}
	
	/**
	 * 获得返回结果
	 * @return
	 */
	public String getResultMsg() {
		return resultMsg;
	}

	/**
	 * 设置结果提示
	 * @param resultMsg
	 */
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * 获得用户
	 * @return
	 */
	public User getUser() {
		return user;
	}

	/**
	 * 设置用户
	 *
	 * @param user
	 */
	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * 获取结果
	 *
	 * @return
	 */
	public boolean isIfSucess() {
		return ifSucess;
	}

	/**
	 * 设置结果
	 *
	 * @param ifSucess
	 */
	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
}
