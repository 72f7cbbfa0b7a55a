/*
 * Static entry point for the host app. It stores the site ID, device token and visitor details,
 * and turns an incoming push payload into a system notification plus a saved offline message.
 */
package com.elvalio.revechatsdk.Utility;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elvalio.revechatsdk.client.ClientInfo;
import com.elvalio.revechatsdk.ui.ChatModel;
import com.elvalio.revechatsdk.ui.ChatUtils;
import com.elvalio.revechatsdk.visitor.VisitorInfo;

import java.util.Map;

public class ReveChat {
    private static final String TAG = "ReveChat";

    /**
     * Static state shared by the whole process; these values are null until their setters are
     * called.
     */
    private static VisitorInfo visitorInfo;
    private static String fcmRegId;

    public static String getDeviceTokenId() {
        return fcmRegId;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static void init(String siteID) {
        ClientInfo.INSTANCE.setAccountId(siteID);
    }

    /**
     * Reads the message, number and name extras, shows a notification and saves the message; any
     * exception is logged and swallowed.
     */
    public static void parseNotification(Context context, Bundle data) {
        try {
            String message = data.getString("message");
            String peerId = data.getString("number"); //number
            String peerName = data.getString("name"); //name


            Log.d(TAG, "peerId" + peerId + "peerName:" + peerName + ", message:" + message);

            //show notification
            Utils.sendNotification(context, message);

            //save message to database
            saveOfflineNotificationData(context, peerName, peerId, message);
        } catch (Exception ex) {
            Logger.logStackTrace(TAG, ex);
        }
    }

    /**
     * Same flow for a map payload, but it acts only when the "message" key is present. It returns
     * true when the notification was shown and the message saved, and false when the key is
     * missing or a step threw.
     */
    public static boolean parseNotification(Context context, Map<String, String> message) {

        try {
            Log.d(TAG, "Message Body: " + message);

            String peerId = message.get("number"); //number
            String peerName = message.get("name"); //name
            String msg = message.get("message");

            Log.d(TAG, "peerId" + peerId + "peerName:" + peerName + ", message:" + msg);

            //show notification
            if (msg != null) {
                Utils.sendNotification(context, msg);

                //save message to database
                saveOfflineNotificationData(context, peerName, peerId, msg);

                return true;
            }

        } catch (Exception ex) {
            Logger.logStackTrace(TAG, ex);
        }
        return false;
    }

    public static void saveOfflineNotificationData(Context context, String pearName, String pearId, String msg) {
        // message type 2: offline message
        final ChatModel offlineChatModel = new ChatModel(msg, System.currentTimeMillis(), 2);
        offlineChatModel.setPearId(pearId);
        offlineChatModel.setPearName(pearName);

        ChatUtils.insertMessage(context, offlineChatModel);
    }

    /**
     * Only stored here; getDeviceTokenId returns the last value set.
     */
    public static void setDeviceTokenId(String fcmRegId) {
        ReveChat.fcmRegId = fcmRegId;
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ReveChat.visitorInfo = visitorInfo;
    }
}
