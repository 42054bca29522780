/*
 * Starts the entrance animation ImageAnimator built for a show on the frame's content, falling
 * back to the frame's shared scale-in.
 */
package com.valretix.android.ad.view;

import android.view.animation.Animation;

import com.valretix.android.ad.anim.AnimationCallback;

final class ShowAnimationCallback implements AnimationCallback {

    private NestedFrame frame;

    ShowAnimationCallback(final NestedFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void onAnimationsCreated(Animation inAnimation, Animation outAnimation) {


        if (inAnimation != null) {
            frame.content.startAnimation(inAnimation);
        } else {
            // Null listener: the show path leaves the animating flag untouched.
            frame.content.startAnimation(frame.createScaleInAnimation(null));
        }

    }
}
