/*
 * Handles a long press on a history row: it reads the row's date, number and name from the
 * adapter's cursor and offers four actions titled with the name. The actions are a GSM call, an
 * internet call, deleting, and opening the detail screen. Delete and detail both address the
 * contact through a history URI ending in the number, limited to the row's call_date.
 */
package com.renvenor.app.dialer.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.renvenor.app.R;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.dialer.call.CallActivity;

public class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private FragmentActivity activity;
    private SimpleCursorAdapter adapter;
    public HistoryItemLongClickListener(FragmentActivity acty, SimpleCursorAdapter adtr)
    {
        this.activity=acty;
        this.adapter=adtr;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Moving to the list position makes the reads below come from the pressed row, so list and
        // cursor positions must match.
        Cursor cursor=adapter.getCursor();
        cursor.moveToPosition(position);
        final String callDate=cursor.getString(cursor.getColumnIndexOrThrow("call_date"));
        final String contactNumber=cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
        // For example, number 12345 gives CONTENT_URI followed by "/12345".
        final Uri contactUri = Uri.parse(TableHistory.CONTENT_URI + "/" + contactNumber);
        String contactName=cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));

        // The array order fixes the which values handled below, from 0 to 3.
        CharSequence[] memberNames = {"GSM Call", "Internet Call", "Delete", "View Detail"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(contactName);
        builder.setItems(memberNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // A GSM call prefixes the number with "GSM" and passes mode 1; an internet
                        // call passes the bare number with mode 2.
                        CallActivity.startCallActivity(activity, "GSM" + contactNumber, 1);
                        break;
                    case 1:
                        CallActivity.startCallActivity(activity, contactNumber, 2);
                        break;
                    case 2:

                        // With a non-null callDate this deletes every row for this number on that
                        // date, not only the pressed row.
                        HistoryUtils.deleteHistory(activity,contactUri,callDate);
                        break;
                    case 3:
                        HistoryDetailFragment historyDetailFragment = new HistoryDetailFragment();

                        Bundle args = new Bundle();
                        // These arguments match the ones the tap listener sends, so both open the
                        // same detail view.
                        args.putParcelable("vnd.android.cursor.item/history", contactUri);
                        args.putInt("show_history_detail_type", 1);
                        args.putString("date",callDate);
                        historyDetailFragment.setArguments(args);
                        FragmentTransaction transaction = activity.getSupportFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.container, historyDetailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;

                }
            }
        });
        builder.show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
