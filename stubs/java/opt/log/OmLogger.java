// Stand-in for the provisioning library's logger opt.log.OmLogger (not available here): writes
// its lines to android.util.Log.
package opt.log;

import android.util.Log;

public class OmLogger {

    public static final OmLogger logger = new OmLogger();

    private static final String TAG = "OmLogger";

    private OmLogger() {
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }
}
