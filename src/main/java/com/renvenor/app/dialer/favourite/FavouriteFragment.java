package com.renvenor.app.dialer.favourite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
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
import com.renvenor.app.database.tables.TableFavouriteContacts;
import com.renvenor.app.dialer.contacts.ContactDetailFragment;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.dialer.contacts.ImageLoader;
import com.renvenor.app.dialer.contacts.MyCursorLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows only contacts whose ids are stored in the favourites table. The id list is read again on
 * every onResume, so a contact added in FavouriteListPicker appears on return.
 */
public class FavouriteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener
{
    public static final String TAG = "FavouriteFragment";

    FavouriteFragment.ContactListCursorAdapter adapter;
    String searchQuery;
    String favContactIds = "";
    ListView listView = null;
    ProgressBar progressBar = null;
    private ImageLoader mImageLoader;
    private TextView messageView;
    TextView addFavouriteButton;

    // Collects the favourite contact ids as a comma-separated list in the background, then reloads the list
    private void getFavouritesContactIds(final Activity activity)
    {
        // Cleared before the background read starts. Any loader created before the read finishes
        // builds its selection from an empty id list.
        favContactIds = "";

        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cur = null;
                String ids = "";

                try {

                    String[] projection = {
                            "contact_id"
                    };

                    cur = activity.getContentResolver().query(TableFavouriteContacts.CONTENT_URI, projection, null, null, null);

                    List<String> data = new ArrayList<String>();

                    // A null or empty cursor ends the loop at once and leaves the id list empty.
                    while (cur != null && cur.getCount() != 0 && cur.moveToNext()) {

                        String contactId = cur.getString(cur.getColumnIndex("contact_id"));

                        // The first id is stored on its own and later ones are appended after a
                        // comma. For example, ids 12, 40 and 7 give "12,40,7", which
                        // onCreateLoader places inside IN (...).
                        if (ids.equals("")) {
                            ids = contactId;
                        } else {
                            ids = ids + "," + contactId;
                        }
                    }

                } catch (Exception error) {
                    // Errors are only logged. The loader is still restarted below with whatever
                    // ids were collected before the failure.
                    Logger.logStackTrace(5, TAG, error);
                } finally {
                    if (cur != null) cur.close();
                }



                // restartLoader has to run on the UI thread. Restarting, rather than initialising,
                // makes onCreateLoader build a new selection from the updated ids.
                final String collectedIds = ids;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favContactIds = collectedIds;
                        getLoaderManager().restartLoader(0, null, FavouriteFragment.this);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger.logDebug(5, TAG, "onActivityCreated");
        // Set the options menu
        setHasOptionsMenu(true);

        String[] from;

        from = new String[] {ContactsContract.Contacts.DISPLAY_NAME};

        int[] to = new int[] {R.id.contactName};
        // The adapter receives the id string as it is now. onActivityCreated runs before onResume,
        // so the ids have not been read yet at this point.
        adapter = new ContactListCursorAdapter(FavouriteFragment.this, R.layout.contact_list_item , null, from, to, 0, mImageLoader, favContactIds);
        listView.setAdapter(adapter);


        // Columns 0 and 1 are _ID and LOOKUP_KEY because of the order of ContactsQuery.PROJECTION.
        // The lookup URI built from them stays valid even if _ID changes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the Cursor
                Cursor cursor = adapter.getCursor();
                // Move to the selected contact
                cursor.moveToPosition(position);
                // Get the _ID value
                long mContactId = cursor.getLong(0);
                // Get the selected LOOKUP KEY
                String mContactKey = cursor.getString(1);

                // Create the contact's content Uri
                Uri mContactUri = ContactsContract.Contacts.getLookupUri(mContactId, mContactKey);
                Logger.logInfo(5, "contact uri", mContactUri.toString());

                ContactDetailFragment fragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable(ContactDetailFragment.CONTACT_URI,mContactUri);
                bundle.putString(ContactDetailFragment.PARENT_TAG, FavouriteFragment.TAG);
                fragment.setArguments(bundle);

                // Adding the transaction to the back stack lets Back return to this list instead
                // of leaving the container.
                FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }

        });


        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Image loading pauses only during a fling and resumes for every other scroll
                // state, so rows still load while the user drags slowly.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {
                    mImageLoader.setPauseWork(true);
                }
                else
                {
                    mImageLoader.setPauseWork(false);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // initLoader reuses loader 0 if it already exists. onResume and onQueryTextChange restart
        // the same id with new ids or a new search text.
        getLoaderManager().initLoader(0, null, FavouriteFragment.this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Always call the super method first
        super.onCreate(savedInstanceState);
        Logger.logDebug(5, TAG, "onCreate");

        // The ImageWorker takes care of loading images into our ImageView children asynchronously

        mImageLoader = new ImageLoader(getActivity(), ImageLoader.getListPreferredItemHeight(getActivity())) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhotoThumbnail(FavouriteFragment.this,(String)data, getImageSize());
            }
        };
        mImageLoader.setLoadingImage(R.drawable.ic_user_default);
        mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.logDebug(5, TAG, "onCreateLoader");
        // A non-empty search text switches to the filter URI, with the text URI-encoded into the
        // path. The favourite restriction below is applied in both cases.
        Uri contentUri;

        // If the search query is not empty, update the Uri to search for that string
        if (searchQuery != null && !searchQuery.equals(""))
        {
            contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,Uri.encode(searchQuery));
        }
        else
        {
            // Normal case- no search query, the main contents Uri
            contentUri = ContactsContract.Contacts.CONTENT_URI;
        }

        Logger.logDebug(5, TAG, "favContactIds : " + favContactIds);

        // Returns a new CursorLoader for querying the Contacts table, restricted to the favourite contact ids.
        return new MyCursorLoader(
                getActivity(),
                contentUri,
                ContactsQuery.PROJECTION,
                ContactsQuery.SELECTION + " AND " + ContactsContract.Contacts._ID +" IN ("+ favContactIds +")",
                null,
                ContactsQuery.SORT_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view_contact);
        messageView = (TextView) rootView.findViewById(R.id.message);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressLoading);
        addFavouriteButton = (TextView) rootView.findViewById(R.id.addFavourite);

        // The picker is a separate activity. Its result reaches this list only through the id
        // reload in onResume.
        addFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent =new Intent(getActivity(),FavouriteListPicker.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null or empty result shows the no_favourite message. The progress bar is hidden in
        // both branches.
        if (data != null && data.getCount() > 0) {
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            messageView.setText(getString(R.string.no_favourite));
            messageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // This swaps the new cursor into the adapter.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader is being reset, clear the cursor from the adapter. This allows the cursor resources to be freed.
        adapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a pause left over from a fling, so pending image loads are not held while the
        // fragment is away.
        mImageLoader.setPauseWork(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search item is inflated only when the fragment has arguments. Without them, findItem
        // returns null and no SearchView listener is set.
        final Bundle args = getArguments();
        if (args != null && menu.findItem(R.id.action_search) == null)
        {
            // Inflate the search menu item
            getActivity().getMenuInflater().inflate(R.menu.menu_search_bar,menu);
        }

        // Sets up and configures the ActionBar SearchView
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null)
        {
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Called when the action bar search text has changed. Update the search filter, and restart the loader to do a new query on the search string.
            this.searchQuery = newText;
            // Every text change, including clearing the field, restarts loader 0. An empty text
            // goes back to the unfiltered URI.
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception ae)
        {
            Logger.logStackTrace(5, TAG, ae);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return false;
    }

    @Override
    public void onResume() {
        Logger.logDebug(5, TAG, "onResume");
        super.onResume();
        getFavouritesContactIds(getActivity());
    }

    /*
     * This interface defines constants for the Cursor and CursorLoader, based on constants defined in the {@link
     * android.provider.ContactsContract.Contacts} class.
     */
    public interface ContactsQuery
    {

        // The selection clause for the CursorLoader query: contacts with a display name and at least one phone number
        @SuppressLint("InlinedApi")
        final static String SELECTION = ContactsContract.Contacts.DISPLAY_NAME + "<>''" + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + ">0";

        // The desired sort order for the returned Cursor. In Android 3.0 and later, the predefined constant ContactsContract.Contacts.SORT_KEY_PRIMARY is used to sort
        // contacts by their display names. In earlier versions, DISPLAY_NAME is used instead.
        @SuppressLint("InlinedApi")
        final static String SORT_ORDER =
                ContactUtils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY :
                        ContactsContract.Contacts.DISPLAY_NAME;

        // The projection for the CursorLoader query. This is a list of columns that the Contacts Provider should return in the Cursor. This projection defines
        // columns for a list of contacts that displays contact names and contact photos thumbnails.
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

                        // In Android 3.0 and later, the thumbnail image is pointed to by
                        // PHOTO_THUMBNAIL_URI. In earlier versions the contact's _ID is used.
                        ContactUtils.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID
                };

        // The query column numbers which map to each value in the projection
        final static int ID = 0;
        /**
         * These indices must match the order of PROJECTION. bindView and the click handler read
         * columns by position.
         */
        final static int LOOKUP_KEY = 1;
        final static int DISPLAY_NAME = 2;

        /**
         * This column holds the thumbnail URI on Honeycomb and later, and the contact _ID on
         * earlier platforms.
         */
        final static int PHOTO_THUMBNAIL_DATA = 3;
    }

    /*
     * A SimpleCursorAdapter that binds the contact's display name and photo thumbnail to each list item.
     * The views created by this adapter hold a ViewHolder in their tags.
     */

    class ContactListCursorAdapter extends SimpleCursorAdapter
    {
        Fragment fragment;
        private static final String TAG = "ContactListCursorAdapter";
        private final LayoutInflater inflater;
        private Activity mContext;
        private int layout;
        private ImageLoader imageLoader;
        private Cursor cursor;
        private int flag;
        List<String> contactIdList=null;

        /**
         * The comma-separated id string is split into contactIdList when the adapter is
         * constructed.
         */
        public ContactListCursorAdapter (Fragment fragment,
                                         int layout,
                                         Cursor c,
                                         String[] from,
                                         int[] to,
                                         int flags,
                                         ImageLoader imageLoader,
                                         String contactIds)
        {
            super(fragment.getActivity(), layout,c,from,to,flags);
            this.mContext = fragment.getActivity();
            this.layout = layout;
            this.inflater = LayoutInflater.from(mContext);
            this.cursor = c;
            this.flag = flags;
            this.imageLoader = imageLoader;
            this.fragment = fragment;
            setContactIdList(contactIds);
        }

        @Override
        public void bindView(View v, Context context, Cursor c)
        {
            try {
                // Holder keeps the reference of views inorder to save on the view lookup time.
                final ViewHolder holder = (ViewHolder) v.getTag();
                String displayName=null;
                // Get the Contact's display name and photo fields from the Cursor
                String photoThumbnailData = null;
                // Columns are read by fixed index, so PROJECTION order matters. Any exception is
                // logged and the row keeps whatever the recycled view showed before.
                displayName = c.getString(ContactsQuery.DISPLAY_NAME);
                photoThumbnailData = c.getString(ContactsQuery
                        .PHOTO_THUMBNAIL_DATA);

                // Set the contact display name
                holder.nameView.setText(AppUtils.getFixedLengthName(displayName));

                long contactId = c.getLong(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                Logger.logDebug(5, TAG, "bind view####displayName:" + (displayName));


                // Set the photo in the ImageView
                imageLoader.loadImage(photoThumbnailData, holder.iconView);
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
            ViewHolder holder = new ViewHolder();
            // newView only inflates the row and caches its child views. bindView fills them
            // afterwards.
            String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
            // Inflate the contact_list_item.xml file from which item is created
            final View itemView = inflater.inflate(R.layout.contact_list_item, parent, false);


            // Get handles to the item's views.
            holder.nameView = (TextView) itemView.findViewById(R.id.contactName);
            holder.iconView = (ImageView) itemView.findViewById(R.id.icon);

            holder.ajuraUserView = (ImageView)itemView.findViewById(R.id.ajuraUser);
            // bindView reads this holder back from the tag, so every row must come from this
            // method.
            itemView.setTag(holder);
            return itemView ;
        }

        private class ViewHolder
        {
            TextView nameView;
            ImageView iconView;
            ImageView ajuraUserView;
        }

        public void setContactIdList(String contactIds)
        {
            // "12,40,7" becomes [12, 40, 7]. Splitting an empty string yields one empty element,
            // so the size is 1. Arrays.asList returns a fixed-size list.
            contactIdList = Arrays.asList(contactIds.split(","));
            Logger.logDebug(5,TAG, "contactIdList:" + contactIdList.size());
        }
    }

}
