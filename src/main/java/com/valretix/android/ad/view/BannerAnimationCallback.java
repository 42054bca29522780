/*
 * Installs the in and out animations it receives on the banner view's image switcher, so the
 * switcher plays them on its next view change.
 */
package com.valretix.android.ad.view;

import android.view.animation.Animation;

import com.valretix.android.ad.anim.AnimationCallback;

/**
 * Sets the banner switcher's animations for the next switch.
 */
final class BannerAnimationCallback implements AnimationCallback {

    private final BaseBannerView view;

    BannerAnimationCallback(BaseBannerView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationsCreated(Animation inAnimation, Animation outAnimation) {
        view.imageSwitcher.setInAnimation(inAnimation);
        view.imageSwitcher.setOutAnimation(outAnimation);
    }
}
