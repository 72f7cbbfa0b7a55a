// Stand-in for Tapdaq's TMDevice (com.tapdaq.sdk.helpers).
package com.tapdaq.sdk.helpers;

import java.util.UUID;

public class TMDevice {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
