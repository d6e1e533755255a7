/*
 * Callbacks for a profile information request, each taking the parsed MyInfoRequestResult.
 */
package com.dortezo.android.common.api.user;

/**
 * 个人信息http请求回调
 * 
 *
 */
public interface MyInfoRequestListener {
	void onSuccess(MyInfoRequestResult result);

	void onFailed(MyInfoRequestResult result);
	
	void updateProgress(int progress);
}
