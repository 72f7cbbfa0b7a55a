/*
 * Entry point for raw server text. It parses either a JSON object or an array and routes each
 * object by its integer "type" field to a message class and the processor for that class. Typed
 * messages are parsed again from the object's string form through MessageFormatter, while the IQ
 * branch is handed the JSONObject itself. After each object, whatever its type, the current states
 * are logged.
 */
package com.elvalio.revechatsdk.message.processor;

import android.content.Context;

import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.StateLogger;
import com.elvalio.revechatsdk.connection.ConnectionManager;
import com.elvalio.revechatsdk.message.ChatMessage;
import com.elvalio.revechatsdk.message.LocationInformationMessage;
import com.elvalio.revechatsdk.message.LoginResponseMessage;
import com.elvalio.revechatsdk.message.TypingMessage;
import com.elvalio.revechatsdk.message.util.MessageFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public enum ResponseProcessor {
    INSTANCE;

    /**
     * This throws JSONException if "type" is missing or not an int, before anything is dispatched.
     */
    private void process(Context context,JSONObject object) throws JSONException {
        final int type = object.getInt("type");
        final String objectString = object.toString();

        // Unlisted types are skipped, though the state log below still runs for them.
        switch (type) {
            case 18:
            case 117:
            case 1919: {
                final ChatMessage chatMessage = MessageFormatter.INSTANCE.fromJson(objectString,ChatMessage.class);
                ChatMessageProcessor.INSTANCE.processChatMessage(context,chatMessage);
                break;
            }
            case 16:{
                final LoginResponseMessage loginResponseMessage = MessageFormatter.INSTANCE.fromJson(objectString,LoginResponseMessage.class);
                LoginResponseProcessor.INSTANCE.processLoginResponse(loginResponseMessage);
                break;
            }
            case 118: {
                final TypingMessage typingMessage = MessageFormatter.INSTANCE.fromJson(objectString,TypingMessage.class);
                TypingNotificationProcessor.INSTANCE.processTypingNotification(typingMessage);
                break;
            }
            // Only the time of the ping acknowledgement is recorded here, and it is taken from the
            // local clock rather than from the message.
            case 263:{
                Logger.logDebug("ContentValues","Ping Ack:"+objectString);
                ConnectionManager.INSTANCE.setLastPingAckTime(System.currentTimeMillis());
                break;
            }
            case 21: {
                IQProcessor.INSTANCE.processIQ(object);
                break;
            }
            case 512: {
                final LocationInformationMessage locationInformationMessage = MessageFormatter.INSTANCE.fromJson(objectString,LocationInformationMessage.class);
                LocationResponseProcessor.INSTANCE.processLocationResponse(locationInformationMessage);
                break;
            }
        }
        StateLogger.INSTANCE.logCurrentStates();
    }

    /**
     * The text is tokenized only to learn whether it is an object or an array, then parsed again
     * in full; other top-level values, such as a bare string, are ignored.
     */
    public void processResponse(Context context,String response) throws JSONException {
        final JSONTokener jsonTokener = new JSONTokener(response);
        Object object = jsonTokener.nextValue();
        if (object instanceof JSONObject) {
            process(context,new JSONObject(response));
        } else if (object instanceof JSONArray) {
            JSONArray jsonArray= new JSONArray(response);
            // Elements are processed in array order. A non-object element throws JSONException and
            // stops the rest of the array, while earlier elements stay applied.
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                process(context,jsonObject);
            }
        }
    }

}
