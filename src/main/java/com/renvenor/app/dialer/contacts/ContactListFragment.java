/*
 * Shows device contacts that have a display name and a phone number, through a cursor loader with
 * id 0 that is restarted whenever one of its inputs changes: the search text, the Ajura contact id
 * list, the favourite id list or the ad array. Worker threads build the comma-separated id strings
 * and the per-row ad array, store them in fields or the adapter, and then post a loader restart to
 * the UI thread. onCreateLoader picks one of three selections from showAjuraContacts and
 * showFavourites. onLoadFinished puts a one-row header cursor before the results and swaps the
 * merged cursor into the adapter. A broadcast receiver, registered in onStart and unregistered in
 * onStop, starts a fresh Ajura id scan.
 */
package com.renvenor.app.dialer.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableFavouriteContacts;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.sync.syncadapter.SyncAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
	public static final String TAG = "ContactListFragment";
	public static final String ACTION_AJURA_CONTACT = "com.renvenor.app.dialer.contacts";
	ContactListCursorAdapter cursorAdapter;
	private AjuraContactListener ajuraContactListener;
	private ImageLoader mImageLoader;
	/**
	 * Comma-separated Contacts _ID values of Ajura contacts, such as "5,9,12".
	 * refreshAjuraContactIds writes it, and onCreateLoader splices it unquoted into an IN clause
	 * when showAjuraContacts is set.
	 */
	String contactIds = "";
	/**
	 * The favourites counterpart of contactIds, built by getFavouritesContactIds and used in the
	 * IN clause only when showFavourites is set and showAjuraContacts is not.
	 */
	String favouriteContactIds = "";
	ListView contactListView = null;
	ProgressBar loadingProgress = null;
	private TextView messageView;

	/**
	 * When both flags are true, showAjuraContacts wins in onCreateLoader; when both are false,
	 * every contact that passes SELECTION is loaded.
	 */
	boolean showAjuraContacts = false;
	boolean showFavourites = false;

	/*
	 * 0 - ID 1 - Lookup Key 2 - Display Name 3 - Thumbnail Image data
	 */
	public interface ContactsQuery {

		// Rows must have a non-empty display name and at least one phone number
		@SuppressLint("InlinedApi")
		String SELECTION = ((ContactUtils.hasHoneycomb()) ? ContactsContract.Contacts.Entity.DISPLAY_NAME_PRIMARY
				: ContactsContract.Contacts.Entity.DISPLAY_NAME) +
				"<>'' AND " + ContactsContract.Contacts.Entity.HAS_PHONE_NUMBER + ">0";
		// The desired sort order for the returned Cursor.

		@SuppressLint("InlinedApi")
		String SORT_ORDER =
				ContactUtils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY
						: ContactsContract.Contacts.DISPLAY_NAME;

		// The columns to return for each row
		String[] PROJECTION = { ContactsContract.Contacts.Entity._ID, // 0
				ContactsContract.Contacts.Entity.LOOKUP_KEY, // 1
				ContactsContract.Contacts.Entity.DISPLAY_NAME, // 2
				ContactUtils.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
						: ContactsContract.Contacts._ID // 3
		};

		/**
		 * Positions of the columns in PROJECTION. The click listener reads ID and LOOKUP_KEY by
		 * position, so reordering PROJECTION means updating these. When hasHoneycomb is false,
		 * position 3 holds _ID in place of the thumbnail URI.
		 */
		int ID = 0;
		int LOOKUP_KEY = 1;
		int DISPLAY_NAME = 2;
		int PHOTO_THUMBNAIL_DATA = 3;
	}

	String searchQuery;

	public ContactListFragment() { }

	/**
	 * Each ACTION_AJURA_CONTACT broadcast starts a rescan of Ajura ids. getActivity is read when
	 * the broadcast arrives, and the receiver is registered only between onStart and onStop.
	 */
	class AjuraContactListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Logger.logDebug(Log.WARN, TAG, "AjuraContactListener");
			refreshAjuraContactIds(getActivity());

		}

	}

	/**
	 * Clears favouriteContactIds at once. A worker thread then reads CONTACT_ID from the
	 * favourites table and joins the values with commas. The result is assigned on the UI thread,
	 * and a loader restart is posted after it; both go through runOnUiThread from the same worker
	 * thread, so the assignment is queued ahead of the restart.
	 */
	private void getFavouritesContactIds(final Activity activity) {
		favouriteContactIds = "";
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor contactIdCursor = null;
				String ids = "";
				try {
					String contactEntity[] = { ContactsContract.Contacts.Entity.CONTACT_ID };
					contactIdCursor =
							activity.getContentResolver().query(TableFavouriteContacts.CONTENT_URI, contactEntity, null, null,
									null);
					List<String> fullContactIds = new ArrayList<String>();
					int contactIdIndex;
					if ((contactIdCursor != null) && (contactIdCursor.getCount() != 0)) {
						while (contactIdCursor.moveToNext()) {
							contactIdIndex = contactIdCursor.getColumnIndex(ContactsContract.Contacts.Entity.CONTACT_ID);
							String contact_id = contactIdCursor.getString(contactIdIndex);
							// The first id is taken as it is and each later id is added after a
							// comma, so rows 5, 9 and 12 give "5,9,12" with no leading or trailing
							// comma.
							if (ids == "")
								ids = contact_id;
							else {
								ids = ids + "," + contact_id;
							}
						}
					}
				} catch (Exception e) {
					Logger.logStackTrace(Log.WARN, TAG, e);
				} finally {
					if (contactIdCursor != null) {
						contactIdCursor.close();
					}
				}

				final String collectedIds = ids;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						favouriteContactIds = collectedIds;
					}
				});
				restartLoaderOnUIThread();
			}
		}).start();
	}

	/**
	 * A worker thread first collects contact_number from synced-contact rows with is_ajura=1. It
	 * then walks every phone number in the device contacts, skips numbers containing * or #,
	 * normalises the rest and matches them against that list. Ids of matching contacts are joined
	 * with commas into contactIds. A contact with two matching numbers appears twice, which an IN
	 * clause tolerates.
	 */
	private void refreshAjuraContactIds(final Activity activity) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = null;
				Cursor phoneCursor = null;

				try {
					String projection[] = { "contact_number" };
					cursor = activity.getContentResolver().query(TableSyncedContact.CONTENT_URI, projection,
							"is_ajura=1", null, null);
					List<String> syncedContacts = new ArrayList<String>();
					int syncedContactIndex;
					if ((cursor != null) && (cursor.getCount() != 0)) {
						while (cursor.moveToNext()) {
							syncedContactIndex = cursor.getColumnIndex("contact_number");
							syncedContacts.add(cursor.getString(syncedContactIndex));
						}
					}

					/* read all contacts from phone */
					String[] proj1 = { ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER };
					phoneCursor =
							activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proj1, null,
									null, null);
					int contactIdIndex = phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
					int phoneNumberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					String contactId = "";
					String phoneNumber;
					if ((phoneCursor != null) && (phoneCursor.getCount() != 0)) {
						while (phoneCursor.moveToNext()) {
							String contactId1 = phoneCursor.getString(contactIdIndex);
							String phoneNumber1 = phoneCursor.getString(phoneNumberIndex);
							if ((phoneNumber1.contains("*") || phoneNumber1.contains("#"))) {
								continue;
							}
							// Keeps only + and digits, so "+1 (555) 010-2000" becomes
							// "+15550102000" before getContactAbs is applied and the result is
							// compared.
							phoneNumber1 = phoneNumber1.replaceAll("[^+0-9]+", "");
							phoneNumber = ContactUtils.getContactAbs(activity, phoneNumber1);
							if (syncedContacts.contains(phoneNumber)) {
								if (contactId == "")
									contactId = contactId1;
								else {
									contactId = contactId + "," + contactId1;
								}
							}
						}
					}
					Logger.logDebug(Log.WARN, TAG, "ids:" + contactId);
					// contactIds is set before the restart is posted, so the loader created next
					// reads the new list in its IN clause.
					contactIds = contactId;
					cursorAdapter.setContactIdList(contactIds);
					restartLoaderOnUIThread();
				} catch (Exception e) {
					Logger.logStackTrace(Log.WARN, TAG, e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (phoneCursor != null) {
						phoneCursor.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Callers run on worker threads, so the restart is posted to the UI thread. When the fragment
	 * is detached or has no activity, it returns and the new data is not reloaded.
	 */
	private void restartLoaderOnUIThread() {
		if ((isDetached()) || (getActivity() == null))
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getLoaderManager().restartLoader(0, null, ContactListFragment.this);
				} catch (Exception e) {
					Logger.logStackTrace(Log.WARN, TAG, e);
				}
			}
		});
	}

	private NativeAdsManager mAds;

	public void loadAds() {
		Logger.logDebug(Log.INFO, TAG, "loadAds");
		// Requests up to 10 native ads for the ad unit named in resources. onAdsLoaded then builds
		// the per-row ad array on another thread.
		mAds = new NativeAdsManager(getActivity(), getString(R.string.FB_BANNER_CONTACT_LIST), 10);
		mAds.setListener(new NativeAdsManager.Listener() {
			@Override
			public void onAdsLoaded() {
				Logger.logDebug(Log.WARN, TAG, "onAdsLoaded");
				createContactAdList(getActivity());

			}

			@Override
			public void onAdError(AdError adError) {
				Logger.logDebug(Log.WARN, TAG, "onAdError = (" + adError.getErrorCode() + ") " + adError.getErrorMessage());
			}
		});
		mAds.loadAds();
	}

	private NativeAd[] nativeAdArray;

	/**
	 * Queries contacts with the plain SELECTION and no search or id filter, only to count rows. It
	 * then fills an array of that length with an ad at each index divisible by 10 and null
	 * elsewhere; 25 contacts give ads at 0, 10 and 20. The adapter receives the array, and the
	 * loader restarts.
	 */
	private void createContactAdList(final Activity activity) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Cursor cur = null;
				try {
					ContentResolver cr = activity.getContentResolver();
					cur = cr.query(ContactsContract.Contacts.CONTENT_URI, ContactsQuery.PROJECTION,
							ContactsQuery.SELECTION,
							null,
							ContactsQuery.SORT_ORDER);

					int nativeAdIndex = 0;
					int totalAdRows = cur.getCount();
					nativeAdArray = new NativeAd[totalAdRows];
					for (int index = 0; index < totalAdRows; index++) {
						// Show ADs every 10 rows
						if (index % 10 == 0) {
							NativeAd ad = mAds.nextNativeAd();
							nativeAdArray[nativeAdIndex] = ad;
						} else
							nativeAdArray[nativeAdIndex] = null;
						nativeAdIndex++;
					}
					cursorAdapter.setContactAdMap(nativeAdArray);

					restartLoaderOnUIThread();
				} catch (Exception e) {
					Logger.logStackTrace(Log.WARN, TAG, e);
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebug(Log.WARN, TAG, "onCreate");
		// Thumbnails are loaded by treating each row's data object as a String and passing it to
		// loadContactPhotoThumbnail at the loader's image size; the default user icon shows until
		// the image is ready.
		mImageLoader = new ImageLoader(getActivity(), ImageLoader.getListPreferredItemHeight(getActivity())) {
			@Override
			protected Bitmap processBitmap(Object data) {
				return ImageLoader.loadContactPhotoThumbnail(ContactListFragment.this, (String) data, getImageSize());
			}
		};

		mImageLoader.setLoadingImage(R.drawable.ic_user_default);
		mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
		// Created here so that onStart can register it and onStop can unregister the same
		// instance.
		ajuraContactListener = new AjuraContactListener();
	}

	/**
	 * Jumps to the top. Through reflection on AbsListView's private mFlingRunnable, it calls
	 * endFling, so a fling in progress cannot scroll the list away from position 0. If the
	 * reflection fails, only the selection change takes effect.
	 */
	public void repositionListView() {
		contactListView.setSelection(0);
		try {
			Field flingRunnable = AbsListView.class.getDeclaredField("mFlingRunnable");
			flingRunnable.setAccessible(true);
			Object mFlingRunnable = flingRunnable.get(contactListView);
			if(mFlingRunnable != null){
				Method endRunnable = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
				endRunnable.setAccessible(true);
				endRunnable.invoke(mFlingRunnable);
			}
		} catch (Exception e) {
			return;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.logDebug(Log.WARN, TAG, "onActivityCreated");
		setHasOptionsMenu(true);

		// Ads are requested before the adapter is built, so mAds is not null when it is passed in.
		// The adapter starts with a null cursor and the current contactIds. Both id scans then run
		// in the background and restart the loader when they finish.
		loadAds();
		String[] press = { ContactsContract.Contacts.DISPLAY_NAME };
		int[] fields = { R.id.contactName };
		cursorAdapter =
				new ContactListCursorAdapter(this, R.layout.contact_list_item, null, press, fields, 0, mImageLoader, contactIds, mAds);
		refreshAjuraContactIds(getActivity());
		getFavouritesContactIds(getActivity());
		contactListView.setAdapter(cursorAdapter);
		contactListView.setOnItemClickListener(new ContactListItemClickListener(getActivity(), cursorAdapter));

		contactListView.setFastScrollEnabled(true);

		contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause image loading while the list is flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageLoader.setPauseWork(true);
				} else {
					mImageLoader.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Initialize the loader
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * With non-empty search text, the encoded text is appended to CONTENT_FILTER_URI, so "ann"
	 * gives a .../filter/ann URI; otherwise the plain contacts URI is used. The id lists are read
	 * at the moment the loader is created, which is why every id update is followed by a restart.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Logger.logDebug(Log.WARN, TAG, "onCreateLoader");
		Uri baseUri;
		if (searchQuery != null && !searchQuery.equals(""))
			baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
		else
			baseUri = ContactsContract.Contacts.CONTENT_URI;
		MyCursorLoader cd;
		if(showAjuraContacts)
			cd= new MyCursorLoader(getActivity(), baseUri,
				ContactsQuery.PROJECTION, ContactsQuery.SELECTION + " AND " + ContactsContract.Contacts.Entity._ID +" IN ("+contactIds+")", null,
				ContactsQuery.SORT_ORDER);
		else if(showFavourites){
			Logger.logDebug(Log.WARN, TAG, "favContactIds : "+favouriteContactIds);
			cd= new MyCursorLoader(getActivity(), baseUri,
					ContactsQuery.PROJECTION, ContactsQuery.SELECTION + " AND " + ContactsContract.Contacts.Entity._ID + " IN (" + favouriteContactIds + ")" , null,
							ContactsQuery.SORT_ORDER);
		}
		else
			cd= new MyCursorLoader(getActivity(), baseUri,
					ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
		
		return cd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		Logger.logDebug(Log.WARN, TAG, "onCreateView");
		Logger.logDebug(Log.WARN, TAG, "showAjuraContact: " + showAjuraContacts);
		View v = inflater.inflate(R.layout.fragment_contact, container, false);

		contactListView = (ListView)v.findViewById(R.id.list_view_contact);
		messageView = (TextView)v.findViewById(R.id.message);
		loadingProgress = (ProgressBar)v.findViewById(R.id.progressLoading);
		FloatingActionButton addFb = (FloatingActionButton)v.findViewById(R.id.addNewContact);
		addFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Rows present hide both the message and the spinner. With no rows, the spinner stays while
	 * Ajura contacts are shown and SyncAdapter.isAjuraUserCalled is set; otherwise the no-contacts
	 * text appears. In every case the header row comes first, so adapter position 0 is the header
	 * and contacts start at 1, which the click listener relies on.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		try {
			if (data != null && data.getCount() > 0) {
				messageView.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
			} else {
				if (showAjuraContacts && SyncAdapter.isAjuraUserCalled) {
					messageView.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.VISIBLE);
				} else {
					messageView.setText(getActivity().getString(R.string.no_contacts));
					messageView.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
				}
			}
			// header row placed above the contacts
			String[] proj_mailboxes = { ContactsContract.Contacts.Entity._ID, ContactsContract.Contacts.Entity.DISPLAY_NAME,
					ContactsContract.Contacts.Entity.LOOKUP_KEY };
			MatrixCursor matrixCursor;
			matrixCursor = new MatrixCursor(proj_mailboxes);
			matrixCursor.addRow(new String[] { "22", "23", "contact_list_header" });

			MergeCursor mergeCursor = new MergeCursor(new Cursor[] { matrixCursor, data });
			cursorAdapter.swapCursor(mergeCursor);
		} catch (Exception e) {
			Logger.logStackTrace(Log.WARN, TAG, e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the loader's cursor. swapCursor does not close the old
		// cursor, so closing it is left to the loader.
		cursorAdapter.swapCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears any pause set during a fling, so image loading does not stay paused if the
		// fragment is paused mid-fling.
		mImageLoader.setPauseWork(false);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Inflates the search menu only when the fragment has arguments and the item is not
		// already in the menu, so repeated calls do not add a second search item.
		if (getArguments() != null && menu.findItem(R.id.action_search) == null) {
			getActivity().getMenuInflater().inflate(R.menu.menu_search_bar, menu);
		}
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			SearchView searchView = (SearchView)searchItem.getActionView();

			// Show as action if there is room; the action view collapses to an icon
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			searchView.setOnQueryTextListener(this);

		}

	}

	/**
	 * Called whenever the contents of the search query text box is changed.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		try {
			// Each text change restarts loader 0, so onCreateLoader rebuilds the filter URI from
			// the new text. Returning false leaves default handling to the SearchView.
			searchQuery = newText;
			getLoaderManager().restartLoader(0, null, this);
		} catch (Exception e) {
			Logger.logStackTrace(Log.WARN, TAG, e);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Nothing extra happens on submit, because filtering already follows every text change.
		return false;
	}

	@Override
	public void onResume() {
		Logger.logDebug(Log.WARN, TAG, "onResume");
		super.onResume();

		Activity activity = getActivity();
		// Runs while a persisted flag is unset and contacts have been synced, then sets the flag,
		// so it does its work once. The scan is asynchronous, so setContactIdList here passes the
		// previous contactIds; the scan updates the adapter itself and restarts the loader when it
		// finishes.
		if (!AppSharedPreferences.isContactListRefreshedOnce(activity) && AppSharedPreferences.isContactSynced(activity)) {
			Logger.logDebug(Log.WARN, TAG, "refershing list");
			refreshAjuraContactIds(getActivity());
			cursorAdapter.setContactIdList(contactIds);
			getLoaderManager().restartLoader(0, null, this);
			AppSharedPreferences.saveContactListRefreshedOnce(activity, true);
		}
	}

	@Override
	public void onStart() {
		Logger.logDebug(Log.WARN, TAG, "on start");
		IntentFilter intentFilter = new IntentFilter(ACTION_AJURA_CONTACT);
		// Must pair with the unregisterReceiver call in onStop; unregistering a receiver that was
		// never registered throws.
		getActivity().registerReceiver(ajuraContactListener, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.logDebug(Log.WARN, TAG, "on stop");
		getActivity().unregisterReceiver(ajuraContactListener);
		super.onStop();
	}

}
