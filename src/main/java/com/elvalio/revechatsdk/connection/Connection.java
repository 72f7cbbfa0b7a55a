/*
 * Hands each incoming message string, with a context, to the shared ResponseProcessor.
 */
package com.elvalio.revechatsdk.connection;

import android.content.Context;

import com.elvalio.revechatsdk.message.processor.ResponseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

    public void receive(Context context, String message) {

        try {
            ResponseProcessor.INSTANCE.processResponse(context, message);
        } catch (JSONException e) {
            // A payload that fails JSON parsing is printed and dropped, so the caller never sees
            // the failure.
            e.printStackTrace();
        }
    }

    public void send(JSONObject message) {

    }
}
