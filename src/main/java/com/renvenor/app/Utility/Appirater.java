/*
 * Decides when to ask the user to rate the app, using counters kept in a private SharedPreferences
 * file named after the package plus ".appirater". Every event method reads the same file and
 * returns early, unless the test-mode resource is set, once the don't-show or rate-clicked flag is
 * stored. Before the reminder flag is set, launches and calls are measured against the
 * "until_prompt" resources. After it is set, the stored reminder type chooses which counter is
 * measured against the "before_reminding" resources. When a threshold is reached, the counter is
 * reset and sendBroadcast announces the trigger type.
 */
package com.renvenor.app.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;

public class Appirater {
    public static String TAG = "Appirater";
    /**
     * Keys into the shared preferences file; a true value under PREF_DONT_SHOW or
     * PREF_RATE_CLICKED makes every event method return before counting, and of the flags only
     * PREF_RATE_CLICKED is written in this class.
     */
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_AJURA_NUMBER_VIEW_COUNT = "ajura_number_view_count";
    private static final String PREF_CALL_COUNT = "call_count";
    private static final String PREF_ROAMING_CALL_COUNT = "roaming_call_count";
    private static final String PREF_RATE_CLICKED = "rate_clicked";
    private static final String PREF_DONT_SHOW = "dont_show";
    private static final String PREF_IS_REMINDER_PRESSED = "is_reminder_pressed";
    private static final String PREF_REMINDER_TYPE = "reminder_type";
    private static final String PREF_APP_VERSION_CODE = "versioncode";
    /**
     * Trigger types that are sent as the broadcast extra and compared with the stored
     * PREF_REMINDER_TYPE.
     */
    public static final int TYPE_APP_LAUNCH = 1;
    public static final int TYPE_CALLS = 2;
    public static final int TYPE_CONSUMED_CREDIT = 3;
    public static final int TYPE_ROAMING_CALLS = 4;
    public static final int TYPE_GLOBAL_NUMBER = 5;

    public static void appLaunched(Context mContext) {
        Logger.logDebug(Log.INFO, TAG, "appLaunched");
        // In test mode, appLaunched only logs and counts nothing, while the other event methods
        // merely skip the rated or never check.
        boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        // Mode 0 is Context.MODE_PRIVATE; all methods open this same file, so they share the
        // counters.
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName() + ".appirater", 0);
        if (testMode == false &&
                (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            Logger.logDebug(Log.INFO, TAG, "returning,already rated or chosen never");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Test mode //
        if (testMode) {
            Logger.logDebug(Log.INFO, TAG, "test mode on");
        }
        // Increment launch counter //
        else {
            // The call and roaming counters are only incremented by eventCall and
            // eventRoamingCall; here they are just read for the threshold checks below.
            long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
            boolean pressedReminder = prefs.getBoolean(PREF_IS_REMINDER_PRESSED, false);
            int call_count = prefs.getInt(PREF_CALL_COUNT, 0);
            Logger.logDebug(Log.INFO, TAG, "callCount:" + call_count);
            int roamingCallCount = prefs.getInt(PREF_ROAMING_CALL_COUNT, 0);
            Logger.logDebug(Log.INFO, TAG, "roamingCallCount:" + roamingCallCount);
            if (pressedReminder) {
                Logger.logDebug(Log.INFO, TAG, "reminder_pressed");
                // A pressed reminder with no stored type falls back to launch counting.
                int reminderType = prefs.getInt(PREF_REMINDER_TYPE, TYPE_APP_LAUNCH);
                switch (reminderType) {
                    case TYPE_APP_LAUNCH: {
                        Logger.logDebug(Log.INFO, TAG, "TYPE_APP_LAUNCH");
                        launch_count += 1;
                        Logger.logDebug(Log.INFO, TAG, "launch_count:" + launch_count);
                        // If the resource is 3 and the stored count is 2, this launch makes 3, so
                        // the counter is written back as 0 and a TYPE_APP_LAUNCH broadcast goes
                        // out; with a stored count of 1 it becomes 2 and is saved.
                        if (launch_count >= mContext.getResources().getInteger(R.integer.appirator_launch_before_reminding)) {
                            Logger.logDebug(Log.INFO, TAG, "launch count not match,showing dialog");
                            editor.putLong(PREF_LAUNCH_COUNT, 0);
                            sendBroadcast(mContext, TYPE_APP_LAUNCH);
                        } else {
                            Logger.logDebug(Log.INFO, TAG, "launch count not match");
                            editor.putLong(PREF_LAUNCH_COUNT, launch_count);
                        }
                    }
                    break;
                    case TYPE_CALLS: {
                        Logger.logDebug(Log.INFO, TAG, "TYPE_CALLS");
                        // In call-reminder mode a launch leaves the launch counter alone and only
                        // checks the call counter, broadcasting and zeroing it once it is at or
                        // over the reminder threshold.
                        if (call_count >= mContext.getResources().getInteger(R.integer.appirator_calls_before_reminding)) {
                            sendBroadcast(mContext, TYPE_CALLS);
                            editor.putInt(PREF_CALL_COUNT, 0).apply();
                        }
                    }
                    break;
                    case TYPE_CONSUMED_CREDIT: {
                        Logger.logDebug(Log.INFO, TAG, "TYPE_CONSUMED_CREDIT");
                    }
                    break;
                    case TYPE_ROAMING_CALLS: {
                        Logger.logDebug(Log.INFO, TAG, "TYPE_ROAMING_CALLS");
                        // The roaming counter is zeroed here only when it has reached the reminder
                        // threshold and MainActivity reports itself alive.
                        if (roamingCallCount >= mContext.getResources().getInteger(R.integer.appirator_roaming_calls_before_reminding)) {
                            if (MainActivity.isActivityAlive) {
                                editor.putInt(PREF_ROAMING_CALL_COUNT, 0).apply();
                            }
                        }
                    }
                    break;
                }

            } else {
                Logger.logDebug(Log.INFO, TAG, "reminder not pressed");
                launch_count += 1;
                Logger.logDebug(Log.INFO, TAG, "launch_count:" + launch_count);
                // First-prompt path: the launch count is compared with the initial launch
                // threshold and reset to 0 when the prompt is broadcast.
                if (launch_count >= mContext.getResources().getInteger(R.integer.appirator_launches_until_prompt)) {
                    Logger.logDebug(Log.INFO, TAG, "launch count match,showing dialog");
                    editor.putLong(PREF_LAUNCH_COUNT, 0);
                    sendBroadcast(mContext, TYPE_APP_LAUNCH);
                } else {
                    // Exact equality with the roaming threshold; the incremented launch count is
                    // still stored, so this launch is not lost when the roaming prompt is chosen
                    // instead.
                    if (roamingCallCount == mContext.getResources().getInteger(R.integer.appirator_roaming_calls_until_prompt) && MainActivity.isActivityAlive) {
                        Logger.logDebug(Log.INFO, TAG, "Roaming call count match,showing dialog");
                        editor.putLong(PREF_LAUNCH_COUNT, launch_count);
                        editor.putInt(PREF_ROAMING_CALL_COUNT, 0).apply();
                        sendBroadcast(mContext, TYPE_ROAMING_CALLS);
                    } else {
                        Logger.logDebug(Log.INFO, TAG, "launch count not match");
                        editor.putLong(PREF_LAUNCH_COUNT, launch_count);
                    }
                }
            }

            // A synchronous commit persists the launch counter for all branches above, including
            // the edits already applied inside the switch.
            editor.commit();
        }
    }

    public static void eventAjuraNumberSubscribed(Context mContext) {
        Logger.logDebug(Log.INFO, TAG, "eventAjuraNumberSubscribed");
        boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName() + ".appirater", 0);
        if (testMode == false &&
                (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            Logger.logDebug(Log.INFO, TAG, "returning,already rated or chosen never");
            return;
        }

        // Only logs whether the reminder flag is set; no counter or broadcast is touched.
        boolean pressedReminder = prefs.getBoolean(PREF_IS_REMINDER_PRESSED, false);
        if (pressedReminder) {
            Logger.logDebug(Log.INFO, TAG, "reminder pressed,not showing dialog");
        } else {
            Logger.logDebug(Log.INFO, TAG, "showing dialog");
        }
    }

    public static void eventAjuraNumberView(Context mContext) {
        Logger.logDebug(Log.INFO, TAG, "eventAjuraNumberView");
        boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName() + ".appirater", 0);
        if (testMode == false &&
                (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            Logger.logDebug(Log.INFO, TAG, "returning,already rated or chosen never");
            return;
        }

        // The view counter advances only in reminder mode with TYPE_GLOBAL_NUMBER stored; the
        // default type 0 matches no constant, so by default nothing is counted.
        int ajuraNumberViewCount = prefs.getInt(PREF_AJURA_NUMBER_VIEW_COUNT, 0);

        SharedPreferences.Editor editor = prefs.edit();
        boolean pressedReminder = prefs.getBoolean(PREF_IS_REMINDER_PRESSED, false);
        if (pressedReminder) {
            int reminderType = prefs.getInt(PREF_REMINDER_TYPE, 0);
            if (reminderType == TYPE_GLOBAL_NUMBER) {
                Logger.logDebug(Log.INFO, TAG, "Reminder pressed and type matched");
                ajuraNumberViewCount += 1;
                Logger.logDebug(Log.INFO, TAG, "ajuraNumberViewCount:" + ajuraNumberViewCount);
                // With a resource of 3, views one and two store 1 and 2, and the third view wraps
                // the counter back to 0.
                if (ajuraNumberViewCount >= mContext.getResources().getInteger(R.integer.appirator_ajura_number_view_count)) {
                    Logger.logDebug(Log.INFO, TAG, "count match, showing dialog");
                    ajuraNumberViewCount = 0;
                } else {
                    Logger.logDebug(Log.INFO, TAG, "count not match, not showing dialog");
                }
                editor.putInt(PREF_AJURA_NUMBER_VIEW_COUNT, ajuraNumberViewCount).apply();
            }
        }
    }

    public static void eventCall(Context mContext, int duration) {
        Logger.logDebug(Log.INFO, TAG, "Event Call");
        boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName() + ".appirater", 0);
        if (testMode == false &&
                (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            Logger.logDebug(Log.INFO, TAG, "returning,already rated or chosen never");
            return;
        }
        Logger.logDebug(Log.INFO, TAG, "duration:" + duration);

        SharedPreferences.Editor editor = prefs.edit();
        // The reminder flag is read again through isReminderPressed, which opens the same
        // preferences file.
        if (isReminderPressed(mContext)) {
            Logger.logDebug(Log.INFO, TAG, "reminder pressed");
            int reminderType = prefs.getInt(PREF_REMINDER_TYPE, 0);
            if (reminderType == TYPE_CALLS) {
                // Calls with zero or negative duration are ignored in reminder mode, so they never
                // advance the counter.
                if (duration > 0) {
                    int call_count = prefs.getInt(PREF_CALL_COUNT, 0);
                    call_count += 1;
                    Logger.logDebug(Log.INFO, TAG, "callCount:" + call_count);
                    // On reaching the reminder threshold a TYPE_CALLS broadcast is sent and the
                    // counter restarts at 0 before it is saved.
                    if (call_count >= mContext.getResources().getInteger(R.integer.appirator_calls_before_reminding)) {
                        sendBroadcast(mContext, TYPE_CALLS);
                        call_count = 0;
                    }
                    editor.putInt(PREF_CALL_COUNT, call_count).apply();
                }
            }
        } else {
            // Before any reminder, a single call strictly longer than the duration resource
            // prompts at once, and no call counter is kept.
            if (duration > mContext.getResources().getInteger(R.integer.appirator_call_duration_until_prompt)) {
                Logger.logDebug(Log.INFO, TAG, "rate app");
                sendBroadcast(mContext, TYPE_CALLS);
            }
        }
    }

    public static void eventRoamingCall(Context mContext, int duration) {
        Logger.logDebug(Log.INFO, TAG, "Event Roaming Call");
        boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName() + ".appirater", 0);
        if (testMode == false &&
                (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            Logger.logDebug(Log.INFO, TAG, "returning,already rated or chosen never");
            return;
        }
        // Non-positive durations return before the counter is read, so failed calls never count.
        if (duration <= 0) {
            Logger.logDebug(Log.INFO, TAG, "returning,duration is " + duration);
            return;
        }
        Logger.logDebug(Log.INFO, TAG, "duration:" + duration);
        int roamingCallCount = prefs.getInt(PREF_ROAMING_CALL_COUNT, 0);
        roamingCallCount += 1;
        Logger.logDebug(Log.INFO, TAG, "roamingCallCount:" + roamingCallCount);

        SharedPreferences.Editor editor = prefs.edit();
        if (isReminderPressed(mContext)) {
            Logger.logDebug(Log.INFO, TAG, "reminder pressed");
            int reminderType = prefs.getInt(PREF_REMINDER_TYPE, 0);
            // With another reminder type stored, the incremented value is dropped and the counter
            // keeps its old value.
            if (reminderType == TYPE_ROAMING_CALLS) {

                // A broadcast needs both the threshold and a live MainActivity; if the activity is
                // not alive, the count is saved unreset and checked again on the next call.
                if (roamingCallCount >= mContext.getResources().getInteger(R.integer.appirator_roaming_calls_before_reminding)
                        && MainActivity.isActivityAlive) {
                    sendBroadcast(mContext, TYPE_ROAMING_CALLS);
                    roamingCallCount = 0;
                }
                editor.putInt(PREF_ROAMING_CALL_COUNT, roamingCallCount).apply();
            }
        } else {
            // The incremented count is saved first, so it persists even when no prompt follows.
            editor.putInt(PREF_ROAMING_CALL_COUNT, roamingCallCount).apply();
            // Exact equality: with a resource of 2, the second counted roaming call prompts, but
            // only while MainActivity is alive, and then the counter resets to 0.
            if (roamingCallCount == mContext.getResources().getInteger(R.integer.appirator_roaming_calls_until_prompt)) {
                if (MainActivity.isActivityAlive) {
                    editor.putInt(PREF_ROAMING_CALL_COUNT, 0).apply();
                    sendBroadcast(mContext, TYPE_ROAMING_CALLS);
                }
            }
        }
    }

    public static boolean isReminderPressed(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName() + ".appirater", 0);
        return prefs.getBoolean(PREF_IS_REMINDER_PRESSED, false);
    }

    private static void showRateDialog(Context mContext, SharedPreferences.Editor editor, int type) {
    }

    public static void rateApp(Context context, int type) {
    }

    /**
     * Sends an implicit broadcast for the rate-app action, with the trigger type under the
     * MainActivity.TYPE_RATE key, to whichever receiver is registered for it.
     */
    private static void sendBroadcast(Context mContext, int type) {
        Intent intent = new Intent();
        intent.setAction("com.renvenor.app.ACTION_RATE_APP");
        intent.putExtra(MainActivity.TYPE_RATE, type);
        mContext.sendBroadcast(intent);
    }

    private static void rateApp(Context mContext, SharedPreferences.Editor editor) {

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(mContext.getString(R.string.appirator_market_url), mContext.getPackageName())));
        mContext.startActivity(intent);

        if (editor != null) {
            editor.putBoolean(PREF_RATE_CLICKED, true);
            editor.commit();
        }

    }
}
