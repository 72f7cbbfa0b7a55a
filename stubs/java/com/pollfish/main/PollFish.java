// Stand-in for Pollfish's PollFish (com.pollfish.main): finds no survey. Like the SDK, it reports to
// the activity given to initWith when that activity implements the listener: here always
// PollfishSurveyNotAvailableListener.onPollfishSurveyNotAvailable; with no survey, show and hide
// have nothing to show or hide.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public class PollFish {

    public static void initWith(final Activity activity, ParamsBuilder params) {
        if (activity instanceof PollfishSurveyNotAvailableListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ((PollfishSurveyNotAvailableListener) activity).onPollfishSurveyNotAvailable();
                }
            });
        }
    }

    public static void show() {
    }

    public static void hide() {
    }

    public static class ParamsBuilder {

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder customMode(boolean customMode) {
            return this;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
