/*
 * Receives a login task's parsed result as success or failure, plus a progress percentage.
 */
package com.telderex.android.api.user.login;

/**
 * 登录请求的回调
 */
public interface LoginRequestListener {

	public void onSuccess(LoginRequestResult result);

	public void onFailed(LoginRequestResult result);

	public void updateProgress(int percent);
}
