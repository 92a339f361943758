/*
 * Runs process-wide setup once when the application starts. It resets HttpEngine.X_SID, creates
 * the "data" folder under the files directory, purges outdated HTTP cache files before creating
 * the "httpcache" folder, and starts RemoteResRefresh on its own thread. That instance is kept so
 * that getRemoteResourceRefresh can return it.
 */
package belronor.activity;

import android.app.Application;

import java.io.File;

import txke.engine.FileEngine;
import txke.engine.HttpCacheManager;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;

public class TxkeApplication extends Application {

	private RemoteResRefresh mRemoteResourceRefresh;// 远程资源刷新线程类

	public RemoteResRefresh getRemoteResourceRefresh() {
		return mRemoteResourceRefresh;
	}

	@Override
	public void onCreate() {
		HttpEngine.X_SID = "";
		// 创建app的本地文件存储目录
		createLocaFileFolder();

		// 创建本地 缓存目录
		createHttpCacheFolder();

		// 启动远程资源刷新线程
		mRemoteResourceRefresh = new RemoteResRefresh(this);
		Thread t1 = new Thread(mRemoteResourceRefresh);
		t1.start();
	}

	private void createLocaFileFolder() {
		String cachData = getFilesDir() + File.separator + "data";
		FileEngine.createFolder(cachData);
	}

	private void createHttpCacheFolder() {
		String cacheFolder = getFilesDir() + File.separator + "httpcache";
		HttpCacheManager.removeOutdateFile(this);
		FileEngine.createFolder(cacheFolder);
	}
}
