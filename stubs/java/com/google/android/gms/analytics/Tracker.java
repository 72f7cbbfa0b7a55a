// Stand-in for Google Analytics' Tracker (play-services-analytics is not served): keeps the client
// id it is given and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    private String clientId;

    Tracker() {
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
