/*
 * Binds a contacts cursor to list rows. A row whose display-name column (index 2) equals
 * "contact_list_header", ignoring case, becomes a three-tab header; any other row becomes a
 * contact item with a name, photo, badge and optional native ad. The fragment's showAjuraContacts
 * and showFavourites flags are shared state: the header's tab listener sets them, restyles the
 * tabs and restarts the fragment's loader. newView builds each row and stores a ViewHolder in its
 * tag, which bindView reads back. The contact id list and the ad array are supplied through
 * setters.
 */
package com.renvenor.app.dialer.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * The CursorAdapter for the ContactListFragment. Handles extracting data from
 * cursors to populate view items.
 */
public class ContactListCursorAdapter extends SimpleCursorAdapter {
    private static final String TAG = "ContactListCursorAdapter";
    /**
     * Owner of the tab flags read by contactTabHandler and written by TabClickListener, and the
     * loader callbacks used when a tab is clicked.
     */
    ContactListFragment fragment;
    /**
     * Contact ids kept as strings, so bindView compares the decimal text of each row's _ID against
     * these entries.
     */
    List<String> contactIdList = null;
    private Activity mContext;
    private NativeAdsManager mAds=null;
    private final LayoutInflater inflater;
    private int layout;
    private int flag;
    private ImageLoader imageLoader;
    private Cursor dataCursor;
    /**
     * Indexed directly by cursor position, so entry i holds the ad shown under row i; a null entry
     * means no ad for that row.
     */
    private NativeAd[] nativeAdArray;

    public ContactListCursorAdapter(ContactListFragment fragment, int layout, Cursor dataCursor,
                                    String[] from, int[] to, int flag, ImageLoader imageLoader, String contactIdList,
                                     NativeAdsManager manager) {
        // The superclass keeps the cursor and the from/to column mapping; the fields below are
        // used by the overridden view methods.
        super(fragment.getActivity(), layout, dataCursor, from, to, flag);
        mContext = fragment.getActivity();
        this.layout = layout;
        this.inflater = LayoutInflater.from(mContext);
        this.dataCursor = dataCursor;
        this.flag=flag;
        this.imageLoader=imageLoader;
        this.fragment=fragment;
        this.mAds = manager;
        // The string must be non-null, because setContactIdList splits it without a check.
        setContactIdList(contactIdList);
    }

    /**
     * Updates the background and text colour of the header tabs
     * according to the tab currently selected in the fragment.
     */
    public  void contactTabHandler(ViewHolder holder){
        // The Ajura flag is checked first, so if both flags are true the Ajura tab is styled as
        // selected. When neither flag is set, the "all" tab is selected.
        if(fragment.showAjuraContacts){
            holder.labelText.setBackgroundResource(R.drawable.tab1_bg_unselected);
            holder.ajuraTab.setBackgroundResource(R.drawable.tab2_bg_selected);
            holder.favouriteTab.setBackgroundResource(R.drawable.tab3_bg_unselected);

            holder.labelText.setTextColor(ContextCompat.getColor(mContext, R.color.grayAC));
            holder.ajuraTab.setTextColor(ContextCompat.getColor(mContext, R.color.white_color));
            holder.favouriteTab.setTextColor(ContextCompat.getColor(mContext, R.color.grayAC));
        }else if(fragment.showFavourites){
            holder.labelText.setBackgroundResource(R.drawable.tab1_bg_unselected);
            holder.ajuraTab.setBackgroundResource(R.drawable.tab2_bg_unselected);
            holder.favouriteTab.setBackgroundResource(R.drawable.tab3_bg_selected);

            holder.labelText.setTextColor(ContextCompat.getColor(mContext, R.color.grayAC));
            holder.ajuraTab.setTextColor(ContextCompat.getColor(mContext, R.color.grayAC));
            holder.favouriteTab.setTextColor(ContextCompat.getColor(mContext, R.color.white_color));
        }else {
            holder.labelText.setBackgroundResource(R.drawable.tab1_bg_selected);
            holder.ajuraTab.setBackgroundResource(R.drawable.tab2_bg_unselected);
            holder.favouriteTab.setBackgroundResource(R.drawable.tab3_bg_unselected);

            holder.labelText.setTextColor(ContextCompat.getColor(mContext, R.color.white_color));
            holder.ajuraTab.setTextColor(ContextCompat.getColor(mContext, R.color.grayAC));
            holder.favouriteTab.setTextColor(ContextCompat.getColor(mContext, R.color.grayAC));
        }
    }

    /**
     * Handles the onCick event for the tabs
     */
    private class TabClickListener implements View.OnClickListener{

        ViewHolder holder;

        public TabClickListener(ViewHolder holder){
            this.holder=holder;
        }
        @Override
        public void onClick(View v) {
            Logger.logDebug(5,TAG,"onClick");
            // An id that matches no case leaves both flags unchanged, but the tabs are still
            // restyled and the loader is still restarted.
            switch (v.getId()){
                case R.id.contact_all:
                    fragment.showAjuraContacts=false;
                    fragment.showFavourites=false;
                    break;
                case R.id.contact_ajura:
                    fragment.showAjuraContacts=true;
                    fragment.showFavourites=false;
                    break;
                case R.id.contact_faourite:
                    fragment.showAjuraContacts=false;
                    fragment.showFavourites=true;
                    break;
            }
            // Restyles this header straight away so the chosen tab shows as selected before the
            // reload finishes.
            contactTabHandler(holder);
            // Restarts loader 0 with no arguments and the fragment as its callbacks, so the list
            // is loaded again under the new flags.
            fragment.getLoaderManager().restartLoader(0,null,fragment);
        }
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {

        ViewHolder holder =null;

        try {
            // The holder comes from newView. A header holder fills only the tab fields, and an
            // item holder fills only labelText, iconView, adContainer and ajuraBadge.
            holder = (ViewHolder) convertView.getTag();

            // Columns 2 and 3 are read by position, so they depend on the order of the cursor's
            // projection.
            String displayName = cursor.getString(2);

            // For the header only the tab texts are set here; their colours and backgrounds come
            // from contactTabHandler.
            if(displayName.equalsIgnoreCase("contact_list_header")){
                Logger.logDebug(4,TAG,"bind View: Ajura Extra");
                holder.labelText.setText(context.getString(R.string.all));
                holder.ajuraTab.setText(context.getString(R.string.app));
                holder.favouriteTab.setText(context.getString(R.string.VIEW_PAGER_TAB_4));

            }else{
                String photoUri = cursor.getString(3);
                holder.labelText.setText(AppUtils.getFixedLengthName(displayName));
                long id=cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                Logger.logDebug(5, TAG, "bind view####displayName:" + displayName);
                imageLoader.loadImage(photoUri, holder.iconView);

                if(contactIdList.contains(""+id) )
                    holder.ajuraBadge.setVisibility(View.VISIBLE);
                else
                    holder.ajuraBadge.setVisibility(View.GONE);

                int position=cursor.getPosition();
                Logger.logDebug(4,TAG,"position="+position);
                // Recycled item views may still hold an earlier ad, so the container is emptied
                // before the new ad is added and hidden when this position has no ad.
                if(nativeAdArray!=null && nativeAdArray[position]!=null) {
                    Logger.logDebug(4,TAG,"adding nativ ad view");
                    View adView = NativeAdView.render(context, nativeAdArray[position], NativeAdView.Type.HEIGHT_100);
                    LinearLayout nativeAdContainer = (LinearLayout) holder.adContainer.findViewById(R.id.nativeAd);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(adView);
                    holder.adContainer.setVisibility(View.VISIBLE);
                }else{
                    Logger.logDebug(4,TAG,"hiding nativ ad view");
                    holder.adContainer.setVisibility(View.GONE);
                }
            }



        }  catch (Exception e) {
            // Any failure while binding is logged and swallowed, which can leave the row only
            // partly updated.
            Logger.logStackTrace(5, TAG, e);
        }


    }


    @Override
    public int getItemViewType(int position) {
        // getItem returns the adapter's cursor moved to this position.
        Cursor cursor = (Cursor)getItem(position);
        String name = cursor.getString(2);
        // Type 0 is the header and type 1 a contact. This must match the layout newView inflates,
        // so a recycled view always carries a holder of the right shape.
        if(name.equalsIgnoreCase("contact_list_header")){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is never clickable whatever its row type; every other position defers to the
        // superclass.
        return position == 0 ? false : super.isEnabled(position);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = null;
        ViewHolder holder= new ViewHolder();


        String displayName = cursor.getString(2);

        // Uses the same header test as bindView and getItemViewType.
        if(displayName.equalsIgnoreCase("contact_list_header")){
            Logger.logDebug(4,TAG,"New View: Ajura Extra");
            view =inflater.inflate(R.layout.contact_list_header, parent, false);
            holder.labelText = (TextView)view.findViewById(R.id.contact_all);
            holder.ajuraTab = (TextView)view.findViewById(R.id.contact_ajura);
            holder.favouriteTab = (TextView)view.findViewById(R.id.contact_faourite);

            // New headers take their tab styling from the fragment's current flags.
            contactTabHandler(holder);

            // One listener serves all three tabs and keeps this header's holder so it can restyle
            // them on click.
            TabClickListener tabClickListener= new TabClickListener(holder);

            holder.labelText.setOnClickListener(tabClickListener);
            holder.ajuraTab.setOnClickListener(tabClickListener);
            holder.favouriteTab.setOnClickListener(tabClickListener);
        }else{
            view = inflater.inflate(R.layout.contact_list_item, parent, false);
            holder.adContainer = (LinearLayout)view.findViewById(R.id.fbBannerContainer);
            holder.labelText = (TextView)view.findViewById(R.id.contactName);
            holder.iconView = (ImageView)view.findViewById(R.id.icon);
            holder.ajuraBadge = (ImageView)view.findViewById(R.id.ajuraUser);
        }

        // Stores the holder so bindView can reach the child views without looking them up again.
        view.setTag(holder);

        return view;
    }

    public void setContactAdMap(NativeAd[] mAdContactMap) {
        this.nativeAdArray = mAdContactMap;
        // Logging the length means a null array would throw here.
        Logger.logDebug(5,TAG,"contactAdMap:"+ mAdContactMap.length);
    }

    public void setContactIdList(String contactIdList) {
        // Splits on commas without trimming, so "12, 40" yields "12" and " 40", and the second
        // entry never matches an id.
        this.contactIdList= Arrays.asList(contactIdList.split(","));
        Logger.logDebug(5,TAG,"contactIdList:"+  this.contactIdList.size());
    }




    /**
     * Child views of one row; which fields are set depends on whether newView inflated a header or
     * a contact item.
     */
    private class ViewHolder {
        TextView labelText;
        ImageView iconView;
        LinearLayout adContainer;
        ImageView ajuraBadge;

        TextView ajuraTab;
        TextView favouriteTab;
    }


}
