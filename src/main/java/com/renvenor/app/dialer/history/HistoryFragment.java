/*
 * Shows the call history list: a loader queries the history content URI, its rows are swapped into
 * a HistoryCursorAdapter, and taps and long presses go to two listeners that share that adapter.
 * onCreate builds the ImageLoader before onCreateView runs fillData, which hands it to the
 * adapter. onActivityCreated then adds a scroll listener that pauses photo loading during flings.
 * historyFilter sets both the loader's query and which rows the delete-all confirmation removes,
 * so the list and the deletion cover the same subset.
 */
package com.renvenor.app.dialer.history;

import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.dialer.contacts.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fragment showing the call history list.
 */

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "HistoryFragment";


    /**
     * Created in fillData with no cursor; onLoadFinished and onLoaderReset replace its cursor, and
     * both click listeners read the tapped row from it.
     */
    private SimpleCursorAdapter adapter;
    ListView historyListView = null;
    TextView emptyMessageView = null;
    ProgressBar progressBar = null;
    /**
     * Built in onCreate and shared with the adapter for row photos; the scroll listener and
     * onPause switch its paused state.
     */
    private ImageLoader mImageLoader;
    // 1 = all history, 2 = Ajura calls only
    int historyFilter = 1;

    /**
     * from and to are matched by array position, so the five column names and five view ids must
     * stay the same length and order.
     */
    private void fillData() {

        // Create an array to specify the columns we want to display in the list
        String[] from = new String[]{"contact_number", "call_time", "call_date", "call_charge", "call_duration"};

        // and an array of the views we want to bind those columns to
        int[] to = new int[]{R.id.contactNumber, R.id.callTime, R.id.callDate, R.id.callCharge, R.id.callDuration};

        getLoaderManager().initLoader(0, null, this);

        // Starts with a null cursor and flags 0, so the adapter registers no content observer
        // itself; rows appear only once onLoadFinished swaps a cursor in.
        adapter = new HistoryCursorAdapter(this, R.layout.history_row, null, from, to, 0,this.mImageLoader);
        historyListView.setAdapter(adapter);
        // Both listeners get the same adapter and read the row at the clicked position from its
        // current cursor.
        historyListView.setOnItemClickListener(new HistoryListItemClickListener(getActivity(), adapter));
        historyListView.setOnItemLongClickListener(new HistoryItemLongClickListener(getActivity(), adapter));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // historyListView is already set here, because onCreateView runs before onActivityCreated.
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageLoader.setPauseWork(true);
                } else {
                    mImageLoader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass supplies the decode step: the data given to loadImage is cast to a String
        // URI and decoded as a square thumbnail of the loader's image size. That size comes from
        // the theme's preferred list item height in pixels.
        this.mImageLoader = new ImageLoader(getActivity(), HistoryUtils.getListPreferredItemHeight(getActivity())) {
            @Override
            protected Bitmap processBitmap(final Object data) {
                // This gets called in a background thread and passed the data from
                // ImageLoader.loadImage().
                return HistoryUtils.loadContactPhotoThumbnail((String)data, getImageSize(),HistoryFragment.this);
            }
        };

        // Set a placeholder loading image for the image loader
        mImageLoader.setLoadingImage(R.drawable.ic_user_default);
        mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);


    }


    /**
     * historyFilter 1 loads every row and 2 loads only rows whose call_type is "2". Both sort by
     * _id descending, so the row inserted last comes first. Any other value returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (historyFilter) {
            case 1:
                // HistoryQuery.SELECTION is null, so no WHERE clause limits the rows.
                cursorLoader = new CursorLoader(getActivity(),
                        TableHistory.CONTENT_URI,
                        HistoryQuery.PROJECTION,
                        HistoryQuery.SELECTION,
                        null,
                        "_id desc");
                break;
            case 2:
                cursorLoader = new CursorLoader(getActivity(),
                        TableHistory.CONTENT_URI,
                        HistoryQuery.PROJECTION,
                        "call_type=?",
                        new String[]{"2"},
                        "_id desc");
                break;

        }


        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_history, container, false);
        historyListView = (ListView) v.findViewById(R.id.listView);
        emptyMessageView = (TextView) v.findViewById(R.id.message);
        progressBar = (ProgressBar) v.findViewById(R.id.progressLoading);

        fillData();
        return v;
    }


    /**
     * Hides the progress bar and shows the empty message when the cursor is null or has no rows,
     * then gives the adapter a MergeCursor of an empty MatrixCursor followed by the loaded rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.logDebug(Log.INFO, "HistoryLoader", "onLoadFinished");
        progressBar.setVisibility(View.GONE);
        if (data == null || data.getCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {

            emptyMessageView.setVisibility(View.GONE);
        }

        // No rows are ever added, so it contributes nothing and merged position n is row n of
        // data. For example, a 3-row result gives a 3-row merged cursor.
        MatrixCursor extras = new MatrixCursor(new String[]{
                "_id"
                , "contact_number"
                , "contact_name"
                , "call_mode"
                , "call_time"
                , "call_date"
                , "call_duration"
                , "call_charge"
                , "call_charge_status"
                , "call_type"
                , "call_id"
        });

        Cursor[] cursors = {extras, data};
        MergeCursor mergeCursor = new MergeCursor(cursors);
        adapter.swapCursor(mergeCursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor once the loader's data is no longer valid, so the list stops
        // reading from it.
        adapter.swapCursor(null);
    }

    /**
     * Only the delete-all item is handled here; every item, that one included, still returns the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar actions click
        if (item.getItemId() == R.id.action_delete_all) {
            final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
            dialog.setContentView(R.layout.dialog_yes_no);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            final TextView textTitle = (TextView) dialog.findViewById(R.id.textTitleContent);
            final TextView textMessage = (TextView) dialog.findViewById(R.id.textMessageContent);

            final Button button_yes = (Button) dialog.findViewById(R.id.buttonYes);
            final Button button_no = (Button) dialog.findViewById(R.id.buttonNo);

            textTitle.setText(getString(R.string.clear_history));
            if (historyFilter == 1) {
                textMessage.setText(getString(R.string.historyMenuAlertMessageAll));
            } else if (historyFilter == 2) {
                textMessage.setText(getString(R.string.historyMenuAlertMessageAjura));
            }

            // Not cancelable, so Back and outside taps leave it open; only the two buttons dismiss
            // it.
            dialog.setCancelable(false);

            button_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // historyFilter is read when Yes is tapped, not when the dialog opened. Rows
                    // are deleted through the content resolver; nothing here reloads the list.
                    if (historyFilter == 1) {
                        HistoryUtils.deleteAllHistory(getActivity());
                    } else if (historyFilter == 2) {
                        HistoryUtils.deleteAjuraHistory(getActivity());
                    }
                    getActivity().invalidateOptionsMenu();
                    dialog.dismiss();
                }
            });
            button_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the paused state so image work does not stay paused if the fragment pauses in the
        // middle of a fling.
        mImageLoader.setPauseWork(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the current cursor without querying again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Jumps to row 0, then ends any running fling by reading AbsListView's private mFlingRunnable
     * field and calling its endFling method through reflection. Any exception, such as the field
     * or method not existing on the running platform, is swallowed, and only the jump happens.
     */
    public void repositionListView()
    {
        historyListView.setSelection(0);
        // Stop any running fling via the list's private fling runnable
        try {
            Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
            f.setAccessible(true);
            Object flingRunnable = f.get(historyListView);
            // A null runnable means no fling has run, so there is nothing to end.
            if (flingRunnable != null) {
                Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                m.setAccessible(true);
                m.invoke(flingRunnable);
            }
        } catch (Exception e) {
        }

    }
}
