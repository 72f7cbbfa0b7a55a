/*
 * Lists the stored roaming schedules and lets the user add, edit or delete them. A CursorLoader
 * reads the _id and time columns from TableRoamingSchedule and feeds SchedulingTaskCursorAdapter,
 * which shows each row as a date and an HH:MM time with edit and delete icons. Add and edit both
 * open ScheduleRoaming in the same container; edit also passes the row id. Delete first asks for
 * confirmation, then posts the schedule time to the server. Only after the reply does
 * scheduleCallBack remove the local row, cancel its alarm and show a notice, using the id and
 * model held in pendingScheduleId and pendingSchedule.
 */
package com.renvenor.app.roamingscheduling;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableRoamingSchedule;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledRoamingList extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String TAG = "ScheduledRoamingList";
    private ListView scheduledListView;
    private SimpleCursorAdapter adapter;
    private Button createNewScheduleTask;
    private Context mContext;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The arguments bundle is left empty here, while the edit icon puts an "_id" into it.
            // ScheduleRoaming is opened for a new schedule; addToBackStack lets Back return to
            // this list.
            case R.id.createNewRoamingSchedule:
                ScheduleRoaming scheduledRoaming = new ScheduleRoaming();
                //add bundles
                Bundle bn = new Bundle();
                scheduledRoaming.setArguments(bn);
                //open page
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, scheduledRoaming,
                                ScheduleRoaming.FRAGMENT_TAG).addToBackStack(null)
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the delete callback and the OK dialog can use the activity as a Context.
        mContext = getActivity();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException,
        // which is only logged, so the fragment still opens.
        try {
            ((MainActivity) mContext).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter needs the "_id" column, and bindView reads "_id" and "time_millisecond"
        // from every row.
        String[] projection = {"_id",
                "time_millisecond"};
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                TableRoamingSchedule.CONTENT_URI, projection, null, null, null);
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scheduled_roaming_list,
                container, false);
        findViews(view);
        fillData();
        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            // An empty or null cursor is not handed to the adapter; the list keeps whatever cursor
            // it already shows.
            if (data == null || data.getCount() == 0) {
                Logger.logDebug(5, TAG, "data null");
            } else {
                adapter.swapCursor(data);
            }

        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's cursor so it holds no reference to a cursor the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    //----------------------------------local methods------------------------------------------------
    private void findViews(View view) {
        scheduledListView = (ListView) view
                .findViewById(R.id.scheduledRoamingListView);
        createNewScheduleTask = (Button) view.findViewById(R.id.createNewRoamingSchedule);
        // This fragment is the click listener; onClick selects the action by the clicked view's
        // id.
        createNewScheduleTask.setOnClickListener(this);
    }

    //----------------------------------Database query
    private void fillData() {
        // Loader id 0 with this fragment as callbacks; the loader's cursor reaches the adapter
        // through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        // These mappings let SimpleCursorAdapter write the raw millisecond value into
        // scheduledDate. bindView then replaces that text with a formatted date.
        String[] from = new String[]{"time_millisecond"
        };
        int[] to = new int[]{R.id.scheduledDate
        };

        // Created with a null cursor; rows appear once onLoadFinished swaps in the loaded data.
        adapter = new SchedulingTaskCursorAdapter(getActivity(),
                R.layout.roaming_scheduled_task_row,
                null, from, to, 0);

        scheduledListView.setAdapter(adapter);
    }

    /**
     * Holds the row being deleted until the server replies, because the callback has no other link
     * to it. A second delete started before the reply overwrites both fields.
     */
    long pendingScheduleId = -1;
    ScheduleModel pendingSchedule = null;

    private void deleteSchedule(long scheduleId, ScheduleModel schedule) {
        pendingScheduleId = scheduleId;
        pendingSchedule = schedule;
        try {
            JSONObject jsonObj = new JSONObject();
            // The request sends the user id, deleteSchedule "1" and the schedule's time in
            // milliseconds to API_SCHEDULE_ROAMING. The local row is kept until onPostExecute
            // runs.
            jsonObj.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            jsonObj.put("deleteSchedule", "1");
            jsonObj.put("scheduleTime", schedule.getInMilliSecond());
            ProgressDialog mypDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            HTTPPostTask.executeTask(getActivity(), new scheduleCallBack(), mypDialog, jsonObj, APIConstants.API_SCHEDULE_ROAMING);
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    class scheduleCallBack implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean hasError, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            // hasError shows a connectivity dialog. A reply of "success" or "fail", in any letter
            // case, removes the schedule locally. Any other reply, including null, shows a server
            // error and leaves the row and its alarm in place.
            if (hasError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            } else if (result != null && (result.equalsIgnoreCase("success") || result.equalsIgnoreCase("fail"))) {
                // Deletes by the string form of the row id, then cancels the alarm. The same int
                // cast of the id is used as the request code in setAllSchedules, so the cancel
                // matches the alarm armed for this row.
                SchedulingUtils.deleteSchedule(getActivity(), pendingScheduleId + "");
                SchedulingUtils.unsetRoamingSchedulingAlarm(mContext, (int) pendingScheduleId);
                scheduleDeleteDialog(mContext, getString(R.string.title_roaming_schedule), getString(R.string.msg_roaming_activation_reminder_delete));
            } else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }


    /**
     * The mContext parameter shadows the field; the dialog is built with the parameter, while the
     * OK handler counts rows through the field.
     */
    public void scheduleDeleteDialog(Context mContext, String title, String message) {
        final DialogOk dialog = new DialogOk(mContext, title, message, getString(R.string.ok));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = SchedulingUtils.getRoamingSchedulingCount(ScheduledRoamingList.this.mContext);
                // When no schedules remain, this list is popped off the back stack and the create
                // screen opens in its place with an empty bundle. Back from there then skips the
                // empty list.
                if (count == 0) {
                    ScheduleRoaming scheduledRoaming = new ScheduleRoaming();
                    //add bundles
                    Bundle bn = new Bundle();
                    scheduledRoaming.setArguments(bn);
                    //open page
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, scheduledRoaming,
                                    ScheduleRoaming.FRAGMENT_TAG).addToBackStack(null)
                            .commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //----------------------------------Adapter
    private class SchedulingTaskCursorAdapter extends SimpleCursorAdapter {
        /**
         * The constructor's cr, layout and flag are only stored; the adapter's mContext is the
         * Context used for the delete confirmation.
         */
        private final LayoutInflater inflater;
        private Context mContext;
        private Cursor cr;
        private int layout;
        private int flag;

        // Constructor
        public SchedulingTaskCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                           int[] to, int flag) {
            super(context, layout, c, from, to, flag);
            this.layout = layout;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.cr = c;
            this.flag = flag;
        }

        // The bindView method is used to bind all data to a given view
        // such as setting the text on a TextView.
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super.bindView fills scheduledDate from time_millisecond as raw text. The lines
            // below overwrite it, so they must stay after this call.
            super.bindView(view, context, cursor);

            // Find fields to populate in inflated template
            final ViewHolder holder = (ViewHolder) view.getTag();
            final long scheduleId = cursor.getLong(cursor.getColumnIndex("_id"));
            long tiemMillisecond = cursor.getLong(cursor.getColumnIndexOrThrow("time_millisecond"));
            final ScheduleModel schedule = new ScheduleModel(tiemMillisecond);

            Logger.logDebug(5, TAG, "getTimeInMilliSecond: " + schedule.getInMilliSecond());
            // The month from ScheduleModel gets 1 added before the "year-month-day" string goes to
            // AppUtils.dateConvert. For example, year 2020, month 2 and day 5 give "2020-3-5".
            holder.dateText.setText(AppUtils.dateConvert(schedule.getYear() + "-" + (schedule.getMonth() + 1) + "-" + schedule.getDay()));

            int hr = schedule.getHour();
            int min = schedule.getMinute();
            String hour;
            String minute;
            // Pads to two digits: 0 gives "00", 7 gives "07", 14 gives "14". Minutes below use the
            // same rule, so 7 h 5 min shows "07:05".
            if (hr == 0) {
                hour = "00";
            } else if (hr > 0 && hr < 10) {
                hour = "0" + hr;
            } else {
                hour = "" + hr;
            }

            if (min == 0) {
                minute = "00";
            } else if (min > 0 && min < 10) {
                minute = "0" + min;
            } else {
                minute = "" + min;
            }
            holder.timeText.setText(hour + ":" + minute);

            // Listeners are set again on every bind because rows are recycled. Each listener
            // captures this row's id and model.
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleRoaming scheduledRoaming = new ScheduleRoaming();
                    //add bundles
                    Bundle bn = new Bundle();
                    // The id is passed as a string under "_id", which tells ScheduleRoaming to
                    // edit an existing row.
                    bn.putString("_id", scheduleId + "");
                    scheduledRoaming.setArguments(bn);
                    //open page
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, scheduledRoaming,
                                    ScheduleRoaming.FRAGMENT_TAG).addToBackStack(null).commit();
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogYesNo no = new DialogYesNo(mContext, getString(R.string.title_delete_schedule), getString(R.string.content_delete_schedule), getString(R.string.txt_confirm), getString(R.string.cancel));
                    no.setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts the server delete; the row stays in the list until the server
                            // reply is handled in scheduleCallBack.
                            deleteSchedule(scheduleId, schedule);
                            no.dismiss();
                        }
                    });

                    no.setNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            no.dismiss();
                        }
                    });

                    no.show();
                }
            });
        }


        // The newView method is used to inflate a new view
        // and return it
        // holds references to the Views in your layout
        @Override
        public View newView(Context context, Cursor cursor,
                            ViewGroup parent) {
            // Views are looked up once per new row and cached in a ViewHolder tag, so bindView
            // avoids findViewById on recycled rows.
            final View view = inflater.inflate(
                    R.layout.roaming_scheduled_task_row, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.dateText = (TextView) view.findViewById(R.id.scheduledDate);
            holder.timeText = (TextView) view.findViewById(R.id.scheduledTime);
            holder.editIcon = (ImageView) view.findViewById(R.id.editSchedule);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.deleteSchedule);
            view.setTag(holder);

            return view;
        }

        private class ViewHolder {
            TextView dateText;
            TextView timeText;
            ImageView editIcon;
            ImageView deleteIcon;
        }
    }
}
