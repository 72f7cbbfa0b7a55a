// Stand-in for Fabric (the Fabric SDK is not served): starts the given kits, which report nowhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
