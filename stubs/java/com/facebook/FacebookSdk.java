// Stand-in for the Facebook SDK's FacebookSdk (the served SDK needs a Facebook app id and reaches
// Facebook's servers at start; there is no network here): initialization keeps the context and
// sends nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
