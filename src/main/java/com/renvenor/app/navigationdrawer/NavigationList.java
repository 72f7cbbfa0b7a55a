/*
 * Turns the nav_menu_items string array into NavigationItem rows, pairing each title with the icon
 * at the same index and marking rows as headers or hidden based on caller-supplied position lists.
 * The POSITION_ constants are the indexes into that array and into iconNavigation, and the
 * fragment uses them both to build the list and to interpret clicks.
 */
package com.renvenor.app.navigationdrawer;

import android.content.Context;
import android.util.Log;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class NavigationList {
	
	private static final String TAG = "NavigationList";
	public final static int POSITION_PROFILE = 0;
	public final static int POSITION_PHONE = 1;
	public final static int POSITION_EARN_FREE_CREDIT = 2;
	public final static int POSITION_TAKE_A_SURVEY = 3;
	public final static int POSITION_DAILY_CHECK_IN = 4;
	public final static int POSITION_REFER_AND_EARN = 5;
	public final static int POSITION_CHECK_RATES = 6;
	public final static int POSITION_BUY_CREDITS = 7;
	public final static int POSITION_OUTCALL_PACK = 8;
	public final static int POSITION_RATE_US_ON_GOOGLE_PLAY = 9;
	public final static int POSITION_LIKE_US_ON_FACEBOOK = 10;
	public final static int POSITION_SETTINGS = 11;
	public final static int POSITION_APP_INFO = 12;
	public final static int POSITION_ROAMING_PACKAGE = 13;
	public final static int POSITION_VOICE_MAIL = 14;
	public final static int POSITION_TOUR = 15;
	public final static int POSITION_SUPPORT = 16;
	public final static int POSITION_MTU = 17;
	public final static int POSITION_MAIN = 18;
	public final static int POSITION_ROAMING = 19;
	public final static int POSITION_FAQ = 20;
	public final static int POSITION_SHARE = 21;
	public final static int POSITION_SCHEDULE_ROAMING = 21;
	public final static int POSITION_GLOBAL_NUMBERS = 22;

	/**
	 * Indexed by menu position. getNavigationAdapter reads iconNavigation[index] for every entry
	 * of nav_menu_items, so it has one entry per position up to 22. 0 is not a resource id.
	 */
	public static int[] iconNavigation={
			0,
			0,
			R.drawable.ic_side_bar_earn_free_credit, 
			R.drawable.ic_side_bar_survey,
			R.drawable.ic_side_bar_daily_checkin, 
			R.drawable.ic_side_bar_refer_and_earn, 
			0,
			R.drawable.ic_side_bar_buycredit,
			R.drawable.ic_side_bar_outcall_pack, 
			R.drawable.ic_side_bar_rate_on_play, 
			R.drawable.ic_side_bar_like_on_fb,
			R.drawable.ic_side_bar_settings, 
			0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	
	/**
	 * Makes one item per entry of nav_menu_items, in array order, so list position equals array
	 * index. A null headers list makes every row a non-header, and a null hide list makes every
	 * row visible. For example, with headers {18, 6} and 6 not hidden, index 6 becomes a visible
	 * header.
	 */
	public static List<NavigationItem> getNavigationAdapter(Context context, List<Integer> headers, List<Integer> listItemsHide){
		List<NavigationItem> res = new ArrayList<NavigationItem>();
		String[] navMenuItems = context.getResources().getStringArray(R.array.nav_menu_items);
		
		boolean isHeader = false;
		boolean visible = true;
		
		for (int index = 0; index < navMenuItems.length; index++) {
			String itemNav = navMenuItems[index];
			
			// Both flags are assigned on every pass when their list is non-null, so no value
			// carries over between rows.
			if (headers != null)
				isHeader = headers.contains(index);
			
			if (listItemsHide != null){
				Logger.logDebug(Log.WARN, TAG, "listItemsHide nt null" );
				visible =  !listItemsHide.contains(index);
			}
			
			// Fails with an index error if nav_menu_items has more entries than iconNavigation.
			res.add(new NavigationItem(itemNav, iconNavigation[index],isHeader, visible));
		}
	
		return res;
	}
}
