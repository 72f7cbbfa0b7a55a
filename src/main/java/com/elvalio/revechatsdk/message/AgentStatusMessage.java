/*
 * Gson-mapped message carrying a status, a queue position and an agent status, on top of the
 * fields it inherits from Message.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class AgentStatusMessage extends Message {
	@SerializedName("status")
	private String status;
	/**
	 * Read from the JSON key queue; Gson only sets fields present in the input, so this stays 0
	 * when the key is missing.
	 */
	@SerializedName("queue")
	private int queueNo;
	@SerializedName("agentStatus")
	private String agentStatus;

	public String getAgentStatus() {

		return this.agentStatus;
	}

	public int getQueueNo() {
		return this.queueNo;
	}

	public String getStatus() {
		return this.status;
	}

	public void setAgentStatus(String agentStatus) {
		this.agentStatus = agentStatus;
	}

	public void setQueueNo(int queueNo) {
		this.queueNo = queueNo;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
