package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

/**
 * Header every packet carries. MessageFactory.createHeader fills userType, account and from; each
 * factory method then sets type and to.
 */
public class Message {
	@SerializedName("type")
	private int type;
	@SerializedName("userType")
	private int userType;
	@SerializedName("account")
	private String account;
	@SerializedName("from")
	private String from;
	@SerializedName("to")
	private String to;

	public String getFrom() {
		return from;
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

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
