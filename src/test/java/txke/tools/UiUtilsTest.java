/*
 * Checks that each of UiUtils' four string-to-number converters gives zero for null, empty,
 * non-numeric and doubly dotted input, while padded integers and plain decimals still parse.
 */
package txke.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	@Test
	public void badNumbersParseAsZero() {
		for (String bad : new String[] {null, "", "abc", "1.5.2"}) {
			assertEquals(0, UiUtils.str2int(bad));
			assertEquals(0L, UiUtils.str2long(bad));
			assertEquals(0f, UiUtils.str2float(bad), 0);
			assertEquals(0d, UiUtils.str2double(bad), 0);
		}
		assertEquals(42, UiUtils.str2int(" 42 "));
		assertEquals(12.5f, UiUtils.str2float("12.5"), 0);
	}
}
