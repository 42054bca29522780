/*
 * Drives the dialog's right button by touch. A press sets the pressed text color; a release
 * restores the normal color, reports "onRight" to the dialog's listener and dismisses the dialog.
 */
package com.valretix.android.ad.view;

import android.view.MotionEvent;
import android.view.View;

final class RightButtonTouchListener implements View.OnTouchListener {
	private BaseAdDialog dialog;
	RightButtonTouchListener(BaseAdDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dialog.rightButton.setTextColor(BaseAdDialog.COLOR_TEXT_PRESSED);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			dialog.rightButton.setTextColor(BaseAdDialog.COLOR_TEXT);
			dialog.listener.onError("onRight");
			dialog.dismiss();
		}
		// Consuming the press keeps the rest of the gesture coming here, so the release fires even
		// off the button.
		return true;
	}
}
