/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): its content is a plain
 * frame, the place the game draws in, so that views added with addContentView lie over it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
