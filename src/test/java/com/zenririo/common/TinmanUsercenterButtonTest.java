/*
 * Checks the floating user-center button from creation to click. addforCocos2d puts an
 * AnimationImageView over the game activity's content view, and the button drops into place over
 * time. The drop follows the activity's pause and resume. Hiding and adding again must reuse the
 * same instance. A click opens userCenterMainActivity and records one analytics event. The button
 * lives in the static TinmanUsercenterButton.s_button, so the test clears it, along with
 * UMGameAgent.events, before adding.
 */
package com.zenririo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brinovel.JoJoPostman.JoJoPostman;
import com.umeng.analytics.game.UMGameAgent;
import com.zenririo.userCenter.userCenterMainActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TinmanUsercenterButtonTest {

	static int top(View button) {
		// The vertical position is the top margin; the cast fails unless the button's layout
		// params are FrameLayout's.
		return ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin;
	}

	@Test
	public void addsOverTheGameAnimatesHidesAndOpensTheUserCenter() {
		ActivityController<JoJoPostman> game = Robolectric.buildActivity(JoJoPostman.class).setup();
		UMGameAgent.events.clear();
		TinmanUsercenterButton.s_button = null;
		TinmanUsercenterButton.addforCocos2d();
		// The add is run through the main looper, so the button is read only after idling.
		ShadowLooper.idleMainLooper();
		AnimationImageView button = TinmanUsercenterButton.s_button;
		assertSame(game.get().findViewById(android.R.id.content), button.getParent());
		// With no one signed in, the flag image is expected.
		assertTrue(button.isDrapFlagImage); // not signed in: "new"
		// The animation is expected to cycle through 88 frame resources.
		assertEquals(88, button.imgResourceIdList.length);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// After 6 s the drop has settled at a margin of -getPx(25).
		assertEquals(-Common.getPx(25), top(button));

		// onResume starts the drop again, onPause stops it
		game.pause().resume();
		// Resume restarts the drop from -getPx(100), and pause stops it there: six more seconds
		// after the pause leave it unchanged.
		assertEquals(-Common.getPx(100), top(button));
		game.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(-Common.getPx(100), top(button));

		TinmanUsercenterButton.hidenforCocos2d();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, button.getVisibility());
		TinmanUsercenterButton.addforCocos2d();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, button.getVisibility());
		// The second add must show the hidden button again rather than build a new one.
		assertSame(button, TinmanUsercenterButton.s_button);

		button.performClick();
		assertEquals(userCenterMainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The click must record exactly one event, UserEntranceClick.
		assertEquals(Arrays.asList("UserEntranceClick"), UMGameAgent.events);
	}
}
