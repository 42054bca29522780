/*
 * Checks the banner ads AdBase builds for two platforms: each test takes the singleton for one
 * platform, initializes it, shows the banner twice into one FrameLayout and hides it. setUp clears
 * the static ad_switchPlatform field through reflection so getInstance can pick another platform
 * in each test.
 */
package com.zenririo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.baidu.ops.appunion.sdk.banner.BaiduBanner;
import com.brinovel.JoJoPostman.JoJoPostman;
import com.zenririo.ad.model.TinMoblieADInit;

import java.lang.reflect.Field;

import net.youmi.android.banner.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBaseTest {

	private FrameLayout parent;

	@Before
	public void setUp() throws Exception {
		// AdBase keeps the first platform asked for; each test asks for its own.
		Field f = AdBase.class.getDeclaredField("ad_switchPlatform");
		f.setAccessible(true);
		f.set(null, null);
		parent = new FrameLayout(Robolectric.buildActivity(JoJoPostman.class).setup().get());
	}

	private void showTwiceThenHide(AdBase ad, Class<?> bannerType) throws Exception {
		ad.showAD(parent);
		ad.showAD(parent);
		// Idling first counts any view added through a posted task; two show calls must still
		// leave one banner child.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, parent.getChildCount());
		assertTrue(bannerType.isInstance(parent.getChildAt(0)));
		// Hiding must remove the banner and leave the parent empty.
		ad.hideAD(parent);
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void youmiBannerNeedsInitThenShowsOnceAndHides() throws Exception {
		AdBase ad = AdBase.getInstance(AdBase.ADPlatForm.Youmi);
		// Showing before Init throws with the message "not init !"; Init with an app id and secret
		// then returns true.
		try {
			ad.showAD(parent);
			fail();
		} catch (Exception e) {
			assertEquals("not init !", e.getMessage());
		}
		assertTrue(ad.Init(new TinMoblieADInit("app-id", null, "app-secret")));
		showTwiceThenHide(ad, AdView.class);
	}

	@Test
	public void baiTongBannerShowsOnceAndHides() throws Exception {
		AdBase ad = AdBase.getInstance(AdBase.ADPlatForm.BaiTong);
		// This platform's Init accepts null and returns true.
		assertTrue(ad.Init(null));
		showTwiceThenHide(ad, BaiduBanner.class);
	}
}
