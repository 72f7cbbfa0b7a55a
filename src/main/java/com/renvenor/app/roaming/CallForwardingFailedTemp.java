package com.renvenor.app.roaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;

/*
 * shown while call forwarding is being verified; switches to
 * CallForwardingFailed when roaming gets unsubscribed.
 */
public class CallForwardingFailedTemp extends Fragment implements View.OnClickListener {

    /*
     * broadcast action received when the user gets unsubscribed from
     * roaming.
     */
    public static final String ACTION_ROAMING_UNSUBSCRIBE = "com.renvenor.app.ROAMING_UNSUBSRCIBE";

    /*
     * Key used in argument to pass whether the warning on why the call forward
     * failed should be dispayed or not.
     */
    public static final String SHOW_WARNING = "show warning";

    private static final String TAG = "CallForwardingFailedTemp";

    /*
     * time in seconds before warning is shown.
     */
    private static final int TIME_BEFORE_SHOWING_WARNING = 30;

    TextView gsmOperatorNoteView;

    /*
     * warning view shown on screen once the timer finishes.
     */
    TextView timeLeftView;
    Button verifyButton;
    /*
     * did number of user
     */
    TextView didNumberView;

    private CountDownTimer timer = null;

    /*
     * called whenever the ROAMING_UNSUBSCRIBE intent is called.
     */
    private RoamingUnsubscribeListener roamingUnsubscribeListener = new RoamingUnsubscribeListener();

    /*
     * handler which changes this fragment to CallForwardingFailed when
     * sendMessage
     */
    private UnsubscribeHandler handler = new UnsubscribeHandler();

    /*
     * starts a countdown after which the warning on why the call forwarding
     * failed is shown on screen.
     */
    public void handleTimer() {
        // 30 seconds × 1000 = 30000 ms in total, with a tick every 1000 ms. The ticks only log the
        // remaining seconds.
        timer = new CountDownTimer(TIME_BEFORE_SHOWING_WARNING * 1000, 1000) {

            @Override
            public void onFinish() {
                timeLeftView.setVisibility(View.VISIBLE);
                // Cleared so that onDetach does not cancel a timer that has already finished.
                timer = null;
            }

            @Override
            public void onTick(long milliseconds) {
                Logger.logDebug(4, TAG, "time "
                        + milliseconds / 1000 + " secs");
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == verifyButton.getId()) {
            // Without a connection the user gets a dialog and stays on this screen.
            if (AppUtils.isInternetAvailable(getActivity())) {
                // create the fragment and
                CallForwardingFragment callForwardFragment = new CallForwardingFragment();
                // and show it
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, callForwardFragment);
                // Pops the current entry before adding the new one, as in CallForwardingFailed, so
                // the back stack does not grow.
                fragmentManager.popBackStack();
                ft.addToBackStack(null);
                ft.commit();
            } else {
                AppUtils.myDialog(
                        getActivity(),
                        getActivity().getString(
                                R.string.title_connectivity_issue),
                        getActivity().getString(R.string.internet_not_available));
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        // The handler gets the activity here, before onCreateView or the receiver can send it a
        // message.
        handler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.call_forwarding_failed_temp, container, false);

        didNumberView = (TextView) fragmentView.findViewById(R.id.didNumber);
        String didNumber = AppSharedPreferences.getDIDNumber(getActivity());
        if (didNumber != null) {
            didNumberView.setText(didNumber);
        } else {
            // Without a stored DID nothing can be verified, so the switch to CallForwardingFailed
            // is requested at once. This is the same path as the unsubscribe broadcast.
            handler.sendMessage(new Message());
        }

        // warning shown on screen notifying what went wrong.
        timeLeftView = (TextView) fragmentView.findViewById(R.id.timeLeftView);

        gsmOperatorNoteView = (TextView) fragmentView
                .findViewById(R.id.note_check_gsm_operator);

        // Callers must always supply arguments; a fragment created without them throws at the next
        // line.
        Bundle args = getArguments();

        /*
         * If this fragment loads because call forwarding failed then show the
         * time left view else hides the timeleft view and shows after 30
         * seconds.
         */
        boolean showWarning = args.getBoolean(SHOW_WARNING, false);

        if (showWarning) {
            timeLeftView.setVisibility(View.VISIBLE);
        } else {
            timeLeftView.setVisibility(View.GONE);
            handleTimer();
        }

        verifyButton = (Button) fragmentView
                .findViewById(R.id.verify_call_forwarding);
        verifyButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter(
                ACTION_ROAMING_UNSUBSCRIBE);
        // Registered on the activity, not the fragment; onDetach unregisters it.
        getActivity().registerReceiver(roamingUnsubscribeListener, filter);
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is null when the warning was shown from the start or the countdown already
        // finished.
        if (timer != null) {
            timer.cancel();
        }
        getActivity().unregisterReceiver(roamingUnsubscribeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Between onPause and onResume the handler is paused, so the fragment switch is driven by
        // the handler's state rather than directly by the sender.
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
    }

    /*
     * handler which replaces this fragment with CallForwardingFailed when a
     * message is sent to it.
     */
    private class UnsubscribeHandler extends PauseHandler {

        @Override
        protected final void showFailedFragment(FragmentActivity activity,
                                                Message msg) {
            // create the fragment and
            CallForwardingFailed failedForwarding = new CallForwardingFailed();

            // Uses the outer fragment's activity, not the activity parameter, to get the fragment
            // manager.
            FragmentManager fragmentManager = CallForwardingFailedTemp.this.getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, failedForwarding);
            // Pops the current entry before adding CallForwardingFailed, so the back stack keeps
            // one entry.
            fragmentManager.popBackStack();
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    class RoamingUnsubscribeListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty message is enough: every message leads to showFailedFragment, whatever its
            // content.
            handler.sendMessage(new Message());
        }

    }

}
