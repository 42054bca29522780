package com.brinovel.libtinman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TinApplicationTest {

	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		TinApplication.setContext(game);
	}

	/** Installs a package whose launcher activity is pkg/.Main. */
	public static void install(Context context, String pkg) {
		// For example, "com.example.other" gets the activity "com.example.other.Main", and the
		// MAIN/LAUNCHER filter makes it that package's launch target.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Sets which of wifi and mobile are connected, for both ways the code asks. */
	public static void network(Context context, boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The available flag follows the connected flag, so a network here is either available and
		// connected or neither.
		NetworkInfo w = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, wifi,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo m = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, mobile,
				mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		// Mobile becomes active only when it is up and wifi is not; otherwise wifi is active even
		// when disconnected. So (true,false) gives connected wifi, (false,true) connected mobile,
		// and (false,false) a disconnected wifi.
		shadowOf(cm).setActiveNetworkInfo(mobile && !wifi ? m : w);
	}

	@Test
	public void openURLLaunchesAppsCallsAndWebPages() {
		install(game, "com.example.other");
		assertTrue(TinApplication.canOpenURL("app://com.example.other"));
		assertFalse(TinApplication.canOpenURL("app://com.example.missing"));
		assertTrue(TinApplication.canOpenURL("http://www.sample-studio.example/"));

		TinApplication.openURL("app://com.example.other");
		assertEquals("com.example.other.Main", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		TinApplication.openURL("app://com.example.missing");
		// Opening a missing package must start nothing.
		assertNull(shadowOf(game).getNextStartedActivity());
		TinApplication.openURL("tel://10086");
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		TinApplication.openURL("http://www.sample-studio.example/");
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.sample-studio.example/", web.getDataString());
	}

	@Test
	public void appAndDeviceFacts() throws Exception {
		assertEquals(".JoJoPostman", TinApplication.appname());
		assertEquals("1.0", TinApplication.version());
		assertEquals("brinovel", TinApplication.channel());
		// the id is kept: a new start of the app (no id in memory) reads the same one back
		java.lang.reflect.Field uuid = com.brinovel.libtinman.Util.DeviceUuidFactory.class.getDeclaredField("uuid");
		uuid.setAccessible(true);
		// The first null is the instance, which is ignored for a static field; clearing the field
		// makes setContext and udid read the id back from storage.
		uuid.set(null, null);
		com.brinovel.libtinman.Util.DeviceUuidFactory.setContext(game);
		String udid = TinApplication.udid();
		uuid.set(null, null);
		com.brinovel.libtinman.Util.DeviceUuidFactory.setContext(game);
		assertEquals(udid, TinApplication.udid());
		assertEquals("app://com.example.other", TinApplication.nativeUrl("com.example.other"));
	}

	@Test
	public void vibratesAndTellsTheNetwork() {
		TinApplication.vibrate();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// A single vibrate call must request 1000 ms.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());

		network(game, true, false);
		assertTrue(TinApplication.isEnableWifi() && !TinApplication.isEnable3g() && TinApplication.isNetworkable());
		network(game, false, true);
		assertTrue(!TinApplication.isEnableWifi() && TinApplication.isEnable3g() && TinApplication.isNetworkable());
		network(game, false, false);
		assertFalse(TinApplication.isNetworkable());
		// a wifi-only device or a box with neither: no such network info at all
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(game, true, false);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With the mobile info removed, wifi still counts as a network and isEnable3g gives false.
		assertTrue(TinApplication.isNetworkable() && !TinApplication.isEnable3g());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// The active info set by network() is still connected wifi here, yet the expected result
		// is false once the per-type wifi info is also gone.
		assertFalse(TinApplication.isNetworkable());
	}
}
