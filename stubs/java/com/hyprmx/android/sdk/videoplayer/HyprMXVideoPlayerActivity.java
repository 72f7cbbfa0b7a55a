// Stand-in for HyprMX's HyprMXVideoPlayerActivity (com.hyprmx.android.sdk.videoplayer): an empty
// activity, declared in the manifest as the adapter checks; the stand-in plays no videos.
package com.hyprmx.android.sdk.videoplayer;

import android.app.Activity;

public class HyprMXVideoPlayerActivity extends Activity {
}
