// Stand-in for Pollfish's PollfishSurveyNotAvailableListener (com.pollfish.interfaces).
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {

    void onPollfishSurveyNotAvailable();
}
