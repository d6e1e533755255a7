/*
 * Parses the JSON reply of an avatar upload. On success it keeps the new image address from
 * return.profile_img in headerUrl; otherwise it stores an error message. Callers read isIfSucess,
 * getResultMsg and getHeaderUrl after a single parseUser call.
 */
package com.dortezo.android.common.api.user.uploadheader;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHeaderRequestResult {
	private boolean ifSucess;
	private String resultMsg;
	private String headerUrl;
	private User user;
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	
	public void parseUser(String result,Context context){
		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {//请求成功				
				JSONObject returnJson = json.getJSONObject("return");
				// ifSucess is set before profile_img is read; if that key is missing, the catch
				// block resets it to false.
				ifSucess = true;
				resultMsg = "上传头像成功";	
				// On a fresh instance headerUrl stays null on every failure path.
				headerUrl = returnJson.getString("profile_img");
			}else { // 请求失败
				String tempResultmsg =  ResultCodeUtil.getResultMsg(json.getString("retcode"));
				if (tempResultmsg == null) { // 状态码未找到在ResultCodeUtil中
					tempResultmsg = UserCodeUtil.getResultMsg(json
							.getString("retcode"));
				}
				resultMsg = tempResultmsg;	
				// This is the third fallback after both code tables: the server's own return.val
				// text, which throws and becomes a parse error if "return" is absent.
				if (resultMsg == null) {
					resultMsg = json.getJSONObject("return").getString("val");
				}			
				ifSucess = false;
			}
		} catch (JSONException e) {
			user = null;
			ifSucess = false;
			resultMsg = PARSE_ERROR+e.getMessage().toString();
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
	public String getHeaderUrl() {
		return headerUrl;
	}
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
}
