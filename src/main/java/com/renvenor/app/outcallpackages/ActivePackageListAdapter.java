/*
 * Shows each package as a group row with its name, flag, price and an arrow for expanded state,
 * and each description string from the map as a child row. A child row shows either the expiry
 * date with renew and auto-renew controls, or the remaining talk time, depending on
 * isDisplayAutoRenewable. Taps on renew and auto-renew call back into the owning
 * ActivePackageFragment, which sends the request and later calls notifyDataSetChanged. The header
 * list and child map are the same objects the fragment holds, not copies.
 */
package com.renvenor.app.outcallpackages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.roamingscheduling.ScheduleModel;

import java.util.HashMap;
import java.util.List;

public class ActivePackageListAdapter extends BaseExpandableListAdapter {
 
    private Context _context;
    private List<OutcallPackageModel> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<OutcallPackageModel, List<String>> _listDataChild;
    
	ActivePackageFragment fragment;
    
    private int positionButtonShow = 0;
 
    public ActivePackageListAdapter(ActivePackageFragment fragment,List<OutcallPackageModel> listDataHeader,
                                 HashMap<OutcallPackageModel, List<String>> listChildData) {
        this._context = fragment.getActivity();
    	this.fragment = fragment;
    	this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        final int count = listChildData.size();
        if(count > 0)
        	positionButtonShow = count-1;
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
 
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_child_active_pkg, null);
        }

        // The expiry is formatted the same way as in the fragment's renewal alert, as
        // year-month-day passed through AppUtils.dateConvert.
        final OutcallPackageModel model = _listDataHeader.get(groupPosition);
        long validityTime = model.getExpirationDate();
        ScheduleModel validity = new ScheduleModel(validityTime);
        String date = validity.getYear() + "-" + (validity.getMonth()+1) + "-" + validity.getDay();
        date = AppUtils.dateConvert(date);

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        RelativeLayout autoRenewalLayout = (RelativeLayout)convertView.findViewById(R.id.autoRenewalLayout);
        RelativeLayout talkTimeLayout = (RelativeLayout)convertView.findViewById(R.id.remainingTalkTimeLayout);
        Button renewNow = (Button)convertView.findViewById(R.id.renewNow);
        // A recycled child view may come from either branch, so each branch sets the visibility of
        // every layout and does not rely on defaults.
        if(model.isDisplayAutoRenewable()) {
            txtListChild.setText(childText+" "+date);
            autoRenewalLayout.setVisibility(View.VISIBLE);
            renewNow.setVisibility(View.VISIBLE);
            talkTimeLayout.setVisibility(View.GONE);

            renewNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package is looked up by position when the button is clicked, not
                    // captured when the row is drawn.
                    fragment.renewPackage(_listDataHeader.get(groupPosition));
                }
            });

            final ToggleButton autoRenew = (ToggleButton) convertView.findViewById(R.id.autoRenew);
            final TextView renewalStatus = (TextView) convertView.findViewById(R.id.renewalStatus);

            autoRenew.setChecked(model.isAutoRenewOn());
            autoRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips itself on click. Resetting it to the model's value
                    // keeps the old state shown until a successful reply flips the model and the
                    // list is redrawn.
                    autoRenew.setChecked(model.isAutoRenewOn());
                    fragment.toggleAutoRenew(_listDataHeader.get(groupPosition));
                }
            });

            // The On/Off label follows the model, so it too changes only after the server
            // confirms.
            renewalStatus.setText(model.isAutoRenewOn()?_context.getString(R.string.on):_context.getString(R.string.off));
        } else {
            autoRenewalLayout.setVisibility(View.GONE);
            renewNow.setVisibility(View.GONE);
            txtListChild.setText(childText);
            talkTimeLayout.setVisibility(View.VISIBLE);

            final TextView talkTimeRemaining = (TextView) convertView.findViewById(R.id.remainingTalkTime);
            talkTimeRemaining.setText(model.getTalkTimeRemaining()+" "+_context.getString(R.string.txt_minutes));
        }
        return convertView;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        OutcallPackageModel headerTitle = (OutcallPackageModel) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = infalInflater.inflate(R.layout.list_group_popular_pkg, null);
        }
 
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.groupStatus);
        lblListHeader.setText(headerTitle.getPackName());
        
        ImageView icon = (ImageView) convertView.findViewById(R.id.lblListHeaderFlag);
        String isoCode = headerTitle.getCountryISO();
        String countryName = AppUtils.getCountryNameByIso(_context,isoCode);
        countryName = "drawable/"+AppUtils.getCountryFlag(isoCode,countryName);
        // Looks up "drawable/<flag name>" in the app package by name. A result of 0 means no such
        // drawable exists, and the generic noflag image is used instead.
        final int resId = _context.getResources().getIdentifier(countryName,null , AppUtils.getMainPackageName(_context)); 
        if(resId != 0)
        	icon.setImageResource(resId);
        else
        	icon.setImageResource(R.drawable.noflag);
        
        TextView price = (TextView) convertView.findViewById(R.id.lblListHeaderPrice);
        // The raw double is joined to the "$" sign without formatting, so a price of 5.0 shows as
        // "$5.0".
        price.setText("$"+headerTitle.getBuyingPrice());

        // The arrow points down for an expanded group and right for a collapsed one, following the
        // fragment's one-open-group rule.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.ic_arrow_direction_down);
        } else {
            imageView.setImageResource(R.drawable.ic_arrow_direction_right);
        }
        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they are not stable when the list changes.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
