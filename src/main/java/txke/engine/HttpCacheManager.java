package txke.engine;

import android.content.Context;

import java.io.File;

/**
 * Reply bodies of GET requests, one file per URL under getFilesDir()/httpcache. An entry
 * counts for as many minutes as the request that reads it allows.
 */
public class HttpCacheManager {
	/** The longest lifetime any request asks for; older entries are of no use to anyone. */
	private static final long MAX_MINUTES = 480;

	private static File folder(Context ctx) {
		return new File(ctx.getFilesDir(), "httpcache");
	}

	/** The cached body of url if it is younger than minutes, else null. */
	static byte[] read(Context ctx, String url, long minutes) {
		File file = new File(folder(ctx), FileEngine.nameOf(url));
		if (System.currentTimeMillis() - file.lastModified() >= minutes * 60000) {
			return null;
		}
		return FileEngine.readbytes(file.getPath());
	}

	static void write(Context ctx, String url, byte[] data) {
		FileEngine.writebytes(new File(folder(ctx), FileEngine.nameOf(url)).getPath(), data);
	}

	/** Deletes entries older than the longest lifetime. */
	public static void removeOutdateFile(Context ctx) {
		File[] files = folder(ctx).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (System.currentTimeMillis() - file.lastModified() >= MAX_MINUTES * 60000) {
				file.delete();
			}
		}
	}
}
