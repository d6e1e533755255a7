/*
 * Parses a login response. When retcode is the success code, it saves the account and tokens to
 * the "user" preferences, ConfigManager and the application's User, then sets the success flag.
 * Any other code becomes a feedback message, and a JSON error becomes a parse-error message.
 * Callers read getResultMsg, isIfSucess and getUser afterwards.
 */
package com.telderex.android.api.user.login;

import android.content.Context;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.normal.NormalApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filled either by parseUser or, for network failures, by the task through setResultMsg alone;
 * ifSucess stays false unless parseUser reaches its end.
 */
public class LoginRequestResult {

	/**
	 * The retcode the response must carry for parseUser to treat the login as successful.
	 */
	public final static String successCode = "1001";

	private String resultMsg;

	private boolean ifSucess;

	private User user;

	/**
	 * 成功时保存账号和令牌(与注册相同)，头像为图片服务器上的完整地址
	 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);
			// Any other retcode is parsed as an int and turned into a message by
			// ActionFeedbackUtils.
			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				ConfigManager cm = ConfigManager.getInstance(context);
				// uid goes to the multi-process "user" preferences as well as ConfigManager.
				context.getSharedPreferences("user", Context.MODE_MULTI_PROCESS).edit()
						.putString("user_id", uO.getString("uid")).commit();
				cm.updateProperty("user_id", uO.getString("uid"), context);
				cm.updateProperty("user_name", uO.getString("nick"), context);
				cm.updateProperty("user_phone", uO.getString("phone"), context);
				// The server's "1" is stored as "true" and any other value as "false", the form
				// that SettingActivity reads.
				cm.updateProperty("user_show_phone", String.valueOf("1".equals(uO.getString("show_phone"))), context);
				cm.updateProperty("access_token", uO.getString("access_token"), context);
				cm.updateProperty("refresh_token", uO.getString("refresh_token"), context);
				cm.updateProperty("expires_in", uO.getString("expires_in"), context);
				user = new User();
				user.setId(uO.getString("uid"));
				user.setUid(uO.getString("uid"));
				user.setNickName(uO.getString("nick"));
				user.setPhone(uO.getString("phone"));
				String img = uO.getString("profile_img");
				// An empty profile_img leaves the header path null, which is stored as "" below.
				// Otherwise the path is the image module address plus "/" plus the file name.
				if (!"".equals(img)) {
					user.setHeaderPath(RootApi.getInstance(context).getModuleApi(RootApi.IMAGE_API) + "/" + img);
				}
				cm.updateProperty("user_header", user.getHeaderPath() == null ? "" : user.getHeaderPath(), context);
				((NormalApplication) context.getApplicationContext()).setUser(user);
				// Set last: if a field is missing, the exception comes after some properties are
				// already written, and the result still reports failure.
				ifSucess = true;
				resultMsg = "登录成功";
			} else {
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

	public User getUser() {
		return user;
	}
}
