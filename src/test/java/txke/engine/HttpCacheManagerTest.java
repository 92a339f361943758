/*
 * Checks that HttpCacheManager stores bodies per URL under files/httpcache, with file names from
 * FileEngine.nameOf. An entry is served only while its age in minutes is below the limit the
 * caller passes, and removeOutdateFile deletes old entries while keeping fresh ones.
 */
package txke.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpCacheManagerTest {

	@Test
	public void entriesServeWhileYoungerThanTheRequestAllowsAndArePurgedWhenOld() {
		Context ctx = RuntimeEnvironment.getApplication();
		byte[] body = "<list/>".getBytes();
		HttpCacheManager.write(ctx, "http://h/a", body);
		HttpCacheManager.write(ctx, "http://h/b", body);
		assertArrayEquals(body, HttpCacheManager.read(ctx, "http://h/a", 20));
		// A URL that was never written has no entry.
		assertNull(HttpCacheManager.read(ctx, "http://h/c", 20));

		File a = new File(ctx.getFilesDir(), "httpcache/" + FileEngine.nameOf("http://h/a"));
		// At 30 minutes old the entry is stale for a 20-minute limit but still fresh for a
		// 60-minute one.
		a.setLastModified(System.currentTimeMillis() - 30 * 60000);
		assertNull(HttpCacheManager.read(ctx, "http://h/a", 20));
		assertArrayEquals(body, HttpCacheManager.read(ctx, "http://h/a", 60));

		// Aged 481 minutes, entry a is purged while b, just written, survives.
		a.setLastModified(System.currentTimeMillis() - 481 * 60000);
		HttpCacheManager.removeOutdateFile(ctx);
		assertFalse(a.exists());
		assertTrue(new File(ctx.getFilesDir(), "httpcache/" + FileEngine.nameOf("http://h/b")).exists());
	}
}
