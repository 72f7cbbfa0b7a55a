package com.renvenor.app.dialer.history;

/**
 * One call history entry, as written to the history table by HistoryUtils.
 * callMode: 0 unset, 1 dialed, 2 missed, 3 received. callType: 1 roaming, 2 app call.
 */
public class History {

    private String contactNumber = null;
    private String contactName = null;
    private String callTime;
    private String callDate;
    private int duration = 0;
    private int callMode = 0;
    private float callCharge = 0;
    private int callChargeStatus = 0;
    private int callType = 0;
    private String callId = null;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public float getCallCharge() {
        return callCharge;
    }

    public void setCallCharge(float callCharge) {
        this.callCharge = callCharge;
    }

    public void setCallChargeStatus(int callChargeStatus) {
        this.callChargeStatus = callChargeStatus;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }
}
