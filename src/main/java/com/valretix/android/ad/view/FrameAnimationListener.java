/*
 * Ends a hide animation: clears the frame's animating and visible flags and removes its container
 * from the window.
 */
package com.valretix.android.ad.view;

import android.view.animation.Animation;

final class FrameAnimationListener implements Animation.AnimationListener {

    private NestedFrame frame;

    FrameAnimationListener(final NestedFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Set on start so HideAnimationCallback skips starting another hide while this one runs.
        frame.animating = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        frame.animating = false;
        frame.visible = false;
        try {
            frame.windowManager.removeView(frame.container);
            // Stays true if removal throws.
            frame.attached = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
