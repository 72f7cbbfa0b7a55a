package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.message.LocationInformationMessage;

/**
 * The visitor's location as the server reports it. The SDK shows nothing for it; it is only
 * logged.
 */
public enum LocationResponseProcessor {
    INSTANCE;

    private static final String TAG = "LocationResponseProcessor";

    public void processLocationResponse(LocationInformationMessage message) {
        Logger.logInfo(TAG, "visitor location: " + message.getLat() + "," + message.getLon());
    }
}
