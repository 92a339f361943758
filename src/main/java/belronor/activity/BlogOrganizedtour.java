/*
 * Shows organized-tour posts (type "1") in a pull-to-refresh list, driven by a BlogEngine in a
 * static field that is also handed to the post, rank, search and detail screens. onCreate reuses
 * or builds the engine, clears its typeBloglist and starts the first download. The engine then
 * calls back m_observer, which switches between the list and an empty prompt and tells the adapter
 * to redraw. mLoadType records whether a pull-to-refresh or a next-page load is pending, so the
 * callback can close the matching list animation. onResume re-attaches the observer and rebinds
 * the adapter, and onDestroy detaches and drops the engine.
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
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.OrganizedTourBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

//赶场
public class BlogOrganizedtour extends Activity implements View.OnClickListener{
	//blog引擎
	public static BlogEngine blogEngine;
	//控件
	private LinearLayout lin_title=null;
	private LinearLayout lin_down=null;
	private LinearLayout lin_refresh=null;
	private TextView  txt_refreshtime=null;
	private LinearLayout lin_button=null;
	private Button btn_back=null;
	private Button btn_myOrganizedtour=null;
	private Button btn_rank=null;
	private EditText 	edit_search=null;
	private ImageButton imgbtn_search=null;
	private PullToRefreshListView listview_organizedtour=null;
	//从类构造进来时销毁，见用
	private boolean isDeleteObserver=false;
	
	/**
	 * Position of the last tapped row, so initData can scroll back to it on return. -1 means there
	 * is nothing to restore.
	 */
	private int list_selected=-1;
	private TextView txt_prompt=null;
	
	//广告
	private List<TAd> ads1;
	/**
	 * Three top ad slots filled in initControl; slot i shows entry i of ads1.
	 */
	private ImageView[] img_ad1;
	
	//适配器
	private BlogAdapter blogAdapter;
	//帖子数据集
	private List<BlogBase> blogList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_organizedtour);

		blogAdapter = new BlogAdapter(this);
		
		initEngine();
		ads1=new ArrayList<TAd>();
		// Ad lists are requested only when the engine holds none yet, so a shared engine does not
		// load them again.
		if(blogEngine.mADList.size() < 1) {
			blogEngine.initAd();
		}
		
		// The list is the engine's own typeBloglist, so downloads fill the same object the adapter
		// shows. Clearing it first drops posts left from an earlier use of the engine.
		blogList=blogEngine.typeBloglist;
		blogList.clear();
		initControl();
		// First page load. mLoadType is still 0 here, so the callback closes no refresh or paging
		// animation.
		blogEngine.downloadPiaoboWithType("1", this, false);
	}
	
	/**
	 * Reuses an engine set by another screen, or creates one. Only in the second case is
	 * isDeleteObserver set, which tells onDestroy to clear the observer. Either way m_observer is
	 * attached so results arrive here.
	 */
	private void initEngine(){
		if(blogEngine != null){
			blogEngine.setObserver(m_observer);
		}
		else{
			isDeleteObserver=true;
			blogEngine=new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume so that results from the shared engine keep reaching this
		// activity after other screens have used it. initData then rebinds the adapter and
		// restores the last tapped row.
		initEngine();
		initData();
		// The flag is consumed once: it is cleared before the reload, so a second resume does not
		// fetch again.
		if(blogEngine.isNeedRefreshOrganziedtour){
			blogEngine.isNeedRefreshOrganziedtour=false;
			blogEngine.downloadPiaoboWithType("1", this, true);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}else if(v==btn_myOrganizedtour){
			BlogOrganizedtourPost.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogOrganizedtourPost.class);
			startActivity(intent);
		}else if(v==btn_rank){
			BlogOrganizedtourRank.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogOrganizedtourRank.class);
			startActivity(intent);
		}else if(v==imgbtn_search){
			// The trimmed input must keep at least one character; otherwise a toast asks for a
			// search term. blogtype 1 matches the type "1" used for downloads on this screen.
			String keyword=edit_search.getText().toString().trim();
			if(keyword!=null && keyword.length()>=1){
				BlogSearchList.blogEngine=blogEngine;
				Intent intent=new Intent();
				intent.setClass(this, BlogSearchList.class);
				Bundle bundle=new Bundle();
				bundle.putString("keyword", keyword);
				bundle.putInt("blogtype", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
		/**
		 * 改变时间
		 */
		private void reFreshDate() {
			// Writes the current local time into txt_refreshtime. It is called from initData each
			// time the screen is shown.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日   HH:mm:ss");
			Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
			String str = formatter.format(curDate);
			txt_refreshtime.setText(str);
		}
	
	public void initControl(){
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if( mb != null ){
			mb.setParent(2, false);
		}
		
		lin_title=(LinearLayout)findViewById(R.id.lin_title);
		lin_down=(LinearLayout)findViewById(R.id.lin_down);
		lin_refresh=(LinearLayout)findViewById(R.id.lin_refresh);
		txt_refreshtime=(TextView)findViewById(R.id.txt_refreshtime);
		lin_button=(LinearLayout)findViewById(R.id.lin_button);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_myOrganizedtour=(Button)findViewById(R.id.btn_myOrganizedtour);
		btn_rank=(Button)findViewById(R.id.btn_rank);
		edit_search=(EditText)findViewById(R.id.edit_search);
		imgbtn_search=(ImageButton)findViewById(R.id.imgbtn_search);
		listview_organizedtour= (PullToRefreshListView)findViewById(R.id.listview_organizedtour);
		listview_organizedtour.init(this);
		txt_prompt=(TextView)findViewById(R.id.txt_prompt);
		
		btn_back.setOnClickListener(this);
		btn_myOrganizedtour.setOnClickListener(this);
		btn_rank.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
		
		lin_title.setOnClickListener(this);
		lin_down.setOnClickListener(this);
		lin_refresh.setOnClickListener(this);
		
		// Each ad view is sized by UiUtils.adjustImageView; refreshAD1 later sets its visibility.
		img_ad1 = new ImageView[3]; 
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);
		
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}
	
	public void initData(){
		reFreshDate();
		blogAdapter.setMlist(blogList);
		blogAdapter.setType(1);
		listview_organizedtour.setAdapter(blogAdapter);
		// Scrolls back to the row tapped before leaving, then resets to -1 so a later resume
		// without a tap keeps the current scroll.
		if(list_selected >=0){
			listview_organizedtour.setSelection(list_selected);
			list_selected=-1;
		}
		
		listview_organizedtour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// With no posts loaded, a tap opens nothing.
				if(blogList.isEmpty())
					return;
				list_selected=arg2;
				Intent intent=new Intent();
				BlogOrganizedtourText.blogEngine=blogEngine;
				// 列表头部占据第一个位置
				int index = arg2-1;
				// Row 0 is the header, so position n maps to post n-1 and is clamped to the list.
				// Position 1 opens post 0, position 0 also opens post 0, and a position past the
				// end opens the last post.
				if(index <0)
					index = 0;
				else if(index >= blogList.size())
					index = blogList.size() -1;
				// The chosen post is handed over through a static field, not through the intent.
				BlogOrganizedtourText.blog = (OrganizedTourBlog) blogList.get(index);
				intent.setClass(BlogOrganizedtour.this, BlogOrganizedtourText.class);
				startActivity(intent);
			}
		});

		listview_organizedtour.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onLoadingNextPage() {
					// mLoadType is set before the request so NotifyDataResult knows which
					// completion to call. The next-page load passes false; a pull-to-refresh
					// passes true.
					mLoadType = LOADTYPE_NEXTPAGE;
					blogEngine.downloadPiaoboWithType("1", BlogOrganizedtour.this, false);
				}

				@Override
				public void onRefresh() {
					mLoadType = LOADTYPE_NEW;
					blogEngine.downloadPiaoboWithType("1", BlogOrganizedtour.this, true);
				}
		});
		// Ad pictures are set and fetched only when refreshAD1 returns true.
		if(refreshAD1()){
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
	}
	
	private boolean refreshAD1(){
		boolean cancelAD=true;
		// All three slots are hidden first.
		for(int i=0;i<img_ad1.length;i++){
			img_ad1[i].setVisibility(View.GONE);
		}
		if(cancelAD){
			return false;
		}
		if(blogEngine.mADList == null || blogEngine.mADList.size() < 1) {
			return false;
		}
		// 赶场加载顶部广告
		for(int i=0; i<blogEngine.mADList.size(); i++) {
			TAdList ads = blogEngine.mADList.get(i);
			if(ads.getAdPos() != 10) {
				continue;
			}
			
			if(ads.getAds() != null && ads.getAds().size() > 0) {
				ads1.clear();
				ads1.addAll(ads.getAds());
			}
			break;
		}
		if(ads1.size() < 1) {
			return false;
		}
		for(int i=0; i<img_ad1.length && i<ads1.size(); i++) {
			final TAd ad = ads1.get(i);
			img_ad1[i].setVisibility(View.VISIBLE);
			
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					if(url != null && url.length() > 1) {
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
	 * 0 means no list animation is pending; the two LOADTYPE values name the pending kinds.
	 * NotifyDataResult clears the value back to 0.
	 */
	private int mLoadType = 0;
	private int LOADTYPE_NEW = 1;
	private int LOADTYPE_NEXTPAGE = 2;
	/**
	 * Walks the first min(3, ads1.size()) slots and shows only those whose picture
	 * RemoteResRefresh already holds. A slot without a picture keeps its state. On a read error
	 * the stack trace is printed, and the slot stays visible with its old image.
	 */
	private void refreshAD1Picture() {
		for(int i=0; i<img_ad1.length && i<ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if(RemoteResRefresh.exists(ad.getADPic().picUrl)) {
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
	}
	
	private EngineObserver m_observer = new EngineObserver(){

		@Override
		public void NotifyDataProcess(int taskId, int percent)
		{
			
		}

		@Override
		public void NotifyDataResult(int taskId)
		{
			// 广告图片任务
			if(taskId == BlogEngine.REFRESH_AD) {
				refreshAD1Picture();
				return;
			}
			// A null or empty list hides the list view and shows txt_prompt instead.
			if(blogList==null || blogList.size()<1){
				listview_organizedtour.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			}
			else{
				listview_organizedtour.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			}
			blogAdapter.notifyDataSetChanged();
			// Closes the animation that matches the pending load, then resets mLoadType so a later
			// result does not close it again.
			if(mLoadType == LOADTYPE_NEW) {
				listview_organizedtour.onRefreshComplete();
			} else if(mLoadType == LOADTYPE_NEXTPAGE) {
				listview_organizedtour.onLoadingComplete();
			}
			mLoadType = 0;
		}
	};
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if( mb != null ){
			mb.unBindService();
		}
		
		m_observer=null;
		// The observer is cleared only when this activity created the engine. A borrowed engine
		// keeps its observer, but the static field is nulled either way.
		if(isDeleteObserver){
			blogEngine.setObserver(null);
		}
		blogEngine=null;
	}
	
}
