/*
 * Frame layout that gives its key listener a second chance at key events. setOnKeyListener keeps
 * the listener in a field and also registers it with the parent class. dispatchKeyEvent first runs
 * the normal dispatch and passes the event to the stored listener only when that dispatch returns
 * false.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class KeyFrameLayout extends FrameLayout {

	private View.OnKeyListener keyListener;

	public KeyFrameLayout(Context context) {
		super(context);
	}
	
	private KeyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		/*标记是否处理*/
		boolean handled = super.dispatchKeyEvent(event);

		if (handled) {
			// 如果自己已经处理了,就不再管responsder
		} else {
			// responsder 存在 (不为空)
			if (null != keyListener) {
				// The listener receives this layout as the view, and its return value becomes the
				// dispatch result.
				handled = keyListener.onKey(this, event.getKeyCode(), event);
			} else {
				handled = false;
			}
		}
		return handled;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final void setOnKeyListener(View.OnKeyListener l) {
		keyListener = l;
		super.setOnKeyListener(l);
	}

}
