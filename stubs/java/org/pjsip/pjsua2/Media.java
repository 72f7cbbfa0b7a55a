// Stand-in for the pjsua2 SIP stack's Media (native library not available here): a media port of
// a call.
package org.pjsip.pjsua2;

public class Media {

    Media() {
    }
}
