/*
 * Plays the slide-in and slide-out animations from the top on a view. Both public methods load an
 * animation resource and start it on the view with an optional listener, and leave visibility to
 * the caller.
 */
package com.brimefen.portal.lty.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brimefen.portal.lty.R;

/**
 * 从顶部滑入/滑出动画，可见性由调用者在onAnimationEnd中设置
 */
public class AnimUtil {

    public static void animTopIn(View view, Animation.AnimationListener listener) {
        start(view, R.anim.slide_in_top, listener);
    }

    public static void animTopOut(View view, Animation.AnimationListener listener) {
        start(view, R.anim.slide_out_top, listener);
    }

    private static void start(View view, int animRes, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        // A null listener is accepted; AreaSelectView passes null.
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Listener with empty bodies, so callers override only the callbacks they need.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
