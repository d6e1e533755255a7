/*
 * Callback for an add-group-chat request: success or failure with result, plus progress.
 */
package com.dortezo.android.common.api.chat.group;

public interface AddGroupChatRequestListener {
	public void onSuccess(AddGroupChatRequestResult result);
	
	public void onFailed(AddGroupChatRequestResult result);
	
	
	public void updateProgress(int progress);
}
