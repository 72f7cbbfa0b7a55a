package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

/**
 * Location information the server sends for the visitor (type 512). "lat" and "lon" use the same
 * keys as the location rows.
 */
public class LocationInformationMessage extends Message {
	@SerializedName("lat")
	private String lat;
	@SerializedName("lon")
	private String lon;

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
