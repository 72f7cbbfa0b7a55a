// Stand-in for Tapdaq's TMService (com.tapdaq.sdk.adnetworks): the registered mediation adapters.
package com.tapdaq.sdk.adnetworks;

import com.tapdaq.sdk.common.TMAdapter;

import java.util.ArrayList;
import java.util.List;

public class TMService {

    private static TMService sInstance;

    private final List<TMAdapter> mAdapters = new ArrayList<TMAdapter>();

    public static synchronized TMService getInstance() {
        if (sInstance == null) {
            sInstance = new TMService();
        }
        return sInstance;
    }

    /** An adapter registered again under the same ID replaces the earlier one. */
    public synchronized void registerAdapter(TMAdapter adapter) {
        mAdapters.remove(getAdapter(adapter.getID()));
        mAdapters.add(adapter);
    }

    public synchronized List<TMAdapter> getAdapters() {
        return new ArrayList<TMAdapter>(mAdapters);
    }

    public synchronized TMAdapter getAdapter(int id) {
        for (TMAdapter adapter : mAdapters) {
            if (adapter.getID() == id) {
                return adapter;
            }
        }
        return null;
    }
}
