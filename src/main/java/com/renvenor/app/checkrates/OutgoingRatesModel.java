/*
 * Holds one outgoing rate row as parsed from the server, with every field kept as text.
 * OutgoingRatesHTTPRequestTask writes each field to its own column of the check-rates table.
 */
package com.renvenor.app.checkrates;

public class OutgoingRatesModel {

    String countryName;
    /**
     * The fragment matches this text against Mobile and Landline, ignoring case, and treats any
     * other value as mobile.
     */
    String callType;
    String callRate;
    String numberPrefix;
    String rateStatus;
    String countryIso;

    /**
     * The rate argument is stored as callRate, which becomes the ratePerMin column. The fragment
     * later parses it with Double.valueOf, so non-numeric text makes that parse throw.
     */
    public OutgoingRatesModel(String countryName, String callType, String rate, String numberPrefix, String rateStatus, String countryIso) {

        this.countryName = countryName;
        this.callType = callType;
        this.callRate = rate;
        this.numberPrefix = numberPrefix;
        this.rateStatus = rateStatus;
        this.countryIso = countryIso;
    }

    public String getCallRate() {
        return callRate;
    }

    public String getCallType() {
        return callType;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getNumberPrefix() {
        return numberPrefix;
    }

    public String getRateStatus() {
        return rateStatus;
    }

    public void setCallRate(String callRate) {
        this.callRate = callRate;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setNumberPrefix(String numberPrefix) {
        this.numberPrefix = numberPrefix;
    }

    public void setRateStatus(String rateStatus) {
        this.rateStatus = rateStatus;
    }

}
