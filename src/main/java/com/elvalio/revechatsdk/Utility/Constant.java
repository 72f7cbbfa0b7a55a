/*
 * Holds the fixed server endpoints and build switches for the SDK, and builds the socket address
 * used for each connection.
 */
package com.elvalio.revechatsdk.Utility;

import java.util.Date;

public class Constant {

    public static final String FILE_UPLOAD_URL = "https://dashboard.chatservice.example:8001/";
    public static final String FILE_DOWNLOAD_URL = "https://dashboard.chatservice.example:8090/files/";

    public static boolean SHOW_LOG = false;
    public static final boolean SEND_CRASH_REPORT = false;

    public static final boolean IS_SECURED = true;
    private static final String SERVER_URL = "wss://chat02.chatservice.example/s/W/ws/";

    public static String getServerUrl(){
        // Appending the current epoch milliseconds makes each call return a different URL.
        String serverUrl = SERVER_URL + (new Date()).getTime();
        Logger.logDebug("Constant", "generatedUrl- " + serverUrl);
        return serverUrl;
    }
}
