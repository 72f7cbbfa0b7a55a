package com.renvenor.app.dialer.history;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.dialer.contacts.ImageLoader;

/**
 * The calls of one history row: arguments "vnd.android.cursor.item/history" (the history Uri of
 * the number), "show_history_detail_type" (1 lists only the calls of "date", any other value all
 * calls of the number) and "date". Offers an internet call, a GSM call and deleting the listed
 * calls, the same actions as the row's long-press menu.
 */
public class HistoryDetailFragment extends Fragment {

    private static final String TAG = "HistoryDetailFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_detail, container, false);
        Bundle args = getArguments();
        final Uri contactUri = args.getParcelable("vnd.android.cursor.item/history");
        final String callDate = args.getInt("show_history_detail_type") == 1 ? args.getString("date") : null;
        final String contactNumber = contactUri.getLastPathSegment();

        String contactName = ContactUtils.getContactName(getActivity(), contactNumber);
        ((TextView) view.findViewById(R.id.historyDetailNumber)).setText(contactNumber);
        ((TextView) view.findViewById(R.id.historyDetailDate)).setText(
                callDate != null ? AppUtils.getDay(getActivity(), callDate) : "");

        String photoUri = ContactUtils.getPhotoThumbnailData(getActivity(), contactNumber);
        if (photoUri != null) {
            Bitmap photo = ImageLoader.loadContactPhotoThumbnail(getActivity(), photoUri,
                    2 * ImageLoader.getListPreferredItemHeight(getActivity()));
            if (photo != null) {
                ((ImageView) view.findViewById(R.id.historyDetailPhoto)).setImageBitmap(photo);
            }
        }

        LinearLayout callsView = (LinearLayout) view.findViewById(R.id.historyDetailCalls);
        String[] projection = {"contact_name", "call_mode", "call_time", "call_date",
                "call_duration", "call_charge"};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(contactUri, projection,
                    callDate != null ? "call_date=?" : null,
                    callDate != null ? new String[]{callDate} : null, "_id desc");
            while (cursor != null && cursor.moveToNext()) {
                if (contactName == null) {
                    contactName = cursor.getString(0);
                }
                int callMode = cursor.getInt(1);
                View row = inflater.inflate(R.layout.history_detail_row, callsView, false);
                ((ImageView) row.findViewById(R.id.historyDetailMode)).setImageResource(
                        HistoryCursorAdapter.getCallModeIcon(callMode));
                ((TextView) row.findViewById(R.id.historyDetailModeText)).setText(
                        callMode == 2 ? R.string.history_mode_missed
                                : callMode == 3 ? R.string.history_mode_received
                                : R.string.history_mode_dialed);
                String time = cursor.getString(2);
                if (callDate == null) {
                    time = AppUtils.getDay(getActivity(), cursor.getString(3)) + " " + time;
                }
                ((TextView) row.findViewById(R.id.historyDetailTime)).setText(time);
                ((TextView) row.findViewById(R.id.historyDetailDuration)).setText(
                        AppUtils.formateDurationForHistoryDetails(getActivity(), cursor.getInt(4)));
                ((TextView) row.findViewById(R.id.historyDetailCharge)).setText(
                        AppUtils.getFormattedFloat(cursor.getFloat(5)));
                callsView.addView(row);
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ((TextView) view.findViewById(R.id.historyDetailName)).setText(
                contactName != null ? contactName : contactNumber);

        view.findViewById(R.id.historyDetailCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallActivity.startCallActivity(getActivity(), contactNumber, 2);
            }
        });
        view.findViewById(R.id.historyDetailGsmCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallActivity.startCallActivity(getActivity(), "GSM" + contactNumber, 1);
            }
        });
        view.findViewById(R.id.historyDetailDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryUtils.deleteHistory(getActivity(), contactUri, callDate);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
