package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.resource.SResources;

/**
 * Drives the app as a phone would, against a freshly seeded server stand-in on loopback: the
 * launcher from the manifest, then each screen that the one before starts.
 */
public final class App {

	/** The application of the former test, whose picture loader may still be at work. */
	private static TxkeApplication former;
	/** Whether this test launched the app already. */
	private static boolean launched;
	/** The screens of the app's task that were opened through next, bottom first. */
	private static final List<ActivityController<? extends Activity>> task = new ArrayList<ActivityController<? extends Activity>>();

	private App() {
	}

	/**
	 * Starts a new stand-in and points the app at it. Requests to any other host go through it as
	 * a proxy, so no run reaches an outside address. Once the replies a former test left under way
	 * have reached its screens, and its pictures reach them no more, the screens' statics, which
	 * hand engines and objects on and which a new process starts without, are cleared.
	 */
	public static String server() throws Exception {
		if (former != null) {
			former.getRemoteResourceRefresh().deleteObservers();
		}
		former = (TxkeApplication) RuntimeEnvironment.getApplication();
		settle();
		// What the former test's screens showed as its replies came counts in no later test.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		File screens = new File(App.class.getClassLoader().getResource("belronor/activity/Home.class").toURI()).getParentFile();
		for (String name : screens.list()) {
			for (Field f : Class.forName("belronor.activity." + name.replace(".class", "")).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
				}
			}
		}
		launched = false;
		task.clear();
		StubServer.newVersion = "";
		String host = StubServer.start(0);
		SResources.HOST_NAME = host;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", host.substring(host.lastIndexOf(':') + 1));
		return host;
	}

	/**
	 * Launches the manifest's launcher and follows it until Home opens. A second launch comes once
	 * the first one's requests and pictures are in, as a person's would.
	 */
	public static Home start() {
		if (launched) {
			settle();
		}
		launched = true;
		task.clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		Robolectric.buildActivity(Start.class, launch).setup();
		return next(Home.class);
	}

	/**
	 * Waits for the next screen the app starts, checks its class and opens it as a phone would: a
	 * singleTask screen already in the task, or a singleTop one that is on top or reached with
	 * CLEAR_TOP, is handed the intent once the screens above it are closed; CLEAR_TOP closes a
	 * standard one with the screens above it; any other start makes a new screen.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = started();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		task.removeIf(screen -> screen.get().isFinishing());
		int at = task.size() - 1;
		while (at >= 0 && task.get(at).get().getClass() != cls) {
			at--;
		}
		int mode;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean reuse = at >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| mode == ActivityInfo.LAUNCH_SINGLE_TOP && (clearTop || at == task.size() - 1));
		if (at >= 0 && (reuse || clearTop)) {
			for (int i = task.size() - 1; i >= at + (reuse ? 1 : 0); i--) {
				task.get(i).get().finish();
				task.remove(i).pause().stop().destroy();
			}
		}
		if (reuse) {
			ActivityController<T> screen = (ActivityController<T>) task.get(at);
			return screen.pause().newIntent(intent).resume().get();
		}
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		task.add(screen);
		return screen.get();
	}

	/**
	 * Turns the phone once the screen's replies are in: a screen that handles no such change is
	 * made again, as on a phone.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T rotate(T screen) {
		settle();
		Configuration turned = new Configuration(screen.getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		return (T) opened(screen).configurationChange(turned).visible().get();
	}

	/** Closes a screen opened through next as Back does: it finishes, and the phone destroys it. */
	public static void close(Activity screen) {
		screen.finish();
		ActivityController<? extends Activity> opened = opened(screen);
		task.remove(opened);
		opened.pause().stop().destroy();
	}

	/** The controller of a screen opened through next. */
	private static ActivityController<? extends Activity> opened(Activity screen) {
		for (ActivityController<? extends Activity> opened : task) {
			if (opened.get() == screen) {
				return opened;
			}
		}
		throw new AssertionError(screen + " was not opened through next");
	}

	/** The engines the shared picture refresher keeps: each one holds the screen that made it. */
	public static int engines() {
		return ((TxkeApplication) RuntimeEnvironment.getApplication()).getRemoteResourceRefresh().countObservers();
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

	/** Lets the requests under way finish and their replies arrive, the pictures' included. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		Set<?> pictures;
		ThreadPoolExecutor requests;
		try {
			Field pending = RemoteResRefresh.class.getDeclaredField("mPending");
			pending.setAccessible(true);
			pictures = (Set<?>) pending.get(((TxkeApplication) RuntimeEnvironment.getApplication()).getRemoteResourceRefresh());
			Field workers = HttpEngine.class.getDeclaredField("mWorkers");
			workers.setAccessible(true);
			requests = (ThreadPoolExecutor) workers.get(HttpEngine.getHttpEngine());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		waitFor(() -> System.currentTimeMillis() > end && pictures.isEmpty() && requests.getActiveCount() == 0);
	}

	/** The texts a person sees on the screen, in layout order. */
	public static List<String> texts(Activity act) {
		return texts(act.getWindow().getDecorView());
	}

	/** The texts of a view and its visible children, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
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
