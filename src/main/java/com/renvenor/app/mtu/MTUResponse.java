/*
 * Holds a transaction ID, a charged amount and a message as plain strings, set by the constructor
 * or the setters and returned unchanged by the getters, with no parsing or checks.
 */
package com.renvenor.app.mtu;

public class MTUResponse {

	/**
	 * Package-private, so classes in this package can read or write them without the accessors.
	 */
	String transactionId, chargedAmount, message;

	public MTUResponse (String transactionId, String chargedAmount, String message) {

		this.transactionId = transactionId;
		this.chargedAmount = chargedAmount;
		this.message = message;
	}

	public String getChargedAmount() {
		return chargedAmount;
	}

	public String getMessage() {
		return message;
	}

	public String getTransactionID () {
		return transactionId;
	}

	public void setChargedAmount(String chargedAmount) {
		this.chargedAmount = chargedAmount;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTransactionID(String transactionId) {
		this.transactionId = transactionId;
	}

}
