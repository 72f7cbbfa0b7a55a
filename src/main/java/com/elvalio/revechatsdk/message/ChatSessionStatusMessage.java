/*
 * Gson-mapped status notice about a chat session. It does not extend Message, so it declares its
 * own type, from, to and account fields. The five string constants are plain status words that
 * callers compare with incoming values.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class ChatSessionStatusMessage {
	public static final String ACCEPTED = "accepted";
	public static final String DECLINE = "decline";
	public static final String BUSY = "busy";
	public static final String END = "end";
	public static final String FEEDBACK = "feedback";
	/**
	 * chatType is text here, whereas SessionStatusMessage and Stanza hold chatType as an int, so
	 * the same JSON key is read differently depending on the class it is parsed into.
	 */
	@SerializedName("chatType")
	private String chatType;
	/**
	 * Kept as a String, not a boolean, so callers must test it as text.
	 */
	@SerializedName("isRTCSupported")
	private String isRTCSupported;
	@SerializedName("chatSession")
	private String chatSession;
	@SerializedName("name")
	private String name;
	@SerializedName("profilePictureUrl")
	private String profilePictureUrl;
	/**
	 * JSON key queue; Gson only sets fields present in the input, so this stays 0 when the key is
	 * missing.
	 */
	@SerializedName("queue")
	private int queueNo;
	@SerializedName("type")
    private String type;
	@SerializedName("from")
	private String from;
	@SerializedName("to")
	private String to;
	@SerializedName("account")
	private String account;

	public String getAccount() {
		return this.account;
	}

	public String getChatSession() {
		return this.chatSession;
	}

	public String getChatType() {
		return this.chatType;
	}

	public String getFrom() {
		return this.from;
	}

	public String getIsRTCSupported() {
		return this.isRTCSupported;
	}

	public String getName() {
		return this.name;
	}

	public String getProfilePictureUrl() {
		return this.profilePictureUrl;
	}

	public int getQueueNo() {
		return this.queueNo;
	}

	public String getTo() {
		return this.to;
	}

	public String getType() {
		return this.type;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setChatSession(String chatSession) {
		this.chatSession = chatSession;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setIsRTCSupported(String isRTCSupported) {
		this.isRTCSupported = isRTCSupported;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		this.profilePictureUrl = profilePictureUrl;
	}

	public void setQueueNo(int queueNo) {
		this.queueNo = queueNo;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(String type) {
		this.type = type;
	}


}
