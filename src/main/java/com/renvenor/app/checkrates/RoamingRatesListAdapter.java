package com.renvenor.app.checkrates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.subscription.Country;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of roaming rates: each group is a country with its flag, and its one child shows
 * the normal rate, the app's rate and the saving.
 */
public class RoamingRatesListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<Country> _listDataHeader;
    private HashMap<Country, RoamingRatesModel> _listDataChild;

    public RoamingRatesListAdapter(Context context, List<Country> listDataHeader,
                                   HashMap<Country, RoamingRatesModel> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        RoamingRatesModel rates = (RoamingRatesModel) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_roaming_rates, null);
        }

        TextView normalRate = (TextView) convertView.findViewById(R.id.normalRate);
        TextView ajuraRate = (TextView) convertView.findViewById(R.id.ajuraRate);
        TextView costSaved = (TextView) convertView.findViewById(R.id.costSaved);
        normalRate.setText("$ " + rates.getNormalRate() + _context.getString(R.string.txt_per_min));
        ajuraRate.setText("$ " + rates.getAjuraRate() + _context.getString(R.string.txt_per_min));
        costSaved.setText(rates.getCostSaved() + "%");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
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
        Country country = (Country) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_roaming_rates, null);
        }

        TextView countryName = (TextView) convertView.findViewById(R.id.countryName);
        countryName.setText(country.getCountryName());

        ImageView flag = (ImageView) convertView.findViewById(R.id.flagImageView);
        String flagName = "drawable/" + AppUtils.getCountryFlag(country.getIsoCode(), country.getCountryName());
        // getIdentifier returns 0 when no drawable has that name, and the generic flag is used
        // then.
        final int resId = _context.getResources().getIdentifier(flagName, null, AppUtils.getMainPackageName(_context));
        if (resId != 0)
            flag.setImageResource(resId);
        else
            flag.setImageResource(R.drawable.noflag);

        ImageView groupStatus = (ImageView) convertView.findViewById(R.id.groupStatus);
        if (isExpanded) {
            groupStatus.setImageResource(R.drawable.ic_arrow_direction_down);
        } else {
            groupStatus.setImageResource(R.drawable.ic_arrow_direction_right);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
