package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import txke.resource.SResources;

/**
 * Drives the app as a phone would, against a freshly seeded server stand-in on loopback: the
 * launcher from the manifest, then each screen that the one before starts.
 */
public final class App {

	private App() {
	}

	/**
	 * Starts a new stand-in and points the app at it. Requests to any other host go through it as
	 * a proxy, so no run reaches an outside address.
	 */
	public static String server() throws Exception {
		StubServer.newVersion = "";
		String host = StubServer.start(0);
		SResources.HOST_NAME = host;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", host.substring(host.lastIndexOf(':') + 1));
		return host;
	}

	/** Launches the manifest's launcher and follows it until Home opens. */
	public static Home start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		Robolectric.buildActivity(Start.class, launch).setup();
		return next(Home.class);
	}

	/** Waits for the next screen the app starts, checks its class and opens it. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = started();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next Intent the app starts. */
	public static Intent started() {
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Runs the main looper, letting background requests arrive, until cond holds (10 s at most). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the requests under way finish and their replies arrive. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The texts a person sees on the screen, in layout order. */
	public static List<String> texts(Activity act) {
		List<String> out = new ArrayList<String>();
		collect(act.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
