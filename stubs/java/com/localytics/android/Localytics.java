// Stand-in for the Localytics analytics SDK (not served): integration, push id and events are
// accepted and sent nowhere.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

public class Localytics {

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
    }

    public static void setPushRegistrationId(String registrationId) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice,
            Map<String, String> attributes) {
    }
}
