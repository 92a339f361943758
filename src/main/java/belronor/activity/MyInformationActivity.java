/*
 * Shows a user profile in one of two modes, chosen by the "username" extra. With no extra, it
 * fills the views from the static mUserInfo that the caller set beforehand. It takes the avatar
 * from the local cache or asks mCenterEngine to download it, and re-reads SResources.userinfo on
 * every resume. With a username, it hides the edit button and the mobile row, asks the static
 * userEngine to download that user's info, and fills the views in refreshUserInfo once the
 * observer reports CMD_FIND_USERINFO. The static engines and user info are handed in by the caller
 * before the screen starts and are cleared only when it finishes.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TUserInfo;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;
import txke.functionEngine.UserCenterEngine;
import txke.resource.SResources;

public class MyInformationActivity extends Activity implements View.OnClickListener {
	/**
	 * Set by the caller before this screen starts in own-profile mode; it is used to request
	 * avatar downloads and is passed on to the edit screen.
	 */
	public static MyCenterEngine mCenterEngine;
	/**
	 * Must be set by the caller before a start with a "username" extra, because onCreate reads its
	 * mUserInfo and calls downloadUserInfo with no null check.
	 */
	public static UserCenterEngine userEngine;
	/**管理界面数据
	 * 
	 */
	public static TUserInfo mUserInfo;
	private Button btn_back,btn_edit;
	private TextView txt_title;
	private ImageView img_avatar,img_mobileline;
	private TextView txt_account,txt_nickname,txt_count,txt_mobile,txt_gender,
						txt_hometown,txt_birthday,txt_mail,txt_instr,txt_data_integrity;
	private LinearLayout lin_mobile;
	/**
	 * Info of the other user in username mode, read from userEngine.mUserInfo; own-profile mode
	 * does not use it.
	 */
	private TUserInfo userInfo;
	/**
	 * Null means own-profile mode, and every mode branch in this class tests it.
	 */
	private String username;
	/**
	 * Registered on userEngine in initEngine; only the two task ids below change the screen, and
	 * progress updates are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		public void NotifyDataResult(int nTaskID) {
			// task 8: user info of another user loaded
			if (nTaskID == UserCenterEngine.CMD_FIND_USERINFO) {
				refreshUserInfo();
			}
			// task 209: avatar picture downloaded
			else if(nTaskID == 209)
			{
				// The picture is read back from the local cache by its URL; with no own user info
				// or no avatar, nothing is redrawn.
				if(mUserInfo!=null&&mUserInfo.getAvatar()!=null)
					try {
						img_avatar.setImageBitmap(RemoteResRefresh.getpic(mUserInfo.getAvatar().picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
			
			}

		}

		public void NotifyDataProcess(int nTaskID, int nPercent) {

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformation);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			username = bundle.getString("username");
		}
		if(username!=null)
		{
			// Read once before the download so the field is set early; refreshUserInfo reads it
			// again when the task completes.
			userInfo = userEngine.mUserInfo;
			initEngine();
			// The result comes back through m_observer, which is why initEngine runs first.
			userEngine.downloadUserInfo(username,this);
		}
		// Views are bound here, before initData writes into them; in username mode they stay empty
		// until refreshUserInfo runs.
		initControl();
		if(username==null)
			initData();

	}
	private void initEngine() {
		if(userEngine!=null)
		userEngine.setObserver(m_observer);

	}
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_edit) {
			Intent intent = new Intent();
			// The edit screen gets the engine through its static field, so this must be set before
			// startActivity.
			MyInfoEditActivity.mEngine = mCenterEngine;
			intent.setClass(MyInformationActivity.this, MyInfoEditActivity.class);
			startActivity(intent);
		} 
	}

	
	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
		mb.setParent(3, true);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		// Only one's own profile can be edited.
		if(username!=null)
			btn_edit.setVisibility(View.INVISIBLE);
		else
			btn_edit.setVisibility(View.VISIBLE);
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		txt_account = (TextView) findViewById(R.id.txt_account);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_count = (TextView) findViewById(R.id.txt_count);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		txt_gender = (TextView) findViewById(R.id.txt_gender);
		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_hometown = (TextView) findViewById(R.id.txt_hometown);
		txt_mail = (TextView) findViewById(R.id.txt_mail);
		txt_instr = (TextView) findViewById(R.id.txt_instr);
		txt_data_integrity = (TextView) findViewById(R.id.txt_data_integrity);
		lin_mobile = (LinearLayout) findViewById(R.id.lin_mobile);
		img_mobileline = (ImageView) findViewById(R.id.img_mobileline);
		// The mobile number is shown only on one's own profile; refreshUserInfo never fills
		// txt_mobile.
		if(username!=null)
		{	lin_mobile.setVisibility(View.GONE);
		img_mobileline.setVisibility(View.GONE);
		
		}
		else
		{
			lin_mobile.setVisibility(View.VISIBLE);
			img_mobileline.setVisibility(View.VISIBLE);

		}
		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	public void initData() {
		if (mUserInfo != null) {
			// The default picture goes in first, so a missing or still-downloading avatar never
			// leaves an earlier image in place.
			img_avatar.setImageResource(R.drawable.avatar_default);
			if(mUserInfo.getAvatar()!=null&&mUserInfo.getAvatar().picUrl!=null
					&&RemoteResRefresh.exists(mUserInfo.getAvatar().picUrl)){
				try {
					img_avatar.setImageBitmap(RemoteResRefresh.getpic(mUserInfo.getAvatar().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(mUserInfo.getAvatar()!=null)
			{
				// Not cached yet, so a download is requested; the picture is shown when the
				// observer receives task 209.
				mCenterEngine.downloadAvatar(mUserInfo.getAvatar().picUrl);
			}
			txt_title.setText("我的资料");
			txt_account.setText(mUserInfo.getUsername());
			txt_nickname.setText(mUserInfo.getNickname());
			txt_count.setText(mUserInfo.getScore());
			txt_mobile.setText(mUserInfo.getMobile());
			txt_gender.setText(mUserInfo.getGender());
			txt_birthday.setText(mUserInfo.getBirthday());
			txt_hometown.setText(mUserInfo.getCity());
			txt_mail.setText(mUserInfo.getEmail());
			txt_instr.setText(mUserInfo.getNote());
			// A completeness of 80, for example, shows as "80%".
			txt_data_integrity.setText(mUserInfo.getComplete() + "%");
		}
	}
	/**
	 * Fills the views from userEngine.mUserInfo after the download for another user finishes, and
	 * expects that info to be non-null.
	 */
	public void refreshUserInfo() {
		if(userEngine==null)
			return;
		userInfo = userEngine.mUserInfo;
		if(userInfo.getAvatar()!=null&&userInfo.getAvatar().picUrl!=null
				&&RemoteResRefresh.exists(userInfo.getAvatar().picUrl))
		{
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(userInfo.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
			img_avatar.setImageResource(R.drawable.avatar_default);
		String name = userInfo.getNickname();
		// The title falls back to the account name when the nickname is null or empty; nickname ""
		// with username "u1" gives the title "u1".
		if(name==null||name.length()<1)
			name = userInfo.getUsername();
		txt_title.setText(name);
		txt_account.setText(userInfo.getUsername());
		txt_nickname.setText(userInfo.getNickname());
		txt_count.setText(userInfo.getScore());
		txt_gender.setText(userInfo.getGender());
		txt_birthday.setText(userInfo.getBirthday());
		txt_hometown.setText(userInfo.getCity());
		txt_mail.setText(userInfo.getEmail());
		txt_instr.setText(userInfo.getNote());
		txt_data_integrity.setText(userInfo.getComplete() + "%");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the observer on every resume, so this screen gets userEngine results again
		// whenever it comes back to the front.
		initEngine();
		// This runs only in own-profile mode and only when info was handed in at start; the shared
		// SResources.userinfo replaces it, so changes made to that object while another screen was
		// in front show here.
		if (username == null && mUserInfo != null) {
			mUserInfo = SResources.userinfo;
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
		mb.unBindService();
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// Past this point the screen is finishing, so the static engines and user info are
		// dropped, and the next start needs the caller to set them again.
		mUserInfo = null;
		m_observer = null;
		mCenterEngine = null;
		userEngine = null;
	}
}
