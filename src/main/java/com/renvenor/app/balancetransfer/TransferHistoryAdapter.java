/*
 * Adapter that draws each transfer history row from a list of BalanceTransferModel. The owning
 * fragment supplies the activity and must implement OnRepeatClickListener, since the constructor
 * casts it. getView recycles rows through a ListHolder kept in the row tag, fills amount,
 * counterpart, date, time and status, and connects the row's repeat link so that a tap hands that
 * row's model to the fragment.
 */
package com.renvenor.app.balancetransfer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.support.SupportUtils;

import java.util.ArrayList;

public class TransferHistoryAdapter extends ArrayAdapter {

    public String TAG = "TransferHistoryAdapter";
    OnRepeatClickListener repeatClickListener = null;
    Activity activity;
    private ArrayList<BalanceTransferModel> balanceHistoryList;

    /**
     * The fragment must be attached, for getActivity, and must implement OnRepeatClickListener, or
     * the cast throws ClassCastException.
     */
    public TransferHistoryAdapter(Fragment fragment, int textViewResourceId, ArrayList<BalanceTransferModel> data) {
        super(fragment.getActivity(), textViewResourceId, data);
        this.balanceHistoryList = data;
        this.activity = fragment.getActivity();
        repeatClickListener = (OnRepeatClickListener) fragment;
    }

    /**
     * getCount and getView read the new list, while ArrayAdapter's own methods such as getItem
     * keep the list given to the constructor; this method does not refresh the view.
     */
    public void changeList(ArrayList<BalanceTransferModel> data) {
        this.balanceHistoryList = data;
    }

    @Override
    public int getCount() {
        return balanceHistoryList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ListHolder holder;
        // New rows are inflated once and their child views stored in a ListHolder tag; recycled
        // rows reuse that holder instead of searching the views again.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_balancetransferhistory, null);

            holder = new ListHolder();

            holder.numberText = (TextView) row.findViewById(R.id.numberTextView);
            holder.amountText = (TextView) row.findViewById(R.id.amountTextView);
            holder.statusText = (TextView) row.findViewById(R.id.statusTextView);
            holder.dateTimeText = (TextView) row.findViewById(R.id.dateTimeTextView);
            holder.repeatText = (TextView) row.findViewById(R.id.repeatTextView);
            holder.typeImage = (ImageView) row.findViewById(R.id.typeImageView);
            row.setTag(holder);
        } else {
            holder = (ListHolder) row.getTag();
        }

        final BalanceTransferModel model = balanceHistoryList.get(position);

        Float amount = model.getAmount();
        // Shows the float as Java prints it, so 2.5f becomes "$2.5".
        holder.amountText.setText("$" + amount);

        String toNumber = model.getToNumber(), displayName = null;
        if (toNumber != null) {
            displayName = ContactUtils.getContactName(activity, toNumber);
        }

        int type = model.getType();

        // Sent rows show the repeat link and received rows hide it; any other type leaves the
        // icon, label and link visibility as the recycled row had them.
        if (type == BalanceTransferModel.TYPE_SENT) {
            holder.repeatText.setVisibility(View.VISIBLE);
            holder.typeImage.setImageResource(R.drawable.ic_balance_paid);
            if (displayName != null) {
                holder.numberText.setText(activity.getString(R.string.transfer_to) + displayName);
            } else {
                // Without a contact match the number is shown with a "+" prefix.
                holder.numberText.setText(activity.getString(R.string.transfer_to) + "+" + toNumber);
            }
        } else if (type == BalanceTransferModel.TYPE_RECEIVED) {
            holder.repeatText.setVisibility(View.GONE);
            holder.typeImage.setImageResource(R.drawable.ic_balance_received);

            if (displayName != null) {
                holder.numberText.setText(activity.getString(R.string.transfer_from) + displayName);
            } else {
                holder.numberText.setText(activity.getString(R.string.transfer_from) + "+" + toNumber);
            }
        }

        long time = model.getTime();

        // The date and the time of day are both taken from the same millisecond value.
        holder.dateTimeText.setText(BalanceTransferUtils.getFormatedDate(time) + " " + SupportUtils.millisecondtoTime(time));

        int status = model.getStatus();
        Logger.logDebug(4, TAG, "status:" + status);
        // The failure label is shown for any status other than STATUS_SUCCESS.
        if (status == BalanceTransferModel.STATUS_SUCCESS) {
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.VISIBLE);
        }

        ((ListHolder) row.getTag()).repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener is set again on each bind, so on a recycled row a tap passes the
                // model for the current position, not the row's earlier one.
                if (repeatClickListener != null) {
                    repeatClickListener.onRepeat(model);
                } else {
                    Logger.logError(4, TAG, "onRepeatClickListener is null");
                }
            }
        });
        return row;
    }

    /**
     * Caches one row's child views so that rebinding a recycled row skips findViewById.
     */
    static class ListHolder {
        TextView numberText, amountText, statusText, dateTimeText, repeatText;
        ImageView typeImage;
    }

    /**
     * Implemented by the fragment that owns the adapter; receives the model of the row whose
     * repeat link was tapped.
     */
    public interface OnRepeatClickListener {
        void onRepeat(BalanceTransferModel model);
    }

}
