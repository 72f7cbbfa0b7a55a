package com.renvenor.app.dialer.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

import com.renvenor.app.Utility.Logger;

/**
 * Sounds of the call screen: the ring-back tone while an outgoing call rings at the far end
 * (rbtTone set), otherwise the phone's ringtone and vibration for an incoming call. a() starts
 * the sound, b() stops whatever is playing.
 */
public class Ringer {

    private static final String TAG = "Ringer";
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private Context context;
    private Ringtone ringtone = null;
    private ToneGenerator toneGenerator = null;
    private Vibrator vibrator = null;
    private boolean rbtTone = false;
    private boolean onceRinged = false;

    public Ringer(Context context) {
        this.context = context;
    }

    /**
     * Starts the ring-back tone when rbtTone is set, else the ringtone, and vibration when the
     * ringer mode allows it. A silent phone only vibrates, or stays quiet.
     */
    public void a() {
        b();
        try {
            if (rbtTone) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
                return;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                if (ringtone != null) {
                    ringtone.setStreamType(AudioManager.STREAM_RING);
                    ringtone.play();
                }
            }
            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATE_PATTERN, 0);
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }

    /**
     * Stops the ringtone, the ring-back tone and vibration.
     */
    public void b() {
        try {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (toneGenerator != null) {
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }

    public boolean isRbtTone() {
        return rbtTone;
    }

    public void setRbtTone(boolean rbtTone) {
        this.rbtTone = rbtTone;
    }

    public boolean isOnceRinged() {
        return onceRinged;
    }

    public void setOnceRinged(boolean onceRinged) {
        this.onceRinged = onceRinged;
    }
}
