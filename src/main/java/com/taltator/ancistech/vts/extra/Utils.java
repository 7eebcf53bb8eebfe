/*
 * Fades a view group from transparent to opaque over one second, starting at once with no listener
 * attached.
 */
package com.taltator.ancistech.vts.extra;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

public class Utils {

    public static void animationFadeIn(ViewGroup group) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        group.startAnimation(fadeIn);
    }
}
