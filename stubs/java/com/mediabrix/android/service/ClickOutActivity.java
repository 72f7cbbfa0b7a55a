// Stand-in for Mediabrix's ClickOutActivity (com.mediabrix.android.service): an empty activity, declared in
// the manifest as the adapter checks; the stand-in shows no ads.
package com.mediabrix.android.service;

import android.app.Activity;

public class ClickOutActivity extends Activity {
}
