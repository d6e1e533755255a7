/*
 * Serializable holder for one push message. The string fields start empty; mSubType and mType
 * start null until set.
 */
package com.telderex.android.push;

import java.io.Serializable;

public class PushData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public enum PushType {
		NOTICE("notice"), CHAT("chat"), GROUP("group"), WEB("web"), 
		ROUTE("route"), PAY("pay"), ACCOUNT("account"), ASSESS("assess"), 
		NORMAL("normal");
		
		private String mValue;
		
		PushType(String value) {
			mValue = value;
		}
		
		/**
		 * Returns the lowercase wire name, e.g. CHAT -> "chat", which callers store and later
		 * uppercase for valueOf.
		 */
		@Override
		public String toString() {
			return mValue;
		}
	}

	public String mTitle = "";
	public String mParam = "";
	public String mIconUrl = "";
	public String mUname = "";
	public String mSendId = "";
	public String mMsg = "";
	public int mCreateAt;
	public String mSubType;
	public PushType mType;
	
}
