/*
 * Shows the chosen roaming offer with its duration and total cost, lets the user choose an
 * activation date and sends the activation request. showData reads the choice, days and packs
 * written by ChoosePackageFragment, and computes dailyPrice and totalCost. onCreateView then
 * defaults the date to today. The confirm button compares totalCost with the stored balance and,
 * if the balance covers it, setChosenPack posts the pack ids, days and activation time.
 * ChooseIncomingPack handles the reply. A success or failure shows a dialog that leads to
 * RoamingPackageFragment, while an unsubscribe reply goes through UnsubscribeRoaming with the
 * lifecycle-driven PackageHandler.
 */
package com.renvenor.app.roamingpackage;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.roaming.RoamingFragment;
import com.renvenor.app.roaming.UnsubscribeRoaming;
import com.renvenor.app.roamingscheduling.ScheduleModel;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPackagesFragment extends Fragment implements View.OnClickListener {
    private static final String TAG="ConfirmPackagesFragment";
    /**
     * The day count as a string from the arguments; it is parsed to an int for the cost and the
     * end date. When it is null, no cost is computed.
     */
    private String days = null;
    private TextView incomingPackDuration, incomingPackName, incomingPackPrice, incomingPackCost,
            outgoingPackName1, outgoingPackName2, outgoingPackPrice, scheduledDate;
    /**
     * Per-day price of the chosen offer: the incoming price alone, or incoming plus outgoing.
     */
    float dailyPrice;
    /**
     * days times dailyPrice; it stays 0 when days is null, and the confirm button compares it with
     * the balance.
     */
    float totalCost;
    ArrayList<RoamingPackageModel> incomingPacks;
    private Button confirmContinue;
    private LinearLayout pack1, pack2, dateLayout;
    private View divider;
    private ImageView openCalendar;
    /**
     * All three at 0 act as "no date chosen". mMonth is zero-based, as Calendar and
     * DatePickerDialog use it.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int chosenpack;
    /**
     * The formatted activation date shown on screen and passed to RoamingPackageFragment.
     */
    private String packageActivationDate = null;
    /**
     * Upper bound, in days from now, for the date picker.
     */
    int maxDaysAhead = 90;
    private PackageHandler handler = new PackageHandler();

    public ConfirmPackagesFragment() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateLayout:
                showDatePickerDialog();
                break;

            case R.id.openCalendar:
                showDatePickerDialog();
                break;

            case R.id.btnConfirmContinue:
                Float balanceAsFloat = AppSharedPreferences.getBalance(getActivity());
                // A positive Float.compare means the cost is greater than the balance. An equal
                // balance is enough, so a cost of 10.0 against a balance of 10.0 gives 0 and goes
                // on to activation.
                if (Float.compare(totalCost, balanceAsFloat) > 0) {
                    AppUtils.dialogLowBalanceAlert(getActivity(), getString(R.string.ajurapacklowbal), "Roaming Package");
                } else {
                    setChosenPack(days);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler gets the hosting activity here and is then paused, resumed and destroyed in
        // the matching lifecycle callbacks below.
        handler.onCreate(getActivity());
    }

    private void showData() {
        incomingPacks = new ArrayList<>();
        Bundle bundleArgs = getArguments();
        // getInt gives 0 when "packs" is missing, which the check below treats as nothing chosen.
        chosenpack = bundleArgs.getInt("packs");
        days = bundleArgs.getString("days");
        incomingPacks = bundleArgs.getParcelableArrayList(ChoosePackageFragment.INCOMING_PACK_LIST);
        if (chosenpack != 0) {
            switch (chosenpack) {

                case ChoosePackageFragment.TYPE_INCOMING:
                    // Only the row for the chosen offer is made visible.
                    showChosenPack(chosenpack, incomingPacks);
                    pack1.setVisibility(View.VISIBLE);
                    break;

                case ChoosePackageFragment.TYPE_INCOMING_OUTGOING:
                    showChosenPack(chosenpack, incomingPacks);
                    pack2.setVisibility(View.VISIBLE);
                    break;
            }

            if (days != null) {

                // Example: incoming 1.50 and outgoing 2.00 give a dailyPrice of 3.50; with days
                // "5", totalCost becomes 17.50.
                if (chosenpack == ChoosePackageFragment.TYPE_INCOMING)
                    dailyPrice = ChoosePackageFragment.getPackByType(incomingPacks, ChoosePackageFragment.TYPE_INCOMING).getBuyingPrice();
                else if (chosenpack == ChoosePackageFragment.TYPE_INCOMING_OUTGOING) {
                    RoamingPackageModel packModel1 = ChoosePackageFragment.getPackByType(incomingPacks, ChoosePackageFragment.TYPE_INCOMING);
                    RoamingPackageModel packModel2 = ChoosePackageFragment.getPackByType(incomingPacks, ChoosePackageFragment.TYPE_OUTGOING);
                    dailyPrice = packModel1.getBuyingPrice() + packModel2.getBuyingPrice();
                }

                // Uses the singular day text only when the count is exactly 1.
                incomingPackDuration.setText(getString(R.string.duration) + " " + days + " " + ((Integer.parseInt(days) == 1) ? getString(R.string.day) : getString(R.string.days)));
                totalCost = Integer.parseInt(days) * dailyPrice;
                incomingPackCost.setText(getString(R.string.totalCost) + " " + "$" + AppUtils.getFormattedFloat(totalCost));
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_confirm_incoming_package, container, false);
        pack1 = (LinearLayout) rootView.findViewById(R.id.incoming_pack_1);
        pack2 = (LinearLayout) rootView.findViewById(R.id.incoming_pack_2);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLayout);
        incomingPackDuration = (TextView) rootView.findViewById(R.id.incomingPackDuration);
        incomingPackCost = (TextView) rootView.findViewById(R.id.incomingPackCost);
        incomingPackName = (TextView) rootView.findViewById(R.id.incomingPackName);
        incomingPackPrice = (TextView) rootView.findViewById(R.id.incomingPackPrice);
        outgoingPackName1 = (TextView) rootView.findViewById(R.id.outgoingPackName1);
        outgoingPackName2 = (TextView) rootView.findViewById(R.id.outgoingPackName2);
        outgoingPackPrice = (TextView) rootView.findViewById(R.id.outgoingPackPrice);
        scheduledDate = (TextView) rootView.findViewById(R.id.packageActivationDate);
        divider = rootView.findViewById(R.id.divider);
        openCalendar = (ImageView) rootView.findViewById(R.id.openCalendar);
        openCalendar.setOnClickListener(this);
        confirmContinue = (Button) rootView.findViewById(R.id.btnConfirmContinue);
        confirmContinue.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        // Called before the date default so the pack labels are filled first.
        showData();
        // The date fields belong to the fragment instance, so a date picked earlier is kept when
        // the view is rebuilt; only the first build defaults to today.
        if (mYear == 0 && mMonth == 0 && mDay == 0) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0, so 1 is added; for example month 2 becomes "3" in the
            // string passed to dateConvert.
            String myFormat = mYear + "-" + (mMonth + 1) + "-" + mDay;
            packageActivationDate = AppUtils.dateConvert(myFormat);
            scheduledDate.setText(packageActivationDate);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
    }

    /**
     * Logs an "Activate" event whose "Amount" is the daily price, not the total. It then builds
     * the request body and posts it asynchronously, and ChooseIncomingPack receives the reply.
     */
    public void setChosenPack(String days) {

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Action", "Activate");
        eventParams.put("Days", days);
        eventParams.put("Amount", String.valueOf(dailyPrice));
        AnalyticsEvent.addEvent("Roaming Package", eventParams);

        JSONArray jsonArray = new JSONArray();
        RoamingPackageModel inPack = ChoosePackageFragment.getPackByType(incomingPacks, ChoosePackageFragment.TYPE_INCOMING);
        if (inPack != null) {
            // Each id is added only if that type is in the list. The incoming-only list sent by
            // ChoosePackageFragment yields one id, and the full list yields two.
            jsonArray.put(inPack.getPackId());
        }
        RoamingPackageModel outPack = ChoosePackageFragment.getPackByType(incomingPacks, ChoosePackageFragment.TYPE_OUTGOING);
        if (outPack != null) {
            jsonArray.put(outPack.getPackId());
        }
        Logger.logDebug(5, TAG, "mYear:" + mYear);
        Logger.logDebug(5, TAG, "mMonth:" + mMonth);
        Logger.logDebug(5, TAG, "mDay:" + mDay);
        // Built from the chosen year, zero-based month and day with hour and minute 0, and sent as
        // milliseconds.
        ScheduleModel sc = new ScheduleModel(mYear, mMonth, mDay, 0, 0);
        long activationDate = sc.getInMilliSecond();
        Logger.logDebug(5, TAG, "activationDate" + activationDate);
        JSONObject obj = new JSONObject();
        try {
            obj.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            obj.put("daysValid", days);
            obj.put("packs", jsonArray);
            obj.put("activationDate", activationDate);
            obj.put("userTask", "choose");
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            HTTPPostTask.executeTask(getActivity(), new ChooseIncomingPack(), progressDialog, obj, APIConstants.API_ROAMING_CHOOSE_INCOMING_PACK);
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    public class ChooseIncomingPack implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean isError, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            // Transport errors show a connectivity dialog and a null reply shows a server error.
            // Other replies are matched case-insensitively against SUCCESS, UNSUBSCRIBE and FAIL.
            if (isError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            } else if (result != null) {
                Map<String, String> eventParams = new HashMap<>();
                if (result.equalsIgnoreCase("SUCCESS")) {
                    eventParams.put("Action", "Success");
                    ScheduleModel scheduleModel = new ScheduleModel(mYear, mMonth, mDay, 0, 0);
                    long activationDate = scheduleModel.getInMilliSecond();
                    // The end is the activation time plus days times 86,400,000 ms; 5 days adds
                    // 432,000,000 ms. The final factor is a long, so the last multiplication is
                    // done in long.
                    long endingDate = activationDate + Integer.parseInt(days) * 24 * 60 * 60 * 1000L;
                    scheduleModel = new ScheduleModel(endingDate);
                    // Adds 1 to the month, as the date string at activation time does.
                    String date = scheduleModel.getYear() + "-" + (scheduleModel.getMonth() + 1) + "-" + scheduleModel.getDay();
                    date = AppUtils.dateConvert(date);
                    Resources resources = getResources();
                    String message = String.format(resources.getString(R.string.pack_confirm_success),
                            date, AppUtils.getCountryNameByIso(getActivity(), ChoosePackageFragment.getPackByType(incomingPacks, ChoosePackageFragment.TYPE_INCOMING).getCountryISO()));
                    showActivationAlert(getActivity(), message);
                    new UpdateBalanceHTTPRequest(getActivity()).update();
                } else if (result.equalsIgnoreCase("UNSUBSCRIBE")) {
                    // The fragment's handler goes to UnsubscribeRoaming, so any work it posts
                    // follows this fragment's pause, resume and destroy calls.
                    UnsubscribeRoaming unsubscribeRoaming = new UnsubscribeRoaming(getActivity(), handler);
                    unsubscribeRoaming.unsubscribeFromLocal(true);
                    new UpdateBalanceHTTPRequest(getActivity()).update();
                } else if (result.equalsIgnoreCase("FAIL")) {
                    eventParams.put("Action", "Failed");
                    showActivationAlert(getActivity(), getString(R.string.roam_pack_failed));
                }
                // Sent for every non-null reply; for UNSUBSCRIBE or an unmatched reply the map has
                // no "Action" entry.
                AnalyticsEvent.addEvent("Roaming Package", eventParams);
            } else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }

    /**
     * Fills only the row that matches type, with titles from the pack countries and the per-day
     * price. For the combined offer the price is the sum of the incoming and outgoing prices.
     */
    public void showChosenPack(int type, ArrayList<RoamingPackageModel> packages) {
        if (type == ChoosePackageFragment.TYPE_INCOMING) {
            RoamingPackageModel inPack = ChoosePackageFragment.getPackByType(packages, ChoosePackageFragment.TYPE_INCOMING);
            String in_title = getString(R.string.in_pack_text) + " " + AppUtils.getCountryNameByIso(getActivity(), inPack.getCountryISO()) + " " + getString(R.string.txt_sim);
            incomingPackName.setText(in_title);
            float inPackAmount = inPack.getBuyingPrice();
            incomingPackPrice.setText("$" + AppUtils.getFormattedFloat(inPackAmount) + getString(R.string.txt_per_day));
        } else if (type == ChoosePackageFragment.TYPE_INCOMING_OUTGOING) {
            RoamingPackageModel inPack = ChoosePackageFragment.getPackByType(packages, ChoosePackageFragment.TYPE_INCOMING);
            RoamingPackageModel outPack = ChoosePackageFragment.getPackByType(packages, ChoosePackageFragment.TYPE_OUTGOING);
            String out_title1 = getString(R.string.in_pack_text) + " " + AppUtils.getCountryNameByIso(getActivity(), inPack.getCountryISO()) + " " + getString(R.string.txt_sim);
            String out_title2 = getString(R.string.in_call_to_text) + " " + AppUtils.getCountryNameByIso(getActivity(), outPack.getCountryISO());
            outgoingPackName1.setText(out_title1);
            outgoingPackName2.setText(out_title2);
            float outgoingPackCost = inPack.getBuyingPrice() + outPack.getBuyingPrice();
            outgoingPackPrice.setText("$" + AppUtils.getFormattedFloat(outgoingPackCost) + getString(R.string.txt_per_day));
        }

    }

    public void showDatePickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Stores the picked date with its zero-based month and refreshes the shown
                // activation date.
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;

                String myFormat = mYear + "-" + (mMonth + 1) + "-" + mDay;
                packageActivationDate = AppUtils.dateConvert(myFormat);
                scheduledDate.setText(packageActivationDate);
            }
        }, mYear, mMonth, mDay);

        // One second before now, so the lower bound is not later than the moment the dialog opens.
        // The upper bound is 90 days of 86,400,000 ms, 7,776,000,000 ms ahead.
        long now = System.currentTimeMillis() - 1000L;
        long maxTime = now + maxDaysAhead * 24 * 60 * 60 * 1000L;
        datePickerDialog.getDatePicker().setMinDate(now);
        datePickerDialog.getDatePicker().setMaxDate(maxTime);
        datePickerDialog.show();
    }

    /**
     * The dialog's button opens RoamingPackageFragment with the offer, the activation date and the
     * packs.
     */
    private void showActivationAlert(Context context, String message) {
        final DialogOk dialogOk = new DialogOk(context, getString(R.string.roam_pack), message, getString(R.string.txtcontinue));
        dialogOk.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoamingPackageFragment fragment = new RoamingPackageFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("packs", chosenpack);
                bundle.putString("date", packageActivationDate);
                bundle.putParcelableArrayList(ChoosePackageFragment.INCOMING_PACK_LIST, incomingPacks);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                // Popping every back stack entry before committing keeps back from returning to
                // the choose and confirm screens after activation.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                dialogOk.dismiss();
            }

        });
        dialogOk.show();
    }

    /**
     * Being static, it keeps no reference to the fragment and gets the activity as a parameter.
     * Its hook pops the top back stack entry and puts RoamingFragment in the container on a new
     * back stack entry.
     */
    static class PackageHandler extends PauseHandler {
        @Override
        protected final void showRoamingFragment(FragmentActivity fragmentActivity, Message msg) {
            RoamingFragment roamingFragment = new RoamingFragment();
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, roamingFragment);
            fragmentManager.popBackStack();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

}
