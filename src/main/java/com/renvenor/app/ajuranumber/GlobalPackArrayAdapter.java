/*
 * Shows global number packs in a list, one row per package with its name, price and, for packs of
 * two months or more, the percentage saved. The constructor finds the charge of the one-month
 * pack, and getView compares each longer pack with that many months of it. Row views are reused
 * through a ListHolder stored as the row's tag.
 */
package com.renvenor.app.ajuranumber;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

import java.util.ArrayList;

public class GlobalPackArrayAdapter extends ArrayAdapter {
    private static final String TAG = "GlobalPackArrayAdapter";
    private ArrayList<AjuraGlobalNumberPackage> objects;
    private Context context;
    /**
     * Stays 0 when no pack lasts 30 to 59 days, and then no saving is shown on any row; if several
     * do, the last one in the list wins.
     */
    private float chargeOneMonth;

    /**
     * Holds a row's child views so a reused row skips the findViewById lookups.
     */
    static class ListHolder {
        TextView packName;
        TextView packSaving;
        Button packCharge;
    }

    public GlobalPackArrayAdapter(Context context, int textViewResourceId, ArrayList<AjuraGlobalNumberPackage> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
        // Longer packs show their saving against the one-month pack's charge, wherever its row is.
        for (AjuraGlobalNumberPackage pack : objects) {
            // Integer division puts any pack of 30 to 59 days into this case; daysValid must be a
            // number or valueOf throws.
            if (Integer.valueOf(pack.getDaysValid()) / 30 == 1) {
                this.chargeOneMonth = Float.parseFloat(pack.getCharge());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListHolder holder;

        // A new row is inflated and tagged with its holder only when there is no view to reuse.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.row_globalpacklist, null);
            holder = new ListHolder();

            holder.packName = (TextView) convertView.findViewById(R.id.globalPackName);
            holder.packCharge = (Button) convertView.findViewById(R.id.globalPackCharge);
            holder.packSaving = (TextView) convertView.findViewById(R.id.globalPackSaving);


            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();

        }
        String daysValid = objects.get(position).getDaysValid();
        String charge = objects.get(position).getCharge();
        int daysValidInInt = Integer.valueOf(daysValid);
        // Days are turned into whole 30-day months: 90 gives 3 and 400 gives 13. Below 30 days it
        // gives 0, and such a pack is named by its days.
        int monthsValid = daysValidInInt / 30;
        if (monthsValid == 1) {
            holder.packName.setText(context.getString(R.string.txt_monthly_subs));
            holder.packSaving.setVisibility(View.GONE);
            holder.packCharge.setText("$" + charge);

        } else if (monthsValid > 1 && monthsValid < 12) {
            // Packs of 2 to 11 months are named by their month count, for example "3" plus the
            // months text.
            holder.packName.setText(monthsValid + context.getString(R.string.txt_months_subs));
            holder.packSaving.setVisibility(View.VISIBLE);
            holder.packCharge.setText("$" + charge);
        } else if (monthsValid >= 12) {
            // 400 days give 13 months, that is 1 year and 1 month; 365 days give 12 months and
            // show the yearly text.
            int year = monthsValid / 12;
            int month = monthsValid % 12;

            if (month == 0) {
                holder.packName.setText(year + context.getString(R.string.txt_yearly_subs));
            } else {
                holder.packName.setText(year + context.getString(R.string.txt_year_subs) + month + context.getString(R.string.txt_month));
            }
            holder.packSaving.setVisibility(View.VISIBLE);
            holder.packCharge.setText("$" + charge);
        } else {
            holder.packName.setText(daysValid + " " + context.getString(R.string.days));
            holder.packSaving.setVisibility(View.GONE);
            holder.packCharge.setText("$" + charge);
        }
        // Saving is the full price of that many one-month packs less this pack's charge: with a
        // monthly charge of 10, a 3-month pack at 27 gives 30 - 27 = 3, which is (3 × 100) / 30 =
        // 10%, cast down to a whole number.
        if (monthsValid > 1 && chargeOneMonth > 0) {
            float totalCharge = monthsValid * chargeOneMonth;
            Logger.logDebug(Log.WARN, TAG, "totalCharge:" + totalCharge);

            float currentCharge = Float.parseFloat(charge);
            Logger.logDebug(Log.WARN, TAG, "currentCharge:" + currentCharge);

            float saving = totalCharge - currentCharge;
            Logger.logDebug(Log.WARN, TAG, "saving:" + saving);
            int percentageSaving = (int) ((saving * 100) / totalCharge);
            Logger.logDebug(Log.WARN, TAG, "percentageSaving:" + percentageSaving);
            // The formatted text is read as HTML, using the flagged fromHtml from Android N on and
            // the older single-argument form before it.
            String savingText = String.format(context.getString(R.string.txt_global_pack_discount), (percentageSaving + "%"));
            holder.packSaving.setText(savingText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.packSaving.setText(Html.fromHtml(savingText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.packSaving.setText(Html.fromHtml(savingText));
            }
        } else {
            holder.packSaving.setVisibility(View.GONE);
        }
        return convertView;

    }
}
