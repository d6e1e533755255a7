/*
 * Plain holder for the outcome of one HTTP request: a state code plus either the response text or
 * an error message, filled through setters and read through getters with no checks.
 */
package com.dortezo.android.common.normal;

/**
 * HTTPHelper 的请求结果：state 为 1 表示服务器已应答(result 为应答内容)，-1 表示网络异常(errorMsg 为原因)。
 */
public class HttpResult {

	private int state;
	private String result;
	private String errorMsg;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
