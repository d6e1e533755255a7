/*
 * Receives the MyInfoRequestResult on success or failure, plus progress in percent.
 */
package com.dortezo.android.common.api.user.friend;

public interface MyInfoRequestListener {
	
    public void onSuccess(MyInfoRequestResult result);
	
	public void onFailed(MyInfoRequestResult result);


	public void updateProgress(int percent);
}
