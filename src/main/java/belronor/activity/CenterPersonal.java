/*
 * Shows the signed-in user's personal center: a header with name, avatar, fan and follow counts,
 * then six tabs for latest posts, followed posts, involved posts, own blog posts, private messages
 * and favourites. Each tab's data is loaded through one shared MyCenterEngine the first time the
 * tab is opened. The engine reports each finished task to the EngineObserver by task ID, which
 * then redraws the matching list. Involved, blog and favourite lists are filtered copies of the
 * engine's lists, filtered by spinner position. News, followed and message lists are the engine's
 * own list objects. Other screens receive the engine or a blog through their static fields, which
 * are set just before each startActivity.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogAdapter;
import txke.adapter.CenterBlogAdapter;
import txke.adapter.CenterInvolvedAdapter;
import txke.adapter.CenterNewsAdapter;
import txke.adapter.PrivateMessageAdapter;
import txke.control.MBottomBar;
import txke.control.PullToRefreshListView;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.Contact;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.PrivateMessage;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TUserInfo;
import txke.entity.TravelBlog;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * 个人中心 
 *
 */
public class CenterPersonal extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/* 博文类型 */
	private static final int BEFRIEND = 5;
	/**
	 * Post type codes, compared with BlogBase.getType() in forwardBlogText and with spinner
	 * positions in the display*ByType filters. BEFRIEND (5) above belongs to the same set.
	 */
	private static final int CONCESSIONSINFO = 3;
	private static final int EVALUATION = 2;
	private static final int FREE = 6;
	private static final int ORGANIZEDTOUR = 1;
	private static final int TRAVEL = 4;

	/**
	 * Counts and certification flag from the engine's basic-info download. It stays null until
	 * CMD_GETUSERBASICINFO arrives, so the fan and follow links do nothing before then.
	 */
	private Contact mBasicInfo;
	private TUserInfo mUserinfo;
	
	/**
	 * One engine instance serves every tab. It is also passed to several other screens through
	 * their static fields, so those screens work on the same lists.
	 */
	private MyCenterEngine mycenterengine = null;// 个人中心的业务逻辑引擎
	
	/**
	 * Ads shown in the top slots, filled by refreshAD1 from the engine's ad groups. It is only
	 * reassigned with clear/addAll, never replaced, because ad click handlers and picture
	 * refreshes read it by index.
	 */
	private List<TAd> ads1;
	
	/**
	 * Exactly three slots. refreshAD1 and refreshAD1Picture show at most min(3, ads1.size()) of
	 * them.
	 */
	private ImageView img_ad1[];// 顶部广告
	
	
	/**
	 * newList, concernList and privatemsgList are the engine's own list objects, so engine
	 * downloads fill them directly. The three other post lists are local copies rebuilt from the
	 * engine's lists whenever a filter or download result changes.
	 */
	private List<BlogBase> newList; // 最新的
	private List<BlogBase> concernList;// 关注的
	private List<BlogBase> involvedList;// 参与的
	private List<BlogBase> blogList;// blog
	private List<PrivateMessage> privatemsgList;// 私信
	private List<BlogBase> collectionList;// 收藏

	
	private CenterNewsAdapter newAdapter;// 最新的
	private BlogAdapter concernAdapter;// 关注的
	private CenterInvolvedAdapter involvedAdapter;// 参与的
	private CenterBlogAdapter blogAdapter;// blog
	private PrivateMessageAdapter privatemsgAdapter;// 私信
	private BlogAdapter collectionAdapter;//收藏
	
	private Button btn_back;// 返回
	private Button btn_set;// 设置
	private TextView txt_title;// 用户名
	private TextView txt_nickname;// 用户名
	private ImageView img_avatar;// 个人头像
	private ImageView img_cert;// 是否认证标记

	private TextView txt_fans;// 粉丝数
	private TextView txt_attention;// 关注数
	private Button btn_post;// 用户发布微博按钮
	private Button btn_myinfo;// 我的资料按钮
	
	private LinearLayout lin_title;// 标题栏
	private LinearLayout lin_userinfo;// 用户信息
	private LinearLayout lin_down;// 下
	private LinearLayout lin_avatar;
	

	private LinearLayout lin_sixin;// 新建私信
	
	private TextView txt_prompt_privatemsg; // 无私信提示
	private TextView txt_prompt_new; // 最新为空提示
	private TextView txt_prompt_concern; // 关注为空提示
	private TextView txt_prompt_involved; // 参与为空提示
	private TextView txt_prompt_blog; // blog为空提示
	private TextView txt_prompt_collection; // 收藏为空提示

	
	
	private ListView listview_privatemsg; // 私信列表
	private PullToRefreshListView listview_news; // 最新列表
	private PullToRefreshListView listview_concern; // 关注列表
	private PullToRefreshListView listview_involved; // 参与列表
	private PullToRefreshListView listview_blog; // blog列表
	private PullToRefreshListView listview_collection; // 收藏列表
		
	/**
	 * Set once private messages have been requested from the tab or from the launch extra. Later
	 * refreshes go through onResume or onActivityResult instead.
	 */
	private boolean bAlreadyFetchPrivateMSG = false;
	private TabHost tabHost;
	
	/**
	 *  主导航条
	 */
    private final int TAB_NEWS_ID = 1;
    /**
     * Values stored in tabid by the tab-change listener. onResume compares tabid with
     * TAB_PRIVATEMSG_ID. Only this private-message value is read back in this class.
     */
    private final int TAB_CONCERN_ID = 2;
    private final int TAB_INVOLVED_ID = 3;
    private final int TAB_BLOG_ID = 4;
    private final int TAB_PRIVATEMSG_ID = 5;
    private final int TAB_COLLECTION_ID = 6; // 收藏
     
    private ArrayAdapter arrayAdapter;// 类型下拉列表
    private Spinner spinner_involved;// 参与类型下拉列表
    
    
    private ArrayAdapter arrayBlogAdapter;// 类型下拉列表
    private Spinner spinner_blog;// blog类型下拉列表
    
    private ArrayAdapter arrayCollAdapter;// 类型下拉列表
    private Spinner spinner_collection;// 收藏分类下拉列表
     
    private TabWidget tw;
    /**
     * Starts at the news tab, which is the tab TabHost shows first. The tab-change listener
     * updates it.
     */
    private int tabid = TAB_NEWS_ID;
     
    /**
     * Per-tab "already requested" flags. They are set before the download starts, so switching
     * back to a tab does not start a second load. Pull-to-refresh bypasses them.
     */
    private boolean isDownloadedNews = false; // 最新，
    private boolean isDownloadedConcern = false; // 关注
    private boolean isDownloadedInvolved = false; // 参与
    private boolean isDownloadedBlog = false; // blog
    private boolean isDownloadedCollection = false; // 收藏
    
    /**
     * Current spinner position per list: 0 shows all posts, any other value keeps only posts whose
     * getType() equals it. These are static, so a selection outlives this activity instance and is
     * reapplied to each new download result.
     */
    public static int typeId_involved = 0;// 参与类型
    public static int typeId_blog = 0;// blog分类类型
    public static int typeId_collection = 0;// 收藏分类类型
    
    /**
     * Copy of the tapped news item that is passed on to the detail screen, so the item in newList
     * is left unchanged.
     */
    private BlogBase cloneblogbase;
     
    /**
     * Taken from the "privatemsg" launch extra. When true, the screen opens on the message tab
     * instead of loading news.
     */
    private boolean isHasNewPrivateMsg = false;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Views must be inflated before initControl looks them up. The engine must exist before
		// initEngine attaches the observer.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_personal);
		
		mycenterengine = new MyCenterEngine(this);
		mUserinfo = SResources.userinfo;
		
		initEngine();
		ads1 = new ArrayList<TAd>();
		// Ad groups are requested only when the engine has none yet. A refreshAD1 call that finds
		// nothing returns false and leaves the slots hidden.
		if(mycenterengine.mADList.size() < 1){
			mycenterengine.initAd();
		}
		
		/*初始化本地数据适配器*/
		newAdapter = new CenterNewsAdapter(this);
		concernAdapter = new BlogAdapter(this);
		involvedAdapter = new CenterInvolvedAdapter(this);
		blogAdapter = new CenterBlogAdapter(this);
		collectionAdapter = new BlogAdapter(this);
		privatemsgAdapter =  new PrivateMessageAdapter(this);
		
		// Adapters must hold the same list objects the engine and observer update, so
		// notifyDataSetChanged reflects new data without rebinding.
		newList = mycenterengine.newslist;
		concernList = mycenterengine.concernlist;
		involvedList = new ArrayList<BlogBase>();
		blogList = new ArrayList<BlogBase>();
		collectionList = new ArrayList<BlogBase>();
		privatemsgList = mycenterengine.privatemsgList;
		// initControl must run first: initData configures list views and text views that
		// initControl and initTabHost look up.
		initControl();
		initData();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)// 有
		{
			isHasNewPrivateMsg = bundle.getBoolean("privatemsg", false);
		}

		// Tab index 4 is the private-message tab, the fifth one added in initTabHost. Clearing
		// SResources.PrivteMsgNum resets the unread count, since the messages are now being shown.
		if (isHasNewPrivateMsg) 
		{
			SResources.PrivteMsgNum = 0;
			tabHost.setCurrentTab(4);
			// Switching tabs fires the tab-change listener, which may already have fetched and set
			// the flag. This check keeps the fetch from running twice.
			if (!bAlreadyFetchPrivateMSG) {
				mycenterengine.fetchPrivateMSG();
			}
			bAlreadyFetchPrivateMSG = true;
		} 
		else
		{
			mycenterengine.downloadCenterNew();
			isDownloadedNews = true;
		}

		
		// Basic info needs a non-empty username. Without one, mBasicInfo stays null and the counts
		// keep their bare labels.
		String username = mUserinfo.getUsername();
		if(username != null && username.length() > 0)
		{
			mycenterengine.downLoadBasicInfo(username);
		}
	}
	
	/**
	 * Runs after onCreate and on every return from another screen. The observer is attached again
	 * because the engine is shared with other screens through static fields. The header is redrawn
	 * from the latest SResources.userinfo.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		mUserinfo = SResources.userinfo;
		
		if (mUserinfo != null) {
			refreshUserInfo();
			refreshBaisicInfo();
		}

		// Coming back to the message tab always reloads messages, so one sent or read in another
		// screen shows up.
		if (tabid == TAB_PRIVATEMSG_ID)
			mycenterengine.fetchPrivateMSG();
	}

	
	/**
	 * The display name is the nickname when it is non-empty, otherwise the username. For example,
	 * nickname "" and username "lee" gives "lee" in both the title and the header.
	 */
	private void refreshUserInfo()
	{
		if(mUserinfo != null){
			String name;
			if(mUserinfo.getNickname() != null && mUserinfo.getNickname().length() > 0){
				name = mUserinfo.getNickname();
			}
			else{
				name = mUserinfo.getUsername();
			}
			
			txt_title.setText(name);
			txt_nickname.setText(name);
			// Labels without numbers: counts are filled in only by refreshBaisicInfo once
			// mBasicInfo is known.
			txt_fans.setText(Html.fromHtml("<u>粉丝:</u>"));
			txt_attention.setText(Html.fromHtml("<u>关注:   </u>"));
			
			// Default picture first. It is replaced right away if the avatar file is already
			// cached. Otherwise the engine downloads it, and REFRESHUSERAVATAR in the observer
			// loads it from the cache.
			img_avatar.setImageResource(R.drawable.avatar_default);
			
			/*头像*/
			if(mUserinfo.getAvatar() != null && mUserinfo.getAvatar().picUrl != null && RemoteResRefresh.exists(mUserinfo.getAvatar().picUrl)){
				try {
					img_avatar.setImageBitmap(RemoteResRefresh.getpic(mUserinfo.getAvatar().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				if(mUserinfo.getAvatar() != null){
					mycenterengine.downloadAvatar(mUserinfo.getAvatar().picUrl);
				}
			}
		}
	}
	
	/**
	 * Creates the engine if onDestroy cleared it, and in every case points its notifications at
	 * this screen's observer.
	 */
	private void initEngine()
	{
		if(mycenterengine != null){
			mycenterengine.setObserver(m_observer);
		}
		else{
			mycenterengine = new MyCenterEngine(this);
			mycenterengine.setObserver(m_observer);
		}
	}
	
	/**
	 * Looks up and wires the header views, then builds the tabs. Every view that onClick compares
	 * must be assigned here, or its click matches nothing.
	 */
	private void initControl(){
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(3, true);
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_set = (Button) findViewById(R.id.btn_set);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_cert=(ImageView) findViewById(R.id.img_cert);
		txt_fans = (TextView) findViewById(R.id.txt_fans);
		txt_attention = (TextView) findViewById(R.id.txt_attention);
		btn_post = (Button) findViewById(R.id.btn_post);
		btn_myinfo = (Button) findViewById(R.id.btn_myinfo);

		lin_title = (LinearLayout)findViewById(R.id.lin_title);
		lin_userinfo = (LinearLayout)findViewById(R.id.lin_userinfo);
		lin_down =(LinearLayout)findViewById(R.id.lin_down);
		// The collapsed bar starts hidden and the full user panel visible. Switching tabs swaps
		// them, and a tap on the title or the bar restores the panel.
		lin_down.setVisibility(View.GONE);
		
		// Holds three ImageViews; refreshAD1 and refreshAD1Picture loop over img_ad1.length.
		img_ad1  = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);
		lin_avatar = (LinearLayout)findViewById(R.id.lin_avatar);
				
		btn_back.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		btn_post.setOnClickListener(this);
		btn_myinfo.setOnClickListener(this);
		txt_fans.setOnClickListener(this);
		txt_attention.setOnClickListener(this);		
		lin_title.setOnClickListener(this);	
		lin_down.setOnClickListener(this);
		lin_avatar.setOnClickListener(this);

		// Also assigns the list views, empty-state prompts, spinners and the new-message button,
		// so it must finish before initData runs.
		initTabHost();

		/*
		 * 用户头像，此当做标准
		 */
		UiUtils.adjustImageView(this, img_avatar, 1, 1);
		
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
		
	}
	
	
	/**
	 * Binds adapters and pull-to-refresh handlers to all six lists, then shows the avatar. It
	 * needs mUserinfo to be non-null for the avatar step at the end.
	 */
	private void initData(){
		// refreshAD1 returns true only when at least one ad slot was made visible. Only then are
		// cached pictures drawn and missing ones requested. Finished downloads come back as
		// REFRESH_AD.
		if(refreshAD1()){
			refreshAD1Picture();
			mycenterengine.refreshTAdPicture(ads1);
		}
		if(mUserinfo != null){
			String name;
			if(mUserinfo.getNickname() != null && mUserinfo.getNickname().length() > 0){
				name = mUserinfo.getNickname();
			}
			else{
				name = mUserinfo.getUsername();
			}
			
			txt_title.setText(name);
			txt_nickname.setText(name);
			txt_fans.setText(Html.fromHtml("<u>粉丝:</u>"));
			txt_attention.setText(Html.fromHtml("<u>关注:   </u>"));
			
			img_avatar.setImageResource(R.drawable.avatar_default);
		}
		
		/*最新*/
		listview_news.setFooterView(false);
		// Pulling down on the news list always downloads again, whatever isDownloadedNews says.
		// The result arrives as MSGWHAT_NEWS.
		listview_news.init(this);
		// The adapter receives the engine's list itself, so later engine downloads appear after
		// notifyDataSetChanged.
		newAdapter.setMlist(newList);
		listview_news.setAdapter(newAdapter);
		listview_news.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				mycenterengine.downloadCenterNew();			
			}

			public void onLoadingNextPage() {
				//--新闻不作翻页
			}
		});
		
		/*关注*/
		listview_concern.setFooterView(false);
		listview_concern.init(this);
		concernAdapter.setMlist(concernList);
		concernAdapter.setType(1);
		listview_concern.setAdapter(concernAdapter);
		listview_concern.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				mycenterengine.downloadCenterConcern();		
			}

			public void onLoadingNextPage() {
			}
			
		});
		
		/*参与*/
		listview_involved.setFooterView(false);
		listview_involved.init(this);
		// The adapter holds the local copy. The observer and the spinner replace its contents in
		// place with clear/addAll and never assign a new list.
		involvedAdapter.setMlist(involvedList);
		listview_involved.setAdapter(involvedAdapter);
		listview_involved.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				mycenterengine.downloadCenterInvolved();			
			}

			public void onLoadingNextPage() {
			}
			
		});
		
		/*博文*/
		listview_blog.setFooterView(false);
		listview_blog.init(this);
		blogAdapter.setMlist(blogList);
		listview_blog.setAdapter(blogAdapter);
		listview_blog.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				mycenterengine.downloadCenterBlog();		
			}

			public void onLoadingNextPage() {
			}
			
		});
		
		/*私信*/
		privatemsgAdapter.setMlist(privatemsgList);
		// The message list is a plain ListView without pull-to-refresh. Messages reload only on
		// tab entry, onResume or a modified result.
		listview_privatemsg.setAdapter(privatemsgAdapter);
		
		/*收藏*/
		listview_collection.setFooterView(false);
		listview_collection.init(this);
		collectionAdapter.setMlist(collectionList);
		collectionAdapter.setType(1);
		listview_collection.setAdapter(collectionAdapter);
		listview_collection.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			public void onRefresh() {
				mycenterengine.downloadCollection(CenterPersonal.this);		
			}

			public void onLoadingNextPage() {
			}
			
		});

		// One handler serves all six lists. onItemClick tells them apart by the parent view.
		listview_news.setOnItemClickListener(this);
        listview_concern.setOnItemClickListener(this);
        listview_involved.setOnItemClickListener(this);
        listview_blog.setOnItemClickListener(this);
        listview_privatemsg.setOnItemClickListener(this);
        listview_collection.setOnItemClickListener(this);
        
    	// Same cached-or-download logic as in refreshUserInfo, repeated so the avatar appears on
    	// first show.
    	if(mUserinfo.getAvatar() != null && mUserinfo.getAvatar().picUrl != null && RemoteResRefresh.exists(mUserinfo.getAvatar().picUrl)){
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(mUserinfo.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			if(mUserinfo.getAvatar() != null){
				mycenterengine.downloadAvatar(mUserinfo.getAvatar().picUrl);
			}
		}
	}
	

	/**
	 * Draws the counts inside the underlined labels. For example, 12 fans gives "粉丝:12". The
	 * certification badge is shown only when getAuthorized() is exactly 1.
	 */
	private void refreshBaisicInfo()
	{
		//处理更新
		if(mBasicInfo != null){
			txt_fans.setText(Html.fromHtml("<u>粉丝:" + mBasicInfo.getFanCount() + "</u>"));
			txt_attention.setText(Html.fromHtml("<u>关注:" + mBasicInfo.getAttenCount() + "</u>"));
			if(mBasicInfo.getAuthorized()==1)
			{
				img_cert.setVisibility(View.VISIBLE);
			}
			else
			{
				img_cert.setVisibility(View.GONE);
			}
		}	
		
	}
	
	
	
	
	/**
	 * Dispatches by comparing the clicked view with the stored fields, so each view registered for
	 * clicks needs a branch here.
	 */
	public void onClick(View v) {
    	if (v == btn_back) { 
    		this.finish();
    	}
		else if(v == btn_set){
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivity(intent);
		}
		else if(v == lin_avatar){
			Intent intent = new Intent();
			// The target screen reads this static field, so it must be set before startActivity.
			MyInfoEditActivity.mEngine = mycenterengine;
			intent.setClass(this, MyInfoEditActivity.class);
			startActivity(intent);
		}
		else if(v == btn_post)
		{
			Intent intent = new Intent();
			intent.setClass(this, CenterPostBlog.class);
			startActivity(intent);
		}
		else if(v == btn_myinfo)
		{
			Intent intent = new Intent();
			// User info and engine go through static fields; nothing is put into the intent.
			MyInformationActivity.mUserInfo = mUserinfo; 
			MyInformationActivity.mCenterEngine = mycenterengine;
			intent.setClass(this, MyInformationActivity.class);
			startActivity(intent);
		}
		else if(v == txt_fans){
			// The fan list opens only when at least one fan exists. The profile name goes in the
			// "username" extra. CenterFans.mUserCenterEngine is cleared so the fan list uses this
			// screen's engine.
			if(mBasicInfo != null && mBasicInfo.getFanCount() >= 1){
				CenterFans.mUserCenterEngine = null;
				CenterFans.mCenterEngine = mycenterengine;
	        	Intent fansIntent = new Intent(); 
	        	fansIntent.setClass(this, CenterFans.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putString("username",mBasicInfo.getName());
	        	fansIntent.putExtras(bundle);
		        startActivity(fansIntent);
			}
		}
		else if(v == txt_attention){
			// Same rule for followed users. The count is read through the attentionCount field,
			// not a getter.
			if(mBasicInfo != null && mBasicInfo.attentionCount >= 1){
				CenterConcern.mUserCenterEngine = null;
				CenterConcern.mCenterEngine = mycenterengine;
	        	Intent fansIntent = new Intent(); 
	        	fansIntent.setClass(this, CenterConcern.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putString("username", mBasicInfo.getName());
	        	fansIntent.putExtras(bundle);
		        startActivity(fansIntent);
			}
		}
		else if(v == lin_sixin)
		{
			// New-message button on the message tab, wired in initTabHost.
			SendPrivateMessageActivity.mycenterengine = mycenterengine;
			Intent intent = new Intent();
			intent.setClass(this, SendPrivateMessageActivity.class);
			startActivity(intent);
		}
		else if(v == lin_title){
			// Title and collapsed bar both expand the user panel again. Tab switches collapse it.
			lin_userinfo.setVisibility(View.VISIBLE);
			lin_down.setVisibility(View.GONE);
		}
		else if(v == lin_down){
			lin_userinfo.setVisibility(View.VISIBLE);
			lin_down.setVisibility(View.GONE);
		}
	}

    /**
     * Pull-to-refresh lists count one row before the data, so the data index is position - 1,
     * clamped to [0, size - 1]. For example, on a 10-item list position 0 and 1 both open item 0,
     * and position 11 opens item 9. The message list uses position as is.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("listviewindex", "arg2" + position + ";arg3" + id);
		if (parent == listview_news)// 新闻
		{
			int index = position - 1;
			if (index < 0) {
				index = 0;
			} else if (index > (newList.size() - 1)) {
				index = newList.size() - 1;
			}
			BlogBase temp = newList.get(index);
			int type = temp.getType();
			try {
				// A clone is sent so the detail screen can change it without touching newList. Its
				// attachList is cleared before it is passed on.
				cloneblogbase = (BlogBase) temp.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			cloneblogbase.attachList = null;
			forwardBlogText(type, cloneblogbase);
		} else if (parent == listview_concern)// 关注
		{
			int index = position - 1;
			if (index < 0) {
				index = 0;
			} else if (index > (concernList.size() - 1)) {
				index = concernList.size() - 1;
			}
			BlogBase itemblog = concernList.get(index);
			int type = itemblog.getType();
			forwardBlogText(type, itemblog);
		} else if (parent == listview_involved)// 参与
		{
			int index = position - 1;
			if (index < 0) {
				index = 0;
			} else if (index > (involvedList.size() - 1)) {
				index = involvedList.size() - 1;
			}
			BlogBase itemblog = involvedList.get(index);
			int type = itemblog.getType();
			forwardBlogText(type, itemblog);
		} else if (parent == listview_blog)// blog
		{
			int index = position - 1;
			if (index < 0) {
				index = 0;
			} else if (index > (blogList.size() - 1)) {
				index = blogList.size() - 1;
			}
			BlogBase itemblog = blogList.get(index);
			int type = itemblog.getType();
			forwardBlogText(type, itemblog);
		} else if (parent == listview_privatemsg)// 私信
		{
			// The tapped conversation's user and session go in the extras. Request code 5 ties the
			// result to onActivityResult.
			PrivateMSGContentActivity.mycenterengine = mycenterengine;
			String username = privatemsgList.get(position).getUsername();
			String avaterId = privatemsgList.get(position).getAvaterId();
			String nickname = privatemsgList.get(position).getNickname();
			int authorized = privatemsgList.get(position).getAuthorized();
			String session = privatemsgList.get(position).getSession();

			Intent intent = new Intent();
			intent.setClass(this, PrivateMSGContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			bundle.putString("avaterId", avaterId);
			bundle.putInt("authorized", authorized);
			bundle.putString("nickname", nickname);
			bundle.putString("session", session);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		}
		else if (parent == listview_collection)// 收藏博文
		{
			int index = position - 1;
			if (index < 0) {
				index = 0;
			} else if (index > (collectionList.size() - 1)) {
				index = collectionList.size() - 1;
			}
			BlogBase itemblog = collectionList.get(index);
			int type = itemblog.getType();
			forwardBlogText(type, itemblog);
		}
	}
	

	/**
	 * 跳转相应博文内容页面
	 * @param blogType 博文类型
	 * @param itemblog 博文
	 */
	public void forwardBlogText(int blogType, BlogBase itemblog)
	{
		// Each case puts the post into the detail screen's static field after casting to the
		// subclass that matches the type code. For example, type 4 is cast to TravelBlog and opens
		// BlogTravelText. A post whose getType() disagrees with its class throws
		// ClassCastException here.
		Intent intent = new Intent();
		switch (blogType) {
		case ORGANIZEDTOUR: {// 有组织
			BlogOrganizedtourText.blog = (OrganizedTourBlog) itemblog;
			intent.setClass(this, BlogOrganizedtourText.class);
		}
			break;
		case EVALUATION: { // 评价
			BlogEvaluationText.blog = (EvaluationBlog) itemblog;
			intent.setClass(this, BlogEvaluationText.class);
		}
			break;
		case CONCESSIONSINFO: {// 优惠信息
			BlogConcessionsText.blog = (ConcessionsInfoBlog) itemblog;
			intent.setClass(this, BlogConcessionsText.class);
		}
			break;
		case TRAVEL: { // 游记
			BlogTravelText.travelblog = (TravelBlog) itemblog;
			intent.setClass(this, BlogTravelText.class);
		}
			break;
		case BEFRIEND: {// 结伴
			BlogBefridendText.blog = (BefriendBlog) itemblog;
			intent.setClass(this, BlogBefridendText.class);
		}
			break;
		case FREE: { // 自由行
			BlogFreeText.freeblog = (FreeBlog) itemblog;
			intent.setClass(this, BlogFreeText.class);
		}
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	
	/**
	 * Handles the result of the message screen opened from onItemClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 is the conversation screen. It reports a "Modified" boolean, and the
		// message list is fetched again only when that is true.
		if (requestCode == 5 && resultCode ==Activity.RESULT_OK) {// 返回上一个界面
			Bundle bundle = data.getExtras();	
			boolean modified = bundle.getBoolean("Modified");
			if(modified){
				mycenterengine.fetchPrivateMSG();
			}
		}
	}
	
	/**
	 * Receives engine task results by ID and updates the matching view. Each list branch toggles
	 * between list and empty prompt by size, then notifies its adapter. Pull-to-refresh branches
	 * also end the refresh animation.
	 */
	private EngineObserver m_observer = new EngineObserver(){
		public void NotifyDataProcess(int nTaskID, int iPercent) {
			
		}

		public void NotifyDataResult(int nTaskID) {
			 // Message list: shown when it holds at least one entry, otherwise the "no messages"
			 // prompt is shown instead.
			 if (nTaskID == MyCenterEngine.CMD_GETCENTERPRIVATEMSG) {// 私信
				if (privatemsgList != null
						&& privatemsgList.size() >= 1) {
					listview_privatemsg.setVisibility(View.VISIBLE);
					txt_prompt_privatemsg.setVisibility(View.GONE);
				} 
				else {
					listview_privatemsg.setVisibility(View.GONE);
					txt_prompt_privatemsg.setVisibility(View.VISIBLE);
				}

				privatemsgAdapter.notifyDataSetChanged();
			}
			
			else if(nTaskID == MyCenterEngine.CMD_GETUSERBASICINFO){// 基本信息
				// Copies the engine's basic info and redraws counts and badge.
				if(mycenterengine != null){
					mBasicInfo = mycenterengine.mBasicInfo;
				}
				if(mBasicInfo != null){
					refreshBaisicInfo();
				}
			} 
			else if (nTaskID == MyCenterEngine.MSGWHAT_NEWS) {// 最新
				// newList is the engine's list, so only visibility and a redraw are needed here.
				if (newList != null && newList.size() >= 1) {
					listview_news.setVisibility(View.VISIBLE);
					txt_prompt_new.setVisibility(View.GONE);
				} else {
					listview_news.setVisibility(View.GONE);
					txt_prompt_new.setVisibility(View.VISIBLE);
				}
				newAdapter.notifyDataSetChanged();
				listview_news.onRefreshComplete();
			} 
			else if (nTaskID == MyCenterEngine.MSGWHAT_CONCERN) {// 关注
				if (concernList != null && concernList.size() >= 1) {
					listview_concern.setVisibility(View.VISIBLE);
					txt_prompt_concern.setVisibility(View.GONE);
				} else {
					listview_concern.setVisibility(View.GONE);
					txt_prompt_concern.setVisibility(View.VISIBLE);
				}
				concernAdapter.notifyDataSetChanged();
				listview_concern.onRefreshComplete();
			} 
			else if (nTaskID == MyCenterEngine.MSGWHAT_INVOLVED) {// 参与
				// A download result is passed through the active filter. With typeId_involved 0
				// the full engine list is copied. With, say, 3, only posts of type 3 remain.
				if (typeId_involved > 0) {
					displayInvolvedByType(typeId_involved);
				} else {
					involvedList.clear();
					involvedList.addAll(mycenterengine.involvedlist);
				}

				if (involvedList != null && involvedList.size() >= 1) {
					listview_involved.setVisibility(View.VISIBLE);
					txt_prompt_involved.setVisibility(View.GONE);
				} else {
					listview_involved.setVisibility(View.GONE);
					txt_prompt_involved.setVisibility(View.VISIBLE);
				}

				involvedAdapter.notifyDataSetChanged();
				listview_involved.onRefreshComplete();
			} 
			else if (nTaskID == MyCenterEngine.MSGWHAT_BLOG) {// blog
				if (typeId_blog > 0) {
					displayBlogByType(typeId_blog);
				} else {
					blogList.clear();
					blogList.addAll(mycenterengine.bloglist);
				}
				if (blogList != null && blogList.size() >= 1) {
					listview_blog.setVisibility(View.VISIBLE);
					txt_prompt_blog.setVisibility(View.GONE);
				} else {
					listview_blog.setVisibility(View.GONE);
					txt_prompt_blog.setVisibility(View.VISIBLE);
				}
				blogAdapter.notifyDataSetChanged();
				listview_blog.onRefreshComplete();
			}
			else if (nTaskID == MyCenterEngine.MSGWHAT_COLLECTION) {// 收藏
				// Favourites follow the same filter-or-copy rule with typeId_collection.
				if (typeId_collection > 0) {
					displayCollectionByType(typeId_collection);
				} else {
					collectionList.clear();
					collectionList.addAll(mycenterengine.collectionlist);
				}
				if (collectionList != null && collectionList.size() >= 1) {
					listview_collection.setVisibility(View.VISIBLE);
					txt_prompt_collection.setVisibility(View.GONE);
				} else {
					listview_collection.setVisibility(View.GONE);
					txt_prompt_collection.setVisibility(View.VISIBLE);
				}
				collectionAdapter.notifyDataSetChanged();
				listview_collection.onRefreshComplete();
			} else if (nTaskID == MyCenterEngine.REFRESH_AD) {// 广告图片
				// Draws ad images that have just finished downloading.
				refreshAD1Picture();
			} else if (nTaskID == MyCenterEngine.REFRESHUSERAVATAR) {// 头像
				try {
					// The avatar download has finished, so the bitmap is loaded from the cache for
					// the URL already in mUserinfo.
					img_avatar.setImageBitmap(RemoteResRefresh.getpic(mUserinfo.getAvatar().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			
		}
	};
	
	
	/**
     * 初始化tab选项卡
     */
    private void initTabHost(){
    	// setup() must come before addTab when the TabHost is looked up by id rather than hosted
    	// by a TabActivity.
    	tabHost=(TabHost)findViewById(R.id.tabhost);
    	tabHost.setup();
    	
    	LayoutInflater inflater_tab=LayoutInflater.from(this);
    	// All six tab layouts are inflated into the shared content frame, so their views, such as
    	// the lists and prompts, are findable from the activity afterwards.
    	inflater_tab.inflate(R.layout.tab_center_news, tabHost.getTabContentView());
    	inflater_tab.inflate(R.layout.tab_center_concern, tabHost.getTabContentView());
    	inflater_tab.inflate(R.layout.tab_center_involved, tabHost.getTabContentView());
    	inflater_tab.inflate(R.layout.tab_center_blog, tabHost.getTabContentView());
    	inflater_tab.inflate(R.layout.tab_center_sixin, tabHost.getTabContentView());
    	inflater_tab.inflate(R.layout.tab_center_collection, tabHost.getTabContentView());
    	
		// Order matters: tab indexes 0 to 5 are news, followed, involved, blog, messages and
		// favourites. onCreate relies on index 4, and the listener matches these tag strings.
		tabHost.addTab(tabHost.newTabSpec("tab_center_news").setIndicator(getResources().getString(R.string.center_news)).
				setContent(R.id.lin_news));	
		tabHost.addTab(tabHost.newTabSpec("tab_center_concern").setIndicator(getResources().getString(R.string.center_concern)).
				setContent(R.id.lin_concern));
		tabHost.addTab(tabHost.newTabSpec("tab_center_involved").setIndicator(getResources().getString(R.string.center_involved)).
				setContent(R.id.lin_involved));
		tabHost.addTab(tabHost.newTabSpec("tab_center_blog").setIndicator(getResources().getString(R.string.center_blog)).
				setContent(R.id.lin_blog));
		tabHost.addTab(tabHost.newTabSpec("tab_center_privatemsg").setIndicator(getResources().getString(R.string.center_sixin)).
				setContent(R.id.lin_sixin));
		tabHost.addTab(tabHost.newTabSpec("tab_center_collection").setIndicator(getResources().getString(R.string.center_collection)).
				setContent(R.id.lin_collection));
		
        // Selects the first indicator in the widget only; the content already shows tab 0.
        tw = tabHost.getTabWidget();
        tw.setCurrentTab(0);// 默认首页为第一页
       
        // Styles every indicator: fixed height, icon hidden, centred title with the selector color
        // and 14 size text.
        for (int i = 0; i < tw.getChildCount(); i++) {
        	// Tab按钮添加背景，控制标签区域大小   	 
            RelativeLayout tabItem = (RelativeLayout) tw.getChildAt(i);
            ViewGroup.LayoutParams lp = tabItem.getLayoutParams();
            lp.height = 50;
            tabItem.setLayoutParams(lp);
            
            tabItem.findViewById(android.R.id.icon).setVisibility(View.GONE);
            tabItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            TextView tv = (TextView) tabItem.findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColorStateList(
                    R.drawable.text_selector));
            tv.setTextSize(14.0F);
            
            // 去掉tabwidget之间的空白区域
            try {
                // Reaches TabWidget's private strip drawables by reflection and sets them
                // transparent. Any failure, such as a field name missing on a platform version, is
                // caught and printed, and styling goes on.
                Field mBottomLeftStrip = tw.getClass().getDeclaredField(
                        "mBottomLeftStrip");
                Field mBottomRightStrip = tw.getClass().getDeclaredField(
                        "mBottomRightStrip");
                if (!mBottomLeftStrip.isAccessible()) {
                    mBottomLeftStrip.setAccessible(true);
                }
                if (!mBottomRightStrip.isAccessible()) {
                    mBottomRightStrip.setAccessible(true);
                }
                mBottomLeftStrip.set(tw, this.getResources().getDrawable(
                        R.color.trans));
                mBottomRightStrip.set(tw, this.getResources().getDrawable(
                        R.color.trans));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // 设置Tab背景选择器
        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_center_selector);
        // Indexes 0 to 5 match the six tabs added above; adding or removing a tab means changing
        // these lines.
        tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_center_selector);
        tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_center_selector);
        tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_center_selector);
        tabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.tab_center_selector);
        tabHost.getTabWidget().getChildAt(5).setBackgroundResource(R.drawable.tab_center_selector);
        
       	
        // Lookups must follow the inflation above; before it these ids are not in the activity's
        // view tree.
        listview_news = (PullToRefreshListView) findViewById(R.id.listview_news);
        listview_concern = (PullToRefreshListView) findViewById(R.id.listview_concern);
        listview_involved = (PullToRefreshListView) findViewById(R.id.listview_involved);
        listview_blog = (PullToRefreshListView) findViewById(R.id.listview_blog);
        listview_privatemsg = (ListView) findViewById(R.id.listview_sixin);
        listview_collection = (PullToRefreshListView) findViewById(R.id.listview_collection);
        
        txt_prompt_new = (TextView) findViewById(R.id.txt_prompt_news);
        txt_prompt_concern = (TextView) findViewById(R.id.txt_prompt_concern);
        txt_prompt_involved = (TextView) findViewById(R.id.txt_prompt_involved);
        txt_prompt_blog = (TextView) findViewById(R.id.txt_prompt_blog);
        txt_prompt_privatemsg = (TextView) findViewById(R.id.txt_prompt_sixin);
        txt_prompt_collection = (TextView) findViewById(R.id.txt_prompt_collection);
        
        // Each spinner is set up right after lookup, because setup attaches the adapter and
        // selection listener to that field.
        spinner_involved = (Spinner) findViewById(R.id.spinner_involved);
        initSpinnerInvolved();
        spinner_blog = (Spinner) findViewById(R.id.spinner_blog);
        initSpinnerBlog();
        
        // Button on the message tab; onClick compares against lin_sixin.
        lin_sixin = (LinearLayout)findViewById(R.id.lin_postsixin);
        lin_sixin.setOnClickListener(this);       
        
        spinner_collection = (Spinner) findViewById(R.id.spinner_collection);
        initSpinnerColl();
     
        /**
         * tab切换监听
         */
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){   
            // Every tab switch collapses the user panel, records tabid and starts that tab's first
            // download. A flag set before the request keeps repeat visits from downloading again.
            public void onTabChanged(String tabId) {  
            	if("tab_center_news".equals(tabId))
            	{
            		tabid = TAB_NEWS_ID;
            		lin_userinfo.setVisibility(View.GONE);
            		lin_down.setVisibility(View.VISIBLE);
            	  	if (!isDownloadedNews) 
            	  	{
        				isDownloadedNews = true;
        				mycenterengine.downloadCenterNew();
        			}
				} 
            	else if("tab_center_concern".equals(tabId))
            	{
            		tabid = TAB_CONCERN_ID;
            		lin_userinfo.setVisibility(View.GONE);
            		lin_down.setVisibility(View.VISIBLE);
            		if (!isDownloadedConcern) {
        				isDownloadedConcern = true;
        				mycenterengine.downloadCenterConcern();
        			}
				}
            	else if("tab_center_involved".equals(tabId))	
            	{
            		tabid = TAB_INVOLVED_ID;
            		lin_userinfo.setVisibility(View.GONE);
            		lin_down.setVisibility(View.VISIBLE);
            		if (!isDownloadedInvolved) {
        				isDownloadedInvolved = true;
        				mycenterengine.downloadCenterInvolved();
        			}
				}
            	else if("tab_center_blog".equals(tabId))	
            	{
            		tabid = TAB_BLOG_ID;
            		lin_userinfo.setVisibility(View.GONE);
            		lin_down.setVisibility(View.VISIBLE);
            		if (!isDownloadedBlog) {
        				isDownloadedBlog = true;
        				mycenterengine.downloadCenterBlog();
        			}
				}
            	else if("tab_center_privatemsg".equals(tabId))	
            	{
            		tabid = TAB_PRIVATEMSG_ID;
            		lin_userinfo.setVisibility(View.GONE);
            		lin_down.setVisibility(View.VISIBLE);
            		// Messages use a flag set after the request. onCreate and this branch share
            		// it, so whichever runs first does the fetch.
            		if (!bAlreadyFetchPrivateMSG) {
						mycenterengine.fetchPrivateMSG();
					}
					bAlreadyFetchPrivateMSG = true;
				}
            	else if("tab_center_collection".equals(tabId))	
            	{
            		tabid = TAB_COLLECTION_ID;
            		lin_userinfo.setVisibility(View.GONE);
            		lin_down.setVisibility(View.VISIBLE);
            		if (!isDownloadedCollection) {
        				isDownloadedCollection = true;
        				mycenterengine.downloadCollection(CenterPersonal.this);
        			}
				}

            }   
        });
	}
    
    /**
	 * 参与类型下拉列表
	 */
    public void initSpinnerInvolved(){
		// All three spinners use the R.array.piaobo entries. The selected position itself is the
		// type code, so entry order must match the post type constants, with entry 0 meaning all.
		arrayAdapter = ArrayAdapter.createFromResource(this, R.array.piaobo,android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_involved.setAdapter(arrayAdapter);
		spinner_involved.setVisibility(View.VISIBLE);
		spinner_involved.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The selected view is cast to TextView and restyled each time it changes.
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
				// Stored statically so new download results are filtered the same way, then
				// applied to the current data at once.
				typeId_involved = position;
				displayInvolvedByType(position);		
				involvedAdapter.notifyDataSetChanged();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
    
    
    /**
	 * blog分类下拉列表
	 */
    public void initSpinnerBlog(){
    	// Same entries and position-as-type rule as the involved spinner.
    	arrayBlogAdapter = ArrayAdapter.createFromResource(this, R.array.piaobo,android.R.layout.simple_spinner_item);
		arrayBlogAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_blog.setAdapter(arrayBlogAdapter);
		spinner_blog.setVisibility(View.VISIBLE);
		spinner_blog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
				typeId_blog = position;
				displayBlogByType(position);	
				blogAdapter.notifyDataSetChanged();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
    
    
    /**
	 * 收藏分类下拉列表
	 */
    public void initSpinnerColl(){
    	// Same entries and position-as-type rule for favourites.
    	arrayCollAdapter = ArrayAdapter.createFromResource(this, R.array.piaobo,android.R.layout.simple_spinner_item);
		arrayCollAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_collection.setAdapter(arrayCollAdapter);
		spinner_collection.setVisibility(View.VISIBLE);
		spinner_collection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
				typeId_collection = position;
				displayCollectionByType(position);	
				collectionAdapter.notifyDataSetChanged();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
    
    /**
     * Rebuilds blogList from the engine's blog list. Type 0 copies everything, but only if the
     * engine has posts, so an empty or not-yet-loaded engine list leaves the current rows in
     * place. Any other type keeps matching posts. For example, with engine types [4, 1, 4] and
     * type 4, two posts remain. A type with no matches empties the list and shows the prompt.
     */
    public void displayBlogByType(int type){
		if (type == 0) {// 显示全部，一定要判断是否有内容，否则全部不显示
			if (mycenterengine.bloglist.size() > 0) {
				blogList.clear();
				blogList.addAll(mycenterengine.bloglist);
			}
		} else {// 显示部分
			blogList.clear();
			int size = mycenterengine.bloglist.size();
			for (int i = 0; i < size; i++) {
				if (mycenterengine.bloglist.get(i).getType() == type) {
					blogList.add(mycenterengine.bloglist.get(i));
				}
			}
		}
		if (blogList != null && blogList.size() >= 1) {
			listview_blog.setVisibility(View.VISIBLE);
			txt_prompt_blog.setVisibility(View.GONE);
		} else {
			listview_blog.setVisibility(View.GONE);
			txt_prompt_blog.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Same rebuild rule as displayBlogByType, over the engine's involved list.
     */
    public void displayInvolvedByType(int type){
		if (type == 0) {// 显示全部
			if (mycenterengine.involvedlist.size() > 0) {
				involvedList.clear();
				involvedList.addAll(mycenterengine.involvedlist);
			}
		} else {// 显示部分
			involvedList.clear();
			int size = mycenterengine.involvedlist.size();
			for (int i = 0; i < size; i++) {
				if (mycenterengine.involvedlist.get(i).getType() == type) {
					involvedList.add(mycenterengine.involvedlist.get(i));
				}
			}
		}

		if (involvedList != null && involvedList.size() >= 1) {
			listview_involved.setVisibility(View.VISIBLE);
			txt_prompt_involved.setVisibility(View.GONE);
		} else {
			listview_involved.setVisibility(View.GONE);
			txt_prompt_involved.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Same rebuild rule, over the engine's favourites list.
     */
    public void displayCollectionByType(int type){
		if (type == 0) {// 显示全部 
			if (mycenterengine.collectionlist.size() > 0) {
				collectionList.clear();
				collectionList.addAll(mycenterengine.collectionlist);
			}
		} else {// 显示部分
			collectionList.clear();
			int size = mycenterengine.collectionlist.size();
			for (int i = 0; i < size; i++) {
				if (mycenterengine.collectionlist.get(i).getType() == type) {
					collectionList.add(mycenterengine.collectionlist.get(i));
				}
			}
		}

		if (collectionList != null && collectionList.size() >= 1) {
			listview_collection.setVisibility(View.VISIBLE);
			txt_prompt_collection.setVisibility(View.GONE);
		} else {
			listview_collection.setVisibility(View.GONE);
			txt_prompt_collection.setVisibility(View.VISIBLE);
		}
	}
    
    // 获取广告列表,false:表示未收到
  	private boolean refreshAD1() {
  		/* 动态处理广告 */
  		int id = 40;
  		// Returns true only when at least one slot was made visible. Every slot is hidden first.
  		// Only when cancelAD is false are the engine's ad groups read; otherwise the method
  		// returns false with all slots still hidden.
  		boolean cancelAD = true;
  		for (int i = 0; i < img_ad1.length; i++) {
  			img_ad1[i].setVisibility(View.GONE);
  		}

  		if (!cancelAD) {
  			if (mycenterengine.mADList == null || mycenterengine.mADList.size() < 1) {
  				return false;
  			}

  			for (int i = 0; i < mycenterengine.mADList.size(); i++) {
  				TAdList ads = mycenterengine.mADList.get(i);
  				// Takes the first ad group whose position equals id. Its ads replace ads1 only if
  				// the group holds any, so an empty matching group keeps the earlier ads.
  				if ((ads.getAdPos()) == id) {// 判断id相等后再取值
  					if (ads.getAds() != null && ads.getAds().size() > 0) {
  						ads1.clear();
  						ads1.addAll(ads.getAds());
  					}
  					break;
  				}
  			}
  		} else {// 广告已取消
  			return false;
  		}

  		// Nothing matched or no ads at all leaves the slots hidden and tells initData to skip
  		// pictures.
  		if (ads1.size() < 1)
  			return false;

  		// Shows at most three ads. Each click handler captures its own TAd, so later changes to
  		// ads1 do not change earlier handlers.
  		for (int i = 0; (i < img_ad1.length && i < ads1.size()); i++) {
  			final TAd ad = ads1.get(i);
  			img_ad1[i].setVisibility(View.VISIBLE);
  			img_ad1[i].setOnClickListener(new View.OnClickListener() {
  				public void onClick(View v) {
  					// Links shorter than two characters are ignored. Others are wrapped by
  					// UiUtils.buildRedirectUrl and opened with ACTION_VIEW.
  					String url = ad.getLink();
  					if (url != null && url.length() > 1) {
  						/* 加重定向 */
  						url = UiUtils.buildRedirectUrl(url);
  						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  						startActivity(myIntent);
  					}
  				}
  			});
  		}

  		return true;
  	}

  	// 显示已下载的广告图片
  	private void refreshAD1Picture() {
  		// Draws only pictures already in the cache and leaves other slots as they are. The
  		// engine's picture download triggers REFRESH_AD, which calls this again.
  		for (int i = 0; (i < img_ad1.length && i < ads1.size()); i++) {
  			TAd ad = ads1.get(i);
  			if (RemoteResRefresh.exists(ad.getADPic().picUrl)) {// 图片已存在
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
	 * Releases the bottom bar's service binding and detaches from the engine.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
		// The observer is cleared from the engine before onStop, so any result arriving later does
		// not reach views of a finished screen. The engine field is nulled; a new instance builds
		// its own.
		m_observer = null;
		if(mycenterengine != null){
			mycenterengine.setObserver(null);
			mycenterengine.onStop();
		}
		mycenterengine = null;
	}
	
}
