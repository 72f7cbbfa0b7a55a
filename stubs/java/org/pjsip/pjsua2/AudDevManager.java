// Stand-in for the pjsua2 SIP stack's AudDevManager (native library not available here): the
// sound device's capture and playback ports; there is no sound device, so they carry nothing.
package org.pjsip.pjsua2;

public class AudDevManager {

    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    AudDevManager() {
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playback;
    }
}
