/*
 * Runs user-center sign-in, registration, info editing, logout and automatic sign-in end to end.
 * Each test opens userCenterMainActivity through a ShowUserCenter…ForCocos2d entry point and fills
 * its fields. It clicks its buttons, then waits while StandInServer's user-center routes answer on
 * another thread. Results are read from userCenter's static fields, the "usercenterdata"
 * preferences, UMGameAgent.events and ShadowUserCenter.calls. setUp resets all that static state
 * by hand, and the restart tests call it again to imitate a new start of the program. Saved
 * preferences and the server's accounts survive such a call.
 */
package com.zenririo.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.brinovel.JoJoPostman.JoJoPostman;
import com.umeng.analytics.game.UMGameAgent;
import com.zenririo.common.AnimationImageView;
import com.zenririo.common.TinmanUsercenterButton;
import com.zenririo.common.ZenriRio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenririo.userCenter.userCenter", shadows = UserCenterTest.ShadowUserCenter.class)
public class UserCenterTest {

	/** Records the engine callbacks, which are native. */
	@Implements(userCenter.class)
	public static class ShadowUserCenter {
		/**
		 * One list records both the shadowed native callbacks and the ICallBack methods set in
		 * setUp, so assertions on it also check their order; it is static, so setUp must clear it.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void nativeRegisterSuccess() {
			calls.add("register");
		}

		@Implementation
		protected static void nativeUpdateUserInfoSuccess() {
			calls.add("update");
		}
	}

	JoJoPostman game;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		game = Robolectric.buildActivity(JoJoPostman.class).setup().get();
		// a fresh start of the program: no one signed in, nothing shown
		userCenter.isLogin = false;
		// Clearing the account, the cached info objects and isLogin makes each test start signed
		// out, as a first start would.
		userCenter.s_account = userCenter.s_password = userCenter.s_account_type = null;
		userCenter.s_userCenterUser_info = null;
		userCenter.s_userCenterBaby_info = null;
		userCenter.s_userCenterCredit_info = null;
		userCenter.s_integrationRole = null;
		// These fields are private, so they are set through reflection; a renamed field fails here
		// with NoSuchFieldException.
		for (String name : new String[] {"isInit", "isAutoLoginSucceed"}) {
			java.lang.reflect.Field field = userCenter.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, false);
		}
		// Clearing the button makes the next addforCocos2d build a new one on this test's
		// activity.
		java.lang.reflect.Field button = TinmanUsercenterButton.class.getDeclaredField("s_button");
		button.setAccessible(true);
		button.set(null, null);
		ShadowUserCenter.calls.clear();
		UMGameAgent.events.clear();
		// The callbacks write to the same list as the native shadows.
		userCenter.SetCallBack(new userCenter.ICallBack() {
			public void loginSuccess() {
				ShadowUserCenter.calls.add("loginSuccess");
			}

			public void exitLogin() {
				ShadowUserCenter.calls.add("exitLogin");
			}
		});
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 rounds, each draining the main looper and sleeping 10 ms, so roughly 10
		// s. The sleep gives the server thread time to answer, while idle runs the results posted
		// back; the final assert fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screen the last ShowUserCenter*ForCocos2d call opened. */
	static userCenterMainActivity opened() {
		// Idles first so that a start posted to the looper has happened. getNextStartedActivity
		// consumes the intent, so each call builds the next screen opened.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(userCenterMainActivity.class, intent).setup().get();
	}

	static userCenterMainActivity signIn(String account, String password) throws Exception {
		userCenter.ShowUserCenterToLoginForCocos2d();
		userCenterMainActivity screen = opened();
		screen.accountEdit.setText(account);
		screen.passwordEdit.setText(password);
		screen.submitButton.performClick();
		return screen;
	}

	/** Registers through the register page, once the server has answered. */
	static userCenterMainActivity register(String account, String password) throws Exception {
		userCenter.ShowUserCenterToReiesterPageForCocos2d();
		userCenterMainActivity screen = opened();
		screen.accountEdit.setText(account);
		screen.passwordEdit.setText(password);
		screen.submitButton.performClick();
		// The native register callback is taken as the sign that the server's answer has been
		// handled.
		await(() -> ShadowUserCenter.calls.contains("register"));
		return screen;
	}

	static SharedPreferences prefs() {
		// The file name must match the one userCenter writes, or every preference assertion reads
		// nothing.
		return ZenriRio.mContext.getSharedPreferences("usercenterdata", Context.MODE_PRIVATE);
	}

	@Test
	public void signsInAndTheButtonFlagFollowsCheckIn() throws Exception {
		TinmanUsercenterButton.addforCocos2d();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Assumes the button is the last child added to the content view.
		AnimationImageView button = (AnimationImageView) content.getChildAt(content.getChildCount() - 1);
		assertTrue(button.isDrapFlagImage);

		userCenterMainActivity screen = signIn("13800000001", "secret1");
		// Sign-in completes only after the server answers, so the state is polled.
		await(() -> userCenter.getLoginState());
		assertEquals("13800000001", userCenter.getUserName());
		assertTrue(userCenter.getToken().length() > 0);
		assertEquals(Arrays.asList("loginSuccess"), ShadowUserCenter.calls);
		// Across adding the button and signing in, UserEntranceClick is expected exactly once.
		assertEquals(Arrays.asList("UserEntranceClick"), UMGameAgent.events);
		assertEquals("secret1", prefs().getString("password", null));
		assertEquals("phone", prefs().getString("account_type", null));
		// The baby name comes from the account's data in the login answer.
		assertEquals("Lulu", screen.babyEdits.get("name").getText().toString());
		// Signing in clears the flag image.
		assertFalse(button.isDrapFlagImage);

		// the button's surface comes up: signed in, the check-in info sets the flag
		for (SurfaceHolder.Callback callback : shadowOf(button).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(button.getHolder());
		}
		await(() -> button.isDrapFlagImage);
	}

	@Test
	public void wrongPasswordOrEmptyFieldDoesNotSignIn() throws Exception {
		userCenterMainActivity screen = signIn("13800000001", "");
		// An empty field is refused on the screen, and no login request may reach the server.
		assertEquals("Enter the account and the password", screen.messageText.getText().toString());
		assertFalse(StandInServer.requests.toString().contains("login"));

		screen.passwordEdit.setText("wrong");
		screen.submitButton.performClick();
		// A wrong password gets the server's 401 message shown as it came.
		await(() -> screen.messageText.getText().toString().equals("wrong account or password"));
		assertFalse(userCenter.getLoginState());
		assertNull(prefs().getString("account", null));
		// A failed sign-in saves no account and fires no callback.
		assertEquals(Arrays.asList(), ShadowUserCenter.calls);
	}

	@Test
	public void registersANewAccount() throws Exception {
		userCenterMainActivity screen = register("new@mail.example", "pw");
		assertTrue(userCenter.getLoginState());
		// An address as account is expected to be saved as type "email", where the digits in the
		// earlier test give "phone".
		assertEquals("email", prefs().getString("account_type", null));
		// A new account's nickname is its account name in the server's answer.
		assertEquals("new@mail.example", screen.userEdits.get("nickname").getText().toString());
	}

	@Test
	public void showsChangesUserInfoAndLogsOut() throws Exception {
		signIn("parent@mail.example", "secret2");
		await(() -> userCenter.getLoginState());
		userCenter.ShowUserCenterToUserInfoForCocos2d();
		userCenterMainActivity screen = opened();
		// The info page must fetch the user info with the current token.
		await(() -> StandInServer.requests.toString().contains("GET /Rest/UserCenterApiV1/get_user_info?auth_token=" + userCenter.getToken()));
		assertEquals("Kiki", screen.userEdits.get("nickname").getText().toString());

		screen.userEdits.get("city").setText("Hangzhou");
		// Saving sends the edited city. The test expects "Saved" on screen and the city in the
		// stored user_info_json.
		screen.saveButton.performClick();
		await(() -> ShadowUserCenter.calls.contains("update"));
		assertEquals("Saved", screen.messageText.getText().toString());
		assertTrue(prefs().getString("user_info_json", "").contains("Hangzhou"));

		// When signed in, ShowUserCenter opens the info page, which shows the saved city.
		userCenter.ShowUserCenter(); // signed in: the info page
		userCenterMainActivity again = opened();
		assertEquals("Hangzhou", again.userEdits.get("city").getText().toString());
		again.logoutButton.performClick();
		assertFalse(userCenter.getLoginState());
		// After logout the token is the empty string, not null, and the stored user info is
		// emptied as well.
		assertEquals("", userCenter.getToken());
		assertEquals("", prefs().getString("user_info_json", null));
		assertTrue(ShadowUserCenter.calls.contains("exitLogin"));
		// The account field is back in the view tree, so the login form is shown again.
		assertNotNull(again.accountEdit.getParent());
	}

	@Test
	public void autoLogsInFromSavedDataOrTheShareFile() throws Exception {
		signIn("13800000001", "secret1");
		await(() -> userCenter.getLoginState());
		String token = userCenter.getToken();

		// setUp clears the statics and the server's tokens, but the preferences written by the
		// sign-in remain.
		setUp(); // the program starts again: what was saved signs in at once, then the server again
		userCenter.InitForCocos2d();
		// Runs only the first posted task, so the checks see the state after the saved data is
		// applied and before the server answers.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(userCenter.getLoginState());
		assertEquals(token, userCenter.getToken());
		assertEquals("secret1", userCenter.getPassword());
		assertNotNull(userCenter.s_userCenterBaby_info);
		assertFalse(userCenter.getisAutoLoginSucceed());
		// The later server sign-in sets isAutoLoginSucceed and stores integrationRole_json. Each
		// login issues a new random token, so the token must change.
		await(() -> userCenter.getisAutoLoginSucceed() && prefs().contains("integrationRole_json"));
		assertFalse(token.equals(userCenter.getToken()));
	}

	/** With no saved preferences, the account in the share file signs in, and again on the next start. */
	@Test
	public void theShareFilesAccountSignsInAndIsKeptForTheNextStart() throws Exception {
		// Only the share file holds an account here; no preferences are saved.
		new userCenter.ShareDataOP().save("13800000001", "secret1", "phone"); // saved by another of the studio's games
		userCenter.InitForCocos2d();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Unlike a start from saved preferences, nothing is signed in until the server answers.
		assertFalse(userCenter.getLoginState());
		await(() -> userCenter.getisAutoLoginSucceed());
		assertTrue(userCenter.getToken().length() > 0);

		setUp(); // the second start
		userCenter.InitForCocos2d();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The second start must read the account that the first start kept.
		assertEquals("13800000001", userCenter.getUserName());
		assertEquals("secret1", userCenter.getPassword());
		await(() -> userCenter.getisAutoLoginSucceed());
	}

	/** The register page opened while an account is signed in: the new account gets none of its data. */
	@Test
	public void aNewAccountHoldsNoneOfTheSignedInAccountsData() throws Exception {
		signIn("13800000001", "secret1");
		await(() -> userCenter.getLoginState());
		// Registers while 13800000001 is still signed in.
		userCenterMainActivity screen = register("twin@mail.example", "pw");
		assertEquals("twin@mail.example", screen.userEdits.get("nickname").getText().toString());
		assertTrue(screen.babyEdits.isEmpty());
		// Neither the screen nor the saved baby info may hold the first account's data.
		assertFalse(prefs().getString("baby_info_json", "").contains("Lulu"));

		screen.saveButton.performClick();
		await(() -> ShadowUserCenter.calls.contains("update"));
		// No request may carry the first account's baby name, so the save sent none of its data.
		assertFalse(StandInServer.requests.toString().contains("Lulu"));
	}
}
