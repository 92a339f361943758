/*
 * Shows the intro page of one special item: its tag as title and name, a star rating, good,
 * ordinary and bad counts, intro text, an avatar, a type picture and up to three ad images. The
 * item and the engine arrive through the two static fields, which the launching screen sets before
 * it starts this one. The screen attaches its observer to the shared engine on create and on every
 * resume, and initData rebuilds the views on each resume. Pictures that are not cached yet are
 * requested from the engine, and NotifyDataResult redraws them from the cache once the engine
 * reports the task. Buttons lead to the text evaluation input, the search results or a popup menu.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.control.MenuPop;
import txke.engine.RemoteResRefresh;
import txke.entity.SpecialDetails;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/*
 * 简介
 */
public class BlogEvaluationIntro extends Activity implements OnClickListener {

	
	/**
	 * Set by the launching screen, as BlogEvaluationList does. If it is still null on create,
	 * initEngine builds a new one.
	 */
	public static BlogEngine blogEngine;
	/**
	 * Must be set before the screen starts. initData, the click handlers and the observer all read
	 * it.
	 */
	public static SpecialDetails special;
	
	private Button btn_back,btn_pubtext,btn_more,btn_search;
	private TextView txt_title,txt_nickname,txt_goodNum,txt_ordinaryNum,txt_badNum,txt_evalInfo;
	private ImageView img_avatar,img_eval;
	/**
	 * Slot i is star i. Stars past the rating keep their layout visibility.
	 */
	private ImageView[] img_rankStar;
	
	// 广告
	private ImageView[] img_ad1;
	/**
	 * Ads shown by this screen. The list is replaced only when a matching ad list has entries, so
	 * otherwise it keeps its earlier contents.
	 */
	private List<TAd> ads1;
    
    private MenuPop pop;
	private String text,topicid;
	
	/**
	 * True only when this screen built the engine. onDestroy then detaches the observer from an
	 * engine it owns.
	 */
	private boolean isDeleteObserver=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_evaluation_intro);

		pop = new MenuPop(this);
        
    	// The engine must exist before the next line reads its ad list.
    	initEngine();
		ads1 = new ArrayList<TAd>();
		// Ad lists are requested only while none are cached. Their pictures are reported later as
		// REFRESH_AD.
		if(blogEngine.mADList.size()<1) blogEngine.initAd();
		
    	// Only binds views. The content is filled by initData in onResume, which runs after
    	// onCreate.
    	initControl();
	}

	/**
	 * The engine is shared through static fields, so another screen may have put its own observer
	 * on it while this one was paused. That is why this runs in both onCreate and onResume.
	 */
	private void initEngine(){
		if(blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver=true;
			
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        
    	initEngine();
        initData();
    }


    public void onClick(View v) {
    	if(v==btn_back){
    		this.finish();
    	}
    	else if(v==btn_pubtext){
    		Intent intent = new Intent();
    		// The engine travels through the target screen's static field, while the tag and id
    		// travel in the intent bundle.
    		BlogInputTextEval.blogEngine = blogEngine;
    		intent.setClass(this, BlogInputTextEval.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("tag", special.getTag());
    		bundle.putString("id", special.getId());
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}
		else if(v==btn_search){
			Intent intent = new Intent();
			intent.setClass(this, SearchResult.class);
			Bundle bundle = new Bundle();
			// The search uses the item's location as the city and its tag as the keyword.
			bundle.putString("city", special.getLocation());
			bundle.putInt("type", 1);
			bundle.putString("keyword", special.getTag());
			intent.putExtras(bundle);
			startActivity(intent);
		}
    	else if(v==btn_more){
    		pop.blogEngine = blogEngine;
    		
    		text = special.getIntro()+ "来自<<旅途通>>http://wap.travel.example";
			topicid = "";
	    	
	    	// Content and topic id are set before pop.init is called, anchored on the more button.
	    	pop.content = text;
			pop.topicid = topicid;
			pop.init(this.btn_more, 3);
    	}
    }


	public void initControl(){
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) mb.setParent(2,false);
		
    	btn_back = (Button)findViewById(R.id.btn_back);
    	btn_pubtext = (Button)findViewById(R.id.btn_pubtext);
    	txt_title = (TextView)findViewById(R.id.txt_title);
    	img_avatar = (ImageView)findViewById(R.id.img_avatar);
    	txt_nickname = (TextView)findViewById(R.id.txt_nickname);
    	img_rankStar = new ImageView[5];
    	img_rankStar[0] = (ImageView)findViewById(R.id.img_star0);
    	img_rankStar[1] = (ImageView)findViewById(R.id.img_star1);
    	img_rankStar[2] = (ImageView)findViewById(R.id.img_star2);
    	img_rankStar[3] = (ImageView)findViewById(R.id.img_star3);
    	img_rankStar[4] = (ImageView)findViewById(R.id.img_star4);
    	txt_goodNum = (TextView)findViewById(R.id.txt_goodNum);
    	txt_ordinaryNum = (TextView)findViewById(R.id.txt_ordinaryNum);
    	txt_badNum = (TextView)findViewById(R.id.txt_badNum);
    	txt_evalInfo = (TextView)findViewById(R.id.txt_evalInfo);
    	img_eval = (ImageView)findViewById(R.id.img_eval);
    	btn_search = (Button)findViewById(R.id.btn_search);
    	btn_more = (Button)findViewById(R.id.btn_more);
    	
    	img_ad1 = new ImageView[3];
    	img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
    	img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
    	img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
    	
    	btn_back.setOnClickListener(this);
    	btn_pubtext.setOnClickListener(this);
    	btn_search.setOnClickListener(this);
    	btn_more.setOnClickListener(this);
    	
    	UiUtils.adjustImageView(this, img_avatar, 1, 1);
    	UiUtils.adjustImageView(this, img_eval, 4, 0);
    	UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
    	UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
    	UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}
	
	public void initData(){
		// When refreshAD1 finds ads, the cached pictures are shown now and the engine is asked for
		// the rest. Those arrive as REFRESH_AD and are drawn by refreshAD1Picture.
		if(refreshAD1()) {
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
		
		txt_title.setText(special.getTag());
		
		txt_nickname.setText(special.getTag());
		// Example: "3" gives 3, so stars 0 to 2 are made visible. A value outside 1..5 makes no
		// star visible.
		int star = UiUtils.str2int(special.getStar());
		if (star>0 && star<=5){
			for(int i=0; i<star; i++)
				img_rankStar[i].setVisibility(View.VISIBLE);
		}
		txt_goodNum.setText(String.valueOf(special.getGood_num()));
		txt_ordinaryNum.setText(String.valueOf(special.getOrdinary_num()));
		txt_badNum.setText(String.valueOf(special.getBad_num()));
		txt_evalInfo.setText(special.getIntro());
		// A cached avatar is decoded at once. Otherwise a download starts and the observer sets
		// the avatar on REFRESH_TEXTPIC. A null pic leaves the layout image.
		if (special.getPic()!=null && RemoteResRefresh.exists(special.getPic().picUrl)) {
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(special.getPic().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (special.getPic()!=null) {
			blogEngine.downloadpic(special.getPic().picUrl);
		}
		
		if (special.getType_pic().picUrl!=null && RemoteResRefresh.exists(special.getType_pic().picUrl)) {
			try {
				img_eval.setImageBitmap(RemoteResRefresh.getpic(special.getType_pic().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A placeholder stays up until the download is reported. The observer hides the view
			// if the picture is still not cached.
			img_eval.setVisibility(View.VISIBLE);
			img_eval.setImageResource(R.drawable.img_default);
			blogEngine.downloadpic(special.getType_pic().picUrl);
		}
	}

	/*
	 * 广告
	 */
	private boolean refreshAD1() {
		// Only the first ad list with this position is used, because the loop breaks on the first
		// match.
		int adpos = 16;
		
		for(int i=0;i<img_ad1.length;i++) {
			// All slots start hidden. refreshAD1Picture later shows only the slots whose picture
			// is cached.
			img_ad1[i].setVisibility(View.GONE);
		}
		
		if (blogEngine.mADList == null || blogEngine.mADList.size()<1) return false;
		for(int i=0;i<blogEngine.mADList.size();i++) {
			TAdList ad = blogEngine.mADList.get(i);
			if (ad.getAdPos() != adpos) continue;
			if (ad.getAds()!=null && ad.getAds().size()>0) {
				ads1.clear();
				ads1.addAll(ad.getAds());
			}
			break;
		}
		if (ads1.size()<1) return false;
		
		for(int i=0;i<img_ad1.length;i++) {
			// Example: with two ads, slots 0 and 1 get listeners and slot 2 stays hidden.
			if (i>=ads1.size()) break; 
			// A final local lets each anonymous listener keep its own ad.
			final TAd ad = ads1.get(i);
			img_ad1[i].setOnClickListener(new OnClickListener() {
	            public void onClick(View v)
	            {
	                String url=ad.getLink();
	    			// Links that are null or at most one character long do nothing.
	    			if (url==null || url.length()<=1) return;
	    			url = UiUtils.buildRedirectUrl(url);
	    			
	                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
	                startActivity(myIntent);
	            }
	        });
		}
		
		return true;
	}

	/**
	 * Called from initData and again on REFRESH_AD, so slots appear as their pictures reach the
	 * cache.
	 */
	private void refreshAD1Picture() {
		for(int i=0;i<img_ad1.length;i++) {
			if (i>=ads1.size()) break; 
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
        
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if(mb != null) mb.unBindService();
		
		m_observer = null;
		
		// Detaches only when this screen built the engine, so an engine lent by another screen
		// keeps its state.
		if(isDeleteObserver) blogEngine.setObserver(null);
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		blogEngine = null;
		special = null;
    }
    

	/**
	 * Receives the engine's task reports. REFRESH_TEXTPIC redraws the type picture and the avatar
	 * from the cache, REFRESH_AD redraws the ad slots, and any other id is ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {
		public void NotifyDataResult(int taskId) {
			if (taskId == BlogEngine.REFRESH_TEXTPIC) {
				if (RemoteResRefresh.exists(special.getType_pic().picUrl)) {
					img_eval.setVisibility(View.VISIBLE);
					try {
						img_eval.setImageBitmap(RemoteResRefresh.getpic(special.getType_pic().picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					img_eval.setVisibility(View.GONE);
				}
				
				if (special.getPic()!=null && RemoteResRefresh.exists(special.getPic().picUrl)) {
					try {
						img_avatar.setImageBitmap(RemoteResRefresh.getpic(special.getPic().picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} 
			else if (taskId == BlogEngine.REFRESH_AD) {
		    	refreshAD1Picture();
			}
		}
		
		// Progress reports are not used by this screen.
		public void NotifyDataProcess(int taskId, int compeletedSize){}
	};

}
