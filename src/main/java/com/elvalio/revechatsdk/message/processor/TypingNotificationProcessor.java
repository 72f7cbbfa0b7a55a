/*
 * Shows or hides the agent typing notice from a typing message's status text. Only an exact "true"
 * or "false" has any effect, other text is ignored, and a null status throws NullPointerException.
 */
package com.elvalio.revechatsdk.message.processor;

import com.elvalio.revechatsdk.message.TypingMessage;
import com.elvalio.revechatsdk.ui.UIManager;

public enum TypingNotificationProcessor {
    INSTANCE;

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public void processTypingNotification(TypingMessage message) {
        final String status = message.getStatus();
        switch (status) {
            case TRUE:
                UIManager.INSTANCE.showAgentTypingNotification();
                break;
            case FALSE:
                UIManager.INSTANCE.hideAgentTypingNotification();
                break;
        }
    }
}
