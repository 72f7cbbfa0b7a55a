/*
 * Shows the past transfers passed in as arguments and lets the user repeat one through the
 * adapter's OnRepeatClickListener callback. A repeat is checked only against the stored balance
 * and then posted. Its reply opens the summary screen through the shared handler and sets
 * isTransactionRepeated. When the user comes back and this fragment's view is rebuilt from the
 * back stack, onCreateView sees the flag and reloads the history from the server to refresh the
 * list.
 */
package com.renvenor.app.balancetransfer;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTransferHistory extends Fragment implements TransferHistoryAdapter.OnRepeatClickListener {

    private String TAG = BalanceTransferHistory.class.getSimpleName();
    /**
     * BalanceTransferFragment uses this same Bundle key when it passes the history list as an
     * argument.
     */
    public static final String BALANCE_TRANSFER_HISTORY = "balance_transfer_history";
    TransferHistoryAdapter historyAdapter;
    private ListView historyListView;
    private TextView emptyMessageTextView;
    /**
     * The flag outlives the destroyed view because the fragment instance stays on the back stack
     * after being replaced. onCreateView reads it and clears it.
     */
    private boolean isTransactionRepeated = false;
    BalanceTransferHandler handler = new BalanceTransferHandler();

    /**
     * The framework needs this empty public constructor to recreate the fragment; data arrives
     * through setArguments instead.
     */
    public BalanceTransferHistory() {
    }

    /**
     * Posts the user id as tnumber straight to the history API, with its own callback, instead of
     * going through BalanceTransferUtils.
     */
    private void refetchHistory() {
        Logger.logDebug(5, TAG, "refetchHistory");
        try {
            JSONObject json = new JSONObject();
            json.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            HTTPPostTask.executeTask(getActivity(), new ResponseTransferHistory(),
                    null, json, APIConstants.API_FETCH_TRANSFER_HISTORY);
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    private class ResponseTransferHistory implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean exceptionOccured, String result) {
            Logger.logDebug(5, TAG, "refetchHistory result:" + result);
            // All UI work is skipped if the fragment is no longer attached when the reply arrives,
            // since getString and the list view depend on it.
            if (isAdded()) {
                if (exceptionOccured) {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                            getString(R.string.connection_error_message));
                } else if (result != null && !result.equalsIgnoreCase("[]")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int errorCode = obj.getInt("errorCode");
                        Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                        // A non-zero errorCode is passed over silently, so the list built in
                        // onCreateView stays in place.
                        if (errorCode == 0) {
                            try {
                                ArrayList<BalanceTransferModel> historyList = JSONReader.getTransferHistoryList(result);
                                BalanceTransferUtils.shortHistory(historyList);
                                // A fresh adapter over the reloaded list replaces the one set in
                                // onCreateView.
                                historyAdapter = new TransferHistoryAdapter(BalanceTransferHistory.this,
                                        R.layout.row_balancetransferhistory, historyList);
                                historyListView
                                        .setAdapter(historyAdapter);
                            } catch (Exception e) {
                                Logger.logStackTrace(4, TAG, e);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logStackTrace(4, TAG, e);
                    }
                } else {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                            getString(R.string.server_error));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.balance_transfer_history));
        Logger.logDebug(4, TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_balance_transfer_history, container, false);
        historyListView = (ListView) view.findViewById(R.id.balanceHistoryList);
        emptyMessageTextView = (TextView) view
                .findViewById(R.id.emptyMessage);
        // BalanceTransferHandler sets these arguments. A missing or empty list shows the empty
        // message instead of an adapter.
        Bundle bundle = getArguments();
        ArrayList<BalanceTransferModel> bhl = bundle.getParcelableArrayList(BALANCE_TRANSFER_HISTORY);
        if (bhl != null && bhl.size() != 0) {
            historyAdapter = new TransferHistoryAdapter(this, R.layout.row_balancetransferhistory, bhl);
            historyListView.setAdapter(historyAdapter);
        } else {
            emptyMessageTextView
                    .setVisibility(View.VISIBLE);
        }
        // The flag is cleared before refetching, so later view rebuilds reload only after another
        // repeat reply has been received.
        if (isTransactionRepeated) {
            isTransactionRepeated = false;
            refetchHistory();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    public void onRepeat(BalanceTransferModel obj) {
        String number = obj.getToNumber();
        float amount = obj.getAmount();
        String remark = obj.getRemark();
        Float avlblbalance = AppSharedPreferences.getBalance(getActivity());
        int result = Float.compare(amount, avlblbalance);
        if (result > 0) {
            AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
        } else {
            BalanceTransferModel transferModel = new BalanceTransferModel(number, amount);
            transferModel.setRemark(remark);
            // The callback gets the original row model rather than the new request model, so the
            // status is set on the row object that the summary shows.
            BalanceTransferUtils.requestBalanceTransfer(getActivity(), transferModel, new ResponseBalanceTransfer(obj));
        }
    }

    private class ResponseBalanceTransfer implements HTTPPostTask.HttpPostCallback {

        BalanceTransferModel transferModel;

        public ResponseBalanceTransfer(BalanceTransferModel transferModel) {
            this.transferModel = transferModel;
        }

        @Override
        public void onPostExecute(boolean exceptionOccured, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            // Replies that arrive after the fragment is detached are ignored.
            if (!isAdded()) return;
            if (exceptionOccured) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else if (result != null && !result.equalsIgnoreCase("{}")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int errorCode = obj.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                    if (errorCode == 0) {
                        new UpdateBalanceHTTPRequest(getActivity()).update();
                        transferModel.setStatus(1);
                    } else {
                        transferModel.setStatus(0);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("balance_transfer_detail", transferModel);
                    bundle.putInt("error_code", errorCode);
                    bundle.putInt("fragment_to_display", 1);
                    Message msgToDisplay = new Message();
                    msgToDisplay.setData(bundle);
                    handler.sendMessage(msgToDisplay);
                    // The flag is set once the summary message is sent, so returning to this
                    // screen reloads the history.
                    isTransactionRepeated = true;
                } catch (JSONException e) {
                    Logger.logStackTrace(4, TAG, e);
                }
            } else {
                AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_server_error),
                        getActivity().getString(R.string.server_error));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
    }
}
