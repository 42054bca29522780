package com.zenririo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brinovel.libtinman.PopAdTest;
import com.brinovel.libtinman.TinApplicationTest;

import host.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TinInfoActionTest {

	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		ZenriRio.SetContext(game);
	}

	@Test
	public void isTVFollowsTheChannel() {
		assertEquals("brinovel", TinInfo.channel());
		assertFalse(TinInfo.isTV());
		PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
		for (String tv : new String[] { "xiaomiTV", "letv", "guangdian", "chuangweibox", "dianxinBox" }) {
			info.applicationInfo.metaData.putString("UMENG_CHANNEL", tv);
			assertTrue(tv, TinInfo.isTV());
		}
		assertEquals("com.brinovel.JoJoPostman", TinInfo.bundleID());
		assertEquals("1.0", TinInfo.version());
		assertEquals("1", TinInfo.developVersion());
	}

	@Test
	public void opensAppsVibratesAndTellsTheNetwork() throws Exception {
		TinApplicationTest.install(game, "com.example.other");
		assertTrue(TinAction.canOpenURL("com.example.other"));
		assertFalse(TinAction.canOpenURL("com.example.missing"));
		TinAction.openURL("com.example.other");
		assertEquals("com.example.other.Main", shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		TinAction.vibrate();
		assertTrue(shadowOf((android.os.Vibrator) game.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());

		TinApplicationTest.network(game, true, false);
		assertTrue(TinAction.isEnableWifi() && !TinAction.isEnable3g() && TinAction.isNetworkable());
		TinApplicationTest.network(game, false, true);
		assertTrue(!TinAction.isEnableWifi() && TinAction.isEnable3g());
		TinApplicationTest.network(game, false, false);
		assertFalse(TinAction.isNetworkable());
	}

	@Test
	public void downloadAppFetchesTheFileAndStartsTheInstaller() throws Exception {
		StandInServer.start();
		TinAction.downloadApp("http://ad.sample-studio.example/files/game.apk");
		Intent install = PopAdTest.waitForStart(game, 10000);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		File served = new File("stubs/server/files/game.apk");
		for (int i = 0; i < 50 && apk.length() < served.length(); i++) {
			Thread.sleep(20);
		}
		assertTrue(apk.getPath().startsWith(SDCardManger.getSDDirectory()));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(served.toPath()),
				Files.readAllBytes(apk.toPath())));
	}
}
