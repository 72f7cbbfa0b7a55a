/*
 * Lets the user pick one roaming offer and a number of days, then opens ConfirmPackagesFragment
 * with that choice. onCreateView reads the pack list from the arguments, wires the views, limits
 * the day picker to 1 to 31 and calls showIncomingPackages to fill the two offer rows or show a
 * no-pack message. Tapping a row records the choice in chosenPack and reveals the picker and
 * submit button. Submit bundles the choice, the days and the packs, replaces the container with
 * the confirm screen on the back stack, and logs an analytics event.
 */
package com.renvenor.app.roamingpackage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChoosePackageFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds every pack passed in the arguments, outgoing ones included; submit forwards it whole
     * or reduced to the incoming pack.
     */
    ArrayList<RoamingPackageModel> incomingPacks;
    public static final String INCOMING_PACK_LIST = "IncomingPackList";
    private static final String TAG="ChoosePackageFragment";
    /**
     * TYPE_INCOMING and TYPE_OUTGOING are compared with pack types; TYPE_INCOMING_OUTGOING is only
     * used here as a screen choice meaning both packs, sent on under the "packs" key.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_INCOMING_OUTGOING = 3;
    /**
     * Stays null until the picker's listener fires; submit then falls back to the picker's
     * minimum.
     */
    private String numberofDays = null;
    private NumberPicker numberPicker;
    private Button submit;
    private LinearLayout daysPickerLayout, pack1, pack2;
    private View divider2;
    private TextView outgoingPackName1, outgoingPackName2, outgoingPackPrice, incomingPackName, incomingPackPrice, noPackMessage;
    private RelativeLayout packageLayout;
    /**
     * Stays 0 until a row is tapped; the confirm screen shows nothing for a 0 choice.
     */
    private int chosenPack;
    /**
     * Set when a row is tapped and sent as the "Action" value of the submit analytics event.
     */
    String action = null;

    /**
     * Returns the first pack in the list whose type matches, or null when none does.
     */
    public static RoamingPackageModel getPackByType(ArrayList<RoamingPackageModel> packs, int type) {
        Logger.logDebug(5, TAG, "RoamingPackageModel");
        Logger.logDebug(5, TAG, "type: " + type);


        // A linear scan in list order, so when two packs share a type the earlier one is returned.
        for (int i = 0; i < packs.size(); i++) {
            RoamingPackageModel pack = packs.get(i);
            if (pack.getType() == type) {
                Logger.logDebug(5, TAG, "packId: " + pack.getPackId());
                Logger.logDebug(5, TAG, "pack type: " + pack.getType());
                return pack;
            }
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_pack_1:
                // Highlights the tapped row and clears the other one, so only one row looks
                // selected at a time.
                pack1.setBackgroundColor(Color.parseColor("#60A6A6A6"));
                pack1.setAlpha(0.5f);
                pack2.setBackgroundColor(0);
                pack2.setAlpha(1.0f);
                daysPickerLayout.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                // The first row stands for the incoming pack alone; the second row (below) stands
                // for incoming plus outgoing.
                chosenPack = TYPE_INCOMING;
                action = "Package Chosen";
                break;
            case R.id.layout_pack_2:
                pack2.setBackgroundColor(Color.parseColor("#80A6A6A6"));
                pack2.setAlpha(0.5f);
                pack1.setBackgroundColor(0);
                pack1.setAlpha(1.0f);
                daysPickerLayout.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                chosenPack = TYPE_INCOMING_OUTGOING;
                action = "Package Chosen";
                break;

            case R.id.btnSubmit:
                // If the picker was never moved its listener never ran, so the minimum, 1, is used
                // as the day count.
                if (numberofDays == null) {
                    numberofDays = String.valueOf(numberPicker.getMinValue());
                }
                ConfirmPackagesFragment confrimPackageFragment = new ConfirmPackagesFragment();
                Bundle bundle = new Bundle();
                // "packs" and "days" are the keys ConfirmPackagesFragment.showData reads back.
                bundle.putInt("packs", chosenPack);
                bundle.putString("days", numberofDays);
                // For incoming only, a one-element list holding just the incoming pack is sent;
                // otherwise the whole list is sent, so the confirm screen can find both types.
                if (chosenPack == TYPE_INCOMING) {
                    ArrayList<RoamingPackageModel> packs = new ArrayList<>();
                    RoamingPackageModel packageModel = getPackByType(incomingPacks, TYPE_INCOMING);
                    packs.add(packageModel);
                    bundle.putParcelableArrayList(INCOMING_PACK_LIST, packs);
                } else {
                    bundle.putParcelableArrayList(INCOMING_PACK_LIST, incomingPacks);
                }
                confrimPackageFragment.setArguments(bundle);
                // Added to the back stack so pressing back returns to this screen.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, confrimPackageFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("Action", action);
                eventParams.put("Days", numberofDays);
                AnalyticsEvent.addEvent("Roaming Package", eventParams);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(5, TAG, "On create view");
        final View rootView = inflater.inflate(R.layout.fragment_incoming_package, container, false);
        incomingPacks = new ArrayList<>();
        // The arguments must carry the list under INCOMING_PACK_LIST; it replaces the empty list
        // made on the line above.
        incomingPacks = getArguments().getParcelableArrayList(INCOMING_PACK_LIST);

        pack1 = (LinearLayout) rootView.findViewById(R.id.layout_pack_1);
        pack1.setOnClickListener(this);
        pack2 = (LinearLayout) rootView.findViewById(R.id.layout_pack_2);
        pack2.setOnClickListener(this);
        packageLayout = (RelativeLayout) rootView.findViewById(R.id.packageLayout);
        noPackMessage = (TextView) rootView.findViewById(R.id.noPackMessage);
        incomingPackName = (TextView) rootView.findViewById(R.id.incomingPackName);
        incomingPackPrice = (TextView) rootView.findViewById(R.id.incomingPackPrice);
        outgoingPackName1 = (TextView) rootView.findViewById(R.id.outgoingPackName1);
        outgoingPackName2 = (TextView) rootView.findViewById(R.id.outgoingPackName2);
        outgoingPackPrice = (TextView) rootView.findViewById(R.id.outgoingPackPrice);
        daysPickerLayout = (LinearLayout) rootView.findViewById(R.id.daysPickerLayout);
        submit = (Button) rootView.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(this);

        //numberpicker
        numberPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        // Days range from 1 to 31, and wrapping lets the wheel go from 31 back to 1.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(31);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Kept as a string because it is put into the bundle and the analytics map as one.
                numberofDays = String.valueOf(newVal);
            }
        });

        divider2 = rootView.findViewById(R.id.divider_2);
        // Cleared each time the view is built, so the day count only comes from picker moves made
        // on this view.
        numberofDays = null;
        // Runs after every view is found, because it writes to them.
        showIncomingPackages(incomingPacks);
        return rootView;
    }


    /**
     * With a single pack, an outgoing pack hides the offers and shows the message, and any other
     * pack fills the first row while the second row and its divider are hidden. With any other
     * count, both an incoming and an outgoing pack must be found, else the message is shown. An
     * empty list takes this second path, both lookups return null and the message appears.
     */
    public void showIncomingPackages(ArrayList<RoamingPackageModel> packageModelArrayList) {
        if (packageModelArrayList.size() == 1) {
            if (Integer.valueOf(packageModelArrayList.get(0).getType()) == TYPE_OUTGOING) {
                packageLayout.setVisibility(View.GONE);
                noPackMessage.setVisibility(View.VISIBLE);
            } else {
                RoamingPackageModel pack = getPackByType(packageModelArrayList, TYPE_INCOMING);
                String in_title = getString(R.string.in_pack_text) + " " + AppUtils.getCountryNameByIso(getActivity(), pack.getCountryISO()) + " " + getString(R.string.txt_sim);
                incomingPackName.setText(in_title);
                float packAmount = pack.getBuyingPrice();
                incomingPackPrice.setText("$" + AppUtils.getFormattedFloat(packAmount) + getString(R.string.txt_per_day));
                pack2.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);

            }
        } else {
            RoamingPackageModel inPack = getPackByType(packageModelArrayList, TYPE_INCOMING);
            RoamingPackageModel outPack = getPackByType(packageModelArrayList, TYPE_OUTGOING);
            if (inPack == null || outPack == null) {
                packageLayout.setVisibility(View.GONE);
                noPackMessage.setVisibility(View.VISIBLE);
                return;
            }
            String in_title = getString(R.string.in_pack_text) + " " + AppUtils.getCountryNameByIso(getActivity(), inPack.getCountryISO()) + " " + getString(R.string.txt_sim);
            String out_title1 = getString(R.string.in_pack_text) + " " + AppUtils.getCountryNameByIso(getActivity(), inPack.getCountryISO()) + " " + getString(R.string.txt_sim);
            String out_title2 = getString(R.string.in_call_to_text) + " " + AppUtils.getCountryNameByIso(getActivity(), outPack.getCountryISO());
            incomingPackName.setText(in_title);
            outgoingPackName1.setText(out_title1);
            outgoingPackName2.setText(out_title2);
            float inPackAmount =inPack.getBuyingPrice();
            incomingPackPrice.setText("$" + AppUtils.getFormattedFloat(inPackAmount) + getString(R.string.txt_per_day));
            // The combined row shows the sum of both daily prices, for example 1.50 incoming plus
            // 2.00 outgoing gives "$3.50" followed by the per-day text.
            float outPackAmount = inPackAmount + outPack.getBuyingPrice();
            outgoingPackPrice.setText("$" + AppUtils.getFormattedFloat(outPackAmount) + getString(R.string.txt_per_day));
        }

    }


}
