package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

/**
 * Offline message (type 101) left when no agent is available.
 */
public class OfflineMessageRequest extends Message {
	@SerializedName("vsid")
	private String vsid;
	@SerializedName("name")
	private String name;
	@SerializedName("email")
	private String email;
	@SerializedName("phone")
	private String phone;
	@SerializedName("sub")
	private String sub;
	@SerializedName("body")
	private String body;

	public void setBody(String body) {
		this.body = body;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public void setVsid(String vsid) {
		this.vsid = vsid;
	}
}
