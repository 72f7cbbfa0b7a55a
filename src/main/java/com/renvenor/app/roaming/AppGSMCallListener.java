package com.renvenor.app.roaming;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.dialpad.CallBackHTTPRequest;

/*
 * custom call intent object.
 */
public class AppGSMCallListener implements View.OnClickListener {
    private static final String TAG = "AppGSMCallListener";
    private Context context;
    private String contactNumber;

    /*
     * constructor takes context and contact number as a parameter. defined
     * here.
     */
    public AppGSMCallListener(Context context, String number) {
        this.context = context;
        this.contactNumber = number;
    }

    /*
     * when a particular contact is clicked this method is called. It creates
     * the call intent on behalf of the person calling. if a roaming call
     * through DID is set then it is used, otherwise the general call through
     * DID is used. when no usable DID is available a call back is requested.
     */
    @Override
    public void onClick(View v) {
        // A whitespace-only number is treated as empty and the click does nothing. A null number
        // throws here.
        if (!contactNumber.trim().equals("")) {
            String c2cRoaming = AppSharedPreferences
                    .getRoamingCallThroughDID(context);
            String c2cNonRoaming = AppSharedPreferences
                    .getCallThroughDID(context);
            // A stored roaming DID always takes precedence over the general DID, even when it is
            // "0". In that case a call back is requested and the general DID is not tried.
            if (c2cRoaming != null) {
                if (!c2cRoaming.equalsIgnoreCase("0")) {
                    Logger.logDebug(5, TAG, "CALL_THROUGH : "
                            + c2cRoaming);
                    // The dial string is "tel:+<DID>,<number>#". The comma is the standard
                    // dial-string pause, so the contact number is sent as digits after the DID
                    // answers.
                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:+" + c2cRoaming + ","
                                    + contactNumber + Uri.encode("#")));
                    context.startActivity(callIntent);
                } else {
                    Logger.logDebug(5, TAG,
                            "CALL_THROUGH : Call back when forwarding set to the country where DID not available.");
                    CallBackHTTPRequest cbHttpRequest = new CallBackHTTPRequest(context);
                    cbHttpRequest.requestCall(contactNumber);
                }
            } else {
                // A missing or "0" general DID falls back to a call back request.
                if (c2cNonRoaming != null && !c2cNonRoaming.equalsIgnoreCase("0")) {
                    Logger.logDebug(5, TAG, "CALL_THROUGH : "
                            + c2cNonRoaming);
                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:+" + c2cNonRoaming + ","
                                    + contactNumber + Uri.encode("#")));
                    context.startActivity(callIntent);
                } else {
                    CallBackHTTPRequest cbHttpRequest = new CallBackHTTPRequest(context);
                    cbHttpRequest.requestCall(contactNumber);
                }
            }
        }
    }

}
