/*
 * Shows the fan list, through MyCenterEngine or, for the user named in the "username" extra,
 * through UserCenterEngine, whichever static field is non-null at onCreate. onCreate binds
 * contactList to that engine's fansList, clears it, attaches the matching observer, requests ads
 * if none are loaded and starts the fan download. The engine's results come back through
 * NotifyDataResult, which redraws the adapter over the same list and shows delete outcomes.
 * onDestroy clears that list and nulls both static engines, so the caller must set one before
 * every launch.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.CenterFansAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.HttpResult;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;
import txke.functionEngine.UserCenterEngine;
import txke.resource.SResources;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;

/**
 * @description 列出粉丝
 * 
 */
public class CenterFans extends Activity implements View.OnClickListener {
	
	/**
	 * Set by the caller before the screen starts; MyCenterEngine takes priority when both are set.
	 */
	public static MyCenterEngine mCenterEngine;
	public static UserCenterEngine mUserCenterEngine;
	private MapLocation contact;
	private CenterFansAdapter fanAdapter;
	
	/**
	 * Refers to the engine's fansList itself, so changes here and in the engine are the same
	 * changes.
	 */
	private List<MapLocation> contactList;
	private HttpResult result;
	/**
	 * Marks an engine this screen built in initMyEngine; only such an engine is stopped in
	 * onDestroy.
	 */
	private boolean isDeleteObserverCenter = false;
	private boolean isDeleteObserverUser = false;
	
	private Button btn_back;
	private ListView listview_center;
	private TextView txt_title;
	private TextView txt_prompt;
	
	/**
	 * Three fixed ad slots filled from the first three entries of ads1.
	 */
	private ImageView[] img_ad1;
	
	/**
	 * Created inside each engine branch of onCreate, so it is null when neither engine is set.
	 */
	private List<TAd> ads1;
	
	private String mUserName;
	@SuppressWarnings("unused")
	private String mNickName;
	
	private EngineObserver m_observer = new EngineObserver() {
		public void NotifyDataProcess(int processID, int position) {
		}

		// Here a fan result only redraws the adapter; list and prompt visibility are switched only
		// in m_userobserver.
		public void NotifyDataResult(int taskId) {
			if (taskId == MyCenterEngine.CMD_FANS) {
				fanAdapter.notifyDataSetChanged();
			} else if (taskId == MyCenterEngine.CMD_DEL_FANSORCONCERN) {
				// The outcome of a delete is taken from the engine's result field.
				result = CenterFans.mCenterEngine.result;
				if (result != null) {
					// Result code 0 removes contact, the row last tapped, and redraws; any result
					// still shows its message.
					if (result.getResultCode() == 0) {
						contactList.remove(contact);
						fanAdapter.notifyDataSetChanged();
					}

					Toast.makeText(CenterFans.this, result.getResultInfo(), Toast.LENGTH_SHORT).show();
				}
				result = null;
			} else if (taskId == -20) {
				Toast.makeText(CenterFans.this, CenterFans.this.getResources().getString(R.string.del_error), Toast.LENGTH_SHORT).show();
			} else if (taskId == MyCenterEngine.REFRESH_AD){
				refreshAD1Picture();
			}
		}
	};

	private EngineObserver m_userobserver = new EngineObserver() {
		public void NotifyDataProcess(int processID, int position) {
		}

		public void NotifyDataResult(int taskId) {
			if (taskId == UserCenterEngine.CMD_FANS) {

				// With zero fans the list is hidden and txt_prompt shown instead.
				if (contactList != null && contactList.size() >= 1) {
					listview_center.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				} else {
					listview_center.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				fanAdapter.notifyDataSetChanged();
			} else if (taskId == UserCenterEngine.REFRESH_AD){
				refreshAD1Picture();
			}
		}
	};

	/**
	 * Layout and adapter come first; the download then starts before initControl finds the views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.center_fans_attention);
		fanAdapter = new CenterFansAdapter(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mUserName = bundle.getString("username");
			mNickName = bundle.getString("nickname");
		}
		if (mCenterEngine != null) {
			contactList = mCenterEngine.fansList;
			contactList.clear();
			initMyEngine();
			ads1 = new ArrayList<TAd>();
			// Ads are requested only while the engine's ad list is empty.
			if (mCenterEngine.mADList.size() < 1) {
				mCenterEngine.initAd();
			}
			mCenterEngine.downloadFans(this);
		} else if (mUserCenterEngine != null) {
			contactList = mUserCenterEngine.fansList;
			contactList.clear();
			initUserEngine();
			ads1 = new ArrayList<TAd>();
			if (mUserCenterEngine.mADList.size() < 1) {
				mUserCenterEngine.initAd();
			}
			// Fans are fetched for the username from the launching intent's extras.
			mUserCenterEngine.downloadFans(mUserName,this);
		}

		// initControl has to precede initData, which uses the views it looks up.
		initControl();
		initData();
	}

	/**
	 * Builds an engine only when none is set, and in every case registers m_observer on it.
	 */
	private void initMyEngine() {
		if (mCenterEngine == null) {
			isDeleteObserverCenter = true;
			mCenterEngine = new MyCenterEngine(this);
		}
		mCenterEngine.setObserver(m_observer);
	}

	/**
	 * Same as initMyEngine for UserCenterEngine, with m_userobserver.
	 */
	private void initUserEngine() {
		if (mUserCenterEngine == null) {
			isDeleteObserverUser = true;
			mUserCenterEngine = new UserCenterEngine(this);

		}
		mUserCenterEngine.setObserver(m_userobserver);
	}
	
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		}
	}

	private void initControl() {

		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(3, false);
		}

		btn_back = (Button) this.findViewById(R.id.btn_back);
		txt_title = (TextView) this.findViewById(R.id.txt_title);

		listview_center = (ListView) this.findViewById(R.id.listview_center);
		// Slot i shows ads1 element i, for i from 0 to 2.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) this.findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) this.findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) this.findViewById(R.id.imgview_ad1_3);
		txt_prompt = (TextView) this.findViewById(R.id.txt_prompt);

		btn_back.setOnClickListener(this);

		// 调整图片尺寸
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	/**
	 * Unlike the concern screen, runs only from onCreate, so the title, adapter and listeners are
	 * set once.
	 */
	private void initData() {
		if (mCenterEngine != null) {
			if (refreshAD1()) {
				refreshAD1Picture();
				mCenterEngine.refreshTAdPicture(ads1);
			}
			txt_title.setText(getResources().getString(R.string.myfans));
		} else if (mUserCenterEngine != null) {
			if (refreshAD1_user()) {
				refreshAD1Picture();
				mUserCenterEngine.refreshTAdPicture(ads1);
			}
			txt_title.setText("TA的粉丝");
		}

		// The adapter shares the list the engine fills, so notifyDataSetChanged shows new fans
		// without copying.
		fanAdapter.setList(contactList);
		listview_center.setAdapter(fanAdapter);
		
		listview_center.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Saved so a later delete result can remove this entry from contactList.
				contact = contactList.get(arg2);
				
				// Tapping your own username opens CenterPersonal; any other fan opens CenterOther
				// with username, nickname and avatar picUrl under "avatarid".
				if(contact.getName().equals(SResources.userinfo.getUsername())){
					
					Intent intent = new Intent();
					intent.setClass(CenterFans.this, CenterPersonal.class);
					CenterFans.this.startActivity(intent);
				}else{
					
					Intent intent = new Intent();
					intent.setClass(CenterFans.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", contact.getName());
					bundle.putString("nickname", contact.getNickname());
					bundle.putString("avatarid", contact.getAvatar().picUrl);
					intent.putExtras(bundle);
					CenterFans.this.startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Hides the three slots before anything else; initData shows pictures only when this returns
	 * true.
	 */
	private boolean refreshAD1() {
		boolean ok = true;
		int adPos = 41;
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}

		if (ok)
			return false;
		if (mCenterEngine.mADList == null || mCenterEngine.mADList.size() < 1)
			return false;

		// Uses the first ad list at position adPos and stops there, whether or not it holds ads.
		for (int i = 0; i < mCenterEngine.mADList.size(); i++) {
			TAdList adList = mCenterEngine.mADList.get(i);

			if (adList.getAdPos() != adPos)
				continue;

			if (adList.getAds() != null && adList.getAds().size() > 0) {
				ads1.clear();
				ads1.addAll(adList.getAds());
			}

			break;
		}

		if (ads1.size() < 1)
			return false;

		// Each bound slot is made visible and opens its ad's link; with four ads, only slots 0 to
		// 2 are used.
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);
			img_ad1[i].setVisibility(View.VISIBLE);
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = ad.getLink();
					// Only links longer than one character are rewritten by buildRedirectUrl and
					// opened with ACTION_VIEW.
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
				}
			});
		}

		return true;
	}

	/**
	 * Same steps as refreshAD1 over mUserCenterEngine's ad lists.
	 */
	private boolean refreshAD1_user() {
		boolean ok = true;
		int adPos = 41;
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}

		if (ok)
			return false;
		if (mUserCenterEngine.mADList == null || mUserCenterEngine.mADList.size() < 1)
			return false;

		for (int i = 0; i < mUserCenterEngine.mADList.size(); i++) {
			TAdList adList = mUserCenterEngine.mADList.get(i);

			if (adList.getAdPos() != adPos)
				continue;

			if (adList.getAds() != null && adList.getAds().size() > 0) {
				ads1.clear();
				ads1.addAll(adList.getAds());
			}

			break;
		}

		if (ads1.size() < 1)
			return false;

		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);
			img_ad1[i].setVisibility(View.VISIBLE);
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = ad.getLink();
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
				}
			});
		}

		return true;
	}

	/**
	 * A slot is shown only when RemoteResRefresh already holds its picture; REFRESH_AD callbacks
	 * run this again as pictures arrive.
	 */
	private void refreshAD1Picture() {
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

	/**
	 * Only reattaches the observer on return; the list and ads are not rebuilt here.
	 */
	protected void onResume() {
		super.onResume();
		if (mCenterEngine != null) {
			initMyEngine();
		} else if (mUserCenterEngine != null) {
			initUserEngine();
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}

		// Also empties the engine's fansList, because contactList is that list.
		contactList.clear();
		m_observer = null;
		// The engines this screen made leave the shared refresher with it.
		if (isDeleteObserverCenter)
			mCenterEngine.onStop();
		// An engine passed in from outside keeps running and keeps its observer.
		if (isDeleteObserverUser)
			mUserCenterEngine.onStop();
		// Nulls both statics, so the next launch reaches neither branch unless a caller sets an
		// engine first.
		mCenterEngine = null;
		mUserCenterEngine = null;
	}
}
