// Stand-in for HyprMX's HyprMXOfferViewerActivity (com.hyprmx.android.sdk.activity): an empty activity, declared in the
// manifest as the adapter checks; the stand-in presents no offers.
package com.hyprmx.android.sdk.activity;

import android.app.Activity;

public class HyprMXOfferViewerActivity extends Activity {
}
