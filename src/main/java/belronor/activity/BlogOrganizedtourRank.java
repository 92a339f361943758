/*
 * Shows the organized-tour ranking list and links to posting and to post details, working through
 * a BlogEngine held in a static field. Ranked blogs go into the engine's groupRanklist. That same
 * list object is cleared and bound to the adapter before the download starts, so the observer only
 * needs to notify the adapter. Other screens get the engine and the chosen blog through their
 * static fields set just before they are started. A strip of up to three ad images is hidden on
 * setup and redrawn when the engine reports REFRESH_AD.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.OrganizedTourBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/**
 * @Description 参团－排行榜
 */
public class BlogOrganizedtourRank extends Activity implements View.OnClickListener{
	/**
	 * Reused if already set, otherwise created in initEngine. onDestroy sets it back to null.
	 */
	public static BlogEngine blogEngine=null;
	private ListView listview_organizedtour;
	private Button btn_back, btn_myOrganizedtour;
	private BlogAdapter blogAdapter;
	private List<BlogBase> blogList;
	private ImageView [] img_ad1;
	private List<TAd> ads1;
	
	/**
	 * True only when this screen created the engine, so only then does onDestroy detach the
	 * observer.
	 */
	private boolean isDeleteObserver = false;
	private EngineObserver m_observer = new EngineObserver(){

		public void NotifyDataProcess(int taskId, int percent) {
		}

		public void NotifyDataResult(int taskId) {
			if(taskId == BlogEngine.MSGWHAT_GROUPRANK) {			
					// The adapter already holds the engine's groupRanklist, so refreshing the
					// adapter shows the downloaded entries.
					blogAdapter.notifyDataSetChanged();					
			} else if(taskId == BlogEngine.REFRESH_AD) {
				refreshAD1Picture();
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_organizedtour_rank);
		initEngine();
		
		ads1 = new ArrayList<TAd>();	
		// Ads are loaded only when the engine has none cached yet.
		if(blogEngine.mADList.size() < 1) {
			blogEngine.initAd();
		}
		blogAdapter = new BlogAdapter(this);
		// An alias, not a copy: clearing it empties the engine's list and drops entries left from
		// an earlier visit before the new download fills it.
		blogList=blogEngine.groupRanklist;
		blogList.clear();
		initControl();
		initData();
		
		blogEngine.downloadGroupRank(this);
	}
	
	private void initEngine() {
		// Also runs on resume, so this screen's observer is set again after BlogOrganizedtourPost
		// may have set its own on the same engine.
		if(blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(BlogOrganizedtourRank.this);		
			blogEngine.setObserver(m_observer);		
		}
	}
	
	public void onClick(View v) {
		if(v==btn_back){
				finish();
		} else if(v==btn_myOrganizedtour){
			// Hands this engine to the post screen, so that screen neither creates its own nor
			// detaches the observer on destroy.
			BlogOrganizedtourPost.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this,BlogOrganizedtourPost.class);
			startActivity(intent);
		}
	}
	
	public void initControl(){
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if ( mb != null ){
			mb.setParent( 2, false );
		}
		
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_myOrganizedtour=(Button)findViewById(R.id.btn_myOrganizedtour);
		listview_organizedtour=(ListView)findViewById(R.id.listview_organizedtour);
		img_ad1 = new ImageView [3];
		img_ad1[0]=(ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1]=(ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2]=(ImageView)findViewById(R.id.imgview_ad1_3);	
		btn_back.setOnClickListener(this);
		btn_myOrganizedtour.setOnClickListener(this);

		UiUtils.adjustImageView(this,img_ad1[0],0,0);
		UiUtils.adjustImageView(this,img_ad1[1],0,0);
		UiUtils.adjustImageView(this,img_ad1[2],0,0);
	}

	public void initData(){
		blogAdapter.setMlist(blogList);
		blogAdapter.setType(2);
		listview_organizedtour.setAdapter(blogAdapter);
		listview_organizedtour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The detail screen reads the engine and the tapped blog from its static fields,
				// so both are set before it starts. The position indexes blogList directly.
				BlogOrganizedtourText.blogEngine=blogEngine;
				BlogOrganizedtourText.blog=(OrganizedTourBlog)blogList.get(arg2);
				Intent intent=new Intent();
				intent.setClass(BlogOrganizedtourRank.this, BlogOrganizedtourText.class);
				startActivity(intent);
			}
		});
		// The cached pictures are drawn, and missing ones requested, only when refreshAD1 reports
		// ads to show.
		if(refreshAD1()){
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
		
	}	
	
	private boolean refreshAD1() {
		// All three ad views are hidden first, so a false return leaves the strip empty.
		for(int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		
		// ads are switched off: everything below is never reached
		boolean is_no_ad = true;
		if(is_no_ad) return false;
		if(blogEngine.mADList == null) return false;
		if(blogEngine.mADList.size() < 1) return false;
		
		int adPos = 0;
			//"社区（参团广场）广告1"//广告位id：11
		adPos = 11;
		for(int i = 0; i < blogEngine.mADList.size(); i ++) {
			TAdList adList = blogEngine.mADList.get(i);
			if(adList.getAdPos() == adPos) {
					if(adList.getAds() != null 
							&& adList.getAds().size() > 0) {
						ads1.clear();
						ads1.addAll(adList.getAds());
					}
					break;
			}
		}
		
		if(ads1.size() < 1) return false;
		//设置显示图片
		for (int i = 0; i < img_ad1.length&&i<ads1.size(); i++) {
				final TAd ad = ads1.get(i);
				
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						String url = ad.getLink();
	                    if(url != null && url.length() > 1){
	    					url = UiUtils.buildRedirectUrl(url);
	    					Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	    					startActivity(myIntent);
	                    }
	                }});
			
		}
		return true;
	}
	
	private void refreshAD1Picture() {
		// Ad i goes to view i, up to the smaller of three and the ad count. A view is shown only
		// once its picture is cached; a read error leaves that view's image unchanged.
		for (int i = 0; i < img_ad1.length&&i<ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if(RemoteResRefresh.exists(ad.getADPic().picUrl)) {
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
	protected void onResume() {
		super.onResume();
		initEngine();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if ( mb != null ){
			mb.unBindService();
		}
		m_observer = null;
		// An engine passed in from another screen keeps its observer setting.
		if (isDeleteObserver ){
			blogEngine.setObserver(null);
		}
		blogEngine = null;
	}
}
