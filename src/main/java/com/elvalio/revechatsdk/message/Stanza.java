/*
 * Gson-mapped session request body. MessageFactory.createChatSessionRequestPacket gives it the
 * visitor header, type 21, chatType 1, the session id, tab id, visitor name and the agent as
 * recipient. It then wraps the stanza in a ChatSessionRequestMessage.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class Stanza extends Message {
	@SerializedName("chatSession")
	private String chatSession;

	@SerializedName("chatType")
	private int chatType;

	@SerializedName("name")
	private String name;

	@SerializedName("profilePictureUrl")
	private String profilePictureUrl;

	/**
	 * queue and chatType are ints, so they hold 0 unless set. The factory sets chatType but leaves
	 * queue at 0 and profilePictureUrl null.
	 */
	@SerializedName("queue")
	private int queue;

	@SerializedName("tab_id")
	private String tab_id;

	public String getChatSession() {
		return chatSession;
	}

	public int getChatType() {
		return chatType;
	}

	public String getName() {
		return name;
	}

	public String getProfilePictureUrl() {
		return profilePictureUrl;
	}

	public int getQueue() {
		return queue;
	}

	public String getTab_id() {
		return tab_id;
	}

	public void setChatSession(String chatSession) {
		this.chatSession = chatSession;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		this.profilePictureUrl = profilePictureUrl;
	}

	public void setQueue(int queue) {
		this.queue = queue;
	}

	public void setTab_id(String tab_id) {
		this.tab_id = tab_id;
	}
}
