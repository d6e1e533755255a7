/*
 * Callback contract for the user-settings update request: implementers receive progress codes and
 * the parsed UserSetRequestResult through onSuccess or onFailed.
 */
package com.dortezo.android.common.api.user.set;

public interface UserSetRequestListener {
	/**
	 * 更新进度
	 * @param resultCode
	 */
	public void updateProgress(int resultCode);
	/**
	 * 请求成功后回调的方法,执行语句写在这里
	 */
	public void onSuccess(UserSetRequestResult result);
	/**
	 * 请求失败后回调的方法,执行语句写在这里
	 */
	public void onFailed(UserSetRequestResult result);
}
