/*
 * Holds one parsed voicemail entry: serial number, caller number, local-time date and status, all
 * kept as strings. OnInstantMessageVoiceMail builds these objects and writes each field to the
 * matching TableVoiceMails column, using the date to decide between update and insert.
 */
package com.renvenor.app.voicemail;

public class VoiceMailItems {

    private String serialNumber;
    private String callerNumber;
    private String date;
    private String status;

    public VoiceMailItems(String serialNumber, String callerNumber, String date, String status) {
        this.serialNumber = serialNumber;
        this.callerNumber = callerNumber;
        this.date = date;
        this.status = status;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public String getDate() {
        return date;
    }
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
