/*
 * Holds one roaming entry: a DID number, a destination country ISO value and number, a priority, a
 * USSD code and a call-forwarding status. All are set in the constructor, and each can be replaced
 * through its setter.
 */
package com.renvenor.app.roaming;

public class RoamingModel {
    private String didNumber;
    private String destCountryIso;
    private String destCountryNumber;
    private int priority;
    private int callForwardingStatus;
    private String ussd;


    /**
     * The destCountry argument is stored as destCountryIso, and prority fills priority. Note that
     * ussd comes before callForwardingStatus in the parameter order.
     */
    public RoamingModel(String didNumber, String destCountry, String destCountryNumber,
                        int prority,String ussd,int callForwardingStatus) {
        this.didNumber = didNumber;
        this.destCountryIso = destCountry;
        this.destCountryNumber = destCountryNumber;
        this.priority = prority;
        this.ussd=ussd;
        this.callForwardingStatus=callForwardingStatus;
    }

    public int getCallForwardingStatus() {
        return callForwardingStatus;
    }

    /**
     * Returns the ISO field, the same value that setDestCountryIso writes.
     */
    public String getDestCountry() {
        return destCountryIso;
    }

    public String getDestCountryNumber() {
        return destCountryNumber;
    }

    public String getDidNumber() {
        return didNumber;
    }

    public int getPriority() {
        return priority;
    }

    public String getUssd() {
        return ussd;
    }

    public void setCallForwardingStatus(int callForwardingStatus) {
        this.callForwardingStatus = callForwardingStatus;
    }

    public void setDestCountryIso(String destCountryIso) {
        this.destCountryIso = destCountryIso;
    }

    public void setDestCountryNumber(String destCountryNumber) {
        this.destCountryNumber = destCountryNumber;
    }

    public void setDidNumber(String didNumber) {
        this.didNumber = didNumber;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUssd(String ussd) {
        this.ussd = ussd;
    }

}
