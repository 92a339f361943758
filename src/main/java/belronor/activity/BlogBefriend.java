/*
 * Shows the online dating ("交友在线") feed: a pull-to-refresh list of blogs, a row of up to three ad
 * images, and buttons that open search, sort, top and "my profile" screens. A single BlogEngine is
 * shared through static fields; this activity registers m_observer on it and starts downloads, and
 * the engine reports back through NotifyDataResult. The engine's typeBloglist is the same list
 * object the adapter displays, so a finished download only needs notifyDataSetChanged. Before each
 * screen is launched, its static blogEngine (and for the detail screen its blog) is set, so the
 * order of those assignments before startActivity matters.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import txke.adapter.BlogBefriendAdapter;
import txke.control.MBottomBar;
import txke.control.PullToRefreshListView;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/**
 * 交友在线
 */
public class BlogBefriend extends Activity implements View.OnClickListener{

	/**
	 * Shared with the screens this one launches; onDestroy sets it back to null, so the next
	 * onCreate builds a new engine.
	 */
	public static BlogEngine blogEngine;
	/**
	 * True only when this instance created the engine, which decides whether onDestroy detaches
	 * the observer.
	 */
	private boolean isDeleteObserver = false;

	private Button btn_back;
	private Button btn_mybefriend;
	private Button btn_findfriend;
	private Button btn_sort;
	private Button btn_top;
	private PullToRefreshListView listview_friend;
	private TextView txt_prompt;
	private TextView txt_refreshtime;
	private LinearLayout lin_title;
	private LinearLayout lin_down;
	private LinearLayout lin_button;
	private LinearLayout lin_refresh;
	
	private List<TAd> ads1;
	private ImageView[] img_ad1;
	
	private List<BlogBase> blogList;
	private BlogBefriendAdapter befriendAdapter; 
	/**
	 * List position of the last tapped row, restored by initData on return and then reset to -1.
	 */
	private int list_selected = -1;
	
	/**
	 * Which pull action is pending, so the observer ends the matching spinner; 0 means none, as
	 * for the first download in onCreate.
	 */
	private int mLoadType = 0;
	private int LOADTYPE_NEW = 1;
	private int LOADTYPE_NEXTPAGE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blog_befriend);
        
        initEngine();
        
        ads1 = new ArrayList<TAd>();
        if (blogEngine.mADList.size() < 1)
        	blogEngine.initAd();
        
        // Shares the engine's list by reference, so clearing it here also empties the engine's
        // copy before the first download.
        blogList = blogEngine.typeBloglist;
        blogList.clear();
        
        initControl();
        blogEngine.downloadPiaoboWithType("5", this, false);
	}
	
	/**
	 * Creates the engine only when the static field is empty, but registers the observer on every
	 * call; onResume calls it again so results reach this activity whenever it is back in front.
	 */
	private void initEngine(){
		if(blogEngine == null){
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
		}
		blogEngine.setObserver(m_observer);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
    	initEngine();
    	// Rebuilds the adapter and listeners on every resume, which is also where a saved list
    	// position is restored.
    	initData();
    	
    	//返回刷新一次交友在线数据
    	if(blogEngine.isNeedRefreshBefriend){
    		blogEngine.isNeedRefreshBefriend = false;
    		blogEngine.downloadPiaoboWithType("5", this, true);
    	}
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}
		else if(v == btn_mybefriend) {
			blogEngine.downloadMyBefriend(BlogBefriend.this);
		}
		else if(v == btn_findfriend){
	       	BlogBefriendFind.blogEngine = blogEngine;
	       	Intent intent = new Intent();
	       	intent.setClass(BlogBefriend.this, BlogBefriendFind.class);
	       	startActivity(intent);
		}
		//不需要网络请求
		else if(v == btn_sort){
			BlogBefriendFind.blogEngine = blogEngine;
	       	Intent intent = new Intent();
	       	intent.setClass(BlogBefriend.this, BlogBefriendSort.class);
	       	startActivity(intent);
		}
		//不需要网络请求
		else if(v == btn_top){
			BlogBefriendFind.blogEngine = blogEngine;
	       	Intent intent = new Intent();
	       	intent.setClass(BlogBefriend.this, BlogBefriendTop.class);
	       	startActivity(intent);
		}
	}
	
	public void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null)
			mb.setParent(2, false);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_mybefriend = (Button)findViewById(R.id.btn_mybefriend);
		btn_findfriend = (Button)findViewById(R.id.btn_findfriend);
		btn_sort = (Button)findViewById(R.id.btn_sort);
		btn_top = (Button)findViewById(R.id.btn_top);
		listview_friend = (PullToRefreshListView)findViewById(R.id.listview_friend);
		// Must follow the lookup above, since the list is used by initData in onResume.
		listview_friend.init(this);
		
		lin_title = (LinearLayout)findViewById(R.id.lin_title);
		lin_down = (LinearLayout)findViewById(R.id.lin_down);
		lin_button = (LinearLayout)findViewById(R.id.lin_button);
		lin_refresh = (LinearLayout)findViewById(R.id.lin_refresh);
		
		txt_refreshtime = (TextView)findViewById(R.id.txt_refreshtime);
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
		
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
		
		btn_back.setOnClickListener(this);
		btn_mybefriend.setOnClickListener(this);
		btn_findfriend.setOnClickListener(this);
		btn_sort.setOnClickListener(this);
		btn_top.setOnClickListener(this);
		
		lin_title.setOnClickListener(this);
		lin_down.setOnClickListener(this);
		lin_refresh.setOnClickListener(this);
		
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	public void initData(){
		// Produces the Chinese-style date stamp with the year, month and day markers followed by
		// the time, shown as the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		txt_refreshtime.setText(refreshTime);

		// refreshAD1 returns false whenever ads are switched off, so the picture loading below
		// runs only when at least one ad view was set up.
		if(refreshAD1()){
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
		
		befriendAdapter = new BlogBefriendAdapter(this);
		befriendAdapter.setM_list(blogList);
		listview_friend.setAdapter(befriendAdapter);
		if(list_selected >= 0)
		{
			listview_friend.setSelection(list_selected);
			list_selected = -1;		
		}
		
    	listview_friend.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(blogList.isEmpty())
					return;
				list_selected = position;
            	BlogBefridendText.blogEngine = blogEngine;
            	// Positions are shifted down by one and clamped into the list: with 3 blogs,
            	// positions 0 and 1 both open index 0, and position 5 opens index 2.
            	int index = position - 1;
            	if(index < 0)
            		index = 0;
            	else if(index >= blogList.size())
            		index = blogList.size() - 1;
            	BlogBefridendText.blog = (BefriendBlog)blogList.get(index);
            	Intent intent = new Intent();
    			intent.setClass(BlogBefriend.this, BlogBefridendText.class);
    			startActivity(intent);
			}
    	});
    	
		listview_friend.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {  
            public void onLoadingNextPage() {
            	// Set before the download starts so the observer can call onLoadingComplete; the
            	// false flag requests a further page rather than a reload.
            	mLoadType = LOADTYPE_NEXTPAGE;
            	blogEngine.downloadPiaoboWithType("5", BlogBefriend.this, false);
            }  
            public void onRefresh() {
            	mLoadType = LOADTYPE_NEW;
            	blogEngine.downloadPiaoboWithType("5", BlogBefriend.this, true);
            }  
        });
	}
	
	/**
	 * Hides all three ad views first, so they stay hidden whenever this returns false.
	 */
	private boolean refreshAD1(){
		//找出广告位22的数据
		int pos = 22;
		for(int i=0;i<img_ad1.length;i++)
			img_ad1[i].setVisibility(View.GONE);
		boolean cancelAD = true;
		if(cancelAD){
			//广告已停用
			return false;
		}
		else{
			if(blogEngine.mADList == null || blogEngine.mADList.size() < 1)
				return false;

			// Takes the first entry whose position is 22 and stops there, even if its ad list is
			// empty.
			for(int i=0;i<blogEngine.mADList.size();i++)
			{
				TAdList ads = blogEngine.mADList.get(i);
				if(ads.getAdPos() != pos)
					continue;
				
				if(ads.getAds() != null && ads.getAds().size() > 0){
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
			if(ads1.size() < 1)
				return false;
			
			//显示图片
			for(int i=0;i<img_ad1.length && i<ads1.size();i++){
				final TAd ad = ads1.get(i);
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String url = ad.getLink();
						// A link must have more than one character before it is opened in a
						// browser.
						if(url != null && url.length() > 1) {
							url = txke.tools.UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(myIntent);
						}
					}
				});
			}
			return true;
		}
	}
	
	/**
	 * Sets only images already present locally; when reading one throws, that view keeps its
	 * current image and the error is printed.
	 */
	private void refreshAD1Picture(){
		//显示图片
		for(int i=0;i<img_ad1.length && i<ads1.size();i++){
			TAd ad = ads1.get(i);
			if(RemoteResRefresh.exists(ad.getADPic().picUrl)) {
				//显示广告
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
	
	private EngineObserver m_observer = new EngineObserver() {
		
		@Override
		public void NotifyDataResult(int nDataType) {
			// Sent after ad pictures change, so the views are filled again from ads1.
			if(nDataType == BlogEngine.REFRESH_AD){
				refreshAD1Picture();
			}
			//取我的交友, 没有资料则添加资料
			else if(nDataType == BlogEngine.MSGWHAT_GETMYBEFRIEND){
				// Opens the user's own profile when the engine has one, otherwise the screen for
				// entering one.
				if (blogEngine.mBefriendBlog != null) {
					BlogBefridendText.blogEngine = blogEngine;
					BlogBefridendText.blog = blogEngine.mBefriendBlog;
					Intent intent = new Intent();
					intent.setClass(BlogBefriend.this, BlogBefridendText.class);
					startActivity(intent);
				} else {
					// 本地需要填写说明
					BlogBefriendInsert.blogEngine = blogEngine;
					Intent intent = new Intent();
					intent.setClass(BlogBefriend.this, BlogBefriendInsert.class);
					startActivity(intent);
				}
			}
			else{
				if(blogList != null && blogList.size() >= 1){
					listview_friend.setVisibility(View.VISIBLE);
		        	txt_prompt.setVisibility(View.GONE);
				} else{
					listview_friend.setVisibility(View.GONE);
		        	txt_prompt.setVisibility(View.VISIBLE);
				}
				
				//adapter刷新数据
				befriendAdapter.notifyDataSetChanged();
				
	    		// Ends only the spinner that was started, then clears the type so a later result
	    		// does not end it again.
	    		if(mLoadType == LOADTYPE_NEW)
	    			listview_friend.onRefreshComplete();
	    		else if(mLoadType == LOADTYPE_NEXTPAGE)
	    			listview_friend.onLoadingComplete();
	    		mLoadType = 0;
			}
		}
		
		@Override
		public void NotifyDataProcess(int nDataType, int persent) {
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null)
			mb.unBindService();
		
		// The engine's observer is detached only when this activity created the engine, yet the
		// static reference is cleared in every case.
		m_observer = null;
		if(isDeleteObserver)
			blogEngine.setObserver(null);
		blogEngine = null;
	}
}
