/*
 * Interprets the password reset reply as a success flag and a message. The success retcode gives a
 * fixed confirmation. Any other code is parsed as an integer and mapped to a message by
 * ActionFeedbackUtils.getFeedback. A JSON error keeps the previous flag and stores the parse-error
 * prefix with the exception text. The user field is set only through setUser.
 */
package com.dortezo.android.common.api.user.forgotpsw;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ActionFeedbackUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotRequestResult {
	
	private String resultMsg;

	/**
	 * 请求是否成功,retcode为successCode时表示成功
	 */
	private boolean ifSucess;

	private User user;
	
	public final static String successCode = "1001";

	public final static String PARSE_ERROR = "解析数据出错";
	
	public void parseUser(String result,Context context) {

		try {
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "重置密码成功";
			} else {
				// retcode must parse as an int, so "1002" becomes 1002. A non-numeric code throws
				// NumberFormatException, which propagates out of parseUser.
				resultMsg = ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode")));
				ifSucess = false;
			}
		} catch (JSONException e) {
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
