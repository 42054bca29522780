/*
 * Drives TinShare's WeChat sharing under Robolectric. setUp starts the JoJoPostman activity and
 * passes it to TinShare.setContext with an app id. Each test then checks the intent that share
 * starts, the toast it shows when there is no network, or how WXEntryActivity's replies reach the
 * engine. The shadow turns onSuccess and onFailed into words appended to one shared builder, so a
 * test reads the order of the callbacks as a single string. Network state comes from
 * TinApplicationTest.network and is set before share is called.
 */
package com.brinovel.libtinman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.brinovel.JoJoPostman.JoJoPostman;
import com.brinovel.JoJoPostman.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinShareTest.ShadowTinShare.class, instrumentedPackages = "com.brinovel.libtinman")
public class TinShareTest {

	/** Records the engine's share callbacks. */
	@Implements(TinShare.class)
	public static class ShadowTinShare {
		/**
		 * Each callback appends its word and a space, so a success followed by a failure reads
		 * "success failed ". weChatsRepliesReachTheEngine empties it first.
		 */
		static StringBuilder calls = new StringBuilder();

		@Implementation
		protected static void onSuccess() {
			calls.append("success ");
		}

		@Implementation
		protected static void onFailed() {
			calls.append("failed ");
		}
	}

	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(JoJoPostman.class).setup().get();
		TinShare.setContext(game, "wx-app-id");
	}

	@Test
	public void shareSendsATimelineMessageToWeChat() throws Exception {
		// share reads this network state: when it is on, share starts an activity; when it is off,
		// only the toast appears, as the next test shows.
		TinApplicationTest.network(game, true, false);
		TinShare.share("server", "I delivered 10 letters!", "/sdcard/shot.png", true);
		// getNextStartedActivity pops the first intent that the application started, which here is
		// the share request.
		Intent sent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("wx-app-id", sent.getStringExtra("appId"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
		assertEquals("I delivered 10 letters!", sent.getStringExtra("title"));
		assertEquals("I delivered 10 letters!", sent.getStringExtra("description"));
		// This link is not among share's arguments, so it comes from TinShare itself rather than
		// from the caller.
		assertEquals("http://share.example/GameCenter/Page/wxfx", sent.getStringExtra("webpageUrl"));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		// Decoding the bytes checks that thumbData is a valid image, 100 by 100 pixels.
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertArrayEquals(new int[] { 100, 100 }, new int[] { bmp.getWidth(), bmp.getHeight() });
	}

	@Test
	public void shareWithoutNetworkOnlyShowsTheToast() throws Exception {
		TinApplicationTest.network(game, false, false);
		TinShare.share("server", "text", "/sdcard/shot.png", true);
		// idle() runs what share queued on the main looper before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该功能需要连接网络！", ShadowToast.getTextOfLatestToast());
		// A null result means no activity was started, so no request was sent.
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}

	/** WeChat answers a share by starting the entry activity: once a success, then a cancel while it is open. */
	@Test
	public void weChatsRepliesReachTheEngine() {
		ShadowTinShare.calls.setLength(0);
		// errCode 0 in the starting intent counts as success; setup() runs onCreate, so the
		// callback has fired by the time it returns.
		ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("errCode", 0)).setup();
		assertEquals("success ", ShadowTinShare.calls.toString());
		// Having handed on the reply, the entry activity finishes itself.
		assertTrue(entry.get().isFinishing());
		entry.newIntent(new Intent().putExtra("errCode", -2)); // cancelled
		// newIntent delivers the second reply to the same open activity, and -2 lands in onFailed
		// after the earlier word.
		assertEquals("success failed ", ShadowTinShare.calls.toString());
	}
}
