/*
 * Wraps one pjsua2 call for the dialer. When audio media becomes active or is held by the remote
 * side, it connects the device microphone and speaker to the call. State changes of the call held
 * in CallActivity.currentCall are forwarded to CallActivity's handler, and each received DTMF
 * digit is echoed as a short local tone. MyAccount sets currentCall on an incoming call, and the
 * disconnect handling here frees the native call and clears it.
 */
package com.renvenor.app.dialer.myapp;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Message;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.call.CallActivity;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class MyCall extends Call {
	Context context;
	private static final String Tag = "MyCall";

	
	public MyCall(Context context, MyAccount acc, int call_id) {
		super(acc, call_id);
		this.context = context;
	}

	@Override
	public void makeCall(String destination, CallOpParam prm) throws Exception {
		Logger.logDebug(5,"dst_uri",destination);
		super.makeCall(destination, prm);
	}
	
	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {
		Logger.logDebug(5,"My Call","onCallMediaState");
		CallInfo ci;
		try {
			ci = getInfo();
		} catch (Exception e) {
			return;
		}

		// Entry i of this vector matches getMedia(i), which is why the loop index is passed on
		// below.
		CallMediaInfoVector cmiv = ci.getMedia();
		Logger.logDebug(5,"My Call","CallMediaInfoVector size: "+cmiv.size());
		for (int i = 0; i < cmiv.size(); i++) {
			CallMediaInfo cmi = cmiv.get(i);
			// Remote hold is included so audio stays connected while the other side holds; other
			// media types and statuses are skipped.
			if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
					(cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
							cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
			{
				// use getMedia() of Call class and typecast it to audio media
				Media m = getMedia(i);
				AudioMedia audioMedia = AudioMedia.typecastFromMedia(m);

				// connect ports
				try {
					// Two one-way links through the static MyApp.ep endpoint: microphone into the
					// call, then call into the speaker. If either throws, the loop moves on to the
					// next media entry.
					MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
					audioMedia.startTransmit(MyApp.ep.audDevManager().
							getPlaybackDevMedia());
				} catch (Exception e) {
					continue;
				}
			}
		}
	}

	@Override
	public void onCallState(OnCallStateParam prm) {

		Logger.logDebug(5,"MyCall"," === REVE === notify call state");
		// Callbacks for calls other than the current one, such as those rejected as busy in
		// MyAccount, are ignored.
		if (CallActivity.currentCall == null ||
				getId() != CallActivity.currentCall.getId())
			return;
		CallInfo ci = null;
		try {
			ci = getInfo();
		} catch (Exception e) {
		}

		if (ci == null) {
			Logger.logDebug(5,"MyCall","call info null");
		} else {
			Logger.logDebug(5,"MyCall","call info not null");
			Logger.logDebug(5,"MyCall",ci.getRemoteUri());
		}

		if (CallActivity.handler_ != null) {
			Logger.logDebug(5,"MyCall"," === REVE === calling handler");
			try {
				// ci is null here if getInfo threw, and the handler receives it as it is.
				Message m = Message.obtain(CallActivity.handler_, CallActivity.MSG_TYPE.CALL_STATE, ci);
				m.sendToTarget();
			} catch (Exception e) {
				Logger.logStackTrace(4,"MyCall",e);
			}
		}
		// On disconnect the native call is freed and currentCall is cleared, so MyAccount accepts
		// the next incoming call instead of replying busy.
		if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			if (CallActivity.currentCall != null) {
				Logger.logDebug(5,"MyCall"," === REVE === clear current call");
				CallActivity.currentCall.delete();
				CallActivity.currentCall = null;
			}
			return;
		}
	}
	
	@Override
	public void onDtmfDigit(OnDtmfDigitParam prm) {
		super.onDtmfDigit(prm);
		// A digit other than 0 to 9, * or # matches no case and keeps this initial value.
		int tone = 0;
		String digit = prm.getDigit();
		Logger.logDebug(5,"DTMF digit",digit);
		// A new generator is made for each digit at volume 100 and released in the finally block.
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		switch (digit){
			case "1": {
				tone = ToneGenerator.TONE_DTMF_1;
				break;
			}
			case "2": {
				tone = ToneGenerator.TONE_DTMF_2;
				break;
			}
			case "3": {
				tone = ToneGenerator.TONE_DTMF_3;
				break;
			}
			case "4": {
				tone = ToneGenerator.TONE_DTMF_4;
				break;
			}
			case "5": {
				tone = ToneGenerator.TONE_DTMF_5;
				break;
			}
			case "6": {
				tone = ToneGenerator.TONE_DTMF_6;
				break;
			}
			case "7": {
				tone = ToneGenerator.TONE_DTMF_7;
				break;
			}
			case "8": {
				tone = ToneGenerator.TONE_DTMF_8;
				break;
			}
			case "9": {
				tone = ToneGenerator.TONE_DTMF_9;
				break;
			}
			case "0": {
				tone = ToneGenerator.TONE_DTMF_0;
				break;
			}
			case "*": {
				tone = ToneGenerator.TONE_DTMF_S;
				break;
			}
			case "#": {
				tone = ToneGenerator.TONE_DTMF_P;
				break;
			}
		}
		try {
			// startTone returns false when the tone cannot start, and then nothing waits;
			// otherwise the callback thread blocks for about 300 ms.
			boolean status = toneGenerator.startTone(tone);
			if (status) {
				Thread.sleep(200);
				toneGenerator.stopTone();
				Thread.sleep(100);
				toneGenerator.stopTone();
			}
		}
		catch(Exception e) {
			Logger.logStackTrace(5,"MyCall",e);
		}
		finally {
			toneGenerator.release();
		}
	}
}
