/*
 * Tests each ad format through AdPlugin's public calls. The formats are preloaded and activated
 * interstitials, the exit dialog, the list window, and native group ads with their templates;
 * StandInServer answers /ads/notembedded as each test sets it. setUp resets the SDK with
 * ValretixAdTest.resetSdk, starts a plain Activity and initialises the SDK before taking
 * AdPlugin's instance. Listener results collect as "STATUS:message" strings, which await polls by
 * prefix. events() reads the started-service intents, showing which analysis types and actions the
 * SDK sent. Windows the SDK adds are read from Robolectric's window manager shadow, with the
 * newest taken last.
 */
package com.valretix.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valretix.android.ValretixAd;
import com.valretix.android.ValretixAdTest;
import com.valretix.android.ValretixGroupNativeAd;
import com.valretix.android.ValretixNativeAd;
import com.valretix.android.ad.customized.CustomizedAdView;
import com.valretix.android.ad.customized.NativeAdBannerView;
import com.valretix.android.ad.customized.NativeAdFactory;
import com.valretix.android.ad.customized.NativeAdItem;
import com.valretix.android.ad.customized.NativeAdItemView;
import com.valretix.android.ad.customized.NativeAdListView;
import com.valretix.android.ad.graphics.GifDrawable;
import com.valretix.android.ad.view.AdManager;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;
import com.valretix.lib.util.DisplayUtils;

import host.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Each ad format through AdPlugin's public calls, on the ad server stand-in's products. */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {

	/**
	 * The two picture URLs passed to product(): a still image and an animated GIF.
	 */
	private static final String BANNER = "http://ads.valretix.example/files/valretix_banner.png";
	private static final String GIF = "http://ads.valretix.example/files/valretix_formats_ad.gif";
	private Activity game;
	private AdPlugin plugin;
	/**
	 * Filled from SDK threads and the main looper while await scans it, hence copy-on-write.
	 */
	private final List<String> results = new CopyOnWriteArrayList<String>();
	private final PluginResultListener listener = new PluginResultListener() {
		@Override
		public void onHandlePluginResult(PluginResult result) {
			results.add(result.getStatus() + ":" + result.getMessage());
		}
	};

	@Before
	public void setUp() throws Exception {
		ValretixAdTest.resetSdk();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		ValretixAd.initialize(game, "formats", null);
		plugin = AdPlugin.getInstance();
	}

	/** Runs the main looper until a result starts with prefix, or 10 s pass. */
	private String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Unlike ValretixAdTest.waitUntil, a timeout here throws, and the message lists every
		// result so far. Otherwise it returns the first matching result in arrival order.
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (String r : new ArrayList<String>(results)) {
				if (r.startsWith(prefix)) {
					return r;
				}
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no " + prefix + " in " + results);
	}

	private List<View> windows() {
		// Views added to the window manager; tests take the last entry as the window just shown.
		return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
	}

	/** One product of the given id. */
	private static String product(int id, String pic, int showTime) {
		// For id 1 the ad_info_id becomes "41", because the id is appended to a leading 4, and
		// tests look for that value in results. Tests adjust screen_type and screen_ratio by
		// replacing their text.
		return "[{\"id\":\"" + id + "\",\"product_name\":\"Mail Race\",\"product_package\":\"com.example.mailrace\","
				+ "\"product_url\":\"http://ads.valretix.example/files/postmanrun.html\",\"click_type_object\":\"{}\","
				+ "\"ad_info_detail\":{\"ad_info_id\":\"4" + id + "\",\"ad_pic_url\":\"" + pic + "\",\"screen_type\":2,"
				+ "\"screen_ratio\":0.8,\"show_time\":" + showTime + "}}]";
	}

	/** The activity the SDK started from its application context. */
	private Intent startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the SDK asked of the service since the last call: an analysis event type, or the action. */
	private static List<String> events() {
		List<String> asked = new ArrayList<String>();
		Intent i;
		// Draining the queue means each call reports only what arrived since the previous call, so
		// tests call events() once to discard older intents before the step they check.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String action = i.getStringExtra("action");
			// An analysis intent becomes its type number, such as "4"; any other intent keeps its
			// action, such as "action_download".
			asked.add("action_analysis".equals(action) ? String.valueOf(i.getIntExtra("type", 0)) : action);
		}
		return asked;
	}

	@Test
	public void preloadedInterstitialPlaysItsGifAndClosesByItsButton() throws Exception {
		// A GIF picture with show_time 0; this ad is closed by its button below.
		StandInServer.answer("/ads/notembedded", 200, product(1, GIF, 0));
		plugin.preloadPromotionAd(game, 3, "PROMOTION", listener);
		// The preload's message is the product JSON, so ad_info_id 41 shows that product 1 was
		// cached.
		assertTrue(await("OK:{").contains("\"ad_info_id\":\"41\""));
		assertTrue(StandInServer.requests.toString().contains("block_id=PROMOTION"));
		assertTrue(plugin.isCachedProductReady(3, "PROMOTION"));
		assertTrue(plugin.getCachedProduct(3, "PROMOTION").contains("valretix_formats_ad.gif"));
		results.clear();
		StandInServer.requests.clear();
		// The refresh must ask the server again for the same block, which the cleared request log
		// confirms.
		plugin.refreshPromotionAd(game, 3, "PROMOTION", listener);
		await("OK:{");
		assertTrue(StandInServer.requested("GET /ads/notembedded?", "block_id=PROMOTION"));

		// Discards earlier service intents so the final check sees only those from showing and
		// closing.
		events();
		results.clear();
		plugin.showCachedPromotionAd(game, 3, "PROMOTION", listener);
		await("OK:onAdPresent");
		// The newest window's first child is the content. In it, child 0 holds the picture, child
		// 1 an image that must have a drawable, and child 2 the control clicked below to close.
		ViewGroup content = (ViewGroup) ((ViewGroup) windows().get(windows().size() - 1)).getChildAt(0);
		ImageView picture = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(picture.getBackground() instanceof GifDrawable);
		assertNotNull(((ImageView) content.getChildAt(1)).getDrawable());
		// Moving the clock on 50 ms lets the GIF pass its first frame, which shows as a drawable
		// level above 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(picture.getBackground().getLevel() > 0);
		content.getChildAt(2).performClick();
		await("OK:onAdDismiss");
		// Showing and closing send analysis types 2 and 3; containsAll ignores their order and any
		// other intents.
		assertTrue(events().containsAll(Arrays.asList("2", "3")));
	}

	@Test
	public void activatedInterstitialLoadsClosesAfterItsShowTimeAndActsOnAClick() throws Exception {
		// show_time 1 makes this ad close by itself after one second of main looper time.
		StandInServer.answer("/ads/notembedded", 200, product(2, BANNER, 1));
		// Besides onAdPresent, the asynchronous call also reports a bare "OK:", which the next
		// assertion checks.
		plugin.activatePromotionAdAsyn(game, 2, "PROMOTION", listener);
		await("OK:onAdPresent");
		assertTrue(results.contains("OK:"));
		// Moving the clock on by the show time leads to the dismiss.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await("OK:onAdDismiss");

		results.clear();
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		await("OK:onAdPresent");
		ViewGroup content = (ViewGroup) ((ViewGroup) windows().get(windows().size() - 1)).getChildAt(0);
		events();
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		// A click on the picture reports the product URL after a "|", opens it with a VIEW intent
		// and sends analysis type 4.
		assertEquals("OK:onAdActionCallback|http://ads.valretix.example/files/postmanrun.html", await("OK:onAdAction"));
		assertEquals(Intent.ACTION_VIEW, startedActivity().getAction());
		assertTrue(events().contains("4"));
	}

	@Test
	public void noProductARefusedBlockAndACancelShowNothing() throws Exception {
		StandInServer.answer("/ads/notembedded", 200, "[]");
		// With no products, the subtype 4 preload fails with an ERROR result, while activating
		// subtype 2 reports onAdFailed as an OK result.
		plugin.preloadPromotionAd(game, 4, "PROMOTION", listener);
		await("ERROR:");
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		await("OK:onAdFailed");

		results.clear();
		long end = System.currentTimeMillis() + 10000;
		while (BlockConfigManager.getInstance().isBlockAllowed("UNLISTED") && System.currentTimeMillis() < end) {
			Thread.sleep(20); // the block list the server gave at start-up is stored
		}
		StandInServer.requests.clear();
		// UNLISTED is missing from the stored block list, so the SDK fails it without sending a
		// request, as the request log confirms.
		plugin.activatePromotionAd(game, 2, "UNLISTED", listener);
		await("OK:onAdFailed");
		assertFalse(StandInServer.requests.toString().contains("UNLISTED"));

		results.clear();
		// reset drops the empty answer set at the start of this test.
		StandInServer.reset();
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		// Each cancel comes right after its request, before the looper runs, so neither
		// interstitial may be presented.
		plugin.cancelTopPreemptive();
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		plugin.cancelAllPreemptive();
		// Waits for any OK result, then idles one more second so that a late onAdPresent would
		// still be caught.
		await("OK:");
		long settled = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < settled) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(results.contains("OK:onAdPresent"));
	}

	@Test
	public void exitDialogShowsThePreloadedPictureAndItsButtonsReachTheListener() throws Exception {
		StandInServer.answer("/ads/notembedded", 200, product(3, BANNER, 0));
		// The exit dialog is shown with the labels Stay and Leave on its two buttons.
		plugin.showQuiltAdView(game, "", "Stay", "Leave", listener);
		ExitDialogCheck first = new ExitDialogCheck();
		assertEquals("Stay", first.left.getText().toString());
		assertEquals("Leave", first.right.getText().toString());
		// release sends a touch down and up; the left button reports onLeft and closes the dialog.
		first.release(first.left);
		assertEquals("OK:onAdActionCallback|onLeft", await("OK:onAdActionCallback"));
		assertFalse(first.dialog.isShowing());
		long end = System.currentTimeMillis() + 10000;
		// The first dialog also caches a product under subtype 2 and block QUIT. The loop waits up
		// to 10 s for it, so the second dialog has a picture to show.
		while (!plugin.isCachedProductReady(2, "QUIT") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		results.clear();
		plugin.showQuiltAdView(game, null, null, "Leave", listener);
		ExitDialogCheck second = new ExitDialogCheck();
		assertNotNull(second.picture.getDrawable());
		events();
		// A picture click opens the product page and sends analysis type 4.
		second.picture.performClick();
		assertEquals(Intent.ACTION_VIEW, startedActivity().getAction());
		assertTrue(events().contains("4"));
		plugin.showQuiltAdView(game, null, null, "Leave", listener);
		ExitDialogCheck third = new ExitDialogCheck();
		// The right button reports onRight.
		third.release(third.right);
		assertEquals("OK:onAdActionCallback|onRight", await("OK:onAdActionCallback"));
	}

	/** The exit dialog on screen, once shown. */
	private final class ExitDialogCheck {
		final Dialog dialog;
		final TextView left;
		final TextView right;
		final ImageView picture;

		/**
		 * Polls up to 10 s for the latest dialog to be showing. In its layout the first child
		 * holds the picture and the second the buttons, whose first and last children are left and
		 * right.
		 */
		ExitDialogCheck() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			Dialog shown;
			do {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				shown = ShadowDialog.getLatestDialog();
			} while ((shown == null || !shown.isShowing()) && System.currentTimeMillis() < end);
			dialog = shown;
			ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
			ViewGroup layout = (ViewGroup) root.getChildAt(0);
			picture = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
			ViewGroup buttons = (ViewGroup) layout.getChildAt(1);
			left = (TextView) buttons.getChildAt(0);
			right = (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
		}

		void release(View button) {
			// The buttons are driven by touch events rather than performClick: a down and then an
			// up, both at time 0 and position (0,0).
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
	}

	/**
	 * row("2", pkg, "{}") gives ad_info_id "42", the name "Game 2" and the text "Text 2"; click
	 * becomes the click_type_object string.
	 */
	private static String row(String id, String pkg, String click) {
		return "{\"id\":\"" + id + "\",\"product_name\":\"Game " + id + "\",\"product_package\":\"" + pkg + "\","
				+ "\"product_url\":\"http://dl.example/files/valretix_game.apk\",\"click_type_object\":\"" + click + "\","
				+ "\"ad_info_detail\":{\"ad_info_id\":\"4" + id + "\",\"ad_name\":\"Game " + id + "\",\"ad_desc\":\"Text " + id + "\","
				+ "\"ad_pic_url\":\"http://ads.valretix.example/files/valretix_icon.png\"}}";
	}

	@Test
	public void listWindowShowsRowsWhoseButtonsTellTheStateAndClosesByBackOrItsButton() throws Exception {
		// Row 1's package is installed, so its button must show the label for an installed
		// product.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(game.getPackageManager()).installPackage(installed);
		// After Java and JSON unescaping, click_type_object holds
		// {"inner_install_manage":{"file_md5":"m1"}} for rows 1 and 3.
		String md5 = "{\\\"inner_install_manage\\\":{\\\"file_md5\\\":\\\"m1\\\"}}";
		StandInServer.answer("/ads/notembedded", 200, "[" + row("1", "com.example.installed", md5) + ","
				+ row("2", "com.example.page", "{}") + "," + row("3", "com.example.game", md5) + "]");
		plugin.preloadAdList(game, listener);
		// substring(3) cuts off "OK:", leaving the JSON array of the three preloaded products.
		JSONArray preloaded = new JSONArray(await("OK:[").substring(3));
		assertEquals(3, preloaded.length());
		assertTrue(preloaded.getString(1).contains("\"ad_name\":\"Game 2\""));

		results.clear();
		plugin.showListAdView(game, "list", listener);
		await("OK:onAdPresent");
		ViewGroup content = (ViewGroup) ((ViewGroup) windows().get(windows().size() - 1)).getChildAt(0);
		ListView list = (ListView) content.getChildAt(1);
		// Expected labels: des_4 for the installed row with an md5, des_2 for the row without one,
		// and des_1 for the row with an md5 that is not installed.
		String[] labels = { "ad_list_action_des_4", "ad_list_action_des_2", "ad_list_action_des_1" };
		for (int i = 0; i < 3; i++) {
			// getView builds each row straight from the adapter, so the rows are checked without
			// laying out the list.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(100)).getDrawable());
			assertEquals("Game " + (i + 1), ((TextView) row.findViewById(101)).getText().toString());
			assertEquals("Text " + (i + 1), ((TextView) row.findViewById(102)).getText().toString());
			assertEquals(String.valueOf(plugin.getString(labels[i])), ((TextView) row.findViewById(104)).getText().toString());
		}
		events();
		// Clicking row 3, not installed, sends analysis type 4 and then hands the download to the
		// service, in that order.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(Arrays.asList("4", "action_download"), events());

		((View) content.getParent()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the window root dismisses the list; after another second of looper time, its
		// window is gone from the window manager.
		await("OK:onAdDismiss");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(windows().contains(content.getParent()));

		results.clear();
		plugin.showListAdView(game, "list", listener);
		await("OK:onAdPresent");
		content.findViewById(112).performClick();
		await("OK:onAdDismiss");
	}

	@Test
	public void nativeGroupGivesItsTemplatesCountsTheImpressionClicksAndHearsTheDownload() throws Exception {
		// Asks for one native ad of 640x100 for block NATIVE; the same listener receives both
		// kinds of results.
		plugin.createNativeGroupAds(game, "NATIVE", 640, 100, 1, listener, listener);
		// The message after "OK:" is the group as JSON, which Gson turns back into a
		// ValretixGroupNativeAd.
		ValretixGroupNativeAd group = new Gson().fromJson(await("OK:{").substring(3), ValretixGroupNativeAd.class);
		ValretixNativeAd ad = group.getNativeAds().get(0);
		assertEquals("Parcel Drop", ad.title);
		assertEquals(1, ad.download_state);
		assertTrue(group.getTemplateGroupNativeView(game) instanceof NativeAdListView);
		assertTrue(ad.getTemplateNativeView(game) instanceof NativeAdBannerView);
		assertTrue(ad.getTextTemplateNativeView(game) instanceof NativeAdItemView);
		final List<Integer> states = new ArrayList<Integer>();
		ad.setDownloadListener(new ValretixNativeAd.ValretixDownloadListener() {
			@Override
			public void onStateUpdate(int status, String packageName) {
				states.add(status);
			}
		});

		results.clear();
		events();
		// A click before attachToView reports nothing. Once attached, attaching reports an OK
		// result and the click an ERROR result, each starting with the ad's id.
		ad.handleClick();
		assertTrue(results.isEmpty());
		ad.attachToView(new FrameLayout(game));
		assertTrue(results.get(0).startsWith("OK:{\"id\":\"" + ad.id));
		ad.handleClick();
		assertTrue(results.get(1).startsWith("ERROR:{\"id\":\"" + ad.id));
		// Attaching sent type 2, and the click sent type 4 and the download action; the earlier,
		// unattached click sent nothing.
		assertEquals(Arrays.asList("2", "4", "action_download"), events());
		// the service's download broadcast, as AdUtils' receiver hands it on
		NativeAdFactory.dispatchDownloadAction("ss_cb_start", "parceldrop1", null);
		// The start broadcast for parceldrop1 reaches the download listener as state 3.
		assertEquals(Arrays.asList(3), states);
		ad.detachView();
		ad.handleClick();
		// After detachView a click adds no result, so the count stays at two.
		assertEquals(2, results.size());

		results.clear();
		// At 1280x720 the template card is a CustomizedAdView, where the 640x100 ad gave a
		// NativeAdBannerView.
		plugin.createNativeGroupAds(game, "NATIVE", 1280, 720, 1, listener, listener);
		ad = new Gson().fromJson(await("OK:{").substring(3), ValretixGroupNativeAd.class).getNativeAds().get(0);
		View card = ad.getTemplateNativeView(game);
		assertTrue(card instanceof CustomizedAdView);

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.parceldrop";
		shadowOf(game.getPackageManager()).installPackage(installed);
		// With the ad's package installed, the group request fails with the message checked below.
		plugin.createNativeGroupAds(game, "NATIVE", 640, 100, 1, listener, listener);
		assertEquals("ERROR:some app is install!", await("ERROR:some"));
	}

	@Test
	public void aListWindowDismissedWithItsScreenIsBuiltAgainForTheNextScreen() throws Exception {
		StandInServer.answer("/ads/notembedded", 200, "[" + row("1", "com.example.page", "{}") + "]");
		plugin.showListAdView(game, "list", listener);
		await("OK:onAdPresent");
		// dismissBanner closes the list window; the next screen's request must then build a new
		// window on that activity, as the context check shows.
		AdManager.dismissBanner();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		results.clear();
		plugin.showListAdView(next, "list", listener);
		await("OK:onAdPresent");
		assertSame(next, windows().get(windows().size() - 1).getContext());
	}

	@Test
	public void cancelledInterstitialsAreLetGo() throws Exception {
		StandInServer.answer("/ads/notembedded", 200, "[]");
		// A live reference to AdManager's static listItems, so its size can be read after each
		// call.
		List<?> held = ReflectionHelpers.getStaticField(AdManager.class, "listItems");
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		// Two requests are pending: cancelTopPreemptive drops one entry and cancelAllPreemptive
		// the rest.
		int shown = held.size();
		plugin.cancelTopPreemptive();
		assertEquals(shown - 1, held.size());
		plugin.cancelAllPreemptive();
		assertTrue(held.isEmpty());
		// Waits up to 10 s for one result from each request; waitUntil does not fail on timeout.
		ValretixAdTest.waitUntil(() -> results.size() == 2);
	}

	/** Subtype 1 takes a lone product only when it suits the orientation, and keeps its picture of the exact size. */
	@Test
	public void aLoneProductMustSuitTheOrientationAndItsExactSizePictureStaysUsable() throws Exception {
		// screen type 0 is landscape, and the test screen is portrait
		StandInServer.answer("/ads/notembedded", 200, product(5, BANNER, 0).replace("\"screen_type\":2", "\"screen_type\":0"));
		// Subtype 1 rejects this landscape product on the portrait screen, so the preload reports
		// ERROR.
		plugin.preloadPromotionAd(game, 1, "PROMOTION", listener);
		await("ERROR:");

		// on the 320x470 screen, ratio 0.15 asks for 48x80: the picture's own size
		String full = "http://ads.valretix.example/files/valretix_formats_full.png";
		// Replacing "0.8," changes only screen_ratio, since that text appears just once in
		// product().
		StandInServer.answer("/ads/notembedded", 200, product(6, full, 0).replace("0.8,", "0.15,"));
		plugin.preloadPromotionAd(game, 1, "PROMOTION", listener);
		assertTrue(await("OK:{").contains("\"ad_info_id\":\"46\""));
		// The cache key is the scaler's class name, a colon and the URL at 48x80; a bitmap that is
		// not recycled can still be drawn.
		Bitmap picture = ImageLoader.getInstance(game).getCachedBitmap(48, 80,
				"com.valretix.android.ad.provider.PreemptiveProvider$BitmapScaler:" + full);
		assertFalse(picture.isRecycled());
	}

	/** An interstitial whose ratio would make it taller than the screen is shrunk to fit. */
	@Test
	public void anInterstitialTooLargeForTheScreenIsShrunkToFit() throws Exception {
		StandInServer.answer("/ads/notembedded", 200, product(7, BANNER, 0).replace("0.8,", "1,"));
		plugin.activatePromotionAd(game, 2, "PROMOTION", listener);
		await("OK:onAdPresent");
		ViewGroup content = (ViewGroup) ((ViewGroup) windows().get(windows().size() - 1)).getChildAt(0);
		ViewGroup.LayoutParams frame = content.getChildAt(0).getLayoutParams();
		int[] screen = DisplayUtils.getScreenSize(game);
		// If the check fails, the message gives the actual width x height.
		assertTrue(frame.width + "x" + frame.height, frame.width <= screen[0] && frame.height <= screen[1]);
	}

	@Test
	public void aListWithoutItemsAndACardWithoutProductStillBuild() {
		// A list with null items must still build, and a bare NativeAdItem gives the card's button
		// the ad_list_action_des_3 label.
		assertNotNull(new NativeAdListView(game, null));
		NativeAdItem bare = new NativeAdItem();
		View card = new CustomizedAdView(game, bare);
		assertEquals(String.valueOf(plugin.getString("ad_list_action_des_3")),
				((TextView) card.findViewById(103)).getText().toString());
	}

	@Test
	public void aTextRowKeepsItsDescriptionBesideTheButtonAndHearsTheDownloadOnlyWhileShown() throws Exception {
		plugin.createNativeGroupAds(game, "NATIVE", 640, 100, 1, listener, listener);
		ValretixNativeAd ad = new Gson().fromJson(await("OK:{").substring(3), ValretixGroupNativeAd.class)
				.getNativeAds().get(0);
		NativeAdItem item = NativeAdFactory.findAdItem(ad.id);
		// new char[1000] is all '\0', so the replace yields 1000 x characters.
		item.description = new String(new char[1000]).replace('\0', 'x');
		// The callback count before any view is shown, to compare with after the row is removed.
		int before = item.getCallbacks().size();
		NativeAdItemView row = (NativeAdItemView) ad.getTextTemplateNativeView(game);
		// Measured at exactly 720 wide with unbounded height and then laid out, so the
		// description's right edge can be compared with view 105's left edge.
		row.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 720, row.getMeasuredHeight());
		assertTrue(row.findViewById(102).getRight() <= row.findViewById(105).getLeft());

		ViewGroup screen = (ViewGroup) game.findViewById(android.R.id.content);
		screen.addView(row);
		// Adding the row to the screen registers its callback; the two refresh calls must not add
		// more.
		int shown = item.getCallbacks().size();
		row.refresh();
		row.refresh();
		assertEquals(shown, item.getCallbacks().size());
		TextView button = (TextView) row.findViewById(103);
		// Removing the row brings the count back down and stops it hearing downloads. The
		// broadcast below leaves the button at des_1, while after the row is shown again the same
		// broadcast turns it to des_5.
		screen.removeView(row);
		assertEquals(before, item.getCallbacks().size());
		NativeAdFactory.dispatchDownloadAction("ss_cb_start", "parceldrop1", null);
		assertEquals(String.valueOf(plugin.getString("ad_list_action_des_1")), button.getText().toString());
		screen.addView(row);
		NativeAdFactory.dispatchDownloadAction("ss_cb_start", "parceldrop1", null);
		assertEquals(String.valueOf(plugin.getString("ad_list_action_des_5")), button.getText().toString());
	}
}
