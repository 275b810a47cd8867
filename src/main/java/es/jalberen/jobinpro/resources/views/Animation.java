/*
 * Scales a layout up by ten percent, or back down to normal size, in one short animation that
 * starts at once.
 */
package es.jalberen.jobinpro.resources.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.RelativeLayout;

public class Animation {

    public static void animateView(final RelativeLayout view, final boolean forward) {
        // For example, forward runs 1.0 to 1.1, and backward runs 1.1 to 1.0.
        float value1 = forward ? 1.0f : 1.1f;
        float value2 = forward ? 1.1f : 1.0f;

        // Both axes are in one animator, so they stay in step.
        ObjectAnimator expandAnimatorX = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, value1, value2),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, value1, value2));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(expandAnimatorX);
        animatorSet.start();
    }
}
