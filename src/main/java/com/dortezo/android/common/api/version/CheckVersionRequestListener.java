/*
 * Callback contract for the version check request: implementers receive progress codes and the
 * parsed CheckVersionRequestResult through onSuccess or onFailed.
 */
package com.dortezo.android.common.api.version;

public interface CheckVersionRequestListener {
	/**
	 * 更新进度
	 * @param resultCode
	 */
	public void updateProgress(int resultCode);
	/**
	 * 请求成功后回调的方法,执行语句写在这里
	 */
	public void onSuccess(CheckVersionRequestResult result);
	/**
	 * 请求失败后回调的方法,执行语句写在这里
	 */
	public void onFailed(CheckVersionRequestResult result);
}
