/*
 * Callbacks that RefreshTokenRequestTask calls on the main thread once the refresh request has
 * finished.
 */
package com.telderex.android.api.user.login;

/**
 * 刷新access_token请求的回调
 */
public interface RefreshTokenRequestListener {

	public void onSuccess(RefreshTokenRequestResult result);

	public void onFailed(RefreshTokenRequestResult result);

	public void updateProgress(int percent);
}
