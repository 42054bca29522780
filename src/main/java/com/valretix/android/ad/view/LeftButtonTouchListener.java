/*
 * Drives the dialog's left button by touch. A press sets the pressed text color; a release
 * restores the normal color, reports "onLeft" to the dialog's listener and dismisses the dialog.
 */
package com.valretix.android.ad.view;

import android.view.MotionEvent;
import android.view.View;

final class LeftButtonTouchListener implements View.OnTouchListener {
	private BaseAdDialog dialog;
	LeftButtonTouchListener(BaseAdDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dialog.leftButton.setTextColor(BaseAdDialog.COLOR_TEXT_PRESSED);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			dialog.leftButton.setTextColor(BaseAdDialog.COLOR_TEXT);
			dialog.listener.onError("onLeft");
			dialog.dismiss();
		}
		// Consuming the press keeps the rest of the gesture coming here, so the release fires even
		// off the button.
		return true;
	}
}
