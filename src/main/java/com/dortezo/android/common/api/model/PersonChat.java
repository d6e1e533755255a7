package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class PersonChat {
	private String sessionId;
	private String title;
	private int messageType;
	private int speakerId;
	private String speakerName;
	private String speakerHeader;
	private String lastContent;
	private String lastTime;
	private int unread;
	private String expire;
	private ArrayList<User> users;
	private ArrayList<PersonChatDetail> details;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getSpeakerId() {
		return speakerId;
	}

	public void setSpeakerId(int speakerId) {
		this.speakerId = speakerId;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public String getSpeakerHeader() {
		return speakerHeader;
	}

	public void setSpeakerHeader(String speakerHeader) {
		this.speakerHeader = speakerHeader;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	public ArrayList<PersonChatDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<PersonChatDetail> details) {
		this.details = details;
	}
}
