// Stand-in for StartApp SDK's internal 3D-list renderer registry (com.startapp.android.publish.ads.list3d.f):
// one renderer per list key, made on first use.
package com.startapp.android.publish.ads.list3d;

import java.util.HashMap;
import java.util.Map;

public class f {

    private static final f INSTANCE = new f();

    private final Map<String, e> renderers = new HashMap<String, e>();

    public static f a() {
        return INSTANCE;
    }

    public synchronized e a(String key) {
        e renderer = renderers.get(key);
        if (renderer == null) {
            renderer = new e();
            renderers.put(key, renderer);
        }
        return renderer;
    }
}
