/*
 * Parses the JSON reply of an app version check into a success flag, a message and update details:
 * an update flag, a version number, a force flag and a download URL. Callers run parseUser once,
 * then read the getters. When the retcode is not "1001", the update fields are not touched.
 */
package com.dortezo.android.common.api.version;

import android.content.Context;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionRequestResult {
	private boolean ifSucess;
	private String resultMsg;
	private int update;
    private String vernum;
    private int force;
    private String url;
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result,Context context){
		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {//请求成功				
				JSONObject returnJson = json.getJSONObject("return");
				ifSucess = true;
				// val and update_detail, with its four keys, must all be present. A missing one
				// throws after ifSucess was set; the catch resets the flag, while fields read so
				// far keep their values.
				resultMsg = returnJson.getString("val");	
				JSONObject updateJson = returnJson.getJSONObject("update_detail");
				update = updateJson.getInt("update");
				vernum = updateJson.getString("vernum");
				// Drops the first character, e.g. "v1.2.0" becomes "1.2.0"; a one-character value
				// becomes empty.
				if(vernum != null && vernum.length() >= 1)
				      vernum = vernum.substring(1, vernum.length());
				force = updateJson.getInt("force");
				url = updateJson.getString("url");
			
			}else { // 请求失败
				String tempResultmsg =  ResultCodeUtil.getResultMsg(json.getString("retcode"));
				if (tempResultmsg == null) { // 状态码未找到在ResultCodeUtil中
					tempResultmsg = UserCodeUtil.getResultMsg(json
							.getString("retcode"));
				}
				// After both code tables miss, the server's return.val text is used, which throws
				// into the parse-error path if "return" is absent.
				if (tempResultmsg == null) {
					tempResultmsg = json.getJSONObject("return").getString("val");
				}
				resultMsg = tempResultmsg;
				ifSucess = false;
			}
		} catch (JSONException e) {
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
	public boolean isIfSucess() {
		return ifSucess;
	}
	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}
	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	public String getVernum() {
		return vernum;
	}
	public void setVernum(String vernum) {
		this.vernum = vernum;
	}
	public int getForce() {
		return force;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
