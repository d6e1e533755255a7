/*
 * Parses the refresh_token response. When retcode equals successCode, the three returned token
 * values are stored through ConfigManager, RootApi is reloaded and the result is marked
 * successful. Any other retcode becomes a feedback message, and a JSON error becomes a parse-error
 * message. RefreshTokenRequestTask creates one of these per request and reads isIfSucess to choose
 * the listener callback.
 */
package com.telderex.android.api.user.login;

import android.content.Context;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenRequestResult {

	public final static String successCode = "1001";

	private String resultMsg;

	/**
	 * Becomes true only when parseToken reaches the end of the success branch. If a JSON error is
	 * thrown partway through, success stays false even though the earlier properties may already
	 * be updated.
	 */
	private boolean ifSucess;

	/**
	 * 成功时保存新的 access_token、refresh_token 和 expires_in(过期时刻，秒)
	 */
	public void parseToken(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				ConfigManager cm = ConfigManager.getInstance(context);
				cm.updateProperty("access_token", uO.getString("access_token"), context);
				cm.updateProperty("refresh_token", uO.getString("refresh_token"), context);
				cm.updateProperty("expires_in", uO.getString("expires_in"), context);
				RootApi.getInstance(context).loadRootApi();
				ifSucess = true;
			} else {
				// The retcode string is parsed as an int to look up the feedback text.
				resultMsg = ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode")));
			}
		} catch (JSONException e) {
			resultMsg = "解析数据出错" + e.getMessage();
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
}
