/*
 * Converts a numeric retcode string to an int and returns ActionFeedbackUtils' feedback text for
 * that code.
 */
package com.dortezo.android.common.api.user;

import com.dortezo.android.common.normal.ActionFeedbackUtils;

public class UserCodeUtil {
	public static String getResultMsg(String code) {
		String result = ActionFeedbackUtils.getFeedback(Integer.parseInt(code));
		return result;
	}
}
