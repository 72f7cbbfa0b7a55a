// Stand-in for Pollfish's PollfishUserNotEligibleListener (com.pollfish.interfaces).
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {

    void onUserNotEligible();
}
