/*
 * Holds ad lists loaded from the shared FILE_AD cache and fetches their pictures through the
 * application's shared RemoteResRefresh. Pictures are tagged with engine id 110, and the observer
 * registered in the constructor forwards only notifications for that id to the EngineObserver. It
 * has no network request of its own, and onStop must be called to unregister.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import txke.engine.FileEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.resource.FileResources;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

public class LocalBusinessEngine {

	/**
	 * Every ad picture uses this refresh id, so NotifyDataResult receives 1 for each finished ad
	 * image.
	 */
	public static final int REFRESH_AD = 1;

	/**
	 * This id is distinct from JourneyMustEngine's 5, so each engine reacts only to its own
	 * pictures.
	 */
	public static final int FUNENGINE_LOCALBUSINESS_ID = 110;

	private EngineObserver m_observer;
	private Context m_context;
	private RemoteResourceManagerObserver mResourcesObserver;
	private RemoteResRefresh mRrm;

	public List<TAdList> mADList;

	/**
	 * The context must be an Activity whose application is TxkeApplication, or the casts throw.
	 */
	public LocalBusinessEngine(Context context) {
		m_context = context;
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm = ((TxkeApplication) ((Activity) m_context).getApplication())
				.getRemoteResourceRefresh();
		mRrm.addObserver(mResourcesObserver);
		mADList = new ArrayList<TAdList>();
	}

	public void setObserver(EngineObserver observer) {
		m_observer = observer;
	}

	/**
	 * Takes this engine off the shared refresher. The screen that made the engine calls it when it
	 * closes; without it the refresher keeps the engine and its screen for good.
	 */
	public void onStop() {
		mRrm.deleteObserver(mResourcesObserver);
	}

	/**
	 * A null, empty or unparsable cache leaves the previous mADList unchanged.
	 */
	public void initAd() {

		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream in = new ByteArrayInputStream(content.getBytes());
			List<TAdList> temList = new TAdXmlParser().getTAd(in);
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
		}
	}

	/**
	 * Pictures are requested again even if they already exist locally.
	 */
	public void refreshTAdPicture(List<TAd> adlist) {
		if (adlist != null && adlist.size() >= 1) {
			for (int i = 0; i < adlist.size(); i++) {
				TAd ad = adlist.get(i);
				if (ad.getADPic() != null
						&& ad.getADPic().picUrl != null
						&& ad.getADPic().picUrl.length() > 1) {
					RemoteResRefresh.installpic(ad.getADPic().picUrl,
							REFRESH_AD, m_context, FUNENGINE_LOCALBUSINESS_ID);
				}
			}
		}
	}

	private class RemoteResourceManagerObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// Data is int[]{engineId, refreshId}; notifications for other engines are ignored.
			if (((int[]) data)[0] == FUNENGINE_LOCALBUSINESS_ID) {
				updateimage(((int[]) data)[1]);

			}
		}

		private void updateimage(int i) {
			if (m_observer != null)
				m_observer.NotifyDataResult(i);

		}

	}

}
