// Stand-in for the CircularReveal library's io.codetail.animation.ViewAnimationUtils (not served):
// hands on to the platform's circular reveal (android.view.ViewAnimationUtils).
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
