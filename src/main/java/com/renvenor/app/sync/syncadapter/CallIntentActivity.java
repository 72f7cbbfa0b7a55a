package com.renvenor.app.sync.syncadapter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.service.RegisterService;

/**
 * Handles a call action on a synced contact's profile row and starts the call.
 */
public class CallIntentActivity extends AppCompatActivity {
    /**
     * Used by the anonymous Runnable below through getTag().
     */
    private static String TAG = CallIntentActivity.class.getSimpleName();

    static String getTag(){
        return TAG;
    }

    /**
     * Reads the number from the given data row, starts registration and then the call.
     * @param uri
     */
    private void onCallUri(Uri uri) {
        String number = null;
        try{
            Logger.logDebug(5, TAG, "URI:" + uri);
            final Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Data.DATA1}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row's DATA1 is read, even if the query returns several rows.
                    cursor.moveToFirst();
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                } finally {
                    cursor.close();
                }
            }

        }catch(Exception e){
            Logger.logStackTrace(4, TAG, e);
        }

        Logger.logDebug(4, TAG, "Contact Number from URI:"+number);
        if(number != null) {
            final RenveNorApplication application = (RenveNorApplication)getApplication();
            // A final copy, so that the anonymous Runnables below can capture the number.
            final String number2 = number;
            Logger.logDebug(4, TAG, "App not registered,so start registration");
            // Check if internet is not connected
            if(!AppUtils.isInternetAvailable(this)){
                AppUtils.myToast(this, getString(R.string.internet_not_available));
                finish();
            }else {
            /* start service now */
                RegisterService.startService(this, null);
                // Polls on a worker thread so that Thread.sleep never blocks the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int countTime = 0;
                        // wait up to ten polls for registration to finish
                        while (!(application.isLastRegFlag())) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                Logger.logStackTrace(4, getTag(), e);
                            }

                            if (++countTime == 10) {
                                finish();
                                return;
                            }
                        }

                        // Starting an activity needs the UI thread. Finishing afterwards keeps
                        // this pass-through activity off the back stack.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                CallActivity.startCallActivity(CallIntentActivity.this, number2, 2);
                                CallIntentActivity.this.finish();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_intent);

        Uri uri = getIntent().getData();
        if(uri != null){
            String content = getContentResolver().getType(uri);
            Logger.logDebug(5, TAG, "content type:"+content);
            // Only data rows of the app's own profile MIME type lead to a call.
            if(content != null && content.equalsIgnoreCase(SyncUtils.MIMETYPE)){
                onCallUri(uri);
            }
        }
    }
}
