/*
 * Gson-mapped session status notice that does not extend Message, so it declares its own to, from,
 * account and type fields. The numeric fields chatType and type stay 0 when their keys are absent,
 * and the string fields stay null.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class SessionStatusMessage {
	@SerializedName("to")
	private String to;
	@SerializedName("session")
	private String session;
	@SerializedName("sid")
	private String sid;
	@SerializedName("account")
	private String account;
	/**
	 * Held as an int here, while ChatSessionStatusMessage reads the same chatType key as a String.
	 * JSON text that is not a number fails to parse into this field.
	 */
	@SerializedName("chatType")
	private int chatType;
	@SerializedName("name")
	private String name;
	@SerializedName("type")
	private int type;
	@SerializedName("from")
	private String from;
	
	public String getAccount() {
		return account;
	}
	public int getChatType() {
		return chatType;
	}
	public String getFrom() {
		return from;
	}
	public String getName() {
		return name;
	}
	public String getSession() {
		return session;
	}
	public String getSid() {
		return sid;
	}
	public String getTo() {
		return to;
	}
	public int getType() {
		return type;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
