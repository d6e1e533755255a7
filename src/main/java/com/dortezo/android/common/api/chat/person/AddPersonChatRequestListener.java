/*
 * Callback for an add-person-chat request: success or failure with result, plus progress.
 */
package com.dortezo.android.common.api.chat.person;

public interface AddPersonChatRequestListener {
	public void onSuccess(AddPersonChatRequestResult result);
	
	public void onFailed(AddPersonChatRequestResult result);
	
	
	public void updateProgress(int progress);
}
