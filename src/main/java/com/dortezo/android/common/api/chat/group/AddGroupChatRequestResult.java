/*
 * Turns a server JSON reply to a group chat request into a success flag and a message. status,
 * role and apply_id are set only through their setters; parseUser does not fill them.
 */
package com.dortezo.android.common.api.chat.group;

import android.content.Context;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupChatRequestResult {

	private boolean ifSucess;
	private String resultMsg;
	
	private String status;
	private String role;
	private String apply_id;
	
	public static final String PARSE_ERROR="解析数据出错";
	
	public static final String successCode="1001";
	
	/**
	 * If retcode equals successCode, the message is return.val. Otherwise it is taken from
	 * ResultCodeUtil, then UserCodeUtil, then return.val, whichever first gives a non-null value.
	 * context is not used.
	 */
	public void parseUser(String result,Context context){
		try {
			JSONObject o=new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))){
				JSONObject uO=o.getJSONObject("return");
				ifSucess=true;
				resultMsg=uO.getString("val");
			}else{
				String msg=ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg==null){
					msg=UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if(msg==null){
					// If the reply has no return.val, the JSONException goes to the catch below.
					msg=o.getJSONObject("return").getString("val");
				}
				resultMsg=msg;
				ifSucess=false;
			}
		} catch (JSONException e) {
			resultMsg=PARSE_ERROR+e.getMessage().toString();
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


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getRole() {
		return role;
	}


	public void setRole(String role) {
		this.role = role;
	}


	public String getApply_id() {
		return apply_id;
	}


	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}
	
	
	
	
}
