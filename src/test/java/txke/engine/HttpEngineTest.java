/*
 * Runs HttpEngine's asynchronous GET and POST against a local JDK HttpServer and collects the
 * Messages posted to a main-looper Handler. The /ok context counts hits and records the session
 * and device headers it receives. It answers with new session, location and version headers plus a
 * two-byte body, so tests can check both the request headers and the static fields HttpEngine
 * updates from the response. awaitReply sleeps and idles the main looper in turn, because replies
 * are produced on another thread. The tests cover success, error replies and the response cache.
 */
package txke.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import txke.resource.SResources;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
	private HttpServer server;
	private String base;
	/**
	 * Counted on the server's thread and read on the test thread, hence atomic.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Written by the server thread and read by the test thread.
	 */
	private volatile String sentSid, sentImei;
	private final LinkedList<Message> replies = new LinkedList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message because the looper recycles the original once handleMessage
			// returns.
			replies.add(Message.obtain(msg));
		}
	};
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				sentSid = ex.getRequestHeaders().getFirst(HttpEngine.HEADER_SID);
				sentImei = ex.getRequestHeaders().getFirst(HttpEngine.HEADER_IMEI);
				ex.getResponseHeaders().add(HttpEngine.HEADER_SID, "sid2");
				// The city is percent-encoded UTF-8; the test expects HttpEngine to store it
				// decoded.
				ex.getResponseHeaders().add(HttpEngine.HEADER_LOCATIONCITY, "%E5%8C%97%E4%BA%AC");
				ex.getResponseHeaders().add(HttpEngine.HEADER_LOCATIONLAT, "39.9");
				ex.getResponseHeaders().add(HttpEngine.HEADER_NEWVERSION, "2.0;L;force=2");
				// Declares a two-byte body to match "ok".
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("ok".getBytes());
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Message awaitReply() throws InterruptedException {
		// Waits up to 500 rounds of 10 ms, about five seconds, and returns null if nothing
		// arrived.
		for (int i = 0; i < 500 && replies.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return replies.poll();
	}

	@Test
	public void doneCarriesBodyAndExchangesHeaders() throws InterruptedException {
		HttpEngine.X_SID = "sid1";
		SResources.PHONE_IMEI = "imei1";
		// The request code 7 comes back as msg.what; msg.obj is an Object array whose element 1
		// holds the body.
		HttpEngine.getHttpEngine().begineGet(base + "/ok", 7, handler, ctx, true);
		Message msg = awaitReply();

		assertEquals(7, msg.what);
		assertTrue(msg.getData().getBoolean("done"));
		assertArrayEquals("ok".getBytes(), (byte[]) ((Object[]) msg.obj)[1]);
		assertEquals("sid1", sentSid);
		assertEquals("imei1", sentImei);
		assertEquals("sid2", HttpEngine.X_SID);
		assertEquals("北京", SResources.LOCATIONCITY);
		assertEquals(39.9, SResources.LOCATIONCITYLAT, 0);
		assertEquals("2.0;L;force=2", SResources.X_newVersion);
	}

	@Test
	public void failureAndBadStatusGiveWrongurl() throws InterruptedException {
		// No context matches /missing, so the server answers 404, which must be reported as
		// wrongurl and not done.
		HttpEngine.getHttpEngine().beginePost(base + "/missing", new byte[] {1}, 3, handler, ctx, false);
		Message msg = awaitReply();
		assertEquals(3, msg.what);
		assertTrue(msg.getData().getBoolean("wrongurl"));
		assertFalse(msg.getData().getBoolean("done"));

		// With the server stopped the connection itself fails; that is also reported as wrongurl.
		server.stop(0);
		HttpEngine.getHttpEngine().begineGet(base + "/ok", 4, handler, ctx, false);
		assertTrue(awaitReply().getData().getBoolean("wrongurl"));
	}

	@Test
	public void cachedBodyIsAnsweredWithoutTheNetwork() throws InterruptedException {
		// The URL contains non-ASCII text and a space; the cache is keyed by this same string.
		String url = base + "/ok?x=北京 1";
		// A null handler drops the reply; the body still reaches the cache.
		HttpEngine.getHttpEngine().begineGet(url, 1, null, ctx, false, 60);
		// The reply is dropped, so the test polls the cache until the body appears.
		for (int i = 0; i < 500 && HttpCacheManager.read(ctx, url, 60) == null; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, hits.get());

		// With a 60-minute limit the cached body is answered and the server is not hit again.
		HttpEngine.getHttpEngine().begineGet(url, 2, handler, ctx, false, 60);
		Message msg = awaitReply();
		assertEquals(2, msg.what);
		assertArrayEquals("ok".getBytes(), (byte[]) ((Object[]) msg.obj)[1]);
		assertEquals(1, hits.get());

		// A limit of 0 makes the cached body too old, so the request goes to the network and hits
		// rises to 2.
		HttpEngine.getHttpEngine().begineGet(url, 2, handler, ctx, false, 0);
		assertTrue(awaitReply().getData().getBoolean("done"));
		assertEquals(2, hits.get());
	}
}
