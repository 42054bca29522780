package com.brinovel.libtinman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brinovel.JoJoPostman.JoJoPostman;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TinShareTest {

	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(JoJoPostman.class).setup().get();
		TinShare.setContext(game, "wx-app-id");
	}

	private void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	@Test
	public void shareSendsATimelineMessageToWeChat() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		TinShare.share("server", "I delivered 10 letters!", "/sdcard/shot.png", true);
		Intent sent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("wx-app-id", sent.getStringExtra("appId"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
		assertEquals("I delivered 10 letters!", sent.getStringExtra("title"));
		assertEquals("I delivered 10 letters!", sent.getStringExtra("description"));
		assertEquals("http://share.example/GameCenter/Page/wxfx", sent.getStringExtra("webpageUrl"));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertArrayEquals(new int[] { 100, 100 }, new int[] { bmp.getWidth(), bmp.getHeight() });
	}

	@Test
	public void shareWithoutNetworkOnlyShowsTheToast() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		TinShare.share("server", "text", "/sdcard/shot.png", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该功能需要连接网络！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}
}
