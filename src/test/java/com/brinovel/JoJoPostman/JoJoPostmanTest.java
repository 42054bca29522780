/*
 * Robolectric checks of the game's activities. Setting up JoJoPostman must make it ZenriRio's
 * context, give TinApplication its package id and produce a device id. CoverActivity must finish
 * itself after the main looper runs for 10 ms.
 */
package com.brinovel.JoJoPostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinovel.libtinman.TinApplication;
import com.brinovel.libtinman.Util.DeviceUuidFactory;
import com.zenririo.common.ZenriRio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JoJoPostmanTest {

	@Test
	public void startsAndHandsItselfToTheHelperLibraries() {
		// setup drives the activity through create, start and resume before the assertions.
		ActivityController<JoJoPostman> controller = Robolectric.buildActivity(JoJoPostman.class).setup();
		JoJoPostman game = controller.get();
		assertTrue(!game.isFinishing());
		assertSame(game, ZenriRio.mContext);
		assertEquals("com.brinovel.JoJoPostman", TinApplication.bundleID());
		assertNotNull(DeviceUuidFactory.getDeviceUuid());
		// Pausing after the checks runs the game's onPause as well.
		controller.pause();
	}

	@Test
	public void coverActivityClosesItself() {
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		// idleFor moves the paused main looper's clock ahead and runs any posted work due within
		// 10 ms.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		assertTrue(cover.isFinishing());
	}
}
