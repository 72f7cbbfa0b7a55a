package com.renvenor.app.outcallpackages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of packages to buy. Each group is a package header, and its child is the
 * description with a button that buys the package. The country flag shows only in the popular
 * list, which mixes countries.
 */
public class OutcallPackageListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<OutcallPackageModel> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<OutcallPackageModel, List<String>> _listDataChild;
    OutcallPackageFragment fragment;
    private boolean isPopular;

    public OutcallPackageListAdapter(OutcallPackageFragment fragment, List<OutcallPackageModel> listDataHeader,
                                     HashMap<OutcallPackageModel, List<String>> listChildData, boolean isPopular) {
        this._context = fragment.getActivity();
        this.fragment = fragment;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.isPopular = isPopular;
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
            convertView = infalInflater.inflate(R.layout.list_item_child_popular_pkg, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText);

        Button buyNow = (Button) convertView.findViewById(R.id.buyNow);
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.buy(_listDataHeader.get(groupPosition));
            }
        });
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

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.groupStatus);
        lblListHeader.setText(headerTitle.getPackName());

        ImageView icon = (ImageView) convertView.findViewById(R.id.lblListHeaderFlag);
        if (isPopular) {
            String isoCode = headerTitle.getCountryISO();
            String countryName = AppUtils.getCountryNameByIso(_context, isoCode);
            countryName = "drawable/" + AppUtils.getCountryFlag(isoCode, countryName);
            final int resId = _context.getResources().getIdentifier(countryName, null, AppUtils.getMainPackageName(_context));
            if (resId != 0)
                icon.setImageResource(resId);
            else
                icon.setImageResource(R.drawable.noflag);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        TextView price = (TextView) convertView.findViewById(R.id.lblListHeaderPrice);
        price.setText("$" + headerTitle.getBuyingPrice());

        if (isExpanded) {
            imageView.setImageResource(R.drawable.ic_arrow_direction_down);
        } else {
            imageView.setImageResource(R.drawable.ic_arrow_direction_right);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
