package com.renvenor.app.roamingscheduling;

import android.app.IntentService;
import android.content.Intent;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

/**
 * Started by RoamingSchedulingAlarmReceiver when a schedule's alarm fires: drops the schedules
 * already past and shows the reminder notification, which opens the scheduling alert in
 * MainActivity.
 */
public class SchedulingAlarmService extends IntentService {

    private static final String TAG = "SchedulingAlarmService";

    public SchedulingAlarmService() {
        super(SchedulingAlarmService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logInfo(5, TAG, "onHandleIntent");
        SchedulingUtils.deleteExpiredSchedule(this);
        SchedulingUtils.showRoamingSchedulingNotification(getString(R.string.msg_roaming_schedule_notification),
                this, MainActivity.FRAGMENT_TO_DISPLAY_ROAMING_SCHEDULING_ALERT);
    }
}
