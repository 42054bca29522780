/*
 * Exercises the pop-up ad flow under Robolectric by calling TinPopAD's check and show entry points
 * the way the engine does, then reading the intent that TinPopAD starts. setUp resets
 * StandInServer and installs a fresh activity as the context before each test. checkThenShow keeps
 * a fixed order: check, idle the main looper, wait for the answer, then show. The answer is
 * detected by polling TinPopAD's private static isLoadAdOver flag. Tests change the HAS_AD answer
 * through StandInServer.answer or route to cover no ad, a server failure, a late answer and the
 * debug root.
 */
package com.zenririo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brinovel.libtinman.PopAdTest;
import com.valretix.android.ValretixAdTest;

import host.StandInServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TinPopADTest {

	/**
	 * Key for StandInServer.answer and route, which match on the path alone, so it must equal the
	 * requested path without its query string.
	 */
	private static final String HAS_AD = "/Rest/AdApiV2/ad_get_are_there";
	private Activity game;

	@Before
	public void setUp() throws Exception {
		// start clears the requests seen and any answers or routes an earlier test set, so
		// overrides never carry over between tests.
		StandInServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		ZenriRio.SetContext(game);
		// Each test starts from the official root; only debugSwitchesToTheDebugRoot moves it.
		ZenriRio.setAPIEnvironment(ZenriRio.APIEnvironment.official);
	}

	/** The engine's calls: check, wait for the answer, then show. */
	private Intent checkThenShow() throws Exception {
		TinPopAD.checkforCocos2d();
		// Runs whatever the check posted to the main looper before the flag is polled.
		shadowOf(Looper.getMainLooper()).idle();
		answered();
		TinPopAD.showforCocos2d();
		// A null result means no activity started within the 500 ms wait, which
		// noAdOrAFailedRequestOpensNothing asserts.
		return PopAdTest.waitForStart(game, 500);
	}

	/** Runs the main looper until the check has its answer (or failure), or 10 s pass. */
	private static void answered() throws Exception {
		// The field is read by name, so renaming isLoadAdOver breaks this at run time rather than
		// at compile time.
		ValretixAdTest.waitUntil(() -> ReflectionHelpers.getStaticField(TinPopAD.class, "isLoadAdOver"));
	}

	@Test
	public void checkThenShowOpensTheWebAdThatCanBeClosed() throws Exception {
		Intent started = checkThenShow();
		assertEquals(AlertAdActivity.class.getName(), started.getComponent().getClassName());
		// The ad screen gets the web-ad URL in the "url" extra, and the check must have sent the
		// package id as a query parameter.
		assertEquals(ZenriRio.getAPIURL(ZenriRio.APIType.getWebAd), started.getStringExtra("url"));
		assertTrue(StandInServer.requested("GET " + HAS_AD + "?package_id=com.brinovel.JoJoPostman"));

		AlertAdActivity ad = Robolectric.buildActivity(AlertAdActivity.class, started).setup().get();
		// Assumes the content view's first child is a frame holding the WebView at index 0 and the
		// close control at index 1; reordering them breaks these casts.
		android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(started.getStringExtra("url"), shadowOf((android.webkit.WebView) frame.getChildAt(0)).getLastLoadedUrl());
		// Clicking the second child must finish the ad activity.
		frame.getChildAt(1).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void noAdOrAFailedRequestOpensNothing() throws Exception {
		// A 200 reply with has_ad 0 must open nothing, and so must a 500 reply with an empty body;
		// each goes through the full checkThenShow.
		StandInServer.answer(HAS_AD, 200, "{\"status\":\"200\",\"data\":{\"has_ad\":0}}");
		assertNull(checkThenShow());
		StandInServer.answer(HAS_AD, 500, "");
		assertNull(checkThenShow());
	}

	/** Shows before the answer arrives: the ad opens when it comes within 3 s, not after. */
	@Test
	public void showBeforeTheAnswerWaitsThreeSeconds() throws Exception {
		// Runs twice. After 3 s of idling before the answer, the ad must not open; after 1 s it
		// must. For example, seconds = 1 gives 1 < 3, so an intent is expected.
		for (int seconds : new int[] { 3, 1 }) {
			final CountDownLatch answer = new CountDownLatch(1);
			// The route blocks the server thread on the latch, which holds the answer back until
			// countDown, after the looper has been advanced.
			StandInServer.route(HAS_AD, (method, params) -> {
				answer.await();
				return new StandInServer.Answer(200, "{\"status\":\"200\",\"data\":{\"has_ad\":1}}");
			});
			TinPopAD.checkforCocos2d();
			// show comes before any answer here, unlike in checkThenShow.
			TinPopAD.showforCocos2d();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			answer.countDown();
			answered();
			Intent started = PopAdTest.waitForStart(game, 500);
			assertEquals(seconds < 3, started != null);
		}
	}

	@Test
	public void debugSwitchesToTheDebugRoot() throws Exception {
		ZenriRio.enableDebugForCocos2d();
		// Runs anything enableDebugForCocos2d posted before the URLs are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ZenriRio.getAPIURL(ZenriRio.APIType.IsHaveAd).startsWith(ZenriRio.s_Debug_rootUrl + "Rest/AdApiV2/"));
		// The web-ad URL must move to s_Debug_rootUrl as well as the check path.
		assertTrue(checkThenShow().getStringExtra("url").startsWith(ZenriRio.s_Debug_rootUrl));
	}

	@Test
	public void versionCheckAndRecommendURLsNameThePackage() {
		for (ZenriRio.APIType type : new ZenriRio.APIType[] { ZenriRio.APIType.VersionCheck, ZenriRio.APIType.IsRecommend }) {
			// The type name is the failure message, so it shows which of the two URLs failed.
			assertTrue(type.name(), ZenriRio.getAPIURL(type).endsWith("?platform=android&package=com.brinovel.JoJoPostman"));
		}
	}
}
