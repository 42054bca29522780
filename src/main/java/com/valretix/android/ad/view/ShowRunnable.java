/*
 * Adds the frame's container to the window on the main looper, as posted by
 * NestedFrame.addViewSafely.
 */
package com.valretix.android.ad.view;

import android.view.View;
import android.view.WindowManager;

import com.valretix.android.ad.AdConstants;

final class ShowRunnable implements Runnable {

    private NestedFrame frame;
    private final View view;
    private final WindowManager.LayoutParams params;

    ShowRunnable(final NestedFrame frame, final View view, final WindowManager.LayoutParams params) {
        this.frame = frame;
        this.view = view;
        this.params = params;
    }

    @Override
    public final void run() {

        try {
            // Stops a second add when show posts again before the first add has run.
            if(!frame.attached) {
                frame.windowManager.addView(view, params);
                frame.attached = true;
            }
        } catch (Exception e) {
            // Failure leaves attached false, allowing a later retry.
            if(AdConstants.debugEnabled) {
                e.printStackTrace();
            }
        }
    }
}
