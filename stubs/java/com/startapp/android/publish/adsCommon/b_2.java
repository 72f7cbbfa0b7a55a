// Stand-in for StartApp SDK's internal settings holder (com.startapp.android.publish.adsCommon.b_2):
// g() is the number of ads an offer wall asks for.
package com.startapp.android.publish.adsCommon;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public int g() {
        return 10;
    }
}
