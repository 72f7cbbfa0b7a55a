package com.renvenor.app.dialer.call;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsua_call_flag;

/**
 * The in-call switches of the call screen: microphone mute (mic), mute of the other party's
 * voice (mute) and hold. Each toggles its state, marks the tapped view as selected while on, and
 * shows the action the next tap takes in its label.
 */
public class CallOptions {

    private static final String TAG = "CallOptions";
    private AudioManager audioManager;
    private boolean micMuted = false;
    private boolean callMuted = false;
    private boolean onHold = false;

    public CallOptions(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Mutes or unmutes the microphone.
     */
    public void mic(View v, TextView label) {
        micMuted = !micMuted;
        audioManager.setMicrophoneMute(micMuted);
        v.setSelected(micMuted);
        label.setText(micMuted ? R.string.call_option_unmute_mic : R.string.call_option_mute_mic);
    }

    /**
     * Mutes or unmutes what the other party says.
     */
    public void mute(View v, TextView label) {
        callMuted = !callMuted;
        audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, callMuted);
        v.setSelected(callMuted);
        label.setText(callMuted ? R.string.call_option_unmute : R.string.call_option_mute);
    }

    /**
     * Puts the current call on hold, or takes it off hold with a re-INVITE. Without a call
     * nothing changes.
     */
    public void callHold(View v, TextView label) {
        if (CallActivity.currentCall == null) {
            return;
        }
        CallOpParam prm = new CallOpParam(true);
        try {
            if (!onHold) {
                CallActivity.currentCall.setHold(prm);
            } else {
                prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
                CallActivity.currentCall.reinvite(prm);
            }
            onHold = !onHold;
            v.setSelected(onHold);
            label.setText(onHold ? R.string.call_option_unhold : R.string.call_option_hold);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
        prm.delete();
    }

    /**
     * Gives the microphone and the call stream back as they were before the call.
     */
    public void resetVoiceSettings() {
        if (micMuted) {
            audioManager.setMicrophoneMute(false);
            micMuted = false;
        }
        if (callMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
            callMuted = false;
        }
    }
}
