// Stand-in for Tapdaq's TMReward (com.tapdaq.sdk.model.launch): the reward of a placement.
package com.tapdaq.sdk.model.launch;

public class TMReward {

    private final String mName;
    private final int mValue;

    public TMReward(String name, int value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
