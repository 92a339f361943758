/*
 * Exercises FileEngine's text helpers in the application files directory. Missing or null paths
 * read as empty strings, appending writes concatenate, and isOutDate compares a file's age against
 * a limit in hours.
 */
package txke.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileEngineTest {

	@Test
	public void missingFilesReadAsEmptyAndCountAsOutdated() {
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.dat").getPath();
		assertEquals("", FileEngine.read(path));
		assertEquals("", FileEngine.read(null));
		// A file that does not exist counts as outdated.
		assertTrue(FileEngine.isOutDate(path, 1));

		FileEngine.write(path, "北京:", false);
		FileEngine.write(path, "上海:", true);
		assertEquals("北京:上海:", FileEngine.read(path));
		assertFalse(FileEngine.isOutDate(path, 1));

		// The limit is in hours.
		new File(path).setLastModified(System.currentTimeMillis() - 90 * 60000);
		// Ninety minutes old is past a one-hour limit but within a two-hour one.
		assertTrue(FileEngine.isOutDate(path, 1));
		assertFalse(FileEngine.isOutDate(path, 2));
	}
}
