// Stand-in for Pollfish's PollfishSurveyCompletedListener (com.pollfish.interfaces).
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {

    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
