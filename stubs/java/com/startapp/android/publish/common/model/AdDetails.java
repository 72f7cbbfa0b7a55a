// Stand-in for StartApp SDK's AdDetails (com.startapp.android.publish.common.model): one ad of a
// loaded list; the stand-in loads none.
package com.startapp.android.publish.common.model;

public class AdDetails {
}
