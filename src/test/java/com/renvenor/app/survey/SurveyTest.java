package com.renvenor.app.survey;

import static com.renvenor.app.Host.textInDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** Take a survey (the survey stand-in has none) and redeem the points. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void noSurveyAvailableAndPointsRedeemed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String tnumber = "447700913101";
        Host.register(app, "44", "7700913101");
        Host.setSubscriberField(tnumber, "rewardPoints", 60);

        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        Host.tapDrawerRow(main, NavigationList.POSITION_TAKE_A_SURVEY);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TakeSurvey survey = Robolectric.buildActivity(TakeSurvey.class, intent).setup().get();

        assertTrue(Host.waitFor(() -> survey.findViewById(R.id.surveyLayout).isShown()
                && app.getString(R.string.survey_not_available).equals(textInDialogs(R.id.textMessageContent))));
        Button start = survey.findViewById(R.id.startSurveyButton);
        assertEquals("Survey not available", start.getText().toString());
        assertFalse(start.isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        TextView credit = survey.findViewById(R.id.creditTextView);
        assertEquals("Redeem 60 points", credit.getText().toString());
        assertTrue(survey.findViewById(R.id.redeemButton).isEnabled());
        survey.findViewById(R.id.redeemButton).performClick();
        // the success dialog (the refresh that follows asks the survey stand-in again, which again has none)
        assertTrue(Host.waitFor(() -> textInDialogs(R.id.statusMessageView) != null));
        String redeemed = textInDialogs(R.id.statusMessageView);
        assertTrue(redeemed, redeemed.contains("60 points") && redeemed.contains("0.60"));
        assertEquals(0.6, BackendServer.balance(tnumber), 0.001);
        assertEquals(0, Host.subscriberField(tnumber, "rewardPoints"));
        // below the minimum again: redeeming is off
        assertTrue(Host.waitFor(() -> "Redeem 0 point".equals(credit.getText().toString())));
        assertFalse(survey.findViewById(R.id.redeemButton).isEnabled());
    }
}
