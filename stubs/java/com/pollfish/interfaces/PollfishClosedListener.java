// Stand-in for Pollfish's PollfishClosedListener (com.pollfish.interfaces).
package com.pollfish.interfaces;

public interface PollfishClosedListener {

    void onPollfishClosed();
}
