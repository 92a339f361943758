package stubserver;

import android.os.Looper;

import belronor.activity.App;
import belronor.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): starts the server stand-in, points the app at it, launches the
 * manifest's launcher under Robolectric as a phone would, and prints what Home shows once filled.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		System.out.println("server stand-in at " + App.server());
		Home home = App.start();
		App.settle();
		for (String text : App.texts(home)) {
			System.out.println(text);
		}
	}
}
