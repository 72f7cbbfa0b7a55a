// Stand-in for Tapdaq's TDReward (com.tapdaq.sdk.model.rewards): the reward handed to
// TMAdListener.didVerify.
package com.tapdaq.sdk.model.rewards;

import org.json.JSONObject;

public class TDReward {

    private final String mName;
    private final int mValue;
    private final boolean mValid;
    private final JSONObject mCustomJson = new JSONObject();

    public TDReward(String name, int value, boolean valid) {
        mName = name;
        mValue = value;
        mValid = valid;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isValid() {
        return mValid;
    }

    public JSONObject getCustom_json() {
        return mCustomJson;
    }
}
