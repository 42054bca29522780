/*
 * Starts the exit animation ImageAnimator built for a hide, or the frame's shared scale-out when
 * none came, on the frame's content; FrameAnimationListener detaches the view when it ends.
 */
package com.valretix.android.ad.view;

import android.view.animation.Animation;

import com.valretix.android.ad.anim.AnimationCallback;

final class HideAnimationCallback implements AnimationCallback {

    private NestedFrame frame;

    HideAnimationCallback(final NestedFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void onAnimationsCreated(Animation inAnimation, Animation outAnimation) {

        Animation animation = null;
        if (outAnimation != null) {

            outAnimation.setAnimationListener(frame.animationListener);
            animation = outAnimation;

        } else {
            animation = frame.createScaleOutAnimation(frame.animationListener);
        }

        // Under animationLock, a hide already running is not restarted and onHide fires only when
        // one starts.
        synchronized (frame.animationLock) {
            if (!frame.animating) {
                frame.content.startAnimation(animation);

                if(frame.listener != null) {
                    frame.listener.onHide();
                }
            }
        }
    }
}
