/*
 * Checks that RemoteResRefresh downloads a picture from a local server only once however many
 * times it is requested. The application's remote-resource observable reports requests on the main
 * thread as an int array of two of the numbers passed. The observer asserts that it runs on the
 * main looper and records each event. waitForEvents idles the looper until the expected count
 * arrives, then waits a little longer so that a surplus notification would also be counted.
 */
package txke.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belronor.activity.TxkeApplication;

@RunWith(RobolectricTestRunner.class)
public class RemoteResRefreshTest {
	/**
	 * Each event holds the last installpic argument followed by the second one, e.g. {42, 5}.
	 */
	private final List<int[]> events = new ArrayList<int[]>();

	private void waitForEvents(int count) throws InterruptedException {
		// Polls for up to about five seconds, idling the main looper so posted notifications run.
		for (int i = 0; i < 500 && events.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Time for any surplus event to show up.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void repeatedRequestsDownloadOnceAndNotifyOncePerRequest() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				ex.sendResponseHeaders(200, 3);
				ex.getResponseBody().write(new byte[] {1, 2, 3});
				ex.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/id_1_1.jpg";
		// The cast needs the manifest's application to be TxkeApplication.
		TxkeApplication app = (TxkeApplication) RuntimeEnvironment.getApplication();
		app.getRemoteResourceRefresh().addObserver(new Observer() {
			public void update(Observable o, Object data) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				events.add((int[]) data);
			}
		});
		try {
			// The picture starts out absent so the first request must download it.
			assertFalse(RemoteResRefresh.exists(url));
			RemoteResRefresh.installpic(url, 5, app, 42);
			// Two back-to-back requests for the same URL must yield a single event.
			RemoteResRefresh.installpic(url, 5, app, 42);
			waitForEvents(1);
			assertEquals(1, events.size());
			assertArrayEquals(new int[] {42, 5}, events.get(0));
			assertTrue(RemoteResRefresh.exists(url));

			// A stored picture is reported again but not fetched again.
			RemoteResRefresh.installpic(url, 6, app, 42);
			waitForEvents(2);
			assertEquals(2, events.size());
			// Across all three requests the server was hit once.
			assertEquals(1, hits.get());
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}
}
