/*
 * Runs TinIAP's purchase flow and operator lookup under Robolectric, with a shadow that turns the
 * two purchase callbacks into entries in a shared list. setUp clears that list and TinIAP's static
 * instance and teleOperatorName fields, sets a SIM subscriber id and then starts the JoJoPostman
 * activity, so each test begins from the same state. purchase() calls TinIAP.purchase, runs the
 * main looper and checks that the latest dialog has closed. The outcome then follows
 * GameInterface's static paid flag, which one test sets and restores in a finally block.
 */
package com.brinovel.libtinman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import com.brinovel.JoJoPostman.JoJoPostman;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinIAPTest.ShadowTinIAP.class, instrumentedPackages = "com.brinovel.libtinman")
public class TinIAPTest {

	/** Records the engine's purchase callbacks. */
	@Implements(TinIAP.class)
	public static class ShadowTinIAP {
		/**
		 * Static and shared by every test; setUp clears it, so the string compared at the end
		 * holds only that test's callbacks.
		 */
		static List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void onPurchaseSuccess(String paycode, String name) {
			// Each entry reads like "success p001 gold", so after one call the list's toString is
			// "[success p001 gold]".
			calls.add("success " + paycode + " " + name);
		}

		@Implementation
		protected static void onPurchaseError(String paycode, String name) {
			calls.add("error " + paycode + " " + name);
		}
	}

	private Application app;

	/**
	 * Writes a static field by name, private or not; the null target passed to f.set is what makes
	 * it a static write.
	 */
	static void setStatic(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		ShadowTinIAP.calls.clear();
		// Clearing these statics makes TinIAP start without what the previous test stored in them.
		setStatic(TinIAP.class, "instance", null);
		setStatic(TinIAP.class, "teleOperatorName", null);
		app = RuntimeEnvironment.getApplication();
		// A subscriber id is in place before the activity is built;
		// teleOperatorsFollowsChannelAndImsi replaces it case by case.
		setSim("46000123456789");
		Robolectric.buildActivity(JoJoPostman.class).setup();
	}

	private void setSim(String imsi) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
	}

	private void purchase() {
		TinIAP.purchase("p001", "gold", "6");
		// idle() runs the work that purchase queued on the main looper, so the dialog and the
		// callbacks have run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedPurchaseReachesOnPurchaseError() {
		purchase();
		assertEquals("[error p001 gold]", ShadowTinIAP.calls.toString());
	}

	@Test
	public void paidPurchaseReachesOnPurchaseSuccess() throws Exception {
		// The finally block sets paid back to false even when the purchase check fails, so later
		// tests do not see a paid GameInterface.
		setStatic(GameInterface.class, "paid", true);
		try {
			purchase();
		} finally {
			setStatic(GameInterface.class, "paid", false);
		}
		assertEquals("[success p001 gold]", ShadowTinIAP.calls.toString());
	}

	@Test
	public void teleOperatorsFollowsChannelAndImsi() throws Exception {
		// Each pair is a subscriber id and the operator expected for it; a null id gives
		// "unknown", and "31026000" still gives "mobile".
		String[][] cases = { { "46002000", "mobile" }, { "46001000", "unicom" }, { "46003000", "telecom" },
				{ "31026000", "mobile" }, { null, "unknown" } };
		for (String[] c : cases) {
			setSim(c[0]);
			// c[0] is the assertion message, so a failure names the subscriber id that gave the
			// wrong operator.
			assertEquals(c[0], c[1], TinIAP.teleOperators());
		}
		// With the UMENG_CHANNEL meta-data set to "189store", the "telecom" asserted below comes
		// from the channel rather than from the "46000000" id.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "189store");
		setSim("46000000");
		assertEquals("telecom", TinIAP.teleOperators());
	}
}
