/*
 * Callback for an image load: success or failure with result, plus progress.
 */
package com.dortezo.android.common.api.image.request;

public interface LoadImageRequestListener {
	public void onSuccess(LoadImageRequestResult result);
	
	public void onFailed(LoadImageRequestResult result);
	
	
	public void updateProgress(int progress);
}
