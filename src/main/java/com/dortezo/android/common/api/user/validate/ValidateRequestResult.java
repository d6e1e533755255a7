/*
 * Turns the JSON reply of a send-verification-code request into a display message. parseUser sets
 * only resultMsg, so ifSucess changes solely through setIfSucess.
 */
package com.dortezo.android.common.api.user.validate;

import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateRequestResult {
	private boolean ifSucess;
	private String resultMsg;
	public static final String successCode = "200";
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result){
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("retcode"); // 状态码
			// Success is judged by the literal "1001", not by this class's successCode constant.
			if (json.getString("retcode").equals("1001")) {
				resultMsg = "发送验证码成功";
			} else {
				String msg = ResultCodeUtil.getResultMsg(json
						.getString("retcode"));
				resultMsg = msg;
			}
			// Codes unknown to ResultCodeUtil get a generic text with the code appended, e.g.
			// retcode "2005" gives "其他错误：2005".
			if (resultMsg == null) {
				resultMsg = "其他错误：" + json.getString("retcode");
			}
		} catch (JSONException e) {
			resultMsg = PARSE_ERROR;
			DortezoLog.debug("手机验证码解析出错：" + e.getMessage().toString());
			e.printStackTrace();
		}catch (Exception e) {
			resultMsg = "解析数据时，发生未知错误";
			DortezoLog.debug("手机验证码解析发生未知错误：" + e.getMessage().toString());
			e.printStackTrace();
		}
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
}
