/*
 * Builds and runs the app's navigation drawer: it fills a ListView from NavigationList, reports
 * each selection to the host activity through NavigationDrawerCallbacks, and lets a nested
 * ActionBarDrawerToggle drive the toolbar icon and the host's menu items. The host must implement
 * the callbacks interface, which onAttach checks, and must call setUp with its DrawerLayout before
 * the drawer can be opened, closed or toggled. Broadcast receivers registered in onStart and
 * unregistered in onStop rebuild or refresh the list when registration, balance, roaming or
 * profile-image broadcasts arrive. The selected position survives recreation through the
 * saved-instance bundle, and a "learned drawer" flag is kept in default SharedPreferences.
 */
package com.renvenor.app.navigationdrawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.roaming.UnsubscribeRoaming;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */

public class NavigationDrawerFragment extends Fragment {

	public static final String TAG = "NavigationDrawerFragment";
	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Shared preference tracking whether the user has opened the drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;
	
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	public ActionBarDrawerToggle mDrawerToggle;
	
	private DrawerLayout mDrawerLayout;
	
	private ListView mDrawerListView;
	
	private View mFragmentContainerView;
	
	/**
	 * Starts at POSITION_PHONE (1) and is overwritten from the saved bundle in onCreate;
	 * selectItem is the only other writer.
	 */
	private int mCurrentSelectedPosition = NavigationList.POSITION_PHONE;
	
	private boolean mFromSavedInstanceState;
	
	/**
	 * Loaded from default preferences in onCreate and set to true, and persisted, the first time
	 * the drawer settles open.
	 */
	private boolean mUserLearnedDrawer;
	
	private NavigationAdapter mNavigationAdapter;
	
	private RegistrationListener registrationListener;
	
	private UpdateBalanceListener updatebalanceListener;
	
	/**
	 * Intent actions this fragment listens for; each one is paired with a receiver in onStart and
	 * removed again in onStop.
	 */
	public static final String ACTION_REGISTRATION = "com.renvenor.app.REGISTRATION";
	
	public static final String ACTION_ROAMING_STATUS_CHANGE = "com.renvenor.app.ROAMINGSTATUSCHANGE";
	public static final String ACTION_PROFILE_IMAGE_CHANGE = "com.renvenor.app.PROFILEIMAGE";
	
	public static final String ACTION_UPDATE_BALANCE = "com.renvenor.app.BALANCE";

	/**
	 * Unlike the registration and balance receivers, which onStart creates fresh each time, these
	 * two instances live as long as the fragment, so each start registers the same object again.
	 */
	private RoamingStatusChangeListener roamingStatusChangeListenerListener = new RoamingStatusChangeListener();
	private ProfileImageChangeListener profileImageChangeListener = new ProfileImageChangeListener();

	/**
	 * Its lifecycle is driven by this fragment: onCreate, resume, pause and destroy are forwarded
	 * from the matching fragment callbacks.
	 */
	public  UnsubscribeRoaming.UnsubscribeRoamingHandler handler = new UnsubscribeRoaming.UnsubscribeRoamingHandler(false);

	
	public NavigationDrawerFragment() {
	}
	
	/**
	 * Needs setUp to have run first, because mDrawerLayout and mFragmentContainerView stay null
	 * until then; openDrawer has the same precondition.
	 */
	public void closeDrawer() {
		this.mDrawerLayout.closeDrawer(this.mFragmentContainerView);
	}
	
	public int getSelectedPosition(){
		return this.mCurrentSelectedPosition;
	}
	
	/**
	 * Runs from onCreateView and again from two receivers, and each run replaces the click
	 * listener and the adapter. The list is rebuilt from scratch with fixed header and hidden
	 * positions, and the current selection is checked again.
	 */
	public void init(){
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the roaming row does nothing unless either roaming or the device is
				// reported available; every other row goes through selectItem.
				if (position == NavigationList.POSITION_ROAMING && !AppSharedPreferences.isRoamingAvailable(getActivity()) && !AppSharedPreferences.isDeviceAvailable(getActivity()))
					return;
				
				selectItem(position);
			}
		});
		
		// Positions 18 and 6 become header rows; 18 is also in the hidden list, so of the two only
		// 6 stays visible.
		List<Integer> headers = new ArrayList<Integer>();
		headers.add(NavigationList.POSITION_MAIN);
		headers.add(NavigationList.POSITION_CHECK_RATES);
		
		List<Integer> listItemsHide = new ArrayList<Integer>();
		listItemsHide.add(NavigationList.POSITION_MAIN);
		listItemsHide.add(NavigationList.POSITION_ROAMING);
		listItemsHide.add(NavigationList.POSITION_ROAMING_PACKAGE);
		listItemsHide.add(NavigationList.POSITION_SCHEDULE_ROAMING);
		listItemsHide.add(NavigationList.POSITION_PHONE);
		listItemsHide.add(NavigationList.POSITION_SUPPORT);
		listItemsHide.add(NavigationList.POSITION_VOICE_MAIL);
		listItemsHide.add(NavigationList.POSITION_TOUR);
		listItemsHide.add(NavigationList.POSITION_LIKE_US_ON_FACEBOOK);
		listItemsHide.add(NavigationList.POSITION_RATE_US_ON_GOOGLE_PLAY);
		listItemsHide.add(NavigationList.POSITION_MTU);
		
		Logger.logDebug(Log.WARN, TAG, "Country ISO:"+AppSharedPreferences.getCountryISO(NavigationDrawerFragment.this.getActivity()));

		List<NavigationItem> listItems = NavigationList.getNavigationAdapter(getActivity(), headers, listItemsHide);
		mNavigationAdapter = new NavigationAdapter(getActivity(), listItems,this);
		
		this.mDrawerListView.setAdapter(mNavigationAdapter);
		this.mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
	}
	
	public boolean isDrawerOpen(){
		return mDrawerLayout != null && this.mDrawerLayout.isDrawerOpen(this.mFragmentContainerView);
	}
	
	public void notifyDataSetChanged(){
		this.mNavigationAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast when the host does not implement the callbacks, so later selectItem calls can
		// rely on mCallbacks while attached.
		try {
			mCallbacks = (NavigationDrawerCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Assumes setUp has already created mDrawerToggle; onOptionsItemSelected relies on the
		// same thing.
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Language is applied only when a preference is stored; otherwise the current locale is
		// kept.
		handler.onCreate(getActivity());

		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
		
		if (AppSharedPreferences.getLanguagePreference(getActivity()) != null)
			AppUtils.setLanguage(getActivity(), AppSharedPreferences.getLanguagePreference(getActivity()));

		// A saved bundle replaces the default position, so after recreation the host is told about
		// the item the user last chose rather than about position 1.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

		// Select either the default item or the last selected item.
		selectItem(mCurrentSelectedPosition);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mDrawerLayout != null && isDrawerOpen()) {
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout root is used directly as the ListView, so the layout must have a
		// ListView as its root or this cast fails.
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		init();
		
		return mDrawerListView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		handler.destroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a selectItem arriving after detachment does not call back into an
		// activity that is gone.
		mCallbacks = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Let the drawer toggle handle the item first.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		handler.pause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		handler.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Create and Register the BroadcastReceiver
		registrationListener = new RegistrationListener();
		// Each registration here is undone in onStop on the same receiver instance; leaving out
		// either half leaves a receiver registered on the activity or makes unregisterReceiver
		// throw.
		IntentFilter filter = new IntentFilter(ACTION_REGISTRATION);
		getActivity().registerReceiver(registrationListener, filter);
		
		updatebalanceListener = new UpdateBalanceListener();
		filter = new IntentFilter(ACTION_UPDATE_BALANCE);
		getActivity().registerReceiver(updatebalanceListener, filter);
		
		filter = new IntentFilter(ACTION_ROAMING_STATUS_CHANGE);
		getActivity().registerReceiver(roamingStatusChangeListenerListener, filter);
		
		
		filter = new IntentFilter(ACTION_PROFILE_IMAGE_CHANGE);
		getActivity().registerReceiver(profileImageChangeListener, filter);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregister the receivers registered in onStart
		getActivity().unregisterReceiver(registrationListener);
		getActivity().unregisterReceiver(updatebalanceListener);
		getActivity().unregisterReceiver(roamingStatusChangeListenerListener);
		getActivity().unregisterReceiver(profileImageChangeListener);

	}
	
	public void openDrawer() {
		this.mDrawerLayout.openDrawer(this.mFragmentContainerView);
	}
	
	/**
	 * Records the position, highlights it in the list, closes the drawer and notifies the host,
	 * skipping each step whose target does not exist yet, so it is safe to call before the view or
	 * setUp exists.
	 */
	public void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}
	
	/**
	 * Must be called by the host after this fragment's view is in the activity, because fragmentId
	 * is looked up in the activity's view tree. It attaches the custom toggle as the drawer
	 * listener, so slide, open and close events reach AppActionBarDrawerToggle.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		
		mDrawerLayout = drawerLayout;
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		mDrawerToggle =  new AppActionBarDrawerToggle(
                getActivity(), /* host Activity */
                mDrawerLayout, toolbar, /* DrawerLayout object */
                R.string.navigation_drawer_open, /* "open drawer" description */
                R.string.navigation_drawer_close /* "close drawer" description */
        );
		
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
		}
		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
			// Any failure, including a host that is not MainActivity, is logged and otherwise
			// ignored.
			try {
				((MainActivity)getActivity()).showRegState();
			} catch (Exception e) {
				Logger.logStackTrace(Log.WARN, TAG, e);
			}
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Adds menu-item switching on top of the standard toggle. It uses the outer shouldGoInvisible
	 * flag and passes its inverse to MainActivity.hideMenuItems on every slide, open and close
	 * event.
	 */
	class AppActionBarDrawerToggle extends ActionBarDrawerToggle{
		
		/**
		 * The previous slide offset, used to tell opening from closing; it starts at 0, the fully
		 * closed value.
		 */
		float lastSlideOffset = 0;
		
		public AppActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
		}
		
	    /** Called when a drawer has settled in a completely closed state. */
	    @Override
	    public void onDrawerClosed(View view) {
	        super.onDrawerClosed(view);
	        
	        // Drawer events can arrive after the fragment has been removed, when getActivity would
	        // be null, so the rest is skipped.
	        if (isAdded() == false) 
	        	return;
	        
	        // Once fully closed, hideMenuItems is called with true. Failures, such as a host that
	        // is not MainActivity, are swallowed.
	        shouldGoInvisible = false;
			try {
				((MainActivity)getActivity()).hideMenuItems(!shouldGoInvisible);
			} catch (Exception e) {
			}
	    }
	    
	    /** Called when a drawer has settled in a completely open state. */
	    @Override
	    public void onDrawerOpened(View drawerView) {
	        super.onDrawerOpened(drawerView);
	        
	        if (isAdded() == false) 
	        	return;
	        
	        if (!mUserLearnedDrawer) {
				mUserLearnedDrawer = true;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The flag is written only on the first open; commit writes it synchronously so
				// that it survives an immediate process exit.
				sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
			}
	        shouldGoInvisible = true;
			try {
				((MainActivity)getActivity()).hideMenuItems(!shouldGoInvisible);
			} catch (Exception e) {
			}
			
			AppUtils.hideSoftKeyPad(getActivity());
	    }

	    @Override
	    public void onDrawerSlide(View drawerView, float slideOffset) {
	        super.onDrawerSlide(drawerView, slideOffset);
	        
	        // Acts as a hysteresis: any increase in offset sets the flag at once, but a decrease
	        // clears it only below 0.5. For example, 0.2 then 0.6 then 0.55 keeps the flag set,
	        // and a further drop to 0.4 clears it.
	        if (slideOffset > lastSlideOffset && shouldGoInvisible == false)
	        	shouldGoInvisible = true;
	        
	        else if (lastSlideOffset > slideOffset && slideOffset < 0.5F && shouldGoInvisible == true)
	        	shouldGoInvisible = false;
	        
			// Called on every slide frame, with no isAdded check; a null or non-MainActivity host
			// throws inside the try and is ignored.
			try {
				((MainActivity)getActivity()).hideMenuItems(!shouldGoInvisible);
			} catch (Exception e) {
			}
			
			lastSlideOffset = slideOffset;
	    }
	}
	
	class RegistrationListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				((MainActivity)getActivity()).showRegState();
			} catch (Exception e) {
				Logger.logStackTrace(Log.WARN, TAG, e);
			}
		}
	}
	
	/**
	 * Reapplies the stored language before rebuilding, so row titles read from resources come out
	 * in that language.
	 */
	class RoamingStatusChangeListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logDebug(Log.WARN, TAG, "mNavigationAdapter.notifyDataSetChanged");
			if (AppSharedPreferences.getLanguagePreference(NavigationDrawerFragment.this.getActivity()) != null)
				AppUtils.setLanguage(NavigationDrawerFragment.this.getActivity(), AppSharedPreferences.getLanguagePreference(NavigationDrawerFragment.this.getActivity()));
			
			// init makes a new adapter, so this notify goes to the rebuilt one.
			init();
			mNavigationAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds the whole list, like the roaming receiver, but without reapplying the language.
	 */
	class ProfileImageChangeListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logDebug(Log.WARN, TAG, "mNavigationAdapter.notifyDataSetChanged");
			
			init();
			mNavigationAdapter.notifyDataSetChanged();
		}
	}
	
	class UpdateBalanceListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logDebug(Log.WARN, TAG, "UpdateBalanceListener:" + AppSharedPreferences.getBalance(context));
			
			// Unlike the other receivers, this one only refreshes the existing adapter without
			// rebuilding it, so it needs onCreateView to have run already.
			NavigationDrawerFragment.this.notifyDataSetChanged();
			
			try {
				((MainActivity)getActivity()).updateBalanceInMenu();
				Logger.logDebug(Log.WARN, TAG, "mainActivity.updateBalance");
			} catch (Exception e) {
				Logger.logStackTrace(Log.WARN, TAG, e);
			}
		}
	}

	/**
	 * Shared between the toggle's slide, open and close handlers; it is true while the drawer is
	 * opening or open.
	 */
	private boolean shouldGoInvisible = false;
	private void showGlobalContextActionBar() {
	}
	
	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}
	
}
