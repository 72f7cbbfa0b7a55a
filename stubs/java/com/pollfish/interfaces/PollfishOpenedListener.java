// Stand-in for Pollfish's PollfishOpenedListener (com.pollfish.interfaces).
package com.pollfish.interfaces;

public interface PollfishOpenedListener {

    void onPollfishOpened();
}
