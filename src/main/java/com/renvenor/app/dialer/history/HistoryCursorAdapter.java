package com.renvenor.app.dialer.history;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.dialer.contacts.ImageLoader;

/**
 * The CursorAdapter for the HistoryFragment. One row per number and date: the contact's name
 * (else the number), photo, call mode icon, time, day, duration and charge.
 */
public class HistoryCursorAdapter extends SimpleCursorAdapter {
    private static final String TAG = "HistoryCursorAdapter";
    private Activity mContext;
    private final LayoutInflater inflater;
    private int layout;
    private ImageLoader imageLoader;

    public HistoryCursorAdapter(Fragment fragment, int layout, Cursor dataCursor, String[] from,
                                int[] to, int flag, ImageLoader imageLoader) {
        super(fragment.getActivity(), layout, dataCursor, from, to, flag);
        mContext = fragment.getActivity();
        this.layout = layout;
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = imageLoader;
    }

    /**
     * Columns are read by name, because the fragment's merged cursor does not keep
     * HistoryQuery's order. Any exception is logged and the row keeps what it showed before.
     */
    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        try {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            String contactNumber = cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
            String contactName = ContactUtils.getContactName(context, contactNumber);
            if (contactName == null) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
            }
            holder.contactNumber.setText(contactName != null
                    ? AppUtils.getFixedLengthName(contactName) : contactNumber);
            holder.callTime.setText(cursor.getString(cursor.getColumnIndexOrThrow("call_time")));
            holder.callDate.setText(AppUtils.getDay(context,
                    cursor.getString(cursor.getColumnIndexOrThrow("call_date"))));
            holder.callDuration.setText(AppUtils.formateDuration(
                    cursor.getInt(cursor.getColumnIndexOrThrow("call_duration"))));
            holder.callCharge.setText(AppUtils.getFormattedFloat(
                    cursor.getFloat(cursor.getColumnIndexOrThrow("call_charge"))));
            holder.callModeIcon.setImageResource(getCallModeIcon(
                    cursor.getInt(cursor.getColumnIndexOrThrow("call_mode"))));

            imageLoader.loadImage(ContactUtils.getPhotoThumbnailData(context, contactNumber),
                    holder.iconView);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    /**
     * Call mode 1 is dialed, 2 missed, 3 received.
     */
    static int getCallModeIcon(int callMode) {
        switch (callMode) {
            case 2:
                return android.R.drawable.sym_call_missed;
            case 3:
                return android.R.drawable.sym_call_incoming;
            default:
                return android.R.drawable.sym_call_outgoing;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(layout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.contactNumber = (TextView) view.findViewById(R.id.contactNumber);
        holder.callTime = (TextView) view.findViewById(R.id.callTime);
        holder.callDate = (TextView) view.findViewById(R.id.callDate);
        holder.callCharge = (TextView) view.findViewById(R.id.callCharge);
        holder.callDuration = (TextView) view.findViewById(R.id.callDuration);
        holder.callModeIcon = (ImageView) view.findViewById(R.id.callModeIcon);
        holder.iconView = (ImageView) view.findViewById(R.id.icon);
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        TextView contactNumber;
        TextView callTime;
        TextView callDate;
        TextView callCharge;
        TextView callDuration;
        ImageView callModeIcon;
        ImageView iconView;
    }
}
