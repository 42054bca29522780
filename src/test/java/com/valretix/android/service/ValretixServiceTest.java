/*
 * Drives ValretixService end to end under Robolectric: each test calls AdPlugin's public methods,
 * then deliver() replays the service Intents the SDK recorded onto one ServiceController.
 * waitUntil() keeps delivering those Intents and idling the main looper while background work
 * posts to the local StandInServer. Assertions read the server's request log (parsed by
 * reports()), the events stored in DownloadRecords, and shadowed notifications, started activities
 * and download state strings. Downloads are steered by routing the package path on the server,
 * often behind a latch that holds the response so a pause or cancel can arrive mid-transfer. setUp
 * resets the SDK, and tearDown destroys the service and interrupts sync threads so state does not
 * carry into the next test.
 */
package com.valretix.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valretix.android.ValretixAd;
import com.valretix.android.ValretixAdTest;
import com.valretix.android.ad.AdDataStore;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.service.analysis.AdAnalysis;
import com.valretix.lib.config.LibConfig;
import com.valretix.lib.plugin.PluginResultListener;

import host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The service's jobs through AdPlugin's public calls; the test builds ValretixService from the recorded Intents. */
@RunWith(RobolectricTestRunner.class)
public class ValretixServiceTest {

	/**
	 * Path of the served package under StandInServer.DIR; route() keys on it, and tests read the
	 * expected bytes from the same file.
	 */
	private static final String APK = "/files/valretix_service_game.apk";
	/**
	 * AdDataStore.Maths.getCachePath(URL) gives where the finished file lands; the same path plus
	 * ".tmp" is the partial file.
	 */
	private static final String URL = "http://dl.example" + APK;
	/**
	 * Passed to every download and named again in the ACTION_PACKAGE_ADDED broadcast that ends
	 * one.
	 */
	private static final String PKG = "com.example.parceldrop";

	private Activity game;
	private Application app;
	private AdPlugin plugin;
	/**
	 * Built lazily by deliver() from the first recorded Intent; setting it back to null makes the
	 * next delivered Intent build a fresh service.
	 */
	private ServiceController<ValretixService> service;
	private final List<String> results = new ArrayList<String>();
	/**
	 * Each plugin result is kept as "status:message", e.g. "OK:3"; tests compare whole strings or
	 * strip the three-character "OK:" prefix.
	 */
	private final PluginResultListener listener = r -> results.add(r.getStatus() + ":" + r.getMessage());

	@Before
	public void setUp() throws Exception {
		// Clears SDK state left by an earlier test before a fresh activity is built; its
		// application is where the recorded service Intents and started activities are read.
		ValretixAdTest.resetSdk();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		app = game.getApplication();
	}

	/** The service's process ends: the service is destroyed and its waiting sync thread goes with it. */
	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		// Interrupting every SyncTask thread ends its wait, so a thread from one test is not still
		// running when the next test starts.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof com.valretix.android.service.sync.SyncTask) {
				t.interrupt();
			}
		}
	}

	private void start() throws Exception {
		// Initialization records the service Intents; delivering them at once gives each test a
		// created, started service before its first plugin call.
		ValretixAd.initialize(game, "svc-key", null);
		plugin = AdPlugin.getInstance();
		deliver();
	}

	/** The host's part: the service intents the SDK recorded run on ValretixService. */
	private void deliver() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Only the first Intent builds the service; every Intent, the first included, then
			// goes through startCommand, so each recorded command is run once.
			if (service == null) {
				service = Robolectric.buildService(ValretixService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	/** Delivers service intents and runs the main looper until the condition holds or 10 s are up. */
	private boolean waitUntil(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms against a 10000 ms deadline and returns false on timeout rather than
		// throwing, so callers wrap it in assertTrue; each round first delivers Intents queued
		// since the last one, then runs main-looper tasks.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			deliver();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** The entries of this eventtype in the report posts. */
	private static List<JSONObject> reports(int eventType) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Walks a copy of the request list, so the loop works on a snapshot while requests keep
		// arriving.
		for (String r : new ArrayList<String>(StandInServer.requests)) {
			if (r.startsWith("POST /report ")) {
				// A report post is logged as "POST /report " followed by a JSON array; that prefix
				// is 13 characters, so substring(13) leaves the array, and one post can carry
				// several entries of different types.
				JSONArray array = new JSONArray(r.substring(13));
				for (int i = 0; i < array.length(); i++) {
					if (array.getJSONObject(i).optInt("eventtype") == eventType) {
						found.add(array.getJSONObject(i));
					}
				}
			}
		}
		return found;
	}

	/** The serial number of a stored event of this type that is not marked posted, or null. */
	private static String unposted(int eventType) {
		// Returns the first match only; tests use it as a yes/no check and to read a serial.
		for (DownloadRecords.EventRecord e : DownloadRecords.getEvents()) {
			if (e.eventType == eventType) {
				return e.serialNum;
			}
		}
		return null;
	}

	/** Whether an event of this type waits in the analysis queue, which it leaves once its post is tried. */
	private static boolean pending(int eventType) {
		// Reads the private fields instance, pendingEvents and eventType by name through
		// reflection, so renaming any of them breaks this helper at run time, not at compile time;
		// the list is walked while holding the AdAnalysis class lock.
		Object analysis = ReflectionHelpers.getStaticField(AdAnalysis.class, "instance");
		synchronized (AdAnalysis.class) {
			for (Object e : (List<?>) ReflectionHelpers.getField(analysis, "pendingEvents")) {
				if ((Integer) ReflectionHelpers.getField(e, "eventType") == eventType) {
					return true;
				}
			}
		}
		return false;
	}

	private Notification notice(String md5) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the md5's hashCode as the notification id, so a download's notices must be posted
		// under that id; null means none is showing.
		return shadowOf(nm).getNotification(md5.hashCode());
	}

	private void assertInstallerOpened(String md5) throws Exception {
		// The installer starts only after background work, so the helper waits for any started
		// activity before taking it.
		assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent installer = shadowOf(app).getNextStartedActivity();
		// The installer must point at URL's cache file, and that file must equal the served
		// package byte for byte, which catches a short or doubled write; the state string must end
		// as "4".
		File apk = new File(AdDataStore.Maths.getCachePath(URL));
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(Files.readAllBytes(new File(StandInServer.DIR, APK).toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals("4", plugin.getDownloadState(md5, URL));
	}

	/** Starts a download of the package whose request waits at the stand-in until the test releases it. */
	private CountDownLatch heldDownload(String md5) throws Exception {
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		byte[] apk = Files.readAllBytes(new File(StandInServer.DIR, APK).toPath());
		// The handler signals that the request arrived, then blocks up to 10 s on release; if the
		// test never releases, it still answers after that timeout.
		StandInServer.route(APK, (method, params) -> {
			requested.countDown();
			release.await(10, TimeUnit.SECONDS);
			return new StandInServer.Answer(200, apk);
		});
		plugin.download(PKG, URL, "Parcel Drop", 1, md5, "{}");
		deliver();
		// Returning only once the request reached the server means a pause or cancel sent next
		// lands during the transfer, not before it starts.
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		return release;
	}

	/** What a tap on the progress notice sends. */
	private void pause(String md5) {
		// The md5 travels as the fragment of the data Uri, with CATEGORY_DEFAULT added; idling
		// then runs the receiver on the main thread before the test goes on.
		Intent pause = new Intent("ss_download_pause_action").addCategory(Intent.CATEGORY_DEFAULT);
		app.sendBroadcast(pause.setData(Uri.fromParts("download://", "id", md5)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventsAndListsArePostedToTheReportPathAndTheStoredOnesMarkedPosted() throws Exception {
		start();
		// One type-4 event and a list of two products are sent; the wait also requires exactly one
		// type-17 entry besides them.
		plugin.adAnalysis(4, 1, 0, "BANNER", 0);
		plugin.adAnalysisList(2, "list", Arrays.asList(new Product(), new Product()));
		assertTrue(waitUntil(() -> reports(4).size() == 1 && reports(2).size() == 2 && reports(17).size() == 1));

		String serial = reports(4).get(0).getString("serial_num");
		// The serial in the posted entry must match a stored record.
		assertNotNull(DownloadRecords.findRecord(4, serial, null));
		// Both stored events must then lose their unposted status; waiting covers the gap between
		// the post and the marking.
		assertTrue(waitUntil(() -> unposted(4) == null && unposted(17) == null));
		for (String r : new ArrayList<String>(StandInServer.requests)) {
			// Only report posts whose first entry is type 2 are checked, and each must hold both
			// list entries, so a list goes out as one post, not one per product.
			if (r.startsWith("POST /report [{") && new JSONArray(r.substring(13)).getJSONObject(0).getInt("eventtype") == 2) {
				assertEquals(2, new JSONArray(r.substring(13)).length());
			}
		}
	}

	@Test
	public void aFailedPostStaysStoredAndIsSentWhenTheNetworkComesBack() throws Exception {
		start();
		String server = LibConfig.baseUrl;
		// An unreachable base URL makes the post fail; the finally restores it so later posts
		// reach StandInServer again.
		LibConfig.baseUrl = "http://offline.example/";
		try {
			plugin.adAnalysis(4, 1, 0, "BANNER", 0);
			assertTrue(waitUntil(() -> unposted(4) != null && !pending(4))); // its post was tried
		} finally {
			LibConfig.baseUrl = server;
		}
		// Nothing reached the server, yet the event stays stored; its serial is kept to compare
		// with the resent entry.
		assertTrue(reports(4).isEmpty());
		String serial = unposted(4);

		// The connectivity broadcast alone must trigger the resend; the matching serial shows the
		// stored event was sent, not a new one created.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitUntil(() -> reports(4).size() == 1 && unposted(4) == null));
		assertEquals(serial, reports(4).get(0).getString("serial_num"));
	}

	@Test
	public void aDownloadShowsItsProgressOpensTheInstallerAndEndsWhenThePackageIsAdded() throws Exception {
		// with the install sound on, the service is not silent: the finished download keeps a notice
		StandInServer.answer("/adsconfig/configapp", 200,
				"{\"install\":{\"sound\":true},\"downloader\":{\"pause\":true},\"quit\":{\"quit\":true}}");
		start();
		// held, so that the main looper runs only after the whole package is in
		heldDownload("parcel-md5").countDown();
		// Waits without asserting for the finished file written on the background thread; a
		// timeout surfaces only in the assertions that follow.
		File apk = new File(AdDataStore.Maths.getCachePath(URL));
		long end = System.currentTimeMillis() + 10000;
		while (!apk.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Running one task at a time and stopping at the first notice catches the progress text
		// before later queued tasks replace it with the finished notice.
		while (notice("parcel-md5") == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(notice("parcel-md5")).getContentText().toString().endsWith("% downloaded, tap to pause"));

		assertInstallerOpened("parcel-md5");
		// After the installer opens, the same notification id shows the finished title and the
		// install prompt.
		assertEquals("Parcel Drop downloaded", shadowOf(notice("parcel-md5")).getContentTitle());
		assertEquals("Tap to install", shadowOf(notice("parcel-md5")).getContentText());
		assertTrue(waitUntil(() -> reports(5).size() == 1 && reports(8).size() == 1));

		// The broadcast names PKG, the package passed to download; it must yield one type-10
		// report and remove the notice.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		assertTrue(waitUntil(() -> reports(10).size() == 1));
		assertNull(notice("parcel-md5"));
	}

	@Test
	public void aPausedDownloadContinuesFromItsNotification() throws Exception {
		start();
		CountDownLatch release = heldDownload("pause-md5");

		// The pause is sent while the server holds the response, so the body arrives at a paused
		// download, which must stop in state "2" without opening the installer.
		pause("pause-md5");
		release.countDown();
		assertTrue(waitUntil(() -> "2".equals(plugin.getDownloadState("pause-md5", URL)) && reports(7).size() == 1));
		Notification paused = notice("pause-md5");
		assertEquals("Paused, tap to continue", shadowOf(paused).getContentText());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// Sending the notice's own PendingIntent must resume the download through to the full
		// file.
		paused.contentIntent.send();
		assertInstallerOpened("pause-md5");
	}

	@Test
	public void aPartLeftInTheDownloadFolderIsContinuedWithARangedGet() throws Exception {
		start();
		File part = new File(AdDataStore.Maths.getCachePath(URL) + ".tmp");
		part.getParentFile().mkdirs();
		// A 5000-byte prefix of the package is left as the part file before the download starts;
		// the whole-file check in assertInstallerOpened shows the rest was joined on correctly,
		// with one type-6 report and no type-5 report expected.
		Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(new File(StandInServer.DIR, APK).toPath()), 5000));
		plugin.download(PKG, URL, "Parcel Drop", 1, "part-md5", "{}");
		deliver();
		assertInstallerOpened("part-md5");
		assertTrue(waitUntil(() -> reports(6).size() == 1 && reports(5).isEmpty()));
	}

	@Test
	public void aDownloadWithoutExtrasCompletes() throws Exception {
		start();
		// null extras in place of "{}" must not stop the download.
		plugin.download(PKG, URL, "Parcel Drop", 1, "plain-md5", null);
		deliver();
		assertInstallerOpened("plain-md5");
	}

	@Test
	public void aCancelledDownloadStopsAndDropsItsFile() throws Exception {
		start();
		CountDownLatch release = heldDownload("cancel-md5");

		// The cancel is a broadcast keyed by the md5 extra with cancel_type 1, sent while the
		// request is held; afterwards neither the part nor the finished file may exist and no
		// installer starts.
		app.sendBroadcast(new Intent("ss_download_cancel").putExtra("md5", "cancel-md5").putExtra("cancel_type", 1));
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		assertTrue(waitUntil(() -> "6".equals(plugin.getDownloadState("cancel-md5", URL))));
		String path = AdDataStore.Maths.getCachePath(URL);
		assertFalse(new File(path + ".tmp").exists() || new File(path).exists());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void theServiceCreatedAgainInItsProcessPostsAndPausesAgain() throws Exception {
		start();
		// Destroying the service and clearing the field makes deliver() build a new service from
		// the next recorded Intent, so posting and pausing are checked on a service created again
		// in the same process.
		service.destroy();
		service = null;
		plugin.adAnalysis(4, 1, 0, "BANNER", 0);
		CountDownLatch release = heldDownload("again-md5");
		pause("again-md5");
		release.countDown();
		assertTrue(waitUntil(() -> "2".equals(plugin.getDownloadState("again-md5", URL)) && reports(4).size() == 1));
	}

	@Test
	public void aNativeAdsDownloadStatesReachItsListener() throws Exception {
		start();
		plugin.createNativeGroupAds(game, "NATIVE", 100, 100, 1, listener, r -> { });
		assertTrue(waitUntil(() -> !results.isEmpty()));
		// The message after "OK:" is JSON; the id of the first entry in its "nativeads" array
		// identifies the ad to click.
		String id = new JSONObject(results.get(0).substring(3)).getJSONArray("nativeads").getJSONObject(0).getString("id");
		results.clear();

		plugin.setDownloadListener(id, listener);
		plugin.attachToView(new FrameLayout(game), id);
		plugin.handleNativeClick(id);
		// A click must give the listener exactly two results: "OK:3" first, then an error whose
		// message ends with the package file name and "|4".
		assertTrue(waitUntil(() -> results.size() == 2));
		assertEquals("OK:3", results.get(0));
		assertTrue(results.get(1).startsWith("ERROR:") && results.get(1).endsWith("valretix_game.apk|4"));
	}

	@Test
	public void paymentsAddUp() throws Exception {
		start();
		// 2.5 and 1.25 are exact in binary floating point, so their sum 3.75 can be compared with
		// == without rounding error.
		plugin.trackPayment(2.5f);
		plugin.trackPayment(1.25f);
		assertTrue(waitUntil(() -> plugin.getAddupAmount() == 3.75f));
	}

	@Test
	public void theServiceKeepsTheGameLogAndTheFunConfig() throws Exception {
		// the app config's switches reach the service through AdPlugin.updateFunConfig
		StandInServer.answer("/adsconfig/configapp", 200,
				"{\"install\":{\"sound\":false},\"downloader\":{\"pause\":false},\"quit\":{\"quit\":true}}");
		start();
		// The settings turn disabled once the config with sound and pause off has arrived; polling
		// covers the fetch after start.
		assertTrue(waitUntil(() -> !DownloadRecords.getSettings().enabled));

		// The cast relies on getSettings returning a FunConfig here; sound maps to allowVoice,
		// pause to allowPause and quit to allowQuit.
		DownloadRecords.FunConfig config = (DownloadRecords.FunConfig) DownloadRecords.getSettings();
		assertFalse(config.allowVoice || config.allowPause);
		assertTrue(config.allowQuit);
		// The game log row for this app must hold the key passed to initialize and the expected
		// channel.
		Cursor c = DownloadRecords.database.rawQuery("SELECT appkey, channel_id FROM gamelog WHERE package_name = ?",
				new String[] {app.getPackageName()});
		assertTrue(c.moveToFirst());
		assertEquals("svc-key", c.getString(0));
		assertEquals("brinovel", c.getString(1));
		c.close();
	}

	@Test
	public void aPushShowsTheBlocksAdAsANotification() throws Exception {
		start();
		plugin.push("PUSH");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notice must show; its title and link come from the ad the server returns,
		// and the request must carry block_id=PUSH.
		assertTrue(waitUntil(() -> shadowOf(nm).size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Postman Run", shadowOf(n).getContentTitle());
		assertEquals("http://ads.valretix.example/files/postmanrun.html", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertTrue(StandInServer.requests.toString().contains("block_id=PUSH"));
	}

	@Test
	public void theGameConfigIsTheServersBodyOrAServerError() throws Exception {
		start();
		// A 200 body passes through unchanged after "OK:"; a 500 answer becomes the fixed message
		// "server error" instead of its body.
		StandInServer.answer("/adsconfig/gameconfig", 200, "{\"level_bonus\":2}");
		plugin.retrieveGameConfig(listener);
		assertTrue(waitUntil(() -> results.size() == 1));
		assertEquals("OK:{\"level_bonus\":2}", results.get(0));

		StandInServer.answer("/adsconfig/gameconfig", 500, "down");
		plugin.retrieveGameConfig(listener);
		assertTrue(waitUntil(() -> results.size() == 2));
		assertEquals("ERROR:server error", results.get(1));
	}

	@Test
	public void filterItemsComeFromTheServersConfigItemsOrTheAsset() throws Exception {
		StandInServer.answer("/adsconfig/configitems", 200,
				"[{\"type\":\"default\",\"params\":\"vendors_brand\"},{\"type\":\"default\",\"params\":\"app_type\"}]");
		start();
		// Each config item's params names a key whose value is read on the device, e.g.
		// vendors_brand gives Build.BRAND and app_type the package name; waiting for app_type
		// covers the config fetch.
		assertTrue(waitUntil(() -> plugin.retrieveFilterItems().containsKey("app_type")));
		HashMap<String, Object> expected = new HashMap<String, Object>();
		expected.put("vendors_brand", android.os.Build.BRAND);
		expected.put("app_type", app.getPackageName());
		assertEquals(expected, plugin.retrieveFilterItems());

		// With the server config cleared, the items fall back to another source whose three keys
		// share none with the server's.
		AdDataStore.clearServerConfig();
		assertEquals(new java.util.HashSet<String>(Arrays.asList("net_type", "app_version", "start_times_today")),
				plugin.retrieveFilterItems().keySet());
	}

	@Test
	public void aPauseAfterTheLastChunkWasReadKeepsThatChunk() throws Exception {
		start();
		byte[] apk = Files.readAllBytes(new File(StandInServer.DIR, APK).toPath());
		File part = new File(AdDataStore.Maths.getCachePath(URL) + ".tmp");
		part.getParentFile().mkdirs();
		// The part holds every byte but the last, so the server answers 206 with that one byte
		// only.
		Files.write(part.toPath(), Arrays.copyOf(apk, apk.length - 1));
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		StandInServer.route(APK, (method, params) -> {
			requested.countDown();
			release.await(10, TimeUnit.SECONDS);
			return new StandInServer.Answer(206, Arrays.copyOfRange(apk, apk.length - 1, apk.length));
		});
		plugin.download(PKG, URL, "Parcel Drop", 1, "tail-md5", "{}");
		deliver();
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		// The pause arrives while that last-byte response is held; the download must still finish
		// and open the installer, so a chunk read at pause time is kept.
		pause("tail-md5");
		release.countDown();
		assertInstallerOpened("tail-md5");
	}

	@Test
	public void anErrorStatusFailsTheDownloadAndAWholeBodyOnResumeReplacesThePart() throws Exception {
		start();
		// A 404 must end in state "5" with no finished file left behind.
		StandInServer.route(APK, (method, params) -> new StandInServer.Answer(404, "not found"));
		plugin.download(PKG, URL, "Parcel Drop", 1, "error-md5", "{}");
		deliver();
		assertTrue(waitUntil(() -> "5".equals(plugin.getDownloadState("error-md5", URL))));
		assertFalse(new File(AdDataStore.Maths.getCachePath(URL)).exists());

		byte[] apk = Files.readAllBytes(new File(StandInServer.DIR, APK).toPath());
		File part = new File(AdDataStore.Maths.getCachePath(URL) + ".tmp");
		// The next download finds a 5000-byte part but gets a 200 with the whole package; the byte
		// check in assertInstallerOpened shows the body replaced the part instead of being
		// appended to it.
		Files.write(part.toPath(), Arrays.copyOf(apk, 5000));
		StandInServer.route(APK, (method, params) -> new StandInServer.Answer(200, apk));
		plugin.download(PKG, URL, "Parcel Drop", 1, "whole-md5", "{}");
		deliver();
		assertInstallerOpened("whole-md5");
	}
}
