/*
 * Shows another user's profile page: their name, avatar, fan and follow counts, follow state and
 * their blogs, which can be filtered by type. onCreate and onNewIntent read the target user from
 * the intent extras, attach m_observer to a UserCenterEngine, start the downloads, then bind views
 * (initControl) and fill them (initData). Results come back asynchronously through m_observer,
 * which refreshes the header, the filtered blog list and the avatar. The static otherUserInfo and
 * the engine's bloglist are the state that the click handlers, the spinner and the observer share.
 * Two panels, lin_down and lin_userinfo, switch so that only one is visible at a time.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.CenterBlogAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.Contact;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TravelBlog;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.UserCenterEngine;
import txke.tools.UiUtils;

/**
 * 他人中心
 */
 
public class CenterOther  extends Activity implements View.OnClickListener{
	
	 // 标题栏
		private Button btn_back;
		/**
		 * Set by initData and refreshUserInfo to the nickname, or to the username when the
		 * nickname is null or empty.
		 */
		private TextView txt_title;
		//用户头像栏
		private ImageView img_avatar;
		
	    /**
	     * Same text as txt_title; it sits in the expanded user-info panel.
	     */
	    private TextView txt_nickname;
	    /**
	     * Underlined "粉丝:n" link, filled from otherUserInfo; a click opens the fan list only when
	     * the count is at least 1.
	     */
	    private TextView txt_fans;
	    private TextView txt_concern;
	    /**
	     * Follow toggle. Its current text decides in onClick whether to follow or unfollow, so
	     * every place that sets the text also sets the action.
	     */
	    private Button btn_other;
	    private Button btn_viewInfo;
	    private Button btn_sixin;
	    
	    private Spinner spinner_piaobo;
	    private ArrayAdapter arrayAdapter;
	    /**
	     * False until the spinner's first onItemSelected, so the selection that fires during setup
	     * does not collapse the user-info panel.
	     */
	    private boolean isSelected = false;
	    
	    private ImageButton imgbtn_zutuan;
	    private ImageButton imgbtn_feicheng;
	    private ImageButton imgbtn_yiyou;
	    
	    private RelativeLayout rel_title;
	    private LinearLayout lin_down;
	    private LinearLayout lin_userinfo;
	    
	    private TextView txt_prompt;
	    
	    private ListView listview_piaobo;
	    private CenterBlogAdapter blogAdapter;
	    
	    //认证图标
	    private ImageView img_cert;
	    //广告条
	    private ImageView[] img_ad1 = null;
	    /**
	     * Ads taken from the engine's ad list whose position matches in refreshAD1; slot i of
	     * img_ad1 shows ads1[i].
	     */
	    private List<TAd> ads1 = null;
	    private LinearLayout lin_avatar;
	    
	    /**
	     * Static, so it outlives this instance; it is replaced when the engine reports
	     * CMD_GETUSERINFO. The else branches in onCreate, onNewIntent and onClick read its name
	     * when no username came with the intent.
	     */
	    public static Contact otherUserInfo;
	    private String mUserName;
	    private String mNickName;
	    /**
	     * Taken from the "avatarid" extra; initData and the REFRESHUSERAVATAR callback load the
	     * picture by this key.
	     */
	    private String avatarUrl;//头像url
	    
	    /**
	     * The list bound to blogAdapter. It is refilled in place from userEngine.bloglist, either
	     * fully or filtered by type.
	     */
	    private ArrayList<BlogBase> blogList;
	    
	    /**
	     * Current spinner position, 0 for all blogs. When the blog download completes, the
	     * observer reapplies this filter.
	     */
	    private int blogtype = 0;
	    
	    private UserCenterEngine userEngine;
	    
		/**
		 * These values match BlogBase.getType() and also the spinner positions, so position n
		 * shows only blogs of type n.
		 */
		private static final int ORGANIZEDTOUR = 1;
		private static final int EVALUATION = 2;
		private static final int CONCESSIONSINFO = 3;
		private static final int TRAVEL = 4;
		private static final int BEFRIEND = 5;
		private static final int FREE = 6;
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 取消标题
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			//设置layout
			setContentView(R.layout.center_other);
			
			// The adapter, the list and the engine are created before initEngine and the download
			// calls, which all use them.
			blogAdapter = new CenterBlogAdapter(this);
			blogList = new ArrayList<BlogBase>();
			userEngine = new UserCenterEngine(this);
			
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null)
			{
				mUserName = bundle.getString("username");
				mNickName = bundle.getString("nickname");
				avatarUrl = bundle.getString("avatarid");
			}
			
			// Attaches m_observer before any engine request, so that getUserInfo and downloadBlog
			// results reach this activity.
			initEngine();

			ads1 = new ArrayList<TAd>();
			// Ad data is loaded only when the engine holds none yet.
			if(userEngine.mADList.size()<1)
				userEngine.initAd();
			
			// The engine list is emptied first, so blogs of a previously viewed user cannot be
			// shown or filtered before the new download arrives.
			userEngine.bloglist.clear();
			if (mUserName != null)
			{
				// Takes the engine's current user info at once. The observer overwrites it with
				// the downloaded profile on CMD_GETUSERINFO.
				otherUserInfo = userEngine.mOtherUserInfo;
				userEngine.getUserInfo(mUserName);
				userEngine.downloadBlog(mUserName);
			}				
			else
			{
				// Without a username extra, this reloads blogs for the user already held in the
				// static otherUserInfo, which must be non-null here.
				userEngine.downloadBlog(otherUserInfo.getName());
			}
			
			//控件
			initControl();
		
			//数据
			initData();
			
		}
		
		/**
		 * Called when the activity is reused for another user. It clears the old blogs from the
		 * engine, the local list and the adapter, then reloads everything for the new extras.
		 */
		@Override
		protected void onNewIntent(Intent intent)
		{
			super.onNewIntent(intent);
			Bundle bundle = null;
			if (intent != null)
			{
				bundle = intent.getExtras();
			}
			userEngine.bloglist.clear();
			blogList.clear();
			blogAdapter.notifyDataSetChanged();
			if (bundle != null)
			{
				mUserName = bundle.getString("username");
				mNickName = bundle.getString("nickname");
				avatarUrl = bundle.getString("avatarid");
			}
			if (mUserName != null)
			{
				// Dropped so that initData shows no counts or follow state from the previous user
				// until CMD_GETUSERINFO delivers the new profile.
				otherUserInfo = null;
				userEngine.getUserInfo(mUserName);
				userEngine.downloadBlog(mUserName);
			}
			else
			{
				userEngine.downloadBlog(otherUserInfo.getName());
			}
			
			// initControl is not called again: the views are already bound from onCreate, and only
			// their contents are refreshed.
			initData();			
		}
		
		/**
		 * Creates the engine if onDestroy or some other path left it null, then attaches
		 * m_observer in either case.
		 */
		private void initEngine()
		{
			if (userEngine != null)
			{
				userEngine.setObserver(m_observer);
			}
			else
			{
				userEngine = new UserCenterEngine(this);
				userEngine.setObserver(m_observer);
			}	
		}
		
		/**
		 * One handler for every clickable view registered in initControl; it compares the view by
		 * identity.
		 */
		public void onClick(View v) {
			
			if(v==btn_back)
			{
				finish();
			}
			else if (v==btn_other)
			{
				/*
				 * 判断是否为关注,是则为关注，否则是取消
				 */
				String username;
				// The same fallback as onCreate: the username extra if present, otherwise the name
				// in otherUserInfo.
				if (mUserName != null)
				{
					username = mUserName;
				}
				else
				{
					username = otherUserInfo.getName();
				}
				// The button text tracks the follow state ("关注TA" means not following). The
				// observer flips the text after CMD_ADDFOLLOW or CMD_CANCELFOLLOW succeeds.
				if (btn_other.getText().equals("关注TA")) {
					/*
					 * 关注
					 */
					//调用usercenterEngine的关注方法
					userEngine.addFollow(username,this);
									
				} else {
					/*
					 * 取消
					 */
					//调用usercenterengine的取消方法
					userEngine.cancelFollow(username,this);
				}
			}
			else if(v==lin_avatar || v==btn_viewInfo)
			{
				//查看用户信息
				MyInformationActivity.userEngine = userEngine;
				// The engine is handed over through MyInformationActivity's static field before
				// the start, so the profile screen works on the same engine instance.
				Intent intent  = new Intent();
				intent.setClass(CenterOther.this, MyInformationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", mUserName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (v==btn_sixin)
			{
				//发站内消息
				Intent intent  = new Intent();
				intent.setClass(CenterOther.this, SendPrivateMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", mUserName);
				bundle.putString("nickname", mNickName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (v==imgbtn_zutuan)
			{
				//组团
				//spinner
				spinner_piaobo.setSelection(1);
				// Position 1 filters blogs of type 1 (ORGANIZEDTOUR). setSelection also triggers
				// onItemSelected, which applies the same filter.
				displayBlogByType(1);
				// This repeats the empty-list check that displayBlogByType already performs: the
				// list shows when at least one blog matches, otherwise the prompt text shows.
				if(blogList!=null && blogList.size()>=1)
				{
					listview_piaobo.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				}else{
					listview_piaobo.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				blogAdapter.notifyDataSetChanged();
				//处理listview
				
				lin_down.setVisibility(View.VISIBLE);
				// Collapses the user-info panel and shows the down bar, so the filtered list gets
				// the screen.
				lin_userinfo.setVisibility(View.GONE);
			}
			else if (v==imgbtn_feicheng)
			{
				//fei cehng
				spinner_piaobo.setSelection(5);
				// Position 5 matches blog type 5 (BEFRIEND).
				displayBlogByType(5);
				if(blogList!=null && blogList.size()>=1)
				{
					listview_piaobo.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				}else{
					listview_piaobo.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				blogAdapter.notifyDataSetChanged();
				
				lin_down.setVisibility(View.VISIBLE);
				lin_userinfo.setVisibility(View.GONE);
			}
			else if (v==imgbtn_yiyou)
			{
				//yi you
				spinner_piaobo.setSelection(4);
				// Position 4 matches blog type 4 (TRAVEL).
				displayBlogByType(4);
				if(blogList!=null && blogList.size()>=1)
				{
					listview_piaobo.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				}else{
					listview_piaobo.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				blogAdapter.notifyDataSetChanged();
				//处理listview
				
				lin_down.setVisibility(View.VISIBLE);
				lin_userinfo.setVisibility(View.GONE);
			}
			else if (v==rel_title)
			{
				//显示个人的小窗口
				lin_down.setVisibility(View.GONE);
				// Tapping the title bar or the down bar expands the user-info panel again.
				lin_userinfo.setVisibility(View.VISIBLE);
			}
			else if (v==lin_down)
			{
				lin_down.setVisibility(View.GONE);
				lin_userinfo.setVisibility(View.VISIBLE);
			}
			else if (v==txt_fans)
			{
				//粉丝
				if (otherUserInfo == null || otherUserInfo.getFanCount() < 1 ) {
					return;
				}
				// CenterFans receives this engine through its static fields, and mCenterEngine is
				// cleared so that the fan list uses only mUserCenterEngine.
				CenterFans.mCenterEngine = null;
				CenterFans.mUserCenterEngine = userEngine;
				Intent intent = new Intent();
				intent.setClass(CenterOther.this, CenterFans.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", mUserName);
				bundle.putString("nickname", mNickName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if(v==txt_concern)
			{
				//关注
				if (otherUserInfo == null || otherUserInfo.attentionCount < 1) {
					return;
				}
				CenterConcern.mCenterEngine = null;
				CenterConcern.mUserCenterEngine = userEngine;
				Intent intent = new Intent();
				intent.setClass(CenterOther.this, CenterConcern.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", mUserName);
				bundle.putString("nickname", mNickName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		/**
		 * Must run before initData, which writes to every view looked up here.
		 */
		public void initControl() {
			//most bottom bar
			MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
			if(mb!=null) mb.setParent(3, true);
			btn_back = (Button)findViewById(R.id.btn_back);
			txt_title = (TextView)findViewById(R.id.txt_title);
			img_avatar = (ImageView)findViewById(R.id.img_avatar);
			img_cert = (ImageView)findViewById(R.id.img_cert);
			txt_nickname = (TextView)findViewById(R.id.txt_nickname);
			txt_fans = (TextView)findViewById(R.id.txt_fans);
			txt_concern = (TextView)findViewById(R.id.txt_concern);
			btn_other = (Button)findViewById(R.id.btn_other);
			btn_viewInfo = (Button)findViewById(R.id.btn_viewinfo);
			btn_sixin = (Button)findViewById(R.id.btn_sixin);
			spinner_piaobo = (Spinner)findViewById(R.id.spinner_piaobo);
			imgbtn_zutuan = (ImageButton)findViewById(R.id.imgbtn_zutuan);
			imgbtn_feicheng = (ImageButton)findViewById(R.id.imgbtn_feicheng);
			imgbtn_yiyou = (ImageButton)findViewById(R.id.imgbtn_yiyou);
			listview_piaobo = (ListView)findViewById(R.id.listview_piaobo);
			
			rel_title = (RelativeLayout)findViewById(R.id.rel_title);
			lin_down = (LinearLayout)findViewById(R.id.lin_down);
			lin_userinfo = (LinearLayout)findViewById(R.id.lin_userinfo);
			
			// Three fixed ad slots. refreshAD1 and refreshAD1Picture fill at most this many ads.
			img_ad1 = new ImageView[3];
			img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
			img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
			img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
			
			lin_avatar = (LinearLayout)findViewById(R.id.lin_avatar);
			txt_prompt = (TextView)findViewById(R.id.txt_prompt);
			
			btn_back.setOnClickListener(this);
			btn_other.setOnClickListener(this);
			btn_viewInfo.setOnClickListener(this);
			btn_sixin.setOnClickListener(this);
			imgbtn_zutuan.setOnClickListener(this);
			imgbtn_feicheng.setOnClickListener(this);
			imgbtn_yiyou.setOnClickListener(this);
			rel_title.setOnClickListener(this);
			lin_down.setOnClickListener(this);
			txt_fans.setOnClickListener(this);
			txt_concern.setOnClickListener(this);
			lin_avatar.setOnClickListener(this);
			
			// The screen starts with the user-info panel expanded and the down bar hidden.
			lin_down.setVisibility(View.GONE);
			
			// The spinner is set up here, so its listener, which uses blogAdapter and userEngine,
			// is attached only after both exist.
			initSpinner();
			UiUtils.adjustImageView(this, img_avatar, 1, 1);
			UiUtils.adjustImageView(this,img_ad1[0], 0, 0);
			UiUtils.adjustImageView(this,img_ad1[1], 0, 0);
			UiUtils.adjustImageView(this,img_ad1[2], 0, 0);
			
		}
		
		/**
		 * Fills the views from the current fields. It can run before any download finishes; the
		 * observer later overwrites the parts that arrive.
		 */
		public void initData() {
			//广告
			if (refreshAD1()) {
				refreshAD1Picture();
				userEngine.refreshTAdPicture(ads1);
			}
			String name = mNickName;
			if (name == null || name.length() < 1) {
				name = mUserName;
			}
			txt_title.setText(name);
			
			txt_nickname.setText(name);
			
			//取头像
			if (!(avatarUrl==null) && RemoteResRefresh.exists(avatarUrl))
			{
				try {
					img_avatar.setImageBitmap(RemoteResRefresh.getpic(avatarUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				userEngine.downloadAvatar(avatarUrl);
			}
			
			if(otherUserInfo != null)
			{
				txt_fans.setText(Html.fromHtml("<u>粉丝:"+otherUserInfo.getFanCount()+"</u>"));
				txt_concern.setText(Html.fromHtml("<u>关注:"+otherUserInfo.attentionCount+"</u>"));
				//判断当前用户是否已经关注了他
				if(otherUserInfo.getIsFollow() == 1)
				{
					btn_other.setText("已关注");
				}
				else if(otherUserInfo.getIsFollow() == 0)
				{
					btn_other.setText("关注TA");
				}
				//显示认证图标
				if(otherUserInfo.getAuthorized() == 1)
				{
					img_cert.setVisibility(View.VISIBLE);
				}
				else
				{
					img_cert.setVisibility(View.GONE);
				}
			}
			//取blog列表并显示
			blogAdapter.setMlist(blogList);
			listview_piaobo.setAdapter(blogAdapter);
			
			listview_piaobo.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any change of scroll state collapses the user-info panel, so the list gains
					// space as soon as the user scrolls.
					lin_down.setVisibility(View.VISIBLE);
					lin_userinfo.setVisibility(View.GONE);
				}	
				
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			
			listview_piaobo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3){
					// The position indexes blogList, the filtered list the adapter shows, not the
					// engine's full list.
					BlogBase itemblog = blogList.get(position);
					int type = itemblog.getType();
					Intent intent = new Intent();
					//根据类型来启动
					switch (type) {
					case ORGANIZEDTOUR:
						// The blog is handed to the detail activity through its static field; the
						// cast matches the subclass that the type code implies.
						BlogOrganizedtourText.blog = (OrganizedTourBlog)itemblog;
						intent.setClass(CenterOther.this, BlogOrganizedtourText.class);
						break;
					case EVALUATION:
						BlogEvaluationText.blog = (EvaluationBlog)itemblog;
						intent.setClass(CenterOther.this, BlogEvaluationText.class);
						break;
					case CONCESSIONSINFO:
						BlogConcessionsText.blog = (ConcessionsInfoBlog)itemblog;
						intent.setClass(CenterOther.this, BlogConcessionsText.class);
						break;
					case TRAVEL:
						BlogTravelText.travelblog = (TravelBlog)itemblog;
						intent.setClass(CenterOther.this, BlogTravelText.class);
						break;
					case BEFRIEND:
						BlogBefridendText.blog = (BefriendBlog)itemblog;
						intent.setClass(CenterOther.this, BlogBefridendText.class);
						break;
					case FREE:
						BlogFreeText.freeblog = (FreeBlog)itemblog;
						intent.setClass(CenterOther.this, BlogFreeText.class);
						break;
					}
					startActivity(intent);
				}
			});
			
		}
		
		
		/**
		 * Called from the observer after CMD_GETUSERINFO, when otherUserInfo is known to be
		 * non-null. Unlike initData, it shows the avatar only if the picture is already cached and
		 * requests no download.
		 */
		private void refreshUserInfo(){
			String name;
			if (mNickName != null && mNickName.length() > 0) {
				name = mNickName;
			} else {
				name = mUserName;
			}
			txt_title.setText(name);
			
			txt_nickname.setText(name);
			
			txt_fans.setText(Html.fromHtml("<u>粉丝:"+otherUserInfo.getFanCount()+"</u>"));
			txt_concern.setText(Html.fromHtml("<u>关注:"+otherUserInfo.attentionCount+"</u>"));
			//判断当前用户是否已经关注了他
			if(otherUserInfo.getIsFollow() == 1)
			{
				btn_other.setText("已关注");
			}
			else if(otherUserInfo.getIsFollow() == 0)
			{
				btn_other.setText("关注TA");
			}	
			
			//取头像
			if ((!(otherUserInfo.getAvatar()==null)) && RemoteResRefresh.exists(otherUserInfo.getAvatar().picUrl))
			{
				try {
					img_avatar.setImageBitmap(RemoteResRefresh.getpic(otherUserInfo.getAvatar().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		
		public void initSpinner(){
			 
			  // The entries come from the R.array.piaobo resource. Their order has to match the
			  // type codes, because the position is passed on as a type.
			  arrayAdapter = ArrayAdapter.createFromResource(this,R.array.piaobo,android.R.layout.simple_spinner_item);
			  arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  spinner_piaobo.setAdapter(arrayAdapter);
			  spinner_piaobo.setVisibility(View.VISIBLE);
			  spinner_piaobo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {//选择item的选择点击监听事件
					
					public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
						// Styles the selected item view to black 14sp text each time, overriding
						// simple_spinner_item's look.
						TextView tv = (TextView)view;
						tv.setTextColor(getResources().getColor(R.color.black));
						tv.setTextSize(14.0f);
						if(isSelected)
						{
							lin_down.setVisibility(View.VISIBLE);
							lin_userinfo.setVisibility(View.GONE);
						}
						isSelected = true;
						// Saved so that the observer can reapply the same filter when the blog
						// download completes.
						blogtype = position;
						displayBlogByType(position);
						blogAdapter.notifyDataSetChanged();
					}
					
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		 }
		
		/**
		 * 根据类型显示页面
		 * @param type
		 */
		public void displayBlogByType(int type){
			
			// Type 0 copies the whole engine list. When the engine list is still empty, blogList
			// is left unchanged instead of being cleared.
			if (type == 0) {
				//获取userEngine中的list
				if (userEngine.bloglist.size() > 0) {
					blogList.clear();
					blogList.addAll(userEngine.bloglist);
				}
			} else {
				//处理显示
				blogList.clear();
				int size = userEngine.bloglist.size();
				for (int i = 0; i < size; i++) {
					if (userEngine.bloglist.get(i).getType() == type) {
						blogList.add(userEngine.bloglist.get(i));
					}
				}
			}
			
			// Shows the list when at least one blog is present, otherwise the txt_prompt message.
			if(blogList!=null && blogList.size()>=1)
			{
				listview_piaobo.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			}else{
				listview_piaobo.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			}
		}
		
		
		/**
		 * Returns true only when ad views were made visible and given click handlers; initData
		 * uses the result to decide whether to load pictures.
		 */
		private boolean refreshAD1()
		{
			for(int i=0; i<img_ad1.length; i++)
			{
				// All three slots are hidden first, so no slot stays visible from earlier ads.
				img_ad1[i].setVisibility(View.GONE);
			}

			// 广告已关闭
			boolean cancelAD = true;
			// With cancelAD true, the method returns false right after hiding the slots, and
			// initData skips the ad pictures.
			if (cancelAD) return false;
			
			int dest = 42;
			if(userEngine.mADList == null || userEngine.mADList.size() < 1)
				return false;
			
			// Only the first TAdList whose getAdPos equals dest is used. The loop stops at that
			// list even if it holds no ads, and ads1 is then left as it was.
			for(int i=0; i<userEngine.mADList.size(); i++)
			{
				TAdList ads = userEngine.mADList.get(i);
				if (ads.getAdPos() != dest) {
					continue;
				}
				if(ads.getAds() != null && ads.getAds().size()>0)
				{
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
			if(ads1.size()<1) return false;
			
			for(int i=0; i<img_ad1.length; i++)
			{
				// Shows min(3, ads1.size()) slots. With two ads, for example, slots 0 and 1 show
				// and slot 2 stays hidden.
				if (i >= ads1.size()) {
					break;
				}
				final TAd ad = ads1.get(i);
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						String url = ad.getLink();
						// Links of one character or less are ignored. Others go through
						// UiUtils.buildRedirectUrl and open in an ACTION_VIEW intent.
						if(url != null && url.length() > 1)
						{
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
		 * Called from initData and again when the engine reports REFRESH_AD. Only ads whose
		 * picture is already cached are shown; the rest wait for a later call.
		 */
		private void refreshAD1Picture()
		{
			
			for(int i=0; i<img_ad1.length; i++)
			{
				if (i >= ads1.size()) {
					break;
				}
				
				TAd ad = ads1.get(i);				
				if(RemoteResRefresh.exists(ad.getADPic().picUrl))
				{ 
					img_ad1[i].setVisibility(View.VISIBLE);
					try {
						Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
						img_ad1[i].setImageBitmap(bmp);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			
		}
		
		
		/**
		 * Receives the engine's completion callbacks, keyed by taskid; NotifyDataProcess progress
		 * is ignored.
		 */
		private EngineObserver m_observer = new EngineObserver() { 
			public void NotifyDataProcess(int taskid, int progress) {}
			public void NotifyDataResult(int taskid) {
				// 用户信息下载完成
				if (taskid == UserCenterEngine.CMD_GETUSERINFO)
				{
					// Takes the downloaded profile into the static field shared with onClick, then
					// refreshes the header only if the profile is non-null.
					otherUserInfo = userEngine.mOtherUserInfo;
					if (otherUserInfo != null)
					{
						refreshUserInfo();
					}
				}			
				// blog列表下载完成
				else if (taskid == UserCenterEngine.CMD_GETUSERBLOG)
				{
					// Keeps the user's current spinner filter; with 0, the full engine list is
					// copied.
					if(blogtype > 0)
					{
						//刷新blog列表
						displayBlogByType(blogtype);
					}
					else
					{
						blogList.clear();
						blogList.addAll(userEngine.bloglist);
					}
					
					if(blogList!=null && blogList.size()>=1)
					{
						listview_piaobo.setVisibility(View.VISIBLE);
						txt_prompt.setVisibility(View.GONE);
					}else{
						listview_piaobo.setVisibility(View.GONE);
						txt_prompt.setVisibility(View.VISIBLE);
					}
					// blogList was refilled in place, so this notification makes the bound adapter
					// redraw.
					blogAdapter.notifyDataSetChanged();
				}
				// 关注成功
				else if (taskid == UserCenterEngine.CMD_ADDFOLLOW)
				{
					Toast.makeText(CenterOther.this, "关注成功", Toast.LENGTH_SHORT).show();
					// The button text flips with the follow state, so the next click on btn_other
					// takes the opposite action.
					btn_other.setText("已关注");
				}	
				// 取消关注成功
				else if (taskid == UserCenterEngine.CMD_CANCELFOLLOW) {
					Toast.makeText(CenterOther.this, "取消成功", Toast.LENGTH_SHORT).show();
					btn_other.setText("关注TA");
				}
				// 关注失败
				else if (taskid == -20) {
					// The toast text comes from the concern_error string resource.
					Toast.makeText(CenterOther.this, getResources().getString(R.string.concern_error), Toast.LENGTH_SHORT).show();
				}
				// 广告图片下载完成
				else if (taskid == UserCenterEngine.REFRESH_AD) {
					// Called again because the ad pictures requested in initData may have been
					// cached only now.
					refreshAD1Picture();
				}	
				// 头像下载完成
	            else if (taskid == UserCenterEngine.REFRESHUSERAVATAR)
	            {
	                try {
	                    // Loads the avatar by the avatarUrl passed in the intent, the same key
	                    // initData requested.
	                    img_avatar.setImageBitmap(RemoteResRefresh.getpic(avatarUrl));
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }

	            }
			}
		};
		
		/**
		 * Reattaches m_observer whenever the activity returns to the foreground, so that engine
		 * results reach this screen while it is in front.
		 */
		protected void onResume() {
			super.onResume();
			initEngine();
		}
		/**
		 * Detaches the observer and stops the engine before dropping it. initEngine creates a new
		 * engine if the activity is reused afterwards.
		 */
		protected void onDestroy() {
			super.onDestroy();
			MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
			if(mb!=null) mb.unBindService();
			m_observer = null;
			if (userEngine != null)
			{
				userEngine.setObserver(null);
				userEngine.onStop();
			}			
			userEngine = null;
		}
}
