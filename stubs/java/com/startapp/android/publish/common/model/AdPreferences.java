// Stand-in for StartApp SDK's AdPreferences (com.startapp.android.publish.common.model).
package com.startapp.android.publish.common.model;

public class AdPreferences {

    public enum Placement {
        INAPP_OFFER_WALL
    }
}
