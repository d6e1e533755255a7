/*
 * Extends Notice with seven string fields, including a title, sender name, remark, header, start
 * and end names and an effective month. Each field has only a plain getter and setter with no
 * checks or conversion. The snake_case accessor names follow the field names as they stand.
 */
package com.dortezo.android.common.api.model;

public class NormalNotice extends Notice {
	private String title;
	private String send_user_name;
	private String remark;
	private String userHeader;
	private String start_name;
	private String end_name;

	private String effect_month;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSend_user_name() {
		return send_user_name;
	}

	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserHeader() {
		return userHeader;
	}

	public void setUserHeader(String userHeader) {
		this.userHeader = userHeader;
	}

	public String getStart_name() {
		return start_name;
	}

	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}

	public String getEnd_name() {
		return end_name;
	}

	public void setEnd_name(String end_name) {
		this.end_name = end_name;
	}

	public String getEffect_month() {
		return effect_month;
	}

	public void setEffect_month(String effect_month) {
		this.effect_month = effect_month;
	}

}
