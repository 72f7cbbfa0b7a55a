package com.renvenor.app.dialer.call;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

/**
 * In-call dial pad. Each key sends its digit as DTMF on the current call, plays the key's tone
 * and adds the digit to the call screen's dtmfDigits line.
 */
public class DialpadDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "DialpadDialog";
    /**
     * The key views of dialpad_keys, in the order of DIGITS.
     */
    public static final int[] KEY_IDS = {R.id.dialpadKey0, R.id.dialpadKey1, R.id.dialpadKey2,
            R.id.dialpadKey3, R.id.dialpadKey4, R.id.dialpadKey5, R.id.dialpadKey6,
            R.id.dialpadKey7, R.id.dialpadKey8, R.id.dialpadKey9, R.id.dialpadKeyStar,
            R.id.dialpadKeyHash};
    private static final String DIGITS = "0123456789*#";
    private static final int[] TONES = {ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
            ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
            ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P};

    private EditText dtmfDigits;

    public DialpadDialog(CallActivity activity) {
        super(activity, R.style.DialogSlideAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dialpad);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        dtmfDigits = (EditText) activity.findViewById(R.id.dtmfDigits);
        for (int keyId : KEY_IDS) {
            findViewById(keyId).setOnClickListener(this);
        }
        findViewById(R.id.dialpadHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String digit = (String) v.getTag();
        playTone(digit);
        if (CallActivity.currentCall != null) {
            try {
                CallActivity.currentCall.dialDtmf(digit);
            } catch (Exception e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            }
        }
        if (dtmfDigits != null) {
            dtmfDigits.setVisibility(View.VISIBLE);
            dtmfDigits.append(digit);
        }
    }

    /**
     * Plays the DTMF tone of one key ("0"-"9", "*", "#") for 150 ms.
     */
    public static void playTone(String digit) {
        int index = DIGITS.indexOf(digit);
        if (index < 0) {
            return;
        }
        try {
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
            toneGenerator.startTone(TONES[index], 150);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, 200);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }
}
