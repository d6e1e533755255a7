/*
 * Interprets the reply to submitting an evaluation as a success flag and a message. The success
 * retcode yields a fixed confirmation message. Other codes are looked up in ResultCodeUtil, then
 * UserCodeUtil, then taken from return.val. The route count and mileage fields are set only
 * through their setters; parseUser never touches them.
 */
package com.dortezo.android.common.api.user.evaluate;

import android.content.Context;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateRequestResult {
	
	private int route_num;
	
	private int route_mileage;

	private String resultMsg;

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
				// A missing return object throws here, before ifSucess is set, so the reply counts
				// as a parse error.
				JSONObject uO = o.getJSONObject("return");
				ifSucess = true;
				resultMsg = "评价成功";
			} else {
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if(msg == null) {
					msg = o.getJSONObject("return").getString("val");
				}
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			// ifSucess keeps whatever value it had, which is false on a fresh instance.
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

	public int getRoute_num() {
		return route_num;
	}

	public void setRoute_num(int route_num) {
		this.route_num = route_num;
	}

	public int getRoute_mileage() {
		return route_mileage;
	}

	public void setRoute_mileage(int route_mileage) {
		this.route_mileage = route_mileage;
	}
	
	
}
