// Stand-in for Mediabrix's AdViewActivity (com.mediabrix.android.service): an empty activity, declared in
// the manifest as the adapter checks; the stand-in shows no ads.
package com.mediabrix.android.service;

import android.app.Activity;

public class AdViewActivity extends Activity {
}
