/*
 * Holds one subscribed number with its forwarding number, country code, renewal date and call
 * priority, and can pass through a Bundle as a Parcelable. AjuraNumberUtils reads its getters to
 * build database rows, and the subscription screen hands it to its handler this way.
 */
package com.renvenor.app.ajuranumber;

import android.os.Parcel;
import android.os.Parcelable;

public class AjuraNumberModel implements Parcelable {

	private String ajuraNumber;
	private String forwardNumber;
	private String countryIso;
	/**
	 * Written to the priority column; the subscription flow shown sets it to
	 * AjuraNumberUtils.PRIORTY_ON_GSM.
	 */
	private int callPriority;
	private String renewalDate;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, with callPriority last;
	 * changing one order without the other mixes up the fields.
	 */
	public AjuraNumberModel(Parcel in) {
		ajuraNumber = in.readString();
		forwardNumber = in.readString();
		countryIso = in.readString();
		renewalDate = in.readString();
		callPriority = in.readInt();
	}

	public AjuraNumberModel(String ajuraNumber, String forwardNumber,
                            String countryIso, String renewalDate, int callPriority) {
		this.ajuraNumber = ajuraNumber;
		this.forwardNumber = forwardNumber;
		this.countryIso = countryIso;
		this.renewalDate = renewalDate;
		this.callPriority = callPriority;
	}

	/**
	 * Leaves forwardNumber null, so saveAjuraNumber and updateAjuraNumber leave the forwarding
	 * column out of the values they write.
	 */
	public AjuraNumberModel(String ajuraNumber, String countryIso,
                            String renewalDate, int callPriority) {
		this.ajuraNumber = ajuraNumber;
		this.countryIso = countryIso;
		this.renewalDate = renewalDate;
		this.callPriority = callPriority;
	}

	public static final Parcelable.Creator<AjuraNumberModel> CREATOR = new Parcelable.Creator<AjuraNumberModel>() {
		public AjuraNumberModel createFromParcel(Parcel in) {
			return new AjuraNumberModel(in);
		}

		public AjuraNumberModel[] newArray(int size) {
			return new AjuraNumberModel[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ajuraNumber);
		dest.writeString(forwardNumber);
		dest.writeString(countryIso);
		dest.writeString(renewalDate);
		dest.writeInt(callPriority);
	}

	public String getAjuraNumber() {
		return ajuraNumber;
	}

	public void setAjuraNumber(String ajuraNumber) {
		this.ajuraNumber = ajuraNumber;
	}

	public String getForwardNumber() {
		return forwardNumber;
	}

	public void setForwardNumber(String forwardNumber) {
		this.forwardNumber = forwardNumber;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public int getCallPriority() {
		return callPriority;
	}

	public void setCallPriority(int callPriority) {
		this.callPriority = callPriority;
	}

	public String getRenewalDate() {
		return renewalDate;
	}

	public void setRenewalDate(String renewalDate) {
		this.renewalDate = renewalDate;
	}

}
