/*
 * Fade helpers built on View.animate(). fadeOut takes a view from opaque to transparent in 500 ms.
 * fadeIn makes a view visible and slides it up by its own height while fading it in over 200 ms.
 */
package com.weather.liveweatherforecast.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimator {

    public static void fadeOut(View view) {
        fadeOut(view, null);
    }

    /**
     * Only alpha changes and visibility is left as it is, so callers hide the view themselves, as
     * hideProgress does. Setting a listener replaces any earlier one on this view's animator.
     */
    public static void fadeOut(View view, final FadeEndListener listener) {
        view.setAlpha(1);
        view.animate()
            .setDuration(500)
            .setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    if (listener != null) {
                        listener.onFadeEnd();
                    }
                    super.onAnimationEnd(animator);
                }
            })
            .alpha(0);
    }

    public interface FadeEndListener {
        void onFadeEnd();
    }

    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        // Uses the view's current height, so a view not yet laid out (height 0) fades in without
        // sliding.
        view.setTranslationY(view.getHeight());
        view.animate()
            .setDuration(200)
            .translationY(0)
            .setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            })
            .alpha(1)
            .start();
    }
}
