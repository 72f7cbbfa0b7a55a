/*
 * Lets the user send credit to another number. It reads the number, amount and remark fields,
 * checks them against the stored balance and posts a transfer request; it can also fetch transfer
 * history, open a contact picker or a buy-credits screen, and show a native ad. Two inner
 * callbacks handle the server replies: they parse errorCode and put the result into a Bundle
 * tagged with fragment_to_display rather than swapping screens themselves. They send that Bundle
 * through the shared handler, which gets the activity in onCreate, pauses and resumes with this
 * fragment, and replaces the screen with the summary (1) or the history (2).
 */
package com.renvenor.app.balancetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.renvenor.app.Constant;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.contactpicker.PickContactActivity;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTransferFragment extends Fragment implements View.OnClickListener {

    private String TAG = BalanceTransferFragment.class.getSimpleName();
    private EditText editTextNumber;
    private EditText editTextTransferAmount;
    private EditText editTextRemark;
    /**
     * These hold the last values read from the form by fireBalanceTransfer, and they are reset to
     * null and 0 after a successful transfer.
     */
    private String number = null;
    private String remarks = null;
    private float amount = 0;
    private Button submit;
    private TextView availableCreditView;
    private TextView addCreditView;
    private ImageView pickAjuraContact;
    /**
     * onActivityResult matches this code to recognise the reply from the contact picker.
     */
    private int REQUEST_CODE_PICK_CONTACT = 1;
    /**
     * Both response callbacks send their result messages through this handler, which turns them
     * into fragment replacements.
     */
    BalanceTransferHandler handler = new BalanceTransferHandler();
    /**
     * fireBalanceTransfer sets this just before posting, and ResponseBalanceTransfer stamps its
     * status and bundles it, so it must be set before any transfer reply arrives.
     */
    BalanceTransferModel transferModel;
    /**
     * This stays null until onCreateView finds it; the lifecycle methods check for null before
     * forwarding pause, resume and destroy.
     */
    private NativeExpressAdView adView = null;
    private CardView historyCardView;
    private ImageView walletIconImageView;

    /**
     * Tapping the history card calls this, and ResponseTransferHistory handles the server reply.
     */
    public void fetchTransferHistory() {
        Logger.logDebug(4, TAG, "fetchTransferHistory");
        BalanceTransferUtils.fetchTransferHistory(getActivity(), new ResponseTransferHistory());
    }

    private class ResponseTransferHistory implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean exceptionOccured, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            // A transport failure only shows a connectivity dialog, and no screen change follows.
            if (exceptionOccured) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else if (result != null && !result.equalsIgnoreCase("[]")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int errorCode = obj.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                    // historyList stays null unless errorCode is 0 and parsing succeeds. A
                    // non-zero code shows a server-error dialog but still falls through and opens
                    // the history screen with a null list, which that screen shows as its empty
                    // message.
                    ArrayList<BalanceTransferModel> historyList = null;
                    if (errorCode == 0) {
                        try {
                            historyList = JSONReader.getTransferHistoryList(result);
                            // The parsed list is replaced by what shortHistory returns before it
                            // is bundled.
                            historyList = BalanceTransferUtils.shortHistory(historyList);
                        } catch (JSONException e) {
                            Logger.logStackTrace(4, TAG, e);
                        }
                    } else {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.server_error));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(BalanceTransferHistory.BALANCE_TRANSFER_HISTORY, historyList);
                    // The value 2 selects BalanceTransferHistory in
                    // BalanceTransferHandler.displayFragment.
                    bundle.putInt("fragment_to_display", 2);
                    Message msgToDisplay = new Message();
                    msgToDisplay.setData(bundle);
                    handler.sendMessage(msgToDisplay);
                } catch (JSONException e) {
                    Logger.logStackTrace(4, TAG, e);
                }
            } else {
                // A null reply or an empty JSON array "[]" counts as a server error.
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                        getString(R.string.server_error));
            }
        }
    }

    /**
     * The checks run in a fixed order: number length, then empty amount, then amount below 1, then
     * amount above the stored balance. Only when all of them pass is a model built and the
     * transfer posted.
     */
    public void fireBalanceTransfer() {
        number = editTextNumber.getText().toString().trim();
        String amountInString = editTextTransferAmount.getText().toString();
        try {
            // Text that cannot be parsed, or an empty field, becomes 0, which the empty-field or
            // below-1 check then rejects.
            amount = Float.valueOf(amountInString);
        } catch (NumberFormatException e) {
            Logger.logStackTrace(4, TAG, e);
            amount = 0;
        }
        remarks = editTextRemark.getText().toString().trim();
        Logger.logDebug(4, TAG, "amount:" + amount);
        Logger.logDebug(4, TAG, "remark:" + remarks);

        Float avlblbalance = AppSharedPreferences.getBalance(getActivity());
        // Float.compare is positive when amount exceeds the balance: amount 50 with balance 40
        // gives >0 and the low-balance alert, while amount 40 with balance 40 gives 0 and is
        // allowed.
        int result = Float.compare(amount, avlblbalance);
        // The trimmed number must be from 7 up to Constant.MAX_PHONE_NUMBER_LENGTH characters
        // long; any other length gets the invalid-user dialog.
        if (number.length() >= 7 && number.length() <= Constant.MAX_PHONE_NUMBER_LENGTH) {
            // This check runs before the below-1 test, so an empty field gets its own message
            // rather than the minimum-amount one.
            if (amountInString.length() == 0) {
                AppUtils.myDialog(getActivity(),
                        getString(R.string.title_validation_error),
                        getString(R.string.transfer_amount_empty));
            } else if (Float.compare(amount, Float.valueOf(1.0F)) < 0) {
                // Amounts below 1, for example 0.5, are rejected here.
                AppUtils.myDialog(
                        getActivity(),
                        getString(R.string.title_validation_error),
                        getString(R.string.transfer_amount_more_then_1));
            } else if (result > 0) {
                AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), null);
            } else {
                // The model is kept in the field so that ResponseBalanceTransfer can mark its
                // status and show it in the summary.
                transferModel = new BalanceTransferModel(number, amount);
                transferModel.setRemark(remarks);
                BalanceTransferUtils.requestBalanceTransfer(getActivity(), transferModel, new ResponseBalanceTransfer());
            }
        } else {
            AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error),
                    getString(R.string.enter_valid_ajura_user));
        }
    }

    private class ResponseBalanceTransfer implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean exceptionOccured, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            if (exceptionOccured) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else if (result != null && !result.equalsIgnoreCase("{}")) {
                // A null reply or an empty JSON object "{}" falls to the server-error dialog in
                // the final else.
                try {
                    JSONObject obj = new JSONObject(result);
                    int errorCode = obj.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                    if (errorCode == 0) {
                        // On success the stored values and the form are cleared, and a balance
                        // update request is started. Status 1 marks success and 0 marks failure.
                        number = null;
                        amount = 0F;
                        remarks = null;
                        editTextNumber.getText().clear();
                        editTextTransferAmount.getText().clear();
                        editTextRemark.getText().clear();
                        new UpdateBalanceHTTPRequest(getActivity()).update();
                        transferModel.setStatus(1);
                    } else {
                        transferModel.setStatus(0);
                    }
                    // Success and failure both open the summary screen (1), which carries the
                    // model and the errorCode.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("balance_transfer_detail", transferModel);
                    bundle.putInt("error_code", errorCode);
                    bundle.putInt("fragment_to_display", 1);
                    Message msgToDisplay = new Message();
                    msgToDisplay.setData(bundle);
                    handler.sendMessage(msgToDisplay);
                } catch (JSONException e) {
                    Logger.logStackTrace(4, TAG, e);
                }
            } else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                        getString(R.string.server_error));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the contact picker fills the number field; any other result
        // leaves the field unchanged.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            String contactNumber = data.getStringExtra("contact_number");
            Logger.logDebug(4, TAG, "contactNumber : " + contactNumber);
            editTextNumber.setText(contactNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                fireBalanceTransfer();
                break;
            case R.id.historyCardView:
                fetchTransferHistory();
                break;
            case R.id.pickAjuraContact:
                Logger.logDebug(4, TAG, "pickAjuraContact");
                Intent intent = new Intent(getActivity(), PickContactActivity.class);
                intent.putExtra("contact_type", 2);
                startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
                break;
            case R.id.addCredit:
                startActivity(new Intent(getActivity(), BuyCreditsActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the hosting activity to the handler before any response can send it a message.
        handler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.credit));
        View view = inflater.inflate(R.layout.fragment_balance_transfer,
                container, false);
        // The ad view must be found here, because showAdMobBannerAd at the end of this method
        // dereferences it.
        adView = (NativeExpressAdView) view.findViewById(R.id.adView);
        historyCardView = (CardView) view.findViewById(R.id.historyCardView);
        walletIconImageView = (ImageView) view.findViewById(R.id.walletIcon);
        pickAjuraContact = (ImageView) view.findViewById(R.id.pickAjuraContact);
        pickAjuraContact.setOnClickListener(this);
        editTextNumber = (EditText) view.findViewById(R.id.mobileNumber);
        editTextTransferAmount = (EditText) view.findViewById(R.id.transferAmount);
        editTextTransferAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" or "." in an empty field is cleared, so an amount cannot start with
                // either character. "10" and "1.5" can be typed, but "0.5" cannot be started from
                // an empty field.
                String input = s.toString();
                if (input.length() == 1 && (input.equalsIgnoreCase("0") || input.equalsIgnoreCase("."))) {
                    editTextTransferAmount.getText().clear();
                }
            }
        });
        editTextRemark = (EditText) view.findViewById(R.id.remark);
        availableCreditView = (TextView) view.findViewById(R.id.availableCredit);
        addCreditView = (TextView) view.findViewById(R.id.addCredit);
        submit = (Button) view.findViewById(R.id.submit);
        addCreditView.setOnClickListener(this);
        historyCardView.setOnClickListener(this);
        submit.setOnClickListener(this);
        showAdMobBannerAd();
        return view;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // The handler is paused together with the fragment and resumed again in onResume.
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        try {
            // The balance is re-read on every resume, so the display follows the stored value when
            // the user returns from other screens.
            float availableBalance = AppSharedPreferences.getBalance(getActivity());
            // A value of -1 is treated as no stored balance and shown as "0". Otherwise exactly
            // two decimals are shown, so 12.5 becomes 12.50 and 3 becomes 3.00.
            if (availableBalance != -1.0) {
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                df.setMinimumFractionDigits(2);
                availableCreditView.setText(df.format(availableBalance));
            } else {
                availableCreditView.setText("0");
            }
            // Balances below 2, including the -1 case, get the red wallet icon; 2 and above get
            // the green one.
            if (Float.compare(availableBalance, Float.valueOf(2F)) < 0)
                walletIconImageView
                        .setImageResource(R.drawable.ic_add_money_red);
            else
                walletIconImageView
                        .setImageResource(R.drawable.ic_add_money_green);
        } catch (Exception e) {
            // Any exception is logged and skipped, so handler.resume below still runs.
            Logger.logStackTrace(4, TAG, e);
        }
        handler.resume();
    }

    /**
     * Loads a default ad request; the listener only logs the ad events.
     */
    public void showAdMobBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Logger.logDebug(5, TAG, "Ads onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Logger.logDebug(5, TAG, "Ads onAdFailedToLoad : " + i);
            }

            @Override
            public void onAdLeftApplication() {
                Logger.logDebug(5, TAG, "Ads onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Logger.logDebug(5, TAG, "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Logger.logDebug(5, TAG, "Ads onAdOpened");
            }
        });
    }
}
