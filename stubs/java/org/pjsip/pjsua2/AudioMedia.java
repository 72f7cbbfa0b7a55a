// Stand-in for the pjsua2 SIP stack's AudioMedia (native library not available here): an audio
// port; connecting ports is accepted and carries no sound.
package org.pjsip.pjsua2;

public class AudioMedia extends Media {

    AudioMedia() {
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
    }
}
