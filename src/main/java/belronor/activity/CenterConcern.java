/*
 * Shows the list of users being followed, through MyCenterEngine or, for the user named in the
 * "username" extra, through UserCenterEngine, whichever static engine field is non-null when
 * onCreate runs. onCreate points contactList at that engine's concernList, clears it, attaches an
 * observer and starts the download. Results the engine reports arrive in NotifyDataResult, which
 * redraws the adapter over that same list, switches between list and empty prompt, and handles
 * delete outcomes. onDestroy clears the list and nulls both static engines, so a caller must set
 * one again before every launch.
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
 * @description 粉丝关注列表
 * 
 */
public class CenterConcern extends Activity implements View.OnClickListener {
	
	/**
	 * Set from outside before this screen starts; if both are set, the MyCenterEngine branch wins
	 * everywhere.
	 */
	public static MyCenterEngine mCenterEngine;
	public static UserCenterEngine mUserCenterEngine;
	private MapLocation contact;
	private CenterFansAdapter fanAdapter;
	
	/**
	 * Same object as the engine's concernList, not a copy, so clearing it here also clears the
	 * engine's list.
	 */
	private List<MapLocation> contactList;
	private HttpResult result;
	/**
	 * True only when initMyEngine built the engine itself; onDestroy stops an engine only in that
	 * case.
	 */
	private boolean isDeleteObserverCenter = false;
	private boolean isDeleteObserverUser = false;

	private Button btn_back;
	private ListView listview_center;
	private TextView txt_title;
	private TextView txt_prompt;
	
	/**
	 * Three fixed ad slots; every loop over ads stops at the shorter of this array and ads1.
	 */
	private ImageView[] img_ad1;
	
	private List<TAd> ads1;
	
	private String mUserName;
	@SuppressWarnings("unused")
	private String mNickName;
	
	private EngineObserver m_observer = new EngineObserver() {
		public void NotifyDataProcess(int processID, int position) {
		}

		// Dispatches on the task id the engine reports; ids not listed here are ignored.
		public void NotifyDataResult(int taskId) {
			if (taskId == MyCenterEngine.CMD_CONCERN) {
				
				// An empty or null list hides the ListView and shows the prompt text set in
				// initData.
				if (contactList != null && contactList.size() >= 1) {
					listview_center.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				} else {
					listview_center.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}

				fanAdapter.notifyDataSetChanged();

			} else if (taskId == MyCenterEngine.CMD_DEL_FANSORCONCERN) {
				// The delete outcome is read from the engine's result field rather than passed in
				// the callback.
				result = CenterConcern.mCenterEngine.result;
				if (result != null) {
					if (result.getResultCode() == 0) {
						// contact is the row last tapped in onItemClick, so the removed entry is
						// the one the user last opened; code 0 is the only case that removes it.
						contactList.remove(contact);
						fanAdapter.notifyDataSetChanged();
					}

					// The toast shows the server's result text whether the delete succeeded or
					// not.
					Toast.makeText(CenterConcern.this, result.getResultInfo(), Toast.LENGTH_SHORT).show();
				}
				result = null;
			} else if (taskId == -20) {
				Toast.makeText(CenterConcern.this, CenterConcern.this.getResources().getString(R.string.del_error), Toast.LENGTH_SHORT).show();
			} else if (taskId == MyCenterEngine.REFRESH_AD){
				refreshAD1Picture();
			}
		}
	};

	private EngineObserver m_userobserver = new EngineObserver() {
		public void NotifyDataProcess(int processID, int position) {
		}

		// Unlike m_observer, a concern result here only redraws the adapter; list and prompt
		// visibility are not switched.
		public void NotifyDataResult(int taskId) {
			if (taskId == UserCenterEngine.CMD_CONCERN) { 
				fanAdapter.notifyDataSetChanged();
			} else if (taskId == UserCenterEngine.REFRESH_AD){
				refreshAD1Picture();
			}
		}
	};

	/**
	 * If neither static engine is set, contactList stays null and no download starts.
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
		// Created before the engine branch, so ads1 exists for refreshAD1Picture in either mode.
		ads1 = new ArrayList<TAd>();
		if (mCenterEngine != null) {
			contactList = mCenterEngine.concernList;
			contactList.clear();
			initMyEngine();
			// Asks the engine for ads only when its ad list is still empty, so a shared engine
			// does not fetch them twice.
			if (mCenterEngine.mADList.size() < 1) {
				mCenterEngine.initAd();
			}
			// The download starts before the views exist; initControl and initData run right
			// after.
			mCenterEngine.downloadMyConcerns(this);
		} else if (mUserCenterEngine != null) {
			contactList = mUserCenterEngine.concernList;
			contactList.clear();
			initUserEngine();
			if (mUserCenterEngine.mADList.size() < 1) {
				mUserCenterEngine.initAd();
			}
			mUserCenterEngine.downloadMyConcerns(mUserName,this);
		}

		// initControl must run first, because initData writes to txt_prompt, txt_title and
		// listview_center.
		initControl();
		initData();
	}

	/**
	 * Reuses the existing engine when one is present and always reattaches m_observer, so
	 * callbacks reach this screen.
	 */
	private void initMyEngine() {
		if (mCenterEngine == null) {
			isDeleteObserverCenter = true;
			mCenterEngine = new MyCenterEngine(this);
		}
		mCenterEngine.setObserver(m_observer);
	}

	/**
	 * Same pattern as initMyEngine for the other engine, marking isDeleteObserverUser only when it
	 * builds the engine.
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
	 * Runs from onCreate and again from every onResume, so the title, adapter and item listener
	 * are set again on each return.
	 */
	private void initData() {
		txt_prompt.setText(R.string.list_concern);
		if (mCenterEngine != null) {
			if (refreshAD1()) {
				refreshAD1Picture();
				mCenterEngine.refreshTAdPicture(ads1);
			}
			txt_title.setText(getResources().getString(R.string.myattention));
		} else if (mUserCenterEngine != null) {
			if (refreshAD1_user()) {
				refreshAD1Picture();
				mUserCenterEngine.refreshTAdPicture(ads1);
			}
			txt_title.setText("TA的关注");
		}

		// The adapter holds the same list the engine's results land in, so notifyDataSetChanged in
		// the observers is enough to show new rows.
		fanAdapter.setList(contactList);
		listview_center.setAdapter(fanAdapter);
		
		listview_center.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Stored in a field so a later CMD_DEL_FANSORCONCERN result knows which entry to
				// remove.
				contact = contactList.get(arg2);
				
				// A row whose name equals the signed-in username opens CenterPersonal with no
				// extras; any other row opens CenterOther.
				if(contact.getName().equals(SResources.userinfo.getUsername())){
					
					Intent intent = new Intent();
					intent.setClass(CenterConcern.this, CenterPersonal.class);
					CenterConcern.this.startActivity(intent);
				}else{
					
					Intent intent = new Intent();
					intent.setClass(CenterConcern.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", contact.getName());
					bundle.putString("nickname", contact.getNickname());
					// Passes the avatar's picUrl under the key "avatarid".
					bundle.putString("avatarid", contact.getAvatar().picUrl);
					intent.putExtras(bundle);
					CenterConcern.this.startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Hides all three slots first, so a slot stays gone unless refreshAD1Picture later finds its
	 * picture; a false result makes initData skip the picture steps.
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

		// Takes the first ad list whose position equals adPos and stops there, even if that list
		// is empty.
		for (int i = 0; i < mCenterEngine.mADList.size(); i++) {
			TAdList adList = mCenterEngine.mADList.get(i);

			if (adList.getAdPos() != adPos)
				continue;

			// An empty or null ad list leaves ads1 as it was rather than clearing it.
			if (adList.getAds() != null && adList.getAds().size() > 0) {
				ads1.clear();
				ads1.addAll(adList.getAds());
			}

			break;
		}

		if (ads1.size() < 1)
			return false;

		// With five ads only the first three get click handlers; with two ads slot 2 gets none.
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = ad.getLink();
					// Links of length 0 or 1 do nothing on tap; others go through buildRedirectUrl
					// and open with ACTION_VIEW.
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
	 * Same steps as refreshAD1, reading ads from mUserCenterEngine instead.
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
	 * Shows a slot only when its ad picture already exists in RemoteResRefresh; missing pictures
	 * keep the slot hidden until a REFRESH_AD callback runs this again.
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
	 * Reattaches this screen's observer each time it returns to the foreground, then rebuilds the
	 * view data.
	 */
	protected void onResume() {
		super.onResume();
		if (mCenterEngine != null) {
			initMyEngine();
		} else if (mUserCenterEngine != null) {
			initUserEngine();
		}
		initData();
	}

	/**
	 * The bottom bar is unbound before the engines are torn down.
	 */
	protected void onDestroy() {
		super.onDestroy();

		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}

		// This clears the engine's own concernList, since contactList refers to it.
		contactList.clear();
		m_observer = null;
		// Engines set from outside are left running; only one built by this screen is detached and
		// stopped.
		if (mCenterEngine != null && isDeleteObserverCenter) {
			mCenterEngine.setObserver(null);
			mCenterEngine.onStop();
		}
		if (mUserCenterEngine != null && isDeleteObserverUser) {
			mUserCenterEngine.setObserver(null);
			mUserCenterEngine.onStop();
		}
		// Both static fields are cleared even when the engine was not stopped here.
		mCenterEngine = null;
		mUserCenterEngine = null;
	}
}
