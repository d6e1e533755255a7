/*
 * Reads the JSON reply to a deal-route request into a success flag and a message for the
 * listener's callbacks. A retcode equal to successCode means success with a fixed message,
 * provided the reply has a return object. Any other code takes its message from ResultCodeUtil,
 * then UserCodeUtil, then return.val. On a JSONException only the message changes, to PARSE_ERROR
 * followed by the exception text, and the flag keeps its previous value.
 */
package com.dortezo.android.common.api.route.deal;

import android.content.Context;

import com.dortezo.android.common.api.model.Notice;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DealRouteRequestResult {

	private boolean ifSucess;
	private String resultMsg;
	private ArrayList<Notice> notices;

	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);

			if (successCode.equals(o.getString("retcode"))) {
				// Read only to require the return object; if it is absent, this throws before the
				// flag is set.
				o.getJSONObject("return");
				this.ifSucess = true;
				this.resultMsg = "处理成功";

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

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}

	public ArrayList<Notice> getNotices() {
		return notices;
	}

	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}

}
