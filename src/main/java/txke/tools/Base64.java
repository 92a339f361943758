package txke.tools;

/**
 * Standard Base64 with padding and no line breaks, so encoded text never holds the ':' and '|'
 * separators of the stored files.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}
}
