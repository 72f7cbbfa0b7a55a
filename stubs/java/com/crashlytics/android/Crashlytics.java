// Stand-in for Crashlytics (crash reports; the SDK is not served): a Fabric kit that sends no
// reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
