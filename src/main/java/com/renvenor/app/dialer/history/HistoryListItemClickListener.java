/*
 * Opens a detail screen for the tapped history row. It passes a history URI built from the row's
 * number, detail type 1 and the row's call_date as fragment arguments. The new fragment replaces
 * the one in R.id.container and is added to the back stack, so Back returns to the list.
 */
package com.renvenor.app.dialer.history;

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

public class HistoryListItemClickListener implements AdapterView.OnItemClickListener {
    private FragmentActivity activity;
    private SimpleCursorAdapter adapter;
    public HistoryListItemClickListener(FragmentActivity acty, SimpleCursorAdapter adtr)
    {
        this.activity=acty;
        this.adapter=adtr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor=adapter.getCursor();
        // The cursor is moved to the tapped position, so the reads below come from that row.
        cursor.moveToPosition(position);
        String callDate=cursor.getString(cursor.getColumnIndexOrThrow("call_date"));
        String contactNumber=cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
        // A number equal to "anonymous" in any letter case does nothing when tapped.
        if(!contactNumber.equalsIgnoreCase("anonymous")) {
            Uri contactUri = Uri.parse(TableHistory.CONTENT_URI + "/" + contactNumber);
            HistoryDetailFragment historyDetailFragment = new HistoryDetailFragment();

            Bundle args = new Bundle();
            args.putParcelable("vnd.android.cursor.item/history", contactUri);
            args.putInt("show_history_detail_type", 1);
            args.putString("date",callDate);
            historyDetailFragment.setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.container, historyDetailFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
