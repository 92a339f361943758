/*
 * Shows a pull-to-refresh list of type "6" blog posts, fetched through a static BlogEngine, along
 * with a search box, a post button and an optional ad strip. onCreate attaches the observer,
 * empties the engine's typed list and starts the first download. onResume re-attaches the
 * observer, rebuilds the adapter and list listeners, and triggers one refresh if the engine flag
 * asks for it. Downloads report back through m_observer, which switches between the list and the
 * empty prompt, then ends the refresh or paging gesture recorded in mLoadType.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import txke.adapter.BlogAdapter;
import txke.control.MBottomBar;
import txke.control.PullToRefreshListView;
import txke.control.PullToRefreshListView.OnRefreshListener;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.FreeBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogFree extends Activity implements OnClickListener{
	/**
	 * Static and shared: before starting BlogInputText, BlogSearchList or BlogFreeText, this
	 * instance is copied into their static blogEngine fields. onDestroy nulls it, so the next
	 * BlogFree builds a new one.
	 */
	public static BlogEngine blogEngine;
	private LinearLayout lin_title;										//标题栏
	private LinearLayout lin_down;										//下部
	private LinearLayout lin_refresh;									//刷新点击部分
	private TextView txt_refreshtime;									//刷新时间
	private LinearLayout lin_button;									//按钮页面，搜索栏
	private Button btn_back;
	private Button btn_myfree;
	private EditText edit_search;
	private ImageButton imgbtn_search;
	private PullToRefreshListView listview_free;						//显示数据的列表框
	private BlogAdapter blogAdapter;						
	private TextView txt_prompt;										//如果没有数据了，提示用户
	private List<BlogBase> blogList;
	private ImageView [] img_ad1;
	private List<TAd> ads1 ;
	/**
	 * Set only when this activity created the engine itself; onDestroy then also detaches the
	 * observer from it.
	 */
	private boolean isDeleteObserver = false;
	
	//保存点击列表时候选择的项
	private int list_selected=-1;
	
	//标记为新增数据还是加入新的一页
	private int mLoadType = 0;			//0:无，  1：新增数据，  2：新增页面
	/**
	 * mLoadType is compared with these in NotifyDataResult; while it is 0, a result completes
	 * neither gesture.
	 */
	private int LOADTYPE_NEW = 1;
	private int LOADTYPE_NEXTPAGE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_free);
		//赋值变量
		initEngine();
		
		ads1 = new ArrayList<TAd>();
		
		// Ads are initialised only once per engine, while its ad list is still empty.
		if(blogEngine.mADList.size() < 1){
			blogEngine.initAd();
		}
		blogAdapter = new BlogAdapter(this);
		// blogList is the same list object as blogEngine.typeBloglist, not a copy, so clearing it
		// empties the engine's list too.
		blogList = blogEngine.typeBloglist;
		blogList.clear();
		initControl();
		// The first load passes false, as next-page loading does; pull-down refresh and the resume
		// refresh pass true.
		blogEngine.downloadPiaoboWithType("6", this, false);
	}
	/**
	 * Called from both onCreate and onResume so that m_observer is attached again each time this
	 * screen comes back to the front; it creates an engine when the static field is null.
	 */
	private void initEngine() {
		if(blogEngine != null){
			blogEngine.setObserver(m_observer);
		}else{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		initData();
		// The flag is cleared before downloading, so each request causes only one refresh.
		if(blogEngine.isNeedRefreshFree){
			blogEngine.isNeedRefreshFree = false;
			blogEngine.downloadPiaoboWithType("6", this, true);
		}
	}
	
	/** 
	 * 控件的监听事件 
	 */
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}else if(v == btn_myfree){
			BlogInputText.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogFree.this, BlogInputText.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 6);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v== imgbtn_search){
			String keyword = edit_search.getText().toString().trim();
			if (keyword == null || keyword.length() < 1) {
				Toast.makeText(this, "请输入搜索条件", 0).show();
			} else {
				BlogSearchList.blogEngine = blogEngine;
				Intent intent = new Intent();
				intent.setClass(BlogFree.this, BlogSearchList.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword);
				bundle.putInt("blogtype", 6);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/** 
	 * 初始化列表控件，并且赋值事件。
	 */ 
	public void initControl() {
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(2,false);
		}
		lin_title = (LinearLayout)findViewById(R.id.lin_title);
		lin_down = (LinearLayout)findViewById(R.id.lin_down);
		lin_refresh = (LinearLayout)findViewById(R.id.lin_refresh);
		txt_refreshtime = (TextView)findViewById(R.id.txt_refreshtime);
		lin_button = (LinearLayout)findViewById(R.id.lin_button);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_myfree = (Button)findViewById(R.id.btn_myfree);
		edit_search = (EditText)findViewById(R.id.edit_search);
		imgbtn_search = (ImageButton)findViewById(R.id.imgbtn_search);
		listview_free = (PullToRefreshListView)findViewById(R.id.listview_free);
		listview_free.init(this);
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
		
		btn_back.setOnClickListener(this);
		btn_myfree.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
		lin_title.setOnClickListener(this);
		lin_down.setOnClickListener(this);
		lin_refresh.setOnClickListener(this);
		
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
		
	}
	/**
	 * 刷新时间
	 */
	private void reFreshDate(){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日   HH:mm:ss");    
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间    
		String    str    =    formatter.format(curDate);    
		txt_refreshtime.setText(str);
	}
	/**
	 * 初始化广告、列表数据和列表事件
	 */
	public void initData(){
		reFreshDate();
		if(refreshAD1()){
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);//广告是每次都刷新的
		}
		// initData runs on every resume, so the adapter and both listeners are rebuilt each time
		// around the same blogList.
		blogAdapter = new BlogAdapter(this);
		blogAdapter.setMlist(blogList);
		blogAdapter.setType(1);
		listview_free.setAdapter(blogAdapter);
		// Restores the row last tapped (saved in onItemClick), then resets it to -1 so it is
		// restored only once.
		if(list_selected>=0){
			listview_free.setSelection(list_selected);
			list_selected = -1;
		}
		listview_free.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, // The AdapterView where the click happened
	                View arg1, // The view within the AdapterView that was clicked
	                int position, // The position of the view in the adapter
	                long arg3 // The row id of the item that was clicked
				) {
				if(blogList.isEmpty())
					return;
				list_selected = position;
				Intent intent = new Intent();
				BlogFreeText.blogEngine = blogEngine;
				// Adapter positions run one ahead of blogList indexes and are clamped to the list
				// range; with 5 posts, position 1 gives index 0 and position 7 gives 6, which is
				// clamped to 4.
				position =position -1;
				if(position < 0){
					position = 0;
				}else if(position >= blogList.size()){
					position = blogList.size() -1;
				}
				// Requires every entry in blogList to be a FreeBlog, or the cast throws.
				BlogFreeText.freeblog = (FreeBlog)blogList.get(position);
				intent.setClass(BlogFree.this, BlogFreeText.class);
				startActivity(intent);
			}
			
		});
		
		listview_free.setOnRefreshListener(new OnRefreshListener() {
			public void onLoadingNextPage() {
				// 加载下一页
				mLoadType = LOADTYPE_NEXTPAGE;// 记住是加载下一页
				blogEngine.downloadPiaoboWithType("6", BlogFree.this, false);
			}

			public void onRefresh() {
				// 下拉刷新
				mLoadType = LOADTYPE_NEW;// 记住是新刷数据
				blogEngine.downloadPiaoboWithType("6", BlogFree.this, true);
			}
		});
	}
	
	/**
	 * 设置广告
	 */
	private boolean refreshAD1() {
    	// All three ad images are hidden first. With cancelAD true, the method returns false at
    	// once and initData skips the ad pictures. Otherwise it copies the ads of the TAdList at
    	// position 24 into ads1 and shows up to three of them.
    	boolean cancelAD = true;
    	int id = 24;
    	for(int i=0;i < img_ad1.length; i++){
    		img_ad1[i].setVisibility(View.GONE);
    	}
    	if(cancelAD){
    		return false;
    	}else{
    		if(blogEngine.mADList == null || blogEngine.mADList.size() < 1){
				return false;
			}
    		for(int i=0;i< blogEngine.mADList.size(); i++){
    			TAdList ads = blogEngine.mADList.get(i);
    			if(ads.getAdPos() == id){
    				if(ads.getAds() != null && ads.getAds().size() > 0){
    					ads1.clear();
        				ads1.addAll(ads.getAds());
    				}
        			break;
    			}
    		}
    		if(ads1.size() < 1){
    			return false;
    		}
    		// Only min(3, ads1.size()) images are made visible and clickable.
    		for(int i=0;i< img_ad1.length && i < ads1.size();i++){
    			final TAd ad = ads1.get(i);
    			img_ad1[i].setVisibility(View.VISIBLE);
    			img_ad1[i].setOnClickListener(new OnClickListener() {
				     public void onClick(View v) { 
				    	 String url = ad.getLink();
				    	 // A null link, or one of one character or fewer, makes the tap do
				    	 // nothing.
				    	 if(url != null && url.length() > 1){
				    		 url = UiUtils.buildRedirectUrl(url);
				    		 Intent myIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
		    				 startActivity(myIntent);
		    			 }
				     }
    			});
    		}
    	}
    	return true;
	}
	
	
	/**
	 * 设置广告图片
	 */
	private void refreshAD1Picture(){
		// Only ads whose picture RemoteResRefresh.exists reports are shown. If loading a bitmap
		// fails, the trace is printed and the view stays visible without a new image.
		for(int i=0;i< img_ad1.length && i < ads1.size();i++){
			final TAd ad = ads1.get(i);
			if(!RemoteResRefresh.exists(ad.getADPic().picUrl)){
				continue;
			}
			img_ad1[i].setVisibility(View.VISIBLE);
			Bitmap bmp;
			try {
				bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
				img_ad1[i].setImageBitmap(bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Unbinds the bottom bar's service, drops the observer, and detaches it from the engine only
	 * when this activity created the engine.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
		m_observer = null;
		if(isDeleteObserver){
			blogEngine.setObserver(null);
		}
		// Cleared in every case, so any screen that still holds its own copy keeps the old engine,
		// while BlogFree starts fresh next time.
		blogEngine = null;
	}

	/**
	 * Progress callbacks are ignored; only NotifyDataResult updates the screen.
	 */
	private EngineObserver m_observer = new EngineObserver() {
		public void NotifyDataProcess(int nFlag,
				int nPercent // 即现代UI中说的Progress
		) {

		}

		public void NotifyDataResult(int nFlag) {
			// An ad notice only redraws the ad pictures. Every other flag is treated as a list
			// result.
			if(nFlag == BlogEngine.REFRESH_AD){
				refreshAD1Picture();
			}else{
				// An empty or null list hides the list view and shows txt_prompt instead.
				if(blogList==null || blogList.size() < 1){
					listview_free.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}else{
					listview_free.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				}
				blogAdapter.notifyDataSetChanged();

				if (mLoadType == LOADTYPE_NEW) {
					listview_free.onRefreshComplete();
				} else if (mLoadType == LOADTYPE_NEXTPAGE) {
					listview_free.onLoadingComplete();
				}
				// Reset so that a later result, such as an ad refresh or the resume download, does
				// not complete a gesture again.
				mLoadType = 0;
			}
				

		}
	};
	
}
