/*
 * Gson-mapped reply to a login, holding numeric response and type codes plus sender and pkgid
 * text. It stands alone rather than extending Message.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class LoginResponseMessage {
	@SerializedName("response")
	private int response;
	@SerializedName("from")
	private String from;
	@SerializedName("type")
	private int type;
	@SerializedName("pkgid")
	private String pkgid;

	public String getFrom() {
		return this.from;
	}

	public String getPkgid() {
		return this.pkgid;
	}

	public int getResponse() {
		return this.response;
	}

	public int getType() {
		return this.type;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setPkgid(String pkgid) {
		this.pkgid = pkgid;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Builds a one-line form for logs; for example response 1, from a, type 2 and pkgid p give
	 * LoginResponse [response = 1, from = a, type = 2, pkgid = p].
	 */
	@Override
	public String toString() {
		return "LoginResponse [response = " + this.response + ", from = " + this.from + ", type = " + this.type
				+ ", pkgid = " + this.pkgid + "]";
	}
}
