// Stand-in for StartApp SDK's internal 3D-list renderer (com.startapp.android.publish.ads.list3d.e):
// holds the ads of one list; a() clears it, a(AdDetails) adds one.
package com.startapp.android.publish.ads.list3d;

import com.startapp.android.publish.common.model.AdDetails;

import java.util.ArrayList;
import java.util.List;

public class e {

    private final List<AdDetails> ads = new ArrayList<AdDetails>();

    public void a() {
        ads.clear();
    }

    public void a(AdDetails adDetails) {
        ads.add(adDetails);
    }
}
