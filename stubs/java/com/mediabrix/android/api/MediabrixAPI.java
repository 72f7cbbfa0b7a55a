// Stand-in for Mediabrix's MediabrixAPI (com.mediabrix.android.api): initialize reports the SDK
// started; every load answers onAdUnavailable (no fill), so there is never an ad to show.
package com.mediabrix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MediabrixAPI {

    private static MediabrixAPI sInstance;

    private IAdEventsListener mListener;

    public static synchronized MediabrixAPI getInstance() {
        if (sInstance == null) {
            sInstance = new MediabrixAPI();
        }
        return sInstance;
    }

    public static void setDebug(boolean debug) {
    }

    public void initialize(Context context, String baseUrl, String appId, final IAdEventsListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onStarted("");
            }
        });
    }

    public void load(Context context, final String zone) {
        final IAdEventsListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onAdUnavailable(zone);
                }
            });
        }
    }

    public void show(Context context, String zone) {
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }
}
