/*
 * Lets the user pick one phone contact to add to favourites. onCreate sets up the toolbar, then
 * the image loader, then the adapter, and initList starts a loader on the Contacts provider.
 * onCreateLoader builds the query from searchQuery, and onLoadFinished swaps the result into
 * FavContactAdapter, which binds each row's name and thumbnail. Each change to the search text is
 * stored and restarts the same loader id 0, so the list is queried again as the user types. A tap
 * stores the contact id through FavouriteUtils.markAsFavourite and finishes the activity.
 */
package com.renvenor.app.dialer.favourite;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.dialer.contacts.ImageLoader;

public class FavouriteListPicker extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener
{
    private static final String TAG = "FavouriteListPicker";
    FavContactAdapter adapter;
    String searchQuery;
    ListView listView = null;
    ProgressBar progressBar = null;
    /**
     * Used by the adapter rows and by the scroll listener. It is created in initImageLoader, which
     * must run before initList passes it to the adapter.
     */
    private ImageLoader mImageLoader;
    private TextView messageView;

    private void initImageLoader()
    {

        // Thumbnails are sized to the theme's preferred list item height. processBitmap receives
        // whatever bindView passes to loadImage, which is the PHOTO_THUMBNAIL_DATA column read as
        // a String.
        mImageLoader = new ImageLoader(this, ImageLoader.getListPreferredItemHeight(this)) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhotoThumbnail(FavouriteListPicker.this,(String)data, getImageSize());
            }
        };
        mImageLoader.setLoadingImage(R.drawable.ic_user_default);
        mImageLoader.addImageCache(getSupportFragmentManager(), 0.1f);
    }

    private void initList()
    {

        String[] from = new String[] {ContactsContract.Contacts.DISPLAY_NAME};
        // Field; _Ids of layout to which corresponding name from array will be bound.
        int[] to = new int[] {R.id.contactName};
        // The cursor starts as null, so rows appear only after onLoadFinished swaps in a loaded
        // cursor. Only DISPLAY_NAME is mapped to contactName; bindView sets the thumbnail itself.
        adapter = new FavContactAdapter(this, R.layout.all_phone_contact_list_items,null,from,to,0,mImageLoader);

        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Image decoding pauses during a fling so fast scrolling is not slowed by bitmap
                // work. It resumes when the list goes idle or is dragged by touch.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageLoader.setPauseWork(true);
                } else {
                    mImageLoader.setPauseWork(false);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Loader id 0 is the same id that onQueryTextChange restarts, so a search replaces this
        // query instead of adding a second one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_pick_contact);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_to_favourite));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.list_view_contact);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progressLoading);




        // initImageLoader must run first because initList gives mImageLoader to the adapter and to
        // the scroll listener.
        initImageLoader();
        initList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Cursor cursor = adapter.getCursor();
                // The list has no header rows, so the clicked position is the cursor row.
                cursor.moveToPosition(position);
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                Logger.logDebug(5, TAG, "contactID : " + contactId);
                // markAsFavourite checks the favourites table first, so picking a contact that is
                // already a favourite adds no second row. After finish, FavouriteFragment rereads
                // its ids in onResume.
                FavouriteUtils.markAsFavourite(FavouriteListPicker.this, contactId);
                finish();
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle bundle)
    {

        Logger.logDebug(5, TAG, "onCreateLoader");
        Uri contentUri = null;

        // A non-empty query switches to the filter URI and appends the text as a path segment:
        // "ann" gives CONTENT_FILTER_URI/ann, and "a b" is encoded as a%20b. Null and an empty
        // string both fall back to the full contacts URI.
        if(searchQuery != null && !searchQuery.equals(""))
            contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                    Uri.encode(searchQuery));
        else
            contentUri = ContactsContract.Contacts.CONTENT_URI;

        // The selection keeps only contacts with a non-empty name and at least one phone number.
        // No selection args are passed because the clause has no placeholders.
        return new CursorLoader(
                this,
                contentUri, // URI
                ContactsQuery.PROJECTION,                // Projection
                ContactsQuery.SELECTION, // Selection
                null,             // Selection args (none).
                ContactsQuery.SORT_ORDER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Logger.logDebug(5, TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_search_bar,menu);
        MenuItem  searchitem = menu.findItem(R.id.action_search);
        if(searchitem != null)
        {
            final SearchView searchView = (SearchView) searchitem.getActionView();
            // The search item shows in the bar only if there is room, and its action view
            // collapses back to an icon when closed.
            searchitem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchView.setOnQueryTextListener(this);

        }
        // Returning true makes the inflated menu, with its search item, appear.
        return true;

    }


    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor)
    {
        //change the adapter to the loaded data.

        try {
            // A null or empty cursor shows the no_favourite message and hides the list. In both
            // cases the progress bar is hidden because loading has ended.
            if (cursor != null && cursor.getCount() != 0) {
                messageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                messageView.setText(getString(R.string.no_favourite));
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            // swapCursor returns the old cursor without closing it, because the loader owns and
            // closes its cursors.
            adapter.swapCursor(cursor);
        } catch(Exception e)
        {
            Logger.logStackTrace(5, TAG, e);
        }

    }

    /**
     * Setting the adapter's cursor to null drops its reference before the loader closes the old
     * cursor, so rows never read a closed cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0)
    {
        //delete the existing data.

        adapter.swapCursor(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Work is unpaused here so that leaving the screen during a fling does not leave the image
        // loader paused.
        mImageLoader.setPauseWork(false);
    }


    @Override
    public boolean onQueryTextChange(String arg)
    {
        Logger.logDebug(4, TAG, "arg:" + arg + ":");
        try {
            // Each change stores the text and restarts loader 0. onCreateLoader then reads
            // searchQuery to choose the URI.
            searchQuery = arg;
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception ae)
        {
            Logger.logStackTrace(5, TAG, ae);
        }
        // Returning false lets the SearchView carry out its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg)
    {
        // Filtering already happens as the user types, so submit adds nothing and the SearchView
        // keeps its default action.
        return false;
    }

    /*
     * A SimpleCursorAdapter that binds the contact's display name and photo thumbnail to each list item.
     * The views created by this adapter hold a ViewHolder in their tags.
     */
    private class FavContactAdapter extends SimpleCursorAdapter
    {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader;
        public FavContactAdapter(Activity mcontext,
                                 int layout,
                                 Cursor c,
                                 String[] from,
                                 int[] to,
                                 int flags, ImageLoader imageLoader)
        {
            // The layout and the from/to mapping go to the superclass, whose bindView fills
            // contactName from DISPLAY_NAME.
            super(mcontext, layout,c,from,to,flags);
            this.mContext = mcontext;
            this.inflater = LayoutInflater.from(mcontext);
            this.imageLoader = imageLoader;
        }

        @Override
        public void bindView(View v, Context context, Cursor c)
        {
            // super.bindView first writes the raw display name into contactName through the
            // from/to mapping. The setText below then overwrites it with the
            // AppUtils.getFixedLengthName form.
            super.bindView(v, context ,c);
            Logger.logDebug(5, TAG, "bind view");

            try
            {

                // Holder keeps the reference of views inorder to save on the view lookup time.
                final ViewHolder holder = (ViewHolder) v.getTag();
                // Columns are read by position using the ContactsQuery constants, so those indices
                // must match the order of PROJECTION.
                final String photoThumbnailData = c.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
                String displayName = c.getString(ContactsQuery.DISPLAY_NAME);

                holder.nameView.setText(AppUtils.getFixedLengthName(displayName));

                // Set the photo in the ImageView
                imageLoader.loadImage(photoThumbnailData, holder.iconView);

            } catch (Exception e) {
                // If a row fails, the error is logged and the row keeps whatever super.bindView
                // already set, so one bad row does not stop the list.
                Logger.logStackTrace(5, TAG, e);
            }
        }

        /**
         * Rows are always inflated from contact_list_item, whatever layout id the constructor
         * received, so the holder lookups and the contactName mapping depend on that layout's ids.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.

            // Inflate the contact_list_item.xml file from which item is created
            final View itemView = inflater.inflate(R.layout.contact_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            // Get handles to the item's views.
            holder.nameView = (TextView) itemView.findViewById(R.id.contactName);
            holder.iconView = (ImageView) itemView.findViewById(R.id.icon);

            holder.ajuraUserView = (ImageView)itemView.findViewById(R.id.ajuraUser);

            // The holder is stored as the view tag so that bindView can reuse these lookups each
            // time the row is recycled.
            itemView.setTag(holder);
            return itemView ;
        }

        private class ViewHolder
        {
            TextView nameView;
            ImageView iconView;
            ImageView ajuraUserView;
        }
    }

    /*
     * This interface defines constants for the Cursor and CursorLoader, based on constants defined in the {@link
     * android.provider.ContactsContract.Contacts} class.
     */
    public interface ContactsQuery
    {

        // Contacts with a display name and at least one phone number
        final static String SELECTION = ContactsContract.Contacts.DISPLAY_NAME + "<>''" + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + ">0";

        /**
         * Sorts by SORT_KEY_PRIMARY when ContactUtils.hasHoneycomb is true, otherwise by display
         * name.
         */
        final static String SORT_ORDER =
                ContactUtils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;

        /**
         * The order of these columns fixes the index constants below. When hasHoneycomb is false,
         * the fourth column repeats _ID, so PHOTO_THUMBNAIL_DATA then holds the contact id that
         * goes to the image loader.
         */
        final static String[] PROJECTION =
                {

                        // The contact's row id
                        ContactsContract.Contacts._ID,
                        // A pointer to the contact that is guaranteed to be more permanent than _ID. Given
                        // a contact's current _ID value and LOOKUP_KEY, the Contacts Provider can generate
                        // a "permanent" contact URI.
                        ContactsContract.Contacts.LOOKUP_KEY,

                        // The display name
                        ContactsContract.Contacts.DISPLAY_NAME,

                        ContactUtils.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID
                };

        // The query column numbers which map to each value in the projection
        final static int ID = 0;
        final static int LOOKUP_KEY = 1;
        final static int DISPLAY_NAME = 2;

        final static int PHOTO_THUMBNAIL_DATA = 3;
    }
}
