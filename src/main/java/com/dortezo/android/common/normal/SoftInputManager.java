/*
 * Hides the on-screen keyboard of the view currently focused in an activity.
 */
package com.dortezo.android.common.normal;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SoftInputManager {
	public static void hideSoftInput(Context context){
		 // A Context that is not an Activity throws ClassCastException here.
		 Activity activity = (Activity)context ;
		 // With no focused view or no window token, nothing is hidden.
		 if(activity.getCurrentFocus()!=null&&activity.getCurrentFocus().getWindowToken() != null) {
			 InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
			             InputMethodManager.HIDE_NOT_ALWAYS);
		 }
		
	}
}
