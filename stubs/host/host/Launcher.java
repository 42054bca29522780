/*
 * The start command's host: Robolectric stands in for the Android device. It starts the studio
 * server stand-in, launches the game activity as Android would (create, start, resume, visible),
 * lets the main looper run, and prints what is on the screen.
 */
package host;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovel.JoJoPostman.JoJoPostman;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

public class Launcher {

	public static void main(String[] args) throws Exception {
		StandInServer.start();
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {

		@Test
		public void run() {
			Activity game = Robolectric.buildActivity(JoJoPostman.class).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("On the screen: " + game.getClass().getName()
					+ (game.isFinishing() ? " (finishing)" : " (resumed)"));
			print(game.getWindow().getDecorView(), "  ");
		}

		private static void print(View view, String indent) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x"
					+ view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
