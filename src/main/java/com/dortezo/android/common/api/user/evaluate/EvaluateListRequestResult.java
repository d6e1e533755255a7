/*
 * Parses a reply listing evaluations into Evaluate objects, together with a success flag and a
 * message. On the success retcode it takes return.val as the message. It then builds one Evaluate
 * per entry of return.assess, copying content, score, timestamp, and the reviewer's uid, profile
 * image, nickname and identity. Other retcodes get their message from ResultCodeUtil, falling back
 * to UserCodeUtil. Any JSON error clears the flag, the user and the list, and stores the
 * parse-error message.
 */
package com.dortezo.android.common.api.user.evaluate;

import android.content.Context;

import com.dortezo.android.common.api.model.Evaluate;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListRequestResult {
	
	private String resultMsg;

	/**
	 * 请求是否成功,retcode为successCode时表示成功
	 */
	private boolean ifSucess;

	private User user;
	
	/**
	 * Stays null unless a success reply holds at least one assess entry.
	 */
	private ArrayList<Evaluate> evaluates = null;

	public final static String successCode = "1001";

	public final static String PARSE_ERROR = "解析数据出错";
	
	
	public void parseUser(String result,Context context) {

		try {
			// Android's getString also accepts a numeric retcode, converting it to text before the
			// comparison with successCode.
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))) {
				JSONObject returnO = o.getJSONObject("return");
				JSONArray data = returnO.getJSONArray("assess");
				// ifSucess is set before the entries are read; a malformed entry clears it again
				// while resultMsg becomes the parse error.
				ifSucess = true;
				resultMsg = returnO.getString("val");
				
				// An empty assess array leaves evaluates null rather than an empty list, so null
				// means both "no entries" and failure.
				if(data != null && data.length() > 0) {
					evaluates = new ArrayList<Evaluate>();
					for(int i = 0; i < data.length(); i ++) {
						JSONObject eleObj = data.getJSONObject(i);
						Evaluate ele = new Evaluate();
						ele.setContent(eleObj.getString("content"));
						ele.setScore(eleObj.getInt("score"));
						ele.setCreateTime(eleObj.getLong("timestamp"));
						// Each entry needs a nested user object with user_auth; one missing key
						// stops the loop and the list is discarded.
						ele.setUid(eleObj.getJSONObject("user").getInt("uid"));
						ele.setUserHeader(eleObj.getJSONObject("user").getString("profile_img"));
						ele.setUsername(eleObj.getJSONObject("user").getString("nick"));
						ele.setIdentity(eleObj.getJSONObject("user").getJSONObject("user_auth").getInt("identity"));
						evaluates.add(ele);
					}
				}
			} else {
				// A code unknown to both tables leaves resultMsg null.
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;
			}
		} catch (JSONException e) {
			user = null;
			ifSucess = false;
			evaluates = null;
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

	public ArrayList<Evaluate> getEvaluates() {
		return evaluates;
	}

	public void setEvaluates(ArrayList<Evaluate> evaluates) {
		this.evaluates = evaluates;
	}
}
