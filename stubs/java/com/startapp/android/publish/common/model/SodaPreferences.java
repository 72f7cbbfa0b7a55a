// Stand-in for StartApp SDK's SodaPreferences (com.startapp.android.publish.common.model).
package com.startapp.android.publish.common.model;

public class SodaPreferences {
}
