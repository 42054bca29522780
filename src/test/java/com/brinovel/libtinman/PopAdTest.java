/*
 * Robolectric checks of the pop-up ad path against StandInServer. requestAd must query the
 * ad-check endpoint and, on a positive answer, start TinPopAdActivity. That activity's WebView
 * loads the show-ad URL and its close button finishes it. A no-ad answer, an internal ad and an
 * empty body must start nothing.
 */
package com.brinovel.libtinman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brinovel.libtinman.Util.TinPopAdActivity;

import host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopAdTest {

	private Activity game;

	@Before
	public void setUp() throws Exception {
		// StandInServer is started before each check, and TinApplication and ZenriRio both get the
		// same plain activity as context.
		StandInServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		TinApplication.setContext(game);
		com.zenririo.common.ZenriRio.SetContext(game);
	}

	/** Runs the main looper until an activity is started or the time is up. */
	public static Intent waitForStart(Activity from, long millis) throws InterruptedException {
		// Returns null when nothing started before the deadline; with 10000 ms that is roughly 200
		// rounds of 50 ms.
		long end = System.currentTimeMillis() + millis;
		Intent started;
		do {
			// Sleeping gives background request threads time to post their results before idle
			// runs the queued main-thread work.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(from).getNextStartedActivity();
		} while (started == null && System.currentTimeMillis() < end);
		return started;
	}

	@Test
	public void requestAdOpensThePopUpAdThatCanBeClosed() throws Exception {
		TinApplication.requestAd();
		Intent started = waitForStart(game, 10000);
		assertEquals(TinPopAdActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(StandInServer.requested(
				"GET /Rest/AdApiV1/ad_get_are_there?package_id=com.brinovel.JoJoPostman&platform=android&screen="));

		TinPopAdActivity ad = Robolectric.buildActivity(TinPopAdActivity.class, started).setup().get();
		// The content view's first child is the FrameLayout passed to setContentView; its children
		// are the WebView and then the close button, in the order they were added.
		ViewGroup frame = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.sample-studio.example/Rest/AdApiV1/showad?package_id=com.brinovel.JoJoPostman&platform=android&screen=0",
				shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
		// Clicking the close button must finish the activity.
		frame.getChildAt(1).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void noAdOpensNothing() throws Exception {
		// The three answers are no ad, an internal ad and an empty body; each is passed to
		// assertNull as the message, so a failure names its case.
		String[] answers = { "{\"status\":\"200\",\"data\":{\"has_ad\":0,\"is_internal\":0}}",
				"{\"status\":\"200\",\"data\":{\"has_ad\":1,\"is_internal\":1}}", "" };
		for (String answer : answers) {
			StandInServer.answer("/Rest/AdApiV1/ad_get_are_there", 200, answer);
			TinApplication.requestAd();
			// Nothing starts in each passing case, so every round waits the full 2 seconds and the
			// loop takes at least 6 seconds.
			assertNull(answer, waitForStart(game, 2000));
		}
	}
}
