/*
 * Parses a reply carrying a score into a float and a success flag. On the success retcode, the raw
 * reply text is first saved under the key data in the private uData SharedPreferences, and then
 * return.score is read. Other codes take their message from ResultCodeUtil or UserCodeUtil. A JSON
 * error clears the flag and stores the parse-error message.
 */
package com.dortezo.android.common.api.user.evaluate;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScroeRequestResult {
	
	private String resultMsg;
	
	private float score;
	

	/**
	 * 请求是否成功,retcode为successCode时表示成功
	 */
	private boolean ifSucess;



	public final static String successCode = "1001";

	public final static String PARSE_ERROR = "解析数据出错";
	
	
	public void parseUser(String result,Context context) {

		try {
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))) {
				SharedPreferences share = context.getSharedPreferences("uData",Context.MODE_PRIVATE);
				// The save comes before the score is read, so a reply whose return or score is
				// missing is still stored even though parsing then fails. commit writes
				// synchronously.
				share.edit().putString("data", result).commit();
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				score = (float)uO.getDouble("score");
			} else {
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			ifSucess = false;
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

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
	
}
