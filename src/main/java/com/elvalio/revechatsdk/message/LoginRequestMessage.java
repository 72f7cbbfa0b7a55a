/*
 * Gson-mapped login request built by MessageFactory.createLoginMessage. To the header fields
 * inherited from Message it adds the visitor's tab, session id and name, fixed host, OS, URL and
 * referral strings, and the device token.
 */
package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

public class LoginRequestMessage extends Message{

	/**
	 * Field names mirror the JSON keys tab_id and vsid, which is why their accessors keep the
	 * underscore and lowercase spelling.
	 */
	@SerializedName("tab_id")
	private String tab_id;
	@SerializedName("name")
	private String name;
	@SerializedName("vsid")
	private String vsid;
	@SerializedName("os")
	private String os;
	@SerializedName("browser")
	private String browser;
	@SerializedName("hostname")
	private String hostname;
	@SerializedName("url")
	private String url;
	/**
	 * Serialized under device-id, a key whose hyphen no Java field name can contain, so the
	 * annotation is what maps it.
	 */
	@SerializedName("device-id")
	private String deviceId;
	@SerializedName("referral")
	private String referral;

	
	public String getBrowser() {
		return browser;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getHostname() {
		return hostname;
	}
	public String getName() {
		return name;
	}
	public String getOs() {
		return os;
	}
	
	public String getReferral() {
		return referral;
	}
	public String getTab_id() {
		return tab_id;
	}
	public String getUrl() {
		return url;
	}
	public String getVsid() {
		return vsid;
	}
	public void setBrowser(String browser) {
		this.browser = browser;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOs(String os) {
		this.os = os;
	}
	
	public void setReferral(String referral) {
		this.referral = referral;
	}
	public void setTab_id(String tab_id) {
		this.tab_id = tab_id;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVsid(String vsid) {
		this.vsid = vsid;
	}
}
