package com.elvalio.revechatsdk.Utility;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.util.Vector;

/**
 * A {@link Handler} allows you to send messages and runnables that are
 * processed on a given thread. Using this handler, messages can only be
 * processed on an {@link android.app.Activity} that is currently "resumed".
 * <p/>
 * If a message is received while an {@link android.app.Activity} is paused, it
 * is queued for later processing when the activity is resumed again.
 */
public abstract class PauseHandler extends Handler {
    private boolean paused;
    final Vector<Message> pendingMessages = new Vector<>();
    /**
     * It is null before onCreate and after destroy, and handleActivityMessage then receives null.
     */
    FragmentActivity activity = null;

    /**
     * Subclasses must implement this to receive messages while the
     * {@link android.app.Activity} is running.
     */
    protected abstract void handleActivityMessage(FragmentActivity activity, Message message);

    /**
     * Should be called to destroy the current activity, otherwise memory leakage may occur
     */
    public final void destroy() {
        activity = null;
    }

    /**
     * Calls
     * {@link #handleActivityMessage(FragmentActivity, android.os.Message)}
     */

    @Override
    public final void handleMessage(Message msg) {


        if (paused) {
            // The Looper recycles msg once handleMessage returns, so a copy is stored.
            Message msgCopy = new Message();
            msgCopy.copyFrom(msg);
            pendingMessages.add(msgCopy);
        } else {
            handleActivityMessage(activity, msg);
        }
    }

    /**
     * You must call this from your {@link android.app.Activity Activity}'s
     * {@link android.app.Activity#onCreate(android.os.Bundle) onCreate()}
     * method.
     */
    public final void onCreate(FragmentActivity activity) {
        if (activity == null) {
            throw new NullPointerException();
        }

        this.activity = activity;
    }

    /**
     * You should call this from your {@link android.app.Activity Activity}'s
     * {@link android.app.Activity#onPause() onPause()} method.
     */
    public final void pause() {


        this.paused = true;
    }

    /**
     * You should call this from your {@link android.app.Activity Activity}'s
     * {@link android.app.Activity#onResume() onResume()} method.
     */
    public final void resume() {

        // The flag is cleared first, so re-sent messages are handled rather than queued again.
        this.paused = false;
        while (pendingMessages.size() > 0) {
            Message msg = pendingMessages.elementAt(0);
            pendingMessages.removeElementAt(0);
            // sendMessage only enqueues, so pending messages run later in their original order.
            sendMessage(msg);
        }
    }
}
