package txke.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Downloads pictures into a local store (getFilesDir()/pic, one file per URL) on its own thread.
 * When a requested picture is in the store, observers get int[]{engineId, picId} on the main
 * thread, also for a picture that was there already. A request that is still waiting or running
 * is not queued again.
 */
public class RemoteResRefresh extends Observable implements Runnable {
	/** The instance TxkeApplication creates; installpic queues on it. */
	private static RemoteResRefresh sRefresh;
	private static File sStore;

	private final LinkedBlockingQueue<Request> mQueue = new LinkedBlockingQueue<Request>();
	/** Keys of the requests queued or running. */
	private final Set<String> mPending = Collections.synchronizedSet(new HashSet<String>());
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public RemoteResRefresh(Context app) {
		sStore = new File(app.getFilesDir(), "pic");
		FileEngine.createFolder(sStore.getPath());
		sRefresh = this;
	}

	private static class Request {
		final String url;
		final int[] ids;
		final String key;

		Request(String url, int engineId, int picId) {
			this.url = url;
			ids = new int[] {engineId, picId};
			key = engineId + " " + picId + " " + url;
		}
	}

	/** Queues url; engineId and picId come back to the observers. */
	public static void installpic(String url, int picId, Context ctx, int engineId) {
		Request request = new Request(url, engineId, picId);
		if (sRefresh.mPending.add(request.key)) {
			sRefresh.mQueue.add(request);
		}
	}

	public static boolean exists(String url) {
		return fileOf(url).exists();
	}

	/** The stored picture, or null when it cannot be decoded; FileNotFoundException when absent. */
	public static Bitmap getpic(String url) throws IOException {
		InputStream in = new FileInputStream(fileOf(url));
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static File fileOf(String url) {
		return new File(sStore, FileEngine.nameOf(url));
	}

	public void run() {
		while (true) {
			final Request request;
			try {
				request = mQueue.take();
			} catch (InterruptedException e) {
				return;
			}
			final boolean stored = exists(request.url) || download(request.url);
			mMainHandler.post(new Runnable() {
				public void run() {
					mPending.remove(request.key);
					if (stored) {
						setChanged();
						notifyObservers(request.ids);
					}
				}
			});
		}
	}

	/** Fetches url into the store through a temporary file, so readers never see half a picture. */
	private static boolean download(String url) {
		byte[] data = HttpEngine.fetch(url, null);
		if (data == null) {
			return false;
		}
		File tmp = new File(sStore, FileEngine.nameOf(url) + ".tmp");
		FileEngine.writebytes(tmp.getPath(), data);
		return tmp.renameTo(fileOf(url));
	}
}
