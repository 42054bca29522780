/*
 * Builds a matching enter and exit animation for a numeric type and hands both to the callback in
 * one call, each with the same duration. The shared instance keeps no state between calls, so any
 * caller may reuse it.
 */
package com.valretix.common.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.valretix.android.ad.anim.AnimationCallback;

/**
 * Builds the in and out animations of an ad for an animation type: 0 fade, 1 slide from the
 * right, 2 scale about the centre. Other types give none.
 */
public class ImageAnimator {
    private static ImageAnimator instance;

    public static synchronized ImageAnimator getInstance(Context context) {
        if (instance == null) {
            instance = new ImageAnimator();
        }
        return instance;
    }

    public void animate(int type, AnimationCallback callback, long duration) {
        Animation in;
        Animation out;
        switch (type) {
        case 0:
            in = new AlphaAnimation(0f, 1f);
            out = new AlphaAnimation(1f, 0f);
            break;
        case 1:
            in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            // The exit carries on the leftward motion, from the view's place to one full own-width
            // to the left.
            out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            break;
        case 2:
            in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            out = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            break;
        default:
            in = null;
            out = null;
            break;
        }
        // An unknown type leaves both animations null, so the callback gets two nulls and must
        // cope with them; only built animations get a duration.
        if (in != null) {
            in.setDuration(duration);
            out.setDuration(duration);
            // Fill-after keeps the exit's end state (transparent, off to the left or shrunk to
            // nothing), so the view does not snap back when the exit ends.
            out.setFillAfter(true);
        }
        callback.onAnimationsCreated(in, out);
    }
}
