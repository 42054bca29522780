package com.valretix.android.ad.anim;

import android.view.animation.Animation;

/**
 * Receives the in and out animations that ImageAnimator built; either may be null.
 */
public interface AnimationCallback {
    void onAnimationsCreated(Animation inAnimation, Animation outAnimation);
}
