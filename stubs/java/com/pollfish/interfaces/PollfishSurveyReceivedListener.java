// Stand-in for Pollfish's PollfishSurveyReceivedListener (com.pollfish.interfaces).
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {

    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
