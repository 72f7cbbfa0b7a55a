package com.renvenor.app.dialer;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.dialer.contacts.ContactListFragment;
import com.renvenor.app.dialer.dialpad.DialpadFragment;
import com.renvenor.app.dialer.favourite.FavouriteFragment;
import com.renvenor.app.dialer.history.HistoryFragment;
import com.renvenor.app.mtu.MTUCountryListFragment;
import com.renvenor.app.mtu.MTUFragment;

/**
 * The phone screen: a pager of contacts (0), history (1), dial pad (2), mobile top-up (3) and
 * favourites (4).
 * The argument "fragment_to_display" names the page to show, the dial pad when absent, and
 * follows the page shown. The top-up pickers put their choice under "uri" in the arguments and
 * show this fragment again (tag "PHONE_FRAGMENT"); onResume hands it to the top-up page.
 */
public class PhoneFragment extends Fragment {

    private static final String FRAGMENT_TO_DISPLAY = "fragment_to_display";
    private static final int PAGE_HISTORY = 1;
    private static final int PAGE_DIALPAD = 2;
    private static final int PAGE_TOP_UP = 3;
    private static final int PAGE_FAVOURITES = 4;
    private static final int[] PAGE_TITLES = {R.string.phone_tab_contacts, R.string.phone_tab_history,
            R.string.phone_tab_dialpad, R.string.phone_tab_top_up, R.string.VIEW_PAGER_TAB_4};

    private ViewPager viewPager = null;
    private MTUFragment mtuFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.phonePager);
        viewPager.setAdapter(new PhonePagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(getArguments().getInt(FRAGMENT_TO_DISPLAY, PAGE_DIALPAD));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getArguments().putInt(FRAGMENT_TO_DISPLAY, position);
                // The delete-all item belongs to the history page only.
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.phoneTabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screens the drawer opens turn its indicator off; the home screen turns it back on
        // and names itself as the shown screen again.
        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(true);
        ((MainActivity) getActivity()).setFragment(this);
        Uri uri = getArguments().getParcelable(MTUCountryListFragment.URI);
        if (uri != null && mtuFragment != null) {
            getArguments().remove(MTUCountryListFragment.URI);
            setPager(PAGE_TOP_UP);
            mtuFragment.checkArguments(uri);
        }
    }

    /**
     * Shows the page with the given index.
     */
    public void setPager(int index) {
        getArguments().putInt(FRAGMENT_TO_DISPLAY, index);
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_history_clear, menu);
    }

    /**
     * HistoryFragment handles the item when it is chosen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem deleteAll = menu.findItem(R.id.action_delete_all);
        if (deleteAll != null) {
            deleteAll.setVisible(viewPager != null && viewPager.getCurrentItem() == PAGE_HISTORY);
        }
    }

    private class PhonePagerAdapter extends FragmentPagerAdapter {

        PhonePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    ContactListFragment contactListFragment = new ContactListFragment();
                    // With arguments the contact list offers its search bar.
                    contactListFragment.setArguments(new Bundle());
                    return contactListFragment;
                case PAGE_HISTORY:
                    return new HistoryFragment();
                case PAGE_DIALPAD:
                    return new DialpadFragment();
                case PAGE_FAVOURITES:
                    FavouriteFragment favouriteFragment = new FavouriteFragment();
                    // With arguments the favourites list offers its search bar.
                    favouriteFragment.setArguments(new Bundle());
                    return favouriteFragment;
                default:
                    return new MTUFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == PAGE_TOP_UP) {
                mtuFragment = (MTUFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGE_TITLES[position]);
        }
    }
}
