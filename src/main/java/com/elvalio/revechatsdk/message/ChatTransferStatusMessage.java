/*
 * Gson-mapped notice of a chat transfer, adding a transfer value and the agent's name to the
 * inherited Message fields.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class ChatTransferStatusMessage extends Message {
	@SerializedName("chatTransfer")
	private String chatTransfer;
	/**
	 * The JSON key name lands in agentName.
	 */
	@SerializedName("name")
	private String agentName;

	public String getAgentName() {
		return this.agentName;
	}

	public String getChatTransfer() {
		return this.chatTransfer;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setChatTransfer(String chatTransfer) {
		this.chatTransfer = chatTransfer;
	}
}
