/*
 * Represents one SIP account and handles the pjsua2 callbacks for it. An incoming call is either
 * rejected as busy or answered with a ringing response and handed to CallActivity through its
 * static currentCall. Registration results are stored on the application object and announced by
 * broadcast. Incoming MESSAGE requests are routed by a number on their first body line to the
 * history, balance, voicemail, roaming, device or support handlers. Buddies added here are kept in
 * buddyList with their configs, so MyApp can rebuild and save the account settings.
 */
package com.renvenor.app.dialer.myapp;

import android.content.Context;
import android.content.Intent;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.balanceupdate.OnInstantMessageBalance;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.history.OnInstantMessageHistory;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.roamingdevice.RoamingDeviceUtils;
import com.renvenor.app.support.SupportUtils;
import com.renvenor.app.voicemail.OnInstantMessageVoiceMail;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Class to manage calls and instant messages of a SIP account
 */
public class MyAccount extends Account {

    Context context;
    /**
     * Holds only buddies whose native create succeeded; MyApp.buildAccConfigs reads each one's cfg
     * from this list when saving.
     */
    public ArrayList<MyBuddy> buddyList = new ArrayList<MyBuddy>();
    /**
     * The config the account was built with, kept so MyApp can write it back to its JSON file.
     */
    public AccountConfig cfg;
    RenveNorApplication app;
    /**
     * Type codes compared against the number after '=' on the first line of an incoming message
     * body, as dispatched in onInstantMessage.
     */
    private final static int MESSAGE_TYPE_HISTORY = 1;
    private final static int MESSAGE_TYPE_BALANCE = 2;
    private final static int MESSAGE_TYPE_VOIC_MAIL = 3;
    private final static int MESSAGE_TYPE_CALL_FORWARDING_STATUS_TRUE = 4;
    private final static int MESSAGE_TYPE_CALL_FORWARDING_STATUS_FALSE = 5;
    private final static int MESSAGE_INCOMING_CHAT_SUPPORT = 6;
    private final static int MESSAGE_TYPE_DEVICE_VERIFICATION_STATUS = 7;
    private final static int MESSAGE_TYPE_FAMILY_SHARING = 8;
    private final static int MESSAGE_TYPE_OUT_CALL_PACK_FREE_CALL = 9;

    private static final String TAG = "MyAccount";

    public MyAccount(Context context, AccountConfig config) {
        super();
        cfg = config;
        this.context = context;
        // The cast throws ClassCastException if the application object is not a
        // RenveNorApplication; onRegState stores registration state through it.
        app = (RenveNorApplication) context.getApplicationContext();
    }

    /**
     * Creates the native buddy under this account and returns it, or returns null if creation
     * threw; a null result is not added to buddyList.
     */
    public MyBuddy addBuddy(BuddyConfig bud_cfg) {
        MyBuddy bud = new MyBuddy(context, bud_cfg);

        try {
            /* Create Buddy */
            bud.create(this, bud_cfg);
        } catch (Exception e) {
            bud = null;
        }

        if (bud != null) {
            buddyList.add(bud);

            // Presence subscription runs only after a successful create; a failure here is
            // swallowed and the buddy stays in the list.
            if (bud_cfg.getSubscribe()) {
                try {
                    bud.subscribePresence(true);
                } catch (Exception e) {
                }
            }
        }

        return bud;
    }

    /**
     * Removes by position; an out-of-range index throws, which is caught and printed, and the list
     * is left unchanged.
     */
    public void delBuddy(int index) {
        try {
            buddyList.remove(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first equal entry; a buddy that is not in the list leaves it unchanged.
     */
    public void delBuddy(MyBuddy myBuddy) {
        try {
            buddyList.remove(myBuddy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification that an incoming call has been received. The call is
     * rejected as busy if another call is active; otherwise it is answered
     * with ringing and the call screen is opened.
     *
     * @param prm The parameter
     */
    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        System.out.println("======== Incoming call ======== ");
        // A MyCall wrapper is built for every incoming call, including ones rejected below, so
        // MyCall.onCallState has to ignore calls that are not the current one.
        MyCall call = new MyCall(context, this, prm.getCallId());

        Logger.logDebug(5, "incoming call", "incoming call");
        CallOpParam param = new CallOpParam();
        // One call at a time: a non-null currentCall means a call is already in progress, so the
        // new one gets a 486 Busy Here final response.
        if (CallActivity.currentCall != null) {
            param.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try {
                call.hangup(param);
            } catch (Exception e) {
            }
        } else {
            // A 180 Ringing provisional response lets the caller hear the call alerting without
            // the call being connected yet.
            param.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try {
                call.answer(param);
            } catch (Exception e) {
            }

            // Set before the activity starts so CallActivity and MyCall.onCallState can see it;
            // MyCall clears it again when the call disconnects.
            CallActivity.currentCall = call;
            Intent local = new Intent();
            local.setClass(context, CallActivity.class);
            // NEW_TASK is required to start an activity from a context that is not an Activity;
            // CLEAR_TOP brings an existing CallActivity forward by clearing the activities above
            // it.
            local.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            local.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(local);
        }
    }

    /**
     * Notify application when the status of outgoing IM message (i.e.
     * MESSAGE request) has changed.
     */
    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        // Only logs the delivery result of an outgoing message; nothing else reacts to it.
        super.onInstantMessageStatus(prm);
        Logger.logDebug(4, TAG, "MsgBody:" + prm.getMsgBody());
        Logger.logDebug(4, TAG, "Uri:" + prm.getToUri());
        Logger.logDebug(4, TAG, "Response code:" + prm.getCode().swigValue());
        Logger.logDebug(4, TAG, "Reason:" + prm.getReason());


    }

    /**
     * Notify application when registration or unregistration has been
     * initiated.
     *
     * @param prm The parameter
     */
    @Override
    public void onRegState(OnRegStateParam prm) {
        // The broadcast carries no extras; the outcome is only stored on app before it is sent.
        Intent registrationStatusIntent = new Intent("com.renvenor.app.REGISTRATION");
        pjsip_status_code code = prm.getCode();
        String reason = prm.getReason();

        // An expiration of 0 marks the event as an unregistration rather than a registration.
        if (prm.getExpiration() == 0) {
            // Integer division keeps the status class, so 200 / 100 == 2 counts as success and 403
            // / 100 == 4 as failure. A failed unregistration leaves the registration flag as it
            // was.
            if (code.swigValue() / 100 == 2) {
                app.setLastRegStatus("Unregistration successful");
                app.setLastRegFlag(false);
            } else {
                app.setLastRegStatus("Unregistration failed: " + reason);
            }
        } else {
            if (code.swigValue() / 100 == 2) {
                app.setLastRegStatus("Registration successful");
                app.setLastRegFlag(true);
            } else {
                app.setLastRegStatus("Registration failed: " + reason);
                app.setLastRegFlag(false);
            }
        }

        // Sent after the status is stored, so anything reacting to it can read the new value.
        context.sendBroadcast(registrationStatusIntent);

        Logger.logInfo(5, TAG, "Registration Status:" +
                app.getLastRegStatus());
    }

    /**
     * Notification when incoming MESSAGE/pager request is received. The first
     * line of the body carries the message type after '='.
     */
    @Override
    public void onInstantMessage(OnInstantMessageParam param) {
        Logger.logDebug(5, TAG, "======== Incoming pager ======== ");

        try {
            Logger.logDebug(5, TAG, "From: " + param.getFromUri());
            Logger.logDebug(5, TAG, "To: " + param.getToUri());
            Logger.logDebug(5, TAG, "Contact: " + param.getContactUri());
            Logger.logDebug(5, TAG, "Mimetype\t: " + param.getContentType());
            String body = param.getMsgBody();
            Logger.logDebug(5, TAG, "Message : " + body);
            // Splits on LF or CRLF line ends; lines[0] picks the handler and the whole array is
            // passed to it.
            final String[] lines = body.split("\\r?\\n");
            String str1 = lines[0];
            // For a first line such as "x=2", str2[1] is "2", which parses to the balance type. A
            // line with no '=', a non-numeric value or a null body throws and lands in the catch
            // below.
            String[] str2 = str1.split("=");
            String type = str2[1];
            int msgType = Integer.parseInt(type);
            switch (msgType) {
                case MESSAGE_TYPE_HISTORY: {
                    OnInstantMessageHistory imHistory = new OnInstantMessageHistory(context);
                    imHistory.onMessageReceive(lines);
                    break;
                }

                // Family sharing uses the history handler but calls its own entry point.
                case MESSAGE_TYPE_FAMILY_SHARING: {
                    OnInstantMessageHistory imHistory = new OnInstantMessageHistory(context);
                    imHistory.onFamilySharingIM(lines);
                    break;
                }
                case MESSAGE_TYPE_BALANCE: {
                    OnInstantMessageBalance imBalance = new OnInstantMessageBalance(context);
                    imBalance.onMessageReceive(lines);
                    break;
                }

                case MESSAGE_TYPE_VOIC_MAIL: {
                    OnInstantMessageVoiceMail imVoiceMail = new OnInstantMessageVoiceMail(context);
                    imVoiceMail.onMessageReceive(lines);
                    break;
                }

                case MESSAGE_TYPE_CALL_FORWARDING_STATUS_TRUE: {
                    Logger.logDebug(5, TAG, "MESSAGE_TYPE_CALL_FORWARDING_STATUS_TRUE");
                    // Roaming takes priority when both roaming and device are available; with
                    // neither, the status is only logged.
                    if (AppSharedPreferences.isRoamingAvailable(context)) {
                        RoamingUtils.notifyCallForwardingVerificationStatus(context, true);
                    } else if (AppSharedPreferences.isDeviceAvailable(context)) {
                        RoamingDeviceUtils.notifyDeviceCallForwardingVerificationStatus(context, true);
                    }
                    break;
                }

                case MESSAGE_TYPE_CALL_FORWARDING_STATUS_FALSE: {
                    Logger.logDebug(5, TAG, "MESSAGE_TYPE_CALL_FORWARDING_STATUS_FALSE");
                    if (AppSharedPreferences.isRoamingAvailable(context)) {
                        RoamingUtils.notifyCallForwardingVerificationStatus(context, false);
                    } else if (AppSharedPreferences.isDeviceAvailable(context)) {
                        RoamingDeviceUtils.notifyDeviceCallForwardingVerificationStatus(context, false);
                    }
                    break;
                }

                case MESSAGE_INCOMING_CHAT_SUPPORT: {
                    SupportUtils.receiveInstantMessage(context, lines);
                    break;
                }
                case MESSAGE_TYPE_DEVICE_VERIFICATION_STATUS: {
                    Logger.logDebug(5, TAG, "MESSAGE_TYPE_DEVICE_VERIFICATION_STATUS");
                    RoamingDeviceUtils.receiveInstantMessage(context, lines);
                    break;
                }

                // Free-call pack notices go through the same history path as type 1.
                case MESSAGE_TYPE_OUT_CALL_PACK_FREE_CALL: {
                    OnInstantMessageHistory imHistory = new OnInstantMessageHistory(context);
                    imHistory.onMessageReceive(lines);
                    break;
                }
                // Any type outside 1 to 9 is logged and dropped.
                default: {
                    Logger.logInfo(5, TAG, "Unknown message type");
                    break;
                }
            }
        } catch (Exception e) {
            // A failure during parsing or dispatch is only logged, and the message is not
            // processed further.
            Logger.logStackTrace(5, TAG, e);
        }
    }
}
