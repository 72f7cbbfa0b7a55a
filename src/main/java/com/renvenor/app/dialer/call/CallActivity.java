/*
 * Runs the in-call screen for a SIP call handled through pjsua2: it places an outgoing call when
 * launched with a number, or shows answer controls for an incoming one. Call-state updates arrive
 * as messages on the handler published in the static handler_. updateCallState routes each
 * CallInfo by role and state to onDialing, onIncomingCall, onCallConfirm or onCallDisconnect,
 * which drive the ringer, timer, notifications, wake lock and audio mode. A History record filled
 * along the way is saved on disconnect. Static fields (currentCall, lastCallInfo, the notification
 * flags) outlive the activity and are read by startCallActivity and by a recreated screen.
 */
package com.renvenor.app.dialer.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Appirater;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.dialer.history.History;
import com.renvenor.app.dialer.history.HistoryUtils;
import com.renvenor.app.dialer.myapp.MyCall;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.subscription.SubscriptionActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * In Call screen Activity
 */
public class CallActivity extends FragmentActivity implements Handler.Callback {

    static String logTag = "CallActivity";
    /**
     * Intent extra key for the number to dial; onCreate treats its presence as an outgoing call
     * and its absence as an incoming one.
     */
    public static String CONTACT_NUMBER = "contactNumber";

    /**
     * Bound to this activity's handleMessage, so messages posted to it are handled on the main
     * thread.
     */
    private final Handler handler = new Handler(this);
    TextView peerNameText;
    TextView contactText;
    TextView callStateText;
    ImageView userIconView;
    View lineDivider;
    TextView muteLabel;
    TextView micLabel;
    TextView dialpadLabel;
    TextView holdLabel;
    TextView contactLabel;
    LinearLayout callAnswerContainer;
    ImageView micIcon;
    ImageView holdIcon;
    ImageView muteIcon;

    TextView countryNameText;
    RenveNorApplication app;

    /**
     * Static so that code outside the activity can post call-state messages; set in onCreate and
     * nulled in stopTimer, after which posted messages have no target.
     */
    public static Handler handler_;
    /**
     * Static, so a recreated activity can still render the last known state when currentCall is
     * null; it is also passed to every notification.
     */
    private static CallInfo lastCallInfo;
    /**
     * True while the activity is paused; displayCallDuration then refreshes the in-call
     * notification each second instead of cancelling it.
     */
    private static boolean showInCallNotificationFlag = false;
    /**
     * True only during the dialing or ringing phase; onPause shows, and onResume cancels, the
     * calling notification only while it is set.
     */
    private static boolean showCallingNotificationFlag = false;
    /**
     * startCallActivity launches a new screen only while this is null, and acceptCall and
     * hangupCall act on it.
     */
    public static MyCall currentCall = null;

    /**
     * Finishing the activity leads to onDestroy, which hangs up unless a proper disconnect was
     * already recorded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Ringer ringer;
    private History history = null;
    private CallOptions callOptions;
    private String contactNumber = null;

    /**
     * Created and loaded in onDialing, then shown from onCallDisconnect; it stays null for
     * incoming calls.
     */
    private InterstitialAd interstitialAd;

    /**
     * Acquired when an outgoing call is placed or an incoming call is answered, and released in
     * onCallDisconnect.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Wake lock level passed to newWakeLock; onCreate tries to replace it by reflection and keeps
     * this default if that lookup throws.
     */
    private int field = 0x00000020;
    /**
     * Seconds since the call was confirmed, raised by one on each timer tick; it becomes the
     * history duration.
     */
    private int timeCounter = 0;
    /**
     * Title for the calling notification; it stays empty until onDialing or onIncomingCall sets
     * it.
     */
    private String callStateEarlyMsg = "";
    LinearLayout muteLayout;
    LinearLayout holdLayout;
    RelativeLayout voiceOptionsLayout = null;
    /**
     * Set once hangupCall has run the disconnect cleanup, so a later DISCONNECTED state from the
     * stack does not run it a second time.
     */
    private boolean isHangUpCalled = false;

    /**
     * Holds only the first id seen; getCallId ignores later ones.
     */
    String callId = null;
    /**
     * Mode saved by setAudioMode and restored by resetAudioMode; if the call never connected,
     * MODE_CURRENT is what gets restored.
     */
    private int audioMode = AudioManager.MODE_CURRENT;

    private boolean isAppToAppCall = false;
    /**
     * True when the user pressed hang-up or the stack reported DISCONNECTED; onCallDisconnect
     * finishes the activity only when it is true, and onDestroy hangs up only when it is false.
     */
    private boolean call_disconnected_properly = false;

    /**
     * Read from the call_type extra, so it is 0 when the extra is absent; a value of 1 skips
     * saving history in onCallDisconnect.
     */
    private int callType;
    /**
     * Number parsed from the remote URI with the GSM and PING markers removed; used for the photo,
     * the display and the country label.
     */
    String remoteNumber = null;

    String statusText = "";

    /**
     * The listener only logs, so focus changes never alter the call.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager
            .OnAudioFocusChangeListener() {


        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.logDebug(Log.WARN, logTag, "onAudioFocusChange");
        }
    };

    /**
     * Requests transient focus on the music stream; leaveAudioFocus must pass this same listener
     * instance to give it up.
     */
    private void getAudioFocas() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, logTag, e);
        }
    }

    private void leaveAudioFocus() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, logTag, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered users go to the subscription screen in a new, cleared task, and this
        // activity finishes without any call setup.
        boolean isRegistered = AppSharedPreferences.getRegistrationStatus(this);
        if (!isRegistered) {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // show over the lock screen, turn the screen on and keep it on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// requestFeature must run before setContentView below, because the window rejects
			// feature requests once content has been added.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

            // Any failure of the reflective lookup is ignored, leaving field at its default.
            try {
                Class<?> clazz = PowerManager.class;
                field = clazz.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").
                        getInt(null);
            } catch (Throwable ignored) {
            }
            // getActionBar can return null; the resulting exception is only logged.
            try {
                getActionBar().hide();
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, logTag, e);
            }

            setContentView(R.layout.activity_call);

            app = (RenveNorApplication) getApplicationContext();

            ringer = new Ringer(this);
            callOptions = new CallOptions(this);

            dtmfDigits = (EditText) findViewById(R.id.dtmfDigits);
            peerNameText = (TextView) findViewById(R.id.textViewPeer);
            contactText = (TextView) findViewById(R.id.textViewContact);
            callStateText = (TextView) findViewById(R.id.textViewCallState);
            userIconView = (ImageView) findViewById(R.id.userIcon);
            lineDivider = findViewById(R.id.lineDivider);
            muteLabel = (TextView) findViewById(R.id.muteTextView);
            micLabel = (TextView) findViewById(R.id.micTextView);
            dialpadLabel = (TextView) findViewById(R.id.dialpadTextView);
            holdLabel = (TextView) findViewById(R.id.holdTextView);
            contactLabel = (TextView) findViewById(R.id.contactTextView);

            callAnswerContainer = (LinearLayout) findViewById(R.id.callAnswerContainer);
            micIcon = (ImageView) findViewById(R.id.mic);
            holdIcon = (ImageView) findViewById(R.id.hold);
            muteIcon = (ImageView) findViewById(R.id.mute);
            holdLayout = (LinearLayout) findViewById(R.id.holdLayout);
            muteLayout = (LinearLayout) findViewById(R.id.muteLayout);
            voiceOptionsLayout = (RelativeLayout) findViewById(R.id.voiceOptions);

            countryNameText = (TextView) findViewById(R.id.countryName);

            // With no extras at all, getExtras returns null and the exception is caught, leaving
            // contactNumber null so the incoming-call layout is used.
            try {
                contactNumber = getIntent().getExtras().getString(CONTACT_NUMBER);
                callType = getIntent().getExtras().getInt("call_type");
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, logTag, e);
            }

            if (contactNumber != null) {
                if (contactNumber.contains("PING")) {
                    isAppToAppCall = true;
                }
                voiceOptionsLayout.setVisibility(View.VISIBLE);
                // Formatting happens before dialing; the GSM and PING markers are stripped later,
                // only for display.
                contactNumber = CallUtils.formatNumberBeforeCall(contactNumber);

                // Without a live registration the screen closes at once; the return skips the
                // history, handler, phone listener and audio-focus setup below.
                if (!app.isLastRegFlag()) {
                    finish();
                    return;
                } else {
                    CallUtils.makeCall(this, app.getAccount(), contactNumber);
                    showUserImage(contactNumber);
                    // The lock uses the level in field and is tagged with the class name.
                    powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(field, this.getLocalClassName());
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }

                }

            } else {
                callAnswerContainer.setVisibility(View.VISIBLE);
                voiceOptionsLayout.setVisibility(View.GONE);
            }
            // A fresh record is created per activity; updateCallState fills its number, name, mode
            // and id, and onCallDisconnect stamps and saves it.
            history = new History();
            // The handler is published only after history exists, because every CALL_STATE message
            // reaches updateCallState, which writes to history.
            handler_ = handler;
            // A live call is rendered from its current info; otherwise the stored lastCallInfo is
            // used, and if that is null updateCallState shows the disconnected placeholder.
            if (currentCall != null) {
                Logger.logDebug(Log.WARN, logTag, "call not null");
                try {
                    lastCallInfo = currentCall.getInfo();
                    updateCallState(lastCallInfo);

                } catch (Exception e) {
                    Logger.logStackTrace(Log.WARN, logTag, e);
                }
            } else {
                Logger.logDebug(Log.WARN, logTag, "call null");
                updateCallState(lastCallInfo);
            }
            // remoteNumber comes from the updateCallState run just above; later state updates do
            // not refresh the country label.
            setCountryName(remoteNumber);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService
                    (Context.TELEPHONY_SERVICE);
            // Listens to cellular call state for the life of the screen; onDestroy removes the
            // listener.
            phoneStateMonitor = new PhoneStateMonitor(this);
            telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_CALL_STATE);
            // Reset here so that onDestroy hangs up unless a proper disconnect is recorded later.
            call_disconnected_properly = false;

            getAudioFocas();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(Log.WARN, logTag, "OnDestroy");
        // When the screen dies before a proper disconnect, hangupCall(null) ends the call and runs
        // the cleanup with the flag false, so finish is not called again.
        if (!call_disconnected_properly) {
            Logger.logInfo(Log.WARN, logTag, "call disconnected improperly");
            hangupCall(null);
        } else {
            Logger.logInfo(Log.WARN, logTag, "call disconnected properly");
        }

        leaveAudioFocus();
        if (phoneStateMonitor != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService
                    (Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        }
        try {
            callOptions.resetVoiceSettings();
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, logTag, e);
        }
        // The registration service is stopped only when the main screen is gone as well.
        if (!MainActivity.isActivityAlive) {
            Logger.logDebug(Log.INFO, logTag,
                    "MainActivity is not alive,so Stopping service");
            stopService(new Intent(CallActivity.this, RegisterService.class));
        } else {
            Logger.logDebug(Log.INFO, logTag, "MainActivity is alive");
        }

        super.onDestroy();
    }

    /**
     * Message codes for the handler; handleMessage acts only on CALL_STATE, UPDATE_TIMER and
     * STOP_RINGING and returns false for the others.
     */
    public class MSG_TYPE {
        public static final int INCOMING_CALL = 1;
        public static final int CALL_STATE = 2;
        public static final int REG_STATE = 3;
        public static final int BUDDY_STATE = 4;
        public static final int UPDATE_TIMER = 5;
        public static final int STOP_RINGING = 6;
    }

    @Override
    protected void onPause() {
        Logger.logDebug(Log.WARN, logTag, "pause");
        // Set before the next timer tick so the in-call notification starts showing while the
        // screen is hidden.
        showInCallNotificationFlag = true;
        if (showCallingNotificationFlag) {

            showCallingNotification();
        }
        super.onPause();
    }

    /**
     * Notification to bring application back in call
     */
    private void showCallingNotification() {
        // The looked-up contact name is preferred; the dialed number is the fallback text.
        if (remoteContactName!=null)
            CallUtils.showNotification(this, callStateEarlyMsg,
                    remoteContactName, lastCallInfo);
        else
        CallUtils.showNotification(this, callStateEarlyMsg,
                contactNumber, lastCallInfo);

    }

    @Override
    protected void onResume() {
        Logger.logDebug(Log.WARN, logTag, "Resume");
        // Timer ticks go back to cancelling the in-call notification once the screen is visible.
        showInCallNotificationFlag = false;
        if (showCallingNotificationFlag) {

            CallUtils.cancelNotification(this, Constant.CALL_NOTIFICATION_ID);
        }
        super.onResume();

    }

    /**
     * Start call activity for given contact
     *
     * @param context
     * @param contact
     * @param callType call type passed on to the activity
     */
    public static void startCallActivity(Context context, String contact, int callType) {
        Logger.logDebug(Log.WARN, logTag, "contact:" + contact);
        if (!AppUtils.isInternetAvailable(context)) {
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.not_registered_msg));

        } else if (contact == null || contact.equals("")) {
            AppUtils.myDialog(context, context.getString(R.string.title_validation_error),
                    context.getString(R.string.invalid_number_call));
        } else if (!((RenveNorApplication) (context.getApplicationContext())).isLastRegFlag()) {
            AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.not_registered_msg));
        } else if (currentCall == null) {
            try {
                Intent intent = new Intent(context, CallActivity.class);
                // CLEAR_TOP reuses an existing CallActivity in the task rather than stacking a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (contact != null) {
                    intent.putExtra(CallActivity.CONTACT_NUMBER, contact);
                }
                intent.putExtra("call_type", callType);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.logStackTrace(Log.INFO, logTag, e);
            }
        }
    }

    /**
     * Start the time counter
     */
    private Timer timer;

    /**
     * Ticks every 1000 ms with no initial delay, so timeCounter is already 1 right after
     * confirmation and 65 after 64 more seconds. The task runs on the Timer thread and only posts
     * UPDATE_TIMER, leaving view updates to the main thread.
     */
    private void startTimer() {
        timer = new Timer();
        int t = 0;
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                Logger.logDebug(Log.WARN, logTag, "call sendToTarget");
                timeCounter += 1;
                Message msg = Message.obtain(handler_, MSG_TYPE.UPDATE_TIMER);
                try {
                    // Once stopTimer has nulled handler_, the message has no target and the
                    // exception is only logged.
                    msg.sendToTarget();
                } catch (Exception e) {
                    Logger.logStackTrace(Log.WARN, logTag, e);
                }

            }
        }, t, 1000);
    }

    /**
     * Stops the timer
     */
    private void stopTimer() {
        Logger.logDebug(Log.WARN, logTag, "stopTimer");
        try {
            timer.cancel();
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, logTag, e);
        }
        // Clearing the static handler stops any further state or timer messages from reaching this
        // activity.
        handler_ = null;
        CallUtils.cancelNotification(CallActivity.this, Constant.CALL_NOTIFICATION_ID);
        showInCallNotificationFlag = false;
    }

    /**
     * Display the duration on screen and on notification bar
     */
    private void displayCallDuration(String callMessage) {
        Logger.logDebug(Log.WARN, logTag, "displayCallDuration");
        String duration = CallUtils.formateDuration(timeCounter);
        callStateText.setText(duration);
        if (!showInCallNotificationFlag) {
            Logger.logDebug(Log.WARN, logTag, "do not showInCallNotificationFlag");
            CallUtils.cancelNotification(CallActivity.this, Constant.CALL_NOTIFICATION_ID);
        } else {
            CallUtils.showNotification(CallActivity.this, callMessage,
                    CallUtils.createNotificationMsg(remoteContactName, contactNumber,
                            duration, lastCallInfo), lastCallInfo);
        }
    }

    /**
     * To check which message type is received from backend
     */
    @Override
    public boolean handleMessage(Message m) {
        Logger.logDebug(Log.WARN, logTag, "handleMessage");
        if (m.what == MSG_TYPE.CALL_STATE) {
            // The CallInfo is stored statically so a recreated screen and the notifications can
            // reuse it.
            lastCallInfo = (CallInfo) m.obj;
            updateCallState(lastCallInfo);
        } else if (m.what == MSG_TYPE.UPDATE_TIMER) {

            displayCallDuration(getString(R.string.in_call));
        } else if (m.what == MSG_TYPE.STOP_RINGING) {
            // ringer.b() is called here only while isRbtTone reports true.
            if (ringer.isRbtTone()) {
                Logger.logDebug(Log.WARN, logTag, "STOP_RINGING");
                ringer.b();
            }
        } else {
            return false;
        }
        return true;

    }

    /**
     * Once call is confirmed then start the timer, show the call options and
     * switch to the in-call audio mode
     *
     * @param ci
     */
    private void onCallConfirm(CallInfo ci) {
        Logger.logDebug(Log.WARN, logTag, "onCallConfirm");
        startTimer();
        muteLayout.setClickable(true);
        holdLayout.setClickable(true);
        // Clearing this stops onPause from showing the calling notification once the call is live.
        showCallingNotificationFlag = false;
        callAnswerContainer.setVisibility(View.GONE);
        voiceOptionsLayout.setVisibility(View.VISIBLE);
        statusText = getString(R.string.connected);
        setAudioMode();
    }

    /**
     * Call is disconnected
     *
     * @param ci
     */
    private void onCallDisconnect(CallInfo ci) {
        Logger.logDebug(Log.WARN, logTag, "Call Disconnected");
        ringer.b();
        stopTimer();
        // Duration is the number of timer ticks, that is, seconds since confirmation, or 0 if the
        // call never connected.
        history.setDuration(timeCounter);
        showCallingNotificationFlag = false;
        if (ci != null) {
            statusText = getString(R.string.call_disconnected);
        }
        history.setCallTime(AppUtils.getCurrentTime());
        history.setCallDate(AppUtils.getDate());
        // Calls of type 1 are neither saved nor counted; the rating event also requires the
        // record's own call type to differ from 1.
        if (callType != 1) {
            HistoryUtils.saveHistory(this, history);
            if(history.getCallType()!=1) {
                // count for show rating popup
                Appirater.eventCall(this, history.getDuration());
            }
        }
        Logger.logDebug(Log.WARN, logTag, "show interstitial ad : "
                + history.getDuration());
        // The ad shows only for calls lasting 30 or more seconds and only if onDialing loaded one.
        if (history.getDuration() >= 30) {
            Logger.logDebug(Log.WARN, logTag, "show interstitial ad");
            showInterstitialAd();
        }

        // If missed call, show the missed call notification
        if (history.getCallMode() == 2) {
            CallUtils.showMissedCallNotification(CallActivity.this, history);
        }

        // update the balance available when the call disconnected.
        new UpdateBalanceHTTPRequest(CallActivity.this).update();
        Logger.logDebug(Log.WARN, logTag, "Balance Updated...");

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        resetAudioMode();

        // Only a proper disconnect finishes here; on the onDestroy path the activity is already
        // finishing.
        if (call_disconnected_properly) {
            Logger.logDebug(Log.WARN, logTag, "calling finish");
            finish();
        } else {
            Logger.logDebug(Log.WARN, logTag, "not calling finish");
        }
    }

    /**
     * A call is dialing, update the history mode as DIALED
     */
    private void onDialing(CallInfo ci) {
        Logger.logDebug(Log.WARN, logTag, "onDialing");
        callStateEarlyMsg = getString(R.string.dialing);
        showCallingNotificationFlag = true;

        if (ci.getState().swigValue() == pjsip_inv_state.PJSIP_INV_STATE_EARLY.swigValue()) {
            Logger.logDebug(Log.WARN, logTag, "PJSIP_INV_STATE_EARLY");
            ringer.setRbtTone(true);
            ringer.a();
        } else if (ci.getState().swigValue() ==
                pjsip_inv_state.PJSIP_INV_STATE_CONNECTING.swigValue()) {
            Logger.logDebug(Log.WARN, logTag, "PJSIP_INV_STATE_CONNECTING");
            ringer.b();
        }

        statusText = getString(R.string.dialing);

        if (history.getCallMode() == 0) {
            history.setCallMode(1);
        }

        // This runs on every pre-answer update, and each time it replaces interstitialAd with a
        // new instance and loads it.
        loadInterstitialAd();
    }

    /**
     * Incoming call received
     */
    private void onIncomingCall() {
        Logger.logDebug(Log.WARN, logTag, "onIncomingCall");
        // Repeated incoming state updates call ringer.a() only on the first one.
        if (!ringer.isOnceRinged()) {

            ringer.a();
            ringer.setOnceRinged(true);
        }
        showCallingNotificationFlag = true;
        callStateEarlyMsg = getString(R.string.incoming_call);

        statusText = getString(R.string.incoming_call);

        if (history.getCallMode() == 0) {
            history.setCallMode(2);
        }

    }

    /**
     * Update call state on receiving CALL_STATE broadcast
     *
     * @param ci
     */
    private void updateCallState(CallInfo ci) {
        Logger.logDebug(Log.WARN, logTag, "updateCallState Entry");
        if (ci == null) {
            Logger.logDebug(Log.WARN, logTag, "CallInfo null");
            if (contactNumber != null) {
                // The routing markers are stripped so that only the digits are shown and stored.
                String number = contactNumber.replace("GSM", "");
                number = number.replace("PING", "");
                peerNameText.setText(number);
                history.setContactNumber(number);
            }
            lineDivider.setVisibility(View.GONE);
            contactText.setVisibility(View.GONE);
            callStateText.setText(getString(R.string.disconnected));
            callAnswerContainer.setVisibility(View.GONE);
            voiceOptionsLayout.setVisibility(View.VISIBLE);
            // With no call info, the record is treated as an outgoing call.
            history.setCallMode(1);
        } else {

            // The caller side never needs the answer controls.
            if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
                callAnswerContainer.setVisibility(View.GONE);
                voiceOptionsLayout.setVisibility(View.VISIBLE);
            }

            // When the call state changes to CALLING,
            // CONFIRMED and
            // DISCONNCTED
            if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
                    .swigValue()) {

                getCallId(ci);
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    onIncomingCall();
                } else {
                    onDialing(ci);
                }
            } else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
                    .swigValue()) {
                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    Logger.logDebug(Log.WARN, logTag, "PJSIP_INV_STATE_CONFIRMED");
                    onCallConfirm(ci);
                } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    Logger.logDebug(Log.WARN, logTag, "PJSIP_INV_STATE_DISCONNECTED");
                    // When hangupCall has already done the cleanup, the stack's own DISCONNECTED
                    // report is ignored.
                    if (!isHangUpCalled) {
                        call_disconnected_properly = true;
                        onCallDisconnect(ci);
                    }
                }
            }
            String remoteContactUri = ci.getRemoteUri();
            Logger.logInfo(Log.WARN, "remoteContactUri", remoteContactUri);

            // get number from uri
            try {
                // If parsing throws, remoteNumber keeps its previous value and no photo lookup
                // happens.
                remoteNumber = AppUtils.getContactNumberFromUri(remoteContactUri);
                remoteNumber = remoteNumber.replace("GSM", "");
                remoteNumber = remoteNumber.replace("PING", "");
                showUserImage(remoteNumber);
            } catch (Exception e) {
                Logger.logDebug(Log.WARN, logTag, "Exception:" + e.getMessage());
                e.printStackTrace();
            }
            // get user name from uri and number
            String remoteContactName = AppUtils.getRemoteContactName(this, remoteContactUri,
                    remoteNumber);

            this.remoteContactName = ContactUtils.getContactName(this, remoteNumber);
            // Voicemail calls, marked by VM in the dialed number, show a fixed label and hide the
            // secondary number line.
            if (contactNumber != null && contactNumber.contains("VM")) {
                this.remoteContactName = getString(R.string.ajura_voicemail);
                contactText.setVisibility(View.GONE);
                lineDivider.setVisibility(View.GONE);
            } else if (this.remoteContactName == null) {
                this.remoteContactName = remoteContactName;
            }
            Logger.logInfo(Log.WARN, "remoteContactName", this.remoteContactName + "");

            try {
                // A name is shown only when it differs from the number after trimming and ignoring
                // case. For example, a name of 5551234 with number 5551234 clears the line, so the
                // number below moves up and the second line is hidden.
                if (this.remoteContactName != null
                        && !this.remoteContactName.trim().equalsIgnoreCase(remoteNumber.trim())) {
                    peerNameText.setText(AppUtils.getFixedLengthName(this.remoteContactName));
                } else {
                    peerNameText.setText("");
                }

            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, logTag, e);
            }

            if (peerNameText.getText().equals("")) {

                peerNameText.setText(remoteNumber);
                lineDivider.setVisibility(View.GONE);
                contactText.setVisibility(View.GONE);
            } else {
                contactText.setText(remoteNumber);
            }
            callStateText.setText(AppUtils.capitalizeFirstChar(statusText));

            // First non-null values win, so later updates do not overwrite the stored number or
            // name.
            if (history.getContactNumber() == null && remoteNumber != null) {
                history.setContactNumber(remoteNumber);
            }
            // This stores the URI-derived local name, not the address-book name held in the field.
            if (history.getContactName() == null && remoteContactName != null) {
                history.setContactName(remoteContactName);
            }
        }

    }

    /**
     * Accept the call
     */
    public void acceptCall(View v) {

        // Answers with 200 OK. If answer throws, the method returns and the UI stays unchanged,
        // but the native parameter object is freed either way.
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

        boolean answered = false;
        try {

            CallActivity.currentCall.answer(prm);
            answered = true;
        } catch (Exception e) {
            System.out.println(e);
        }
        prm.delete();
        if (!answered) {
            return;
        }
        ringer.b();
        v.setVisibility(View.GONE);
        // Mode 3 marks an answered incoming call, which keeps it from counting as missed on
        // disconnect.
        history.setCallMode(3);
        voiceOptionsLayout.setVisibility(View.VISIBLE);
        callAnswerContainer.setVisibility(View.GONE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(field, this.getLocalClassName());
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Mute the mic
     *
     * @param v
     */
    public void mic(View v) {
        callOptions.mic(v, micLabel);
    }

    /**
     * Disconnect the call
     */
    public void hangupCall(View v) {
        Logger.logDebug(Log.WARN, logTag, "hangupCall");
        try {
            if (v != null) {
                call_disconnected_properly = true;
            } else {
                call_disconnected_properly = false;
            }

            if (currentCall != null) {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    Logger.logDebug(Log.WARN, logTag, " === DIALER === calling hangup");
                    currentCall.hangup(prm);
                    Logger.logDebug(Log.WARN, logTag, " === DIALER === hangup done");
                } catch (Exception e) {
                    System.out.println(e);
                }
                prm.delete();
            }

            onCallDisconnect(null);
            // If onCallDisconnect throws, this line is skipped and a later DISCONNECTED state
            // would run the cleanup again.
            isHangUpCalled = true;
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, logTag, e);
        }
    }

    /**
     * To hold or unhold the call
     */
    public void callHold(View v) {
        // Hold state and its label are managed entirely by CallOptions.
        callOptions.callHold(v, holdLabel);
    }

    private EditText dtmfDigits;
    private FrameLayout dtmfDialpadKey;

    // To show dial pad

    public void dialPad(View view) {
        // Any failure to build or show the dialog is only logged.
        try {
            DialpadDialog dialpadDialog = new DialpadDialog(CallActivity.this);
            dialpadDialog.show();
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, logTag, e);
        }

    }

    // To mute the call
    public void mute(View v) {
        callOptions.mute(v, muteLabel);
    }

    private PowerManager powerManager;

    private PhoneStateMonitor phoneStateMonitor;

    public void contact(View view) {
        // Opens the contact list over the call screen with a slide-up animation; this activity
        // stays underneath.
        Intent intent = new Intent(this, ContactListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_dialog, R.anim.no_change);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys call ringer.b() unless ringback is active; the key is still passed on, so
        // the volume changes as well.
        if ((!ringer.isRbtTone()) && ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode ==
                KeyEvent
                        .KEYCODE_VOLUME_UP))) {
            ringer.b();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void showUserImage(String number) {
        Logger.logDebug(Log.WARN, logTag, "showUserImage");
        // Empty or null numbers skip the lookup; a failure in the photo lookup or bitmap decoding
        // leaves the current icon in place.
        if (number != null && !number.equals("")) {
            try {
                Uri uri = ContactUtils.getPhotoData(this, number);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                userIconView.setScaleType(ImageView.ScaleType.FIT_XY);
                userIconView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setAudioMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current mode is saved first so that resetAudioMode can put it back after the call.
        audioMode = am.getMode();
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    private void resetAudioMode() {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // A SecurityException from changing the mode is only logged.
            am.setMode(audioMode);
        } catch (SecurityException e) {
            Logger.logStackTrace(Log.INFO, logTag, e);
        }
    }

    public void loadInterstitialAd() {
        // The placement id comes from a string resource; the listener only logs load errors.
        interstitialAd = new InterstitialAd(this, getString(R.string
                .FB_INTERSTITIAL_CALL_ACTIVITY));

        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.logDebug(Log.WARN, logTag, "adError : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }


    // Show Facebook interstitial Ad
    public void showInterstitialAd() {

        // Shows only an ad that has finished loading; a slow load at hang-up time means no ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Display name chosen in updateCallState, from the address book first and then from the URI;
     * the notifications prefer it over the dialed number.
     */
    private String remoteContactName;

    private void setCountryName(String remoteNumber) {

        Logger.logDebug(Log.INFO, logTag, "setCountryName for number:" + remoteNumber);

        // The number is prefixed with + for the country lookup; a null result hides the label
        // instead of showing blank text.
        String countryName = AppUtils.getCountryNameFromNumber(this, "+" + remoteNumber);
        if (countryName != null) {

            countryNameText.setText(countryName);

        } else {
            countryNameText.setVisibility(View.GONE);
        }
    }


    private void getCallId(CallInfo info) {

        // Only the first call id is kept and written into the history record.
        if (callId == null) {
            callId = info.getCallIdString();
            Logger.logInfo(Log.WARN, logTag, "CallIdString : " + callId);
            history.setCallId(callId);
        }
    }

}
