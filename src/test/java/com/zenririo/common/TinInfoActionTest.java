/*
 * Checks TinInfo and TinAction, which use the Context set statically by ZenriRio.SetContext: build
 * facts and channel, opening other apps, vibration, network flags, and downloading an apk to the
 * SD directory before starting the installer. TinApplicationTest helpers install packages and set
 * network state, while the download test is served by StandInServer and by a local HttpServer that
 * sends no length.
 */
package com.zenririo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brinovel.libtinman.PopAdTest;
import com.brinovel.libtinman.TinApplicationTest;

import com.sun.net.httpserver.HttpServer;

import host.StandInServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
		// The static context must be set before any TinInfo or TinAction call; the download test
		// replaces it with a wrapper.
		ZenriRio.SetContext(game);
	}

	@Test
	public void isTVFollowsTheChannel() {
		assertEquals("brinovel", TinInfo.channel());
		assertFalse(TinInfo.isTV());
		// The meta-data is changed on the package info the shadow package manager keeps, and isTV
		// is checked after each change, so the channel is read anew on every call; each of the
		// five values counts as TV.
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
		// canOpenURL takes a package name; openURL starts the launch component of an installed
		// package and starts nothing for a missing one.
		assertTrue(TinAction.canOpenURL("com.example.other"));
		assertFalse(TinAction.canOpenURL("com.example.missing"));
		TinAction.openURL("com.example.other");
		assertEquals("com.example.other.Main", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		TinAction.openURL("com.example.missing");
		assertNull(shadowOf(game).getNextStartedActivity());

		TinAction.vibrate();
		assertTrue(shadowOf((android.os.Vibrator) game.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());

		// network(game, wifi, mobile) sets which connection is up; with neither, isNetworkable is
		// false.
		TinApplicationTest.network(game, true, false);
		assertTrue(TinAction.isEnableWifi() && !TinAction.isEnable3g() && TinAction.isNetworkable());
		TinApplicationTest.network(game, false, true);
		assertTrue(!TinAction.isEnableWifi() && TinAction.isEnable3g());
		TinApplicationTest.network(game, false, false);
		assertFalse(TinAction.isNetworkable());
	}

	/** With or without a length from the server, the installer starts once the whole file is written. */
	@Test
	public void downloadAppFetchesTheFileAndStartsTheInstaller() throws Exception {
		StandInServer.start();
		File served = new File("stubs/server/files/game.apk");
		// Binds dl.example on a free port; sendResponseHeaders with length 0 makes the built-in
		// server send a chunked body, so the client sees no Content-Length.
		HttpServer noLength = HttpServer.create(new InetSocketAddress(InetAddress.getByName("dl.example"), 0), 0);
		noLength.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(Files.readAllBytes(served.toPath()));
			ex.close();
		});
		noLength.start();
		final List<Long> writtenAtStart = new ArrayList<Long>();
		// The wrapper records the file's length when the installer is started, which shows the
		// whole file is written before, not after, the installer opens.
		ZenriRio.SetContext(new ContextWrapper(game) {
			@Override
			public void startActivity(Intent intent) {
				writtenAtStart.add(new File(intent.getData().getPath()).length());
				super.startActivity(intent);
			}
		});
		try {
			// The first URL is served with a length, the second without; both must give a file
			// under the SD directory identical to the served one.
			for (String url : new String[] { "http://ad.sample-studio.example/files/game.apk",
					"http://dl.example:" + noLength.getAddress().getPort() + "/game.apk" }) {
				writtenAtStart.clear();
				TinAction.downloadApp(url);
				Intent install = PopAdTest.waitForStart(game, 10000);
				assertEquals(url, "application/vnd.android.package-archive", install.getType());
				File apk = new File(install.getData().getPath());
				assertTrue(apk.getPath().startsWith(SDCardManger.getSDDirectory()));
				assertEquals(url, Long.valueOf(served.length()), writtenAtStart.get(0));
				assertTrue(java.util.Arrays.equals(Files.readAllBytes(served.toPath()),
						Files.readAllBytes(apk.toPath())));
			}
		} finally {
			// Stops the extra server even when an assertion fails.
			noLength.stop(0);
		}
	}
}
