package com.renvenor.app.dialer.dialpad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.call.DialpadDialog;
import com.renvenor.app.speeddial.SpeedDialUtils;

/**
 * The dial pad page of PhoneFragment. Keys add their digit and play its tone; a long press on 0
 * adds "+", a long press on 1-9 calls that speed dial entry. The call button places an internet
 * call through CallActivity, which refuses it when offline, unregistered, empty or busy.
 */
public class DialpadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private EditText digitsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad, container, false);
        digitsView = (EditText) view.findViewById(R.id.dialpadDigits);
        for (int keyId : DialpadDialog.KEY_IDS) {
            View key = view.findViewById(keyId);
            key.setOnClickListener(this);
            key.setOnLongClickListener(this);
        }
        View deleteView = view.findViewById(R.id.dialpadDelete);
        deleteView.setOnClickListener(this);
        deleteView.setOnLongClickListener(this);
        view.findViewById(R.id.dialpadCall).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String digits = digitsView.getText().toString();
        if (v.getId() == R.id.dialpadDelete) {
            if (digits.length() != 0) {
                digitsView.setText(digits.substring(0, digits.length() - 1));
            }
        } else if (v.getId() == R.id.dialpadCall) {
            CallActivity.startCallActivity(getActivity(), digits, 2);
        } else {
            String digit = (String) v.getTag();
            DialpadDialog.playTone(digit);
            digitsView.append(digit);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.dialpadDelete) {
            digitsView.setText("");
            return true;
        }
        String digit = (String) v.getTag();
        if (digit.equals("0")) {
            digitsView.append("+");
            return true;
        }
        if (digit.equals("*") || digit.equals("#")) {
            return false;
        }
        int index = Integer.parseInt(digit);
        String number = SpeedDialUtils.getSpeedDialNumber(getActivity(), index);
        if (number != null) {
            CallActivity.startCallActivity(getActivity(), number, 2);
        } else {
            AppUtils.myToast(getActivity(), getString(R.string.speed_dial_not_assigned, index));
        }
        return true;
    }
}
