/*
 * Exercises the Valretix ad SDK end to end inside the game. It covers starting the SDK through
 * AdBase or ValretixAd, showing, rotating and clicking banners, preloading a product for an
 * interstitial, and failing on empty or erroring answers. Requests go to StandInServer: a test can
 * replace the answer for a path and inspect the requests it recorded. resetSdk, which
 * AdFormatsTest shares, runs before each test. It waits out the previous test's network work, then
 * clears the SDK's static singletons, the download folder and the cached products. Because the SDK
 * works on background threads and the main looper, tests poll with waitUntil instead of asserting
 * at once.
 */
package com.valretix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovel.JoJoPostman.JoJoPostman;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.filter.FilterProviderManager;
import com.valretix.android.ad.provider.ProviderManager;
import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.ServiceConfig;
import com.valretix.lib.internal.NetworkClient;
import com.valretix.lib.plugin.PluginResultListener;
import com.zenririo.ad.AdBase;
import com.zenririo.ad.model.TinMoblieADInit;

import host.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ValretixAdTest {

	/** The SDK's singletons, cleared so that each test starts it as a new process would. */
	private static final String[][] SINGLETONS = {
			{"com.valretix.lib.plugin.ServiceManager", "instance"},
			{"com.valretix.lib.internal.PluginConfig", "instance"},
			{"com.valretix.android.ad.AdPlugin", "instance"},
			{"com.valretix.android.service.ServicePlugin", "instance"},
			{"com.valretix.android.ad.AdConfigConverter", "instance"},
			{"com.valretix.android.ad.AdDataStore", "instance"},
			{"com.valretix.android.ad.AdUtils", "instance"},
			{"com.valretix.android.ad.AdUpdateManager", "instance"},
			{"com.valretix.android.ad.BlockConfigManager", "instance"},
			{"com.valretix.android.ad.filter.FilterProviderManager", "sInstance"},
			{"com.valretix.android.ad.image.ImageLoader", "instance"},
			{"com.valretix.android.service.analysis.AdAnalysis", "instance"},
			{"com.valretix.android.service.download.DownloadManager", "instance"},
			{"com.valretix.android.service.push.PushManager", "instance"},
			{"com.valretix.android.service.notice.NoticeManager", "instance"},
			{"com.valretix.android.service.DownloadRecords", "appContext"}};

	/**
	 * Starts the server stand-in, clears the SDK's singletons and its store, and empties the download
	 * folder, which outlives a test: a new install has none of its files.
	 */
	public static void resetSdk() throws Exception {
		StandInServer.start();
		// the answers to requests that the test before sent reach it, not this one
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(NetworkClient.class, "executor");
		// The wait ends when NetworkClient's executor has no running task and nothing queued, or
		// after 10 s. Meanwhile waitUntil idles the main looper, so replies posted there run.
		waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		// A final idle runs the callbacks that those last requests posted, before the singletons
		// they would write to are cleared.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadRecords.release();
		// listFiles returns null when the folder does not exist, as on a first run, so the loop
		// falls back to an empty array.
		File[] downloads = new File(ServiceConfig.DOWNLOAD_DIR).listFiles();
		for (File f : downloads == null ? new File[0] : downloads) {
			f.delete();
		}
		// Class.forName loads each listed class and f.set(null, null) empties its static field; a
		// class or field that cannot be found throws and fails setUp.
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		((List<?>) ReflectionHelpers.getStaticField(ProviderManager.class, "cachedProducts")).clear();
	}

	private Activity game;
	private Application app;
	/**
	 * Listener events in arrival order: tests read the first entry for ready or failed, and the
	 * last one for the latest action.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Turns each banner callback into a string in events; a click on the product page, for
	 * example, gives "action " followed by the page URL.
	 */
	private final ValretixAd.BannerAdEventListener listener = new ValretixAd.BannerAdEventListener() {
		@Override
		public void onAdReady() {
			events.add("ready");
		}

		@Override
		public void onAdFailed() {
			events.add("failed");
		}

		@Override
		public void onAdActionCallback(String action) {
			events.add("action " + action);
		}
	};

	@Before
	public void setUp() throws Exception {
		resetSdk();
		// AdBase keeps its chosen platform in this static field; clearing it means the
		// AdBase.getInstance call in a test starts without the previous test's choice.
		Field f = AdBase.class.getDeclaredField("ad_switchPlatform");
		f.setAccessible(true);
		f.set(null, null);
		game = Robolectric.buildActivity(JoJoPostman.class).setup().get();
		app = game.getApplication();
	}

	/** Runs the main looper until the condition holds or 10 s are up. */
	public static void waitUntil(Callable<Boolean> done) throws Exception {
		// The deadline is 10000 ms from now. When it passes, the loop returns without failing, so
		// callers assert the condition again afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			// Sleeping between checks gives the SDK's background threads time to work, and idle()
			// then runs what they posted to the main looper.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next service intent the SDK started with this action, or null. */
	private Intent serviceAction(String action) {
		Intent svc;
		// Each getNextStartedService call consumes an intent, so intents with other actions are
		// dropped, and calling again with the same action returns the next match.
		while ((svc = shadowOf(app).getNextStartedService()) != null) {
			if (action.equals(svc.getStringExtra("action"))) {
				return svc;
			}
		}
		return null;
	}

	/** Starts the SDK and shows a banner of block BANNER in the game's window. */
	private View showBanner() throws Exception {
		ValretixAd.initialize(game, "app-key", null);
		// Adding the banner to the content view attaches it to the game's window; the first entry
		// in events then tells whether it loaded.
		View banner = ValretixAd.generateBannerView(game, "BANNER", listener);
		((ViewGroup) game.findViewById(android.R.id.content)).addView(banner);
		// Returns as soon as the listener hears anything, ready or failed, or after 10 s.
		waitUntil(() -> !events.isEmpty());
		return banner;
	}

	@Test
	public void theGameStartsTheSdkAndShowsAndHidesItsBanner() throws Exception {
		AdBase ad = AdBase.getInstance(AdBase.ADPlatForm.Valretix);
		// Init returns at once while the SDK's setup continues in the background, so the wait
		// below looks for two of its results: the net_type filter value and the stored
		// block_config.
		assertTrue(ad.Init(new TinMoblieADInit("app-id", "BANNER", "app-key")));
		waitUntil(() -> FilterProviderManager.getInstance(app).getFilterValues().containsKey("net_type")
				&& app.getSharedPreferences("valretix_sp", Context.MODE_PRIVATE).contains("block_config"));

		assertEquals("app-key", app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).getString("appkey", null));
		assertTrue(StandInServer.requested("GET /adsconfig/configapp?") && StandInServer.requested("GET /adsconfig/configitems?"));
		assertTrue(app.getSharedPreferences("valretix_sp", Context.MODE_PRIVATE).getString("block_config", "").contains("BANNER"));
		assertEquals(30000L, AdPlugin.getInstance().getGolbalConfig().carousel_interval);
		// serviceAction pops started-service intents until one has update_fun_config, and its
		// fun_config JSON is compared as exact text, key order included.
		assertEquals("{\"allow_voice\":false,\"allow_pause\":true,\"allow_quit\":true}",
				serviceAction("update_fun_config").getStringExtra("fun_config"));

		FrameLayout parent = new FrameLayout(game);
		// showAD puts the banner in the parent as its first child; it turns visible only after
		// loading, hence the wait.
		ad.showAD(parent);
		View banner = parent.getChildAt(0);
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// hideAD takes the banner out of the parent, which is left with no children.
		ad.hideAD(parent);
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void aBannerShowsThePictureRotatesAndAClickOpensTheProductPage() throws Exception {
		View banner = showBanner();
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("ready", events.get(0));
		ImageView picture = (ImageView) banner.findViewById(109);
		// The picture loads after the banner becomes visible, so its drawable is awaited on its
		// own.
		waitUntil(() -> picture.getDrawable() != null);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);

		// One click reports the product page to the listener, starts a VIEW intent for it and
		// sends analysis intents to the service.
		banner.performClick();
		String page = "http://ads.valretix.example/files/postmanrun.html";
		assertEquals("action " + page, events.get(events.size() - 1));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(page, opened.getDataString());
		Intent click = serviceAction("action_analysis");
		// Analysis intents of other types can come first; the loop skips them until type 4, which
		// must carry the product id 101.
		while (click.getIntExtra("type", 0) != 4) {
			click = serviceAction("action_analysis");
		}
		assertTrue(click.getStringExtra("extras").contains("\"pid\":\"101\""));

		// the window manager's part, which Robolectric leaves out: the game's window is shown
		ReflectionHelpers.callInstanceMethod(banner.getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		// With the log cleared, the assertion below sees only requests sent after the window was
		// shown.
		StandInServer.requests.clear();
		// Moving the main looper's clock on by 30 s lets the banner's rotation fire, and rotation
		// asks the server for a new BANNER product.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitUntil(() -> StandInServer.requested("GET /ads/notembedded?", "block_id=BANNER"));
		assertTrue(StandInServer.requested("GET /ads/notembedded?", "block_id=BANNER"));
	}

	@Test
	public void aProductWithIconAndTextHandsItsDownloadToTheService() throws Exception {
		// only the stand-in's second product: icon, title and text, downloaded on a click
		JSONArray products = new JSONObject(new String(Files.readAllBytes(new File(StandInServer.DIR, "valretix.json").toPath())))
				.getJSONObject("/ads/notembedded").getJSONArray("body");
		// In the JSON file each path maps to an answer whose body is the product array; the chosen
		// product goes back in as a one-element array with status 200.
		StandInServer.answer("/ads/notembedded", 200, new JSONArray().put(products.get(1)).toString());
		View banner = showBanner();
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("ready", events.get(0));
		TextView title = (TextView) banner.findViewById(101);
		// The title is filled only after the product data arrives, so its text is awaited rather
		// than read at once.
		waitUntil(() -> "Letter Sort".contentEquals(title.getText()));
		assertEquals("Sort letters fast", ((TextView) banner.findViewById(102)).getText().toString());
		assertEquals("Download", ((TextView) banner.findViewById(104)).getText().toString());

		banner.performClick();
		// The click does not download here but hands the job to the service; the intent carries
		// the apk URL and the product's md5 value from the answer.
		Intent download = serviceAction("action_download");
		assertNotNull(download);
		assertEquals("http://dl.example/files/valretix_game.apk", download.getStringExtra("download_url"));
		assertEquals("lettersort1", download.getStringExtra("download_md5"));
	}

	/** The product the banner shows, preloaded for the interstitial, is cached for that block too and shown. */
	@Test
	public void theBannersProductIsPreloadedAndShownByTheInterstitial() throws Exception {
		View banner = showBanner();
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		// Results can arrive from other threads while the test reads them, hence a copy-on-write
		// list.
		List<String> results = new CopyOnWriteArrayList<String>();
		PluginResultListener record = r -> results.add(r.getStatus() + ":" + r.getMessage());
		AdPlugin plugin = AdPlugin.getInstance();
		// Preloads subtype 3 for block PROMOTION; the OK message is the product JSON, and its id
		// 101 is the banner's own product.
		plugin.preloadPromotionAd(game, 3, "PROMOTION", record);
		waitUntil(() -> !results.isEmpty());
		assertTrue(results.get(0), results.get(0).startsWith("OK:{\"id\":\"101\""));
		// The product is now cached under the same subtype and block, which is where
		// showCachedPromotionAd reads it.
		assertTrue(plugin.isCachedProductReady(3, "PROMOTION"));
		plugin.showCachedPromotionAd(game, 3, "PROMOTION", record);
		waitUntil(() -> results.contains("OK:onAdPresent"));
		assertTrue(results.toString(), results.contains("OK:onAdPresent"));
	}

	@Test
	public void noProductOrAServerErrorFailsTheBanner() throws Exception {
		// The status is 200, so the failure comes from the empty product array and not from an
		// HTTP error.
		StandInServer.answer("/ads/notembedded", 200, "[]");
		// showBanner's wait ends on the failed event, and the banner is left GONE.
		View empty = showBanner();
		assertEquals("[failed]", events.toString());
		assertEquals(View.GONE, empty.getVisibility());

		events.clear();
		StandInServer.answer("/ads/notembedded", 500, "server error");
		// This banner is never added to a window; the 500 answer alone makes it fail.
		View failed = ValretixAd.generateBannerView(game, "BANNER", listener);
		waitUntil(() -> !events.isEmpty());
		assertEquals("[failed]", events.toString());
		assertEquals(View.GONE, failed.getVisibility());
	}

	@Test
	public void aBannerKeepsTheServersCarouselOff() throws Exception {
		// The answer turns carousel off but still gives an interval, so the test can see whether
		// the banner schedules a rotation from the interval alone.
		StandInServer.answer("/adsconfig/configapp", 200, "{\"carousel\":false,\"carousel_interval\":30000}");
		ValretixAd.initialize(game, "app-key", null);
		// Waiting for the interval shows the config answer was applied before the banner is built.
		waitUntil(() -> AdPlugin.getInstance().getGolbalConfig().carousel_interval == 30000);
		View banner = ValretixAd.generateBannerView(game, "BANNER", listener);
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertFalse(AdPlugin.getInstance().getGolbalConfig().carousel);
		// Checked after the banner became visible, the point at which a rotation message would
		// already be queued.
		assertFalse(((Handler) ReflectionHelpers.getField(banner, "handler")).hasMessages(1001));
	}

	/** An install filter without its package list counts none installed, and the filters after it are still filled. */
	@Test
	public void anInstallFilterWithoutPackagesLeavesTheOtherFiltersFilled() throws Exception {
		// The first filter has params but no package list; the second asks for net_type. has_mail
		// must come out as 0 while net_type is still filled.
		StandInServer.answer("/adsconfig/configitems", 200,
				"[{\"type\":\"custom_install\",\"params\":\"has_mail\"},{\"type\":\"default\",\"params\":\"net_type\"}]");
		ValretixAd.initialize(game, "app-key", null);
		waitUntil(() -> FilterProviderManager.getInstance(app).getFilterValues().containsKey("net_type"));
		assertTrue(FilterProviderManager.getInstance(app).getFilterValues().containsKey("net_type"));
		// The filter values are floats, so 0f is compared; a boxed int 0 would never equal them.
		assertEquals(0f, FilterProviderManager.getInstance(app).getFilterValues().get("has_mail"));
	}
}
