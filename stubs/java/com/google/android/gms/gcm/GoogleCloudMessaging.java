// Stand-in for Google Play services' GoogleCloudMessaging (push is an outside service; the library
// is not served): register gives a registration id of this stand-in's own making, the same for the
// same app and sender ids; getMessageType reads the type a push Intent carries. The push itself
// reaches the app as an Intent to its own receiver, sent by the host.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String key = context.getPackageName() + ":" + Arrays.toString(senderIds);
        return "gcm-" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8"));
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
