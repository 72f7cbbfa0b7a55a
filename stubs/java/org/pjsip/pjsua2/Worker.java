// Stand-in for the pjsua2 SIP stack's callback thread (native library not available here): the
// stack reports registration, call and message events asynchronously; here they are posted to
// the app's main looper, where Robolectric runs the app's code, in the order the stack gives them.
package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

final class Worker {

    private Worker() {
    }

    static void post(Runnable event, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(event, delayMillis);
    }
}
