package com.dortezo.android.common.api.model;

public class PersonChatDetail {
	private int id;
	private String type;
	private String content;
	private int speakerId;
	private String speakerName;
	private String speakerHeader;
	private int listenerId;
	private long time;
	private String sendStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public int getListenerId() {
		return listenerId;
	}

	public void setListenerId(int listenerId) {
		this.listenerId = listenerId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}
}
