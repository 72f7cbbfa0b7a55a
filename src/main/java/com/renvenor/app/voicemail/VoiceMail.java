/*
 * Fragment that lists stored voicemails and lets the user play one or all of them. onCreateView
 * inflates the layout, reads the subscriber id and calls fillData. fillData starts loader 0 and
 * attaches a VoiceMailsCursorAdapter that begins with no cursor. onCreateLoader queries
 * TableVoiceMails ordered by date descending. onLoadFinished then swaps in the cursor and switches
 * between the empty-state text and the play-all bar. Playback goes through CallActivity with a
 * code built from a serial number and the subscriber id.
 */
package com.renvenor.app.voicemail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableVoiceMails;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.contacts.ContactUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VoiceMail extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "VoiceMail";
    private SimpleCursorAdapter adapter;
    private ListView voiceMailListView;
    private TextView noVoiceMail;
    private RelativeLayout playAllVoicemailLayout;
    private ImageView playAllVoiceMail;
    /**
     * Set in onCreateView, before any click listener that reads it can fire.
     */
    private String SubscriberID=null;
    /**
     * Each COLUMN_ index must equal the position of its column in PROJECTION; bindView reads
     * status through COLUMN_STATUS.
     */
    public interface VoiceMailsQuery {
        /**
         * The query projection (columns to fetch from the provider)
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                "serialNumber",
                "callerNumber",
                "date",
                "status",
        };

        /**
         * The indexes of the columns in the projection
         */
        int COLUMN_ID = 0;
        int COLUMN_SERIAL_NUMBER=1;
        int COLUMN_CALLER_NUMBER=2;
        int COLUMN_DATE=3;
        int COLUMN_STATUS=4;

        /**
         * The sort direction
         */

        String SORT_ORDER = "desc";
        /**
         * A null selection loads every voicemail row.
         */
        String SELECTION = null;
    }

    /**
     * The adapter starts with a null cursor, and rows appear once onLoadFinished swaps in the
     * loaded one.
     */
    private void fillData() {
        String[] from = new String[]{"callerNumber", "date"};
        getLoaderManager().initLoader(0, null, this);
        // The from/to arrays bind callerNumber and date to the two text views, but bindView later
        // replaces both texts.
        adapter = new VoiceMailsCursorAdapter(getActivity(), R.layout.voice_mail_item_row, null, from, new int[]{R.id.contactNameAndNumber, R.id.contactTime}, 0);

        voiceMailListView.setAdapter(adapter);

    }


    /**
     * Yesterday is formatted as yyyy-MM-dd so bindView can compare it with the AppUtils.getDay
     * result.
     */
    public static String getYesterdayDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Today, in the same yyyy-MM-dd format used for the Today label check.
     */
    public String getDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu callbacks for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host is not a MainActivity, the cast throws; the exception is logged and the
        // drawer indicator is left unchanged.
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Create and return the actual cursor loader for the voicemail data
        return new CursorLoader(getActivity(), TableVoiceMails.CONTENT_URI,
                VoiceMailsQuery.PROJECTION, VoiceMailsQuery.SELECTION, null, "date " + VoiceMailsQuery.SORT_ORDER);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicemail, container, false);

        voiceMailListView = (ListView) view.findViewById(R.id.voiceMailListView);
        noVoiceMail = (TextView) view.findViewById(R.id.noVoiceMail);
        playAllVoicemailLayout=(RelativeLayout) view.findViewById(R.id.platAllLayout);
        playAllVoiceMail=(ImageView) view.findViewById(R.id.playAllVoiceMail);
        SubscriberID=AppSharedPreferences.getUserId(getActivity());


        playAllVoiceMail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Play-all uses serial 0 in the same "VM<serial>P<subscriber>" pattern as single
                // rows, so subscriber "123" gives "VM0P123".
                CallActivity.startCallActivity(getActivity(),"VM0P"+SubscriberID,1);
            }
        });

        fillData();
        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Unlike changeCursor, swapCursor does not close the old cursor and leaves that to the
        // loader.
        adapter.swapCursor(data);

        int count = data.getCount();

        // With no rows, the empty-state text is shown and the play-all bar is hidden; otherwise
        // the reverse.
        if (count == 0) {
            noVoiceMail.setVisibility(View.VISIBLE);
            playAllVoicemailLayout.setVisibility(View.GONE);
        } else {
            noVoiceMail.setVisibility(View.GONE);
            playAllVoicemailLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        adapter.notifyDataSetChanged();
    }

    /**
     * newView inflates a row and caches its child views in a ViewHolder stored as the view tag.
     * bindView runs for every row shown, including recycled ones, and sets its colours, labels and
     * play action.
     */
    private class VoiceMailsCursorAdapter extends SimpleCursorAdapter {

        private int layout;
        private final LayoutInflater inflater;
        private Context mContext;
        private Cursor cr;
        private int flag;
        public VoiceMailsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.layout = layout;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.cr = c;
            this.flag = flags;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The superclass binds the from/to columns first; the code below then overwrites those
            // texts.
            super.bindView(view, context, cursor);
            final   ViewHolder holder = (ViewHolder) view.getTag();


            // A status of "0" shows in red and any other value in black; both branches set colours
            // because recycled rows keep their previous ones.
            if(cursor.getString(VoiceMailsQuery.COLUMN_STATUS).equalsIgnoreCase("0"))
            {
                holder.nameAndNumberView.setTextColor(Color.RED);
                holder.timeView.setTextColor(Color.RED);
            } else
            {
                holder.nameAndNumberView.setTextColor(Color.BLACK);
                holder.timeView.setTextColor(Color.BLACK);
            }

            //get details of voicemails to show in list view.
            int colIndex_callerNumber = cursor.getColumnIndex("callerNumber");
            String callerNumber = cursor.getString(colIndex_callerNumber);
            // The caller's name is looked up in contacts, and when none is found the row shows the
            // "unknown" string instead of the number.
            String callerName = ContactUtils.getContactName(getActivity(), callerNumber);
            if (callerName == null || callerName.length() == 0) {
                holder.nameAndNumberView.setText(getString(R.string.unknown));
            } else {
                holder.nameAndNumberView.setText(callerName);
            }
            // The stored date splits on the space into the day part date[0] and the time part
            // date[1].
            final String[] date = cursor.getString(cursor.getColumnIndex("date")).split(" ");
            String day = AppUtils.getDay(context, date[0]);
            // The day is compared with the yyyy-MM-dd strings for today and yesterday to choose a
            // Today or Yesterday label; otherwise the day text itself is shown before the 12-hour
            // time.
            if ((day.equals(getDate()))) {

                holder.timeView.setText(getString(R.string.today) + " " + AppUtils.convert24HourTimeto12HourTime(date[1]));
            } else if (day.equals(getYesterdayDate())) {

                holder.timeView.setText(getString(R.string.yesterday) + " " + AppUtils.convert24HourTimeto12HourTime(date[1]));

            } else {
                holder.timeView.setText(day + " " + AppUtils.convert24HourTimeto12HourTime(date[1]));
            }

            final String serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));

            // The listener is replaced on every bind so a recycled row plays its current serial:
            // serial "7" with subscriber "123" dials "VM7P123".
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallActivity.startCallActivity(getActivity(),"VM"+serialNumber+"P"+SubscriberID,1);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
           // Inflates the same row layout that was passed to the superclass.
           final View view = inflater.inflate(R.layout.voice_mail_item_row, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.nameAndNumberView = (TextView) view.findViewById(R.id.contactNameAndNumber);
            holder.timeView = (TextView) view.findViewById(R.id.contactTime);
            holder.playButton = (ImageView) view.findViewById(R.id.playVoiceMail);

            view.setTag(holder);
            return view;

        }

        /**
         * Cached child views of one row, so bindView avoids a findViewById call on each bind.
         */
        private class ViewHolder {
            TextView nameAndNumberView;
            TextView timeView;
            ImageView playButton;
        }
    }
}
