/*
 * Turns a JSON reply string into a success flag and a user-facing message, which callers read
 * through the getters after parseUser returns. A retcode equal to successCode counts as success
 * with a fixed message. Any other code takes its text from ResultCodeUtil, then UserCodeUtil, then
 * the reply's return.val. A malformed reply or a missing key changes only the message, which is
 * set to PARSE_ERROR followed by the exception text.
 */
package com.dortezo.android.common.api.route;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDriverRouteRequestResult {

	private boolean ifSucess;
	private String resultMsg;
	private User user;

	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);

			if (successCode.equals(o.getString("retcode"))) {
				// Read only to require the return object: if it is absent or not an object, this
				// throws before the success flag is set.
				o.getJSONObject("return");
				this.ifSucess = true;
				this.resultMsg = "恭喜您，路线已生成";

			} else {
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if(msg==null){
					msg = o.getJSONObject("return").getString("val");
				}
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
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
