/*
 * Shows the "more" menu, where each tapped entry opens another screen, asks the engine to share or
 * load bulletins, or asks before quitting to the home screen. onCreate creates a MoreEngine and
 * attaches an observer, then binds the views and loads the advertisement slots. The engine reports
 * REFRESH_AD through the observer, which redraws the ad images from the local picture cache.
 * Several target screens receive this same engine through their static fields just before they are
 * started. onDestroy detaches the observer and stops the engine this screen created.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MoreEngine;
import txke.tools.UiUtils;

/**
 * 更多界面
 */
public class MoreAct extends Activity implements View.OnClickListener {

	/**
	 * Created in initEngine and handed by reference to Setting, FeedBack and SoftRecommend; it is
	 * cleared in onDestroy.
	 */
	private MoreEngine m_engine;
	/**
	 * True when this screen created the engine itself, which makes onDestroy responsible for
	 * detaching and stopping it.
	 */
	private boolean isDeleteObserver = false;

	private Button btn_back;// 返回

	/**
	 * 该页面，对外的子菜单
	 */
	private LinearLayout setting, msg, bulletin, feedback, share, softrecmmond,
			about, exit;

	/**
	 * 该页面，对外的广告栏
	 */
	private ImageView[] img_ad1;
	/**
	 * 该页面，对内数据
	 */
	private List<TAd> ads1;// 上部分

	/**
	 * Runs when the engine finishes a task; only REFRESH_AD is handled, and other task ids are
	 * ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataResult(int taskId) {
			switch (taskId) {
			case MoreEngine.REFRESH_AD:
				refreshAD1Picture();
				break;
			}

		}

		@Override
		public void NotifyDataProcess(int taskId, int idata) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Must run first, because the advertisement check below and initData both read m_engine.
		initEngine();
		this.ads1 = new ArrayList<TAd>();

		// 广告
		if (m_engine.mADList.size() < 1) {
			// Loads advertisement lists only when the engine holds none yet, so an engine that
			// already has them is not asked again.
			m_engine.initAd();
		}
		// initControl fills img_ad1, which refreshAD1 walks inside initData, so these two calls
		// cannot be swapped.
		initControl();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == setting) {// 设置
			// The engine is passed through a static field set before the screen starts, so Setting
			// works on this same instance.
			Setting.mEngine = m_engine;
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivity(intent);

		} else if (v == msg) {// 消息中心
			Intent intent = new Intent();
			intent.setClass(this, MessageCenter.class);
			startActivity(intent);

		} else if (v == bulletin) {// 快报中心

			// Bulletins are loaded on each tap, and the list screen opens only when at least one
			// exists; otherwise a toast with duration 0, the short length, is shown.
			this.m_engine.initBulletin();

			if (m_engine.mBulletinList != null
					&& m_engine.mBulletinList.size() >= 1) {
				Intent intent = new Intent();
				intent.setClass(this, BulletinMain.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "目前没有快报信息", 0).show();
				return;
			}

		} else if (v == feedback) {// 意见反馈
			Intent intent = new Intent();
			FeedBack.m_engine = m_engine;
			intent.setClass(this, FeedBack.class);
			startActivity(intent);
		} else if (v == share) {

			m_engine.share();
		} else if (v == softrecmmond) {// 软件推荐

			Intent intent = new Intent();
			intent.setClass(this, SoftRecommend.class);
			SoftRecommend.m_engine = m_engine;
			startActivity(intent);

		} else if (v == about) {

			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);

		} else if (v == btn_back) {// 返回
			finish();
		} else if (v == exit) {
            // Quitting goes through a confirmation dialog instead of finishing here.
            logout();
        }
	}

    private void logout(){
        AlertDialog exitDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).
                setMessage("确定要退出同行客？").
                setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(MoreAct.this, Home.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("quit", true);
                        // With CLEAR_TOP, if Home is already in the task, the screens above it,
                        // this one included, are finished and Home receives the intent carrying
                        // the "quit" extra.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        MoreAct.this.startActivity(intent);
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        exitDialog.show();
    }

	/**
	 * 初始化控件
	 */
	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null)
            mb.setParent(5, true);
		btn_back = (Button) findViewById(R.id.btn_back);
		setting = (LinearLayout) findViewById(R.id.more_setting);
		msg = (LinearLayout) findViewById(R.id.more_msg);
		bulletin = (LinearLayout) findViewById(R.id.more_bulletin);
		feedback = (LinearLayout) findViewById(R.id.more_feedback);
		share = (LinearLayout) findViewById(R.id.more_share);
		softrecmmond = (LinearLayout) findViewById(R.id.more_softrecmmond);
		about = (LinearLayout) findViewById(R.id.more_about);
        exit = (LinearLayout) findViewById(R.id.more_exit);

		// There are three fixed ad slots, and every loop over them stops at the smaller of 3 and
		// the number of loaded ads.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);

		btn_back.setOnClickListener(this);
		setting.setOnClickListener(this);
		msg.setOnClickListener(this);
		bulletin.setOnClickListener(this);
		feedback.setOnClickListener(this);
		share.setOnClickListener(this);
		softrecmmond.setOnClickListener(this);
		about.setOnClickListener(this);
        exit.setOnClickListener(this);

		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	/**
	 * 初始化引擎
	 */
	private void initEngine() {
		// The engine is created only when none exists, and the flag records that this screen owns
		// it; the observer is set either way.
		if (m_engine == null) {
			isDeleteObserver = true;
			m_engine = new MoreEngine(this);
		}
		m_engine.setObserver(m_observer);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Pictures are drawn and fetched only when refreshAD1 found ads; a fetch ends with
		// REFRESH_AD, whose observer call redraws the slots.
		if (this.refreshAD1()) {
			this.refreshAD1Picture();
			m_engine.refreshTAdPicture(ads1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaches the observer again each time the screen comes back, since other screens are
		// handed this engine while this one is hidden.
		if (m_engine != null)
			m_engine.setObserver(m_observer);
	}

	/**
	 * 刷新广告
	 */
	private boolean refreshAD1() {
		// With cancelAD set to true, the method hides all three slots and returns false, so
		// initData does nothing more.
		int adPos = 39;
		boolean cancelAD = true;
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		if (cancelAD) {
			return false;
		} else {
			if (m_engine.mADList == null || m_engine.mADList.size() < 1)
				return false;
			for (int i = 0; i < m_engine.mADList.size(); i++) {
				TAdList ads = m_engine.mADList.get(i);
				// Takes the ads of the first list whose position matches adPos; an empty matching
				// list leaves ads1 as it was.
				if (ads.getAdPos() == adPos) {
					if (ads.getAds() != null && ads.getAds().size() > 0) {
						this.ads1.clear();
						this.ads1.addAll(ads.getAds());
					}
					break;
				}
			}
			if (this.ads1.size() < 1)
				return false;
			for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
				final TAd ad = ads1.get(i);
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = ad.getLink();
						// A link needs at least two characters before it is rewritten and opened
						// in a viewer.
						if (url != null && url.length() > 1) {
							// 打开广告链接
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							MoreAct.this.startActivity(myIntent);
						}
					}
				});
			}
		}
		return true;
	}

	private void refreshAD1Picture() {
		// Only ads whose picture is already cached are shown, and the other slots keep their
		// current visibility. A read failure is logged and leaves the slot visible with its
		// previous image.
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if (RemoteResRefresh.exists(ad.getADPic().picUrl)) {
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if (mb != null)
            mb.unBindService();
		// Only an engine this screen created is detached and stopped, but the reference is dropped
		// in every case.
		if (m_engine != null && isDeleteObserver) {
			m_engine.setObserver(null);
			m_engine.onStop();
		}
		m_engine = null;
	}

}
