/*
 * Lists the evaluations of one special item below a header that shows its tag, avatar, star rating
 * and good, ordinary and bad counts. The item and the engine arrive through the static fields set
 * by the launching screen. blogList is the same list object as the engine's specialSearchlist:
 * onCreate clears it, asks the engine for the item's comments, and the observer's fallback branch
 * chooses between the prompt and the list and refreshes the adapter. Tapping the header opens
 * BlogEvaluationIntro and tapping a row opens BlogEvaluationText, each given its data through that
 * screen's static fields.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogEvaluationAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.EvaluationBlog;
import txke.entity.SpecialDetails;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/*
 * 评论列表
 */
public class BlogEvaluationList extends Activity implements OnClickListener {

	public final static int TYPE_SPECIAL_EVAL=2;
	public final static int TYPE_HOTEL_EVAL=3;
	
	/**
	 * Set by the launching screen. If it is null on create, initEngine builds a new one.
	 */
	public static BlogEngine blogEngine;
	/**
	 * Must be set before the screen starts. It is read on create, in clicks and in the observer.
	 */
	public static SpecialDetails special;
	
	private Button btn_back,btn_pubtext;
	private TextView txt_title,txt_nickname,txt_goodNum,txt_ordinaryNum,txt_badNum,txt_prompt;
	private ImageView img_avatar;
	private ImageView[] img_rankStar;
	private LinearLayout lin_blog;
	
	// 广告
	private ImageView[] img_ad1;
	private List<TAd> ads1;
	
	private ListView listview_eval;
	/**
	 * Renders blogList. It holds the shared list itself, so later fills only need
	 * notifyDataSetChanged.
	 */
	private BlogEvaluationAdapter evalAdapter;

	private String produceid;
	/**
	 * This is the engine's specialSearchlist, not a copy, so entries the engine adds show up here
	 * directly.
	 */
	private List<BlogBase> blogList;
	
	/**
	 * True only when this screen built the engine, so onDestroy detaches the observer only from an
	 * engine it owns.
	 */
	private boolean isDeleteObserver=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_evaluation_list);

    	initEngine();
		
		ads1 = new ArrayList<TAd>();
		// Ad lists are requested only while none are cached.
		if(blogEngine.mADList.size()<1) blogEngine.initAd();
		
		evalAdapter = new BlogEvaluationAdapter(this);
		
    	initControl();
    	
    	// The shared list is cleared so entries from a previously viewed item do not show before
    	// this item's comments arrive.
    	this.blogList = blogEngine.specialSearchlist;
    	this.blogList.clear();
    	
    	produceid = special.getId();
    	// Completion is reported through m_observer. Any task id other than REFRESH_TEXTPIC and
    	// REFRESH_AD is handled as the comment result.
    	blogEngine.getSpecialComment(produceid,this);
        
        // 刷新数据
        initData();
	}

	/**
	 * The engine is shared, so another screen may have replaced the observer. This re-attaches it
	 * on create and on each resume.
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
        
    	// Unlike the intro screen, a resume only re-attaches the observer; the views are filled
    	// once in onCreate.
    	initEngine();
    }

    public void onClick(View v) {
    	if(v==btn_back){
    		this.finish();
    	}
    	else if(v==btn_pubtext){
    		Intent intent = new Intent();
    		// The engine goes through the input screen's static field; the tag and id travel in
    		// the bundle.
    		BlogInputTextEval.blogEngine = blogEngine;
    		intent.setClass(this, BlogInputTextEval.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("tag", special.getTag());
    		bundle.putString("id", special.getId());
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}
    	else if(v==lin_blog){
			// The intro screen reads these static fields, so they are set before startActivity.
			BlogEvaluationIntro.blogEngine = blogEngine;
			BlogEvaluationIntro.special = special;
			Intent intent = new Intent();
			intent.setClass(this, BlogEvaluationIntro.class);
			startActivity(intent);
    	}
    }


	public void initControl(){
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) mb.setParent(2,false);
		
    	btn_back = (Button)findViewById(R.id.btn_back);
    	btn_pubtext = (Button)findViewById(R.id.btn_pubtext);
    	txt_title = (TextView)findViewById(R.id.txt_title);
    	img_avatar = (ImageView)findViewById(R.id.img_avatar);
    	// The header row is clickable and opens the intro screen.
    	lin_blog = (LinearLayout)findViewById(R.id.lin_blog);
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
    	listview_eval = (ListView)findViewById(R.id.listview_eval);
    	
    	img_ad1 = new ImageView[3];
    	img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
    	img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
    	img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
    	
    	btn_back.setOnClickListener(this);
    	btn_pubtext.setOnClickListener(this);
    	lin_blog.setOnClickListener(this);
    	
    	UiUtils.adjustImageView(this, img_avatar, 1, 1);
    	UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
    	UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
    	UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}
	
	public void initData(){
		txt_title.setText(special.getTag());
		
		// The observer's comment-result branch uses txt_prompt, so it relies on this lookup having
		// run.
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
		if (special.getPic()!=null && RemoteResRefresh.exists(special.getPic().picUrl)) {
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(special.getPic().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		txt_nickname.setText(special.getTag());
		// Example: "4" gives 4, so stars 0 to 3 are made visible. A value outside 1..5 makes none
		// visible.
		int star = UiUtils.str2int(special.getStar());
		if (star>0 && star<=5){
			for(int i=0; i<star; i++)
				img_rankStar[i].setVisibility(View.VISIBLE);
		}
		txt_goodNum.setText(String.valueOf(special.getGood_num()));
		txt_ordinaryNum.setText(String.valueOf(special.getOrdinary_num()));
		txt_badNum.setText(String.valueOf(special.getBad_num()));
		if (special.getPic()!=null && RemoteResRefresh.exists(special.getPic().picUrl)) {
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(special.getPic().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (special.getPic()!=null) {
			blogEngine.downloadpic(special.getPic().picUrl);
		}

		// The adapter is given the shared list, so the observer's notifyDataSetChanged picks up
		// what the engine adds.
		evalAdapter.setM_list(blogList);
		listview_eval.setAdapter(evalAdapter);
		listview_eval.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 显示评论内容
				BlogEvaluationText.blogEngine = blogEngine;
				// The row position indexes blogList directly, and each entry is cast to
				// EvaluationBlog.
				BlogEvaluationText.blog = (EvaluationBlog) blogList.get(position);
				Intent intent = new Intent();
				intent.setClass(BlogEvaluationList.this, BlogEvaluationText.class);
				startActivity(intent);
			}
		});
		
		// 刷新广告
		if(refreshAD1()) {
			// Cached ad pictures are drawn now; the rest are asked from the engine and arrive as
			// REFRESH_AD.
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
	}

	/*
	 * 广告
	 */
	private boolean refreshAD1() {
		int adpos = 14;
		
		// All ad slots start hidden.
		for(int i=0;i<img_ad1.length;i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		
		boolean cancel = true;
		if (cancel) return false;
		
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
			if (i>=ads1.size()) break; 
			img_ad1[i].setVisibility(View.VISIBLE);
			final TAd ad = ads1.get(i);
			img_ad1[i].setOnClickListener(new OnClickListener() {
	            public void onClick(View v)
	            {
	                String url=ad.getLink();
	    			if (url==null || url.length()<=1) return;
	    			url = UiUtils.buildRedirectUrl(url);
	    			
	                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
	                startActivity(myIntent);
	            }
	        });
		}
		
		return true;
	}

	private void refreshAD1Picture() {
		for(int i=0;i<img_ad1.length;i++) {
			// Stops at the smaller of the three slots and the ad count.
			if (i>=ads1.size()) break; 
			TAd ad = ads1.get(i);
			// A slot is shown only once its picture is cached, and this runs again on REFRESH_AD.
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
		
		// Detaches only when this screen built the engine.
		if(isDeleteObserver) blogEngine.setObserver(null);
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		blogEngine = null;
		special = null;
    }
    

	/**
	 * Handles engine reports. The avatar is redrawn on REFRESH_TEXTPIC, ad slots on REFRESH_AD,
	 * and every other id is taken as the comment list result.
	 */
	private EngineObserver m_observer = new EngineObserver() {
		public void NotifyDataResult(int taskId) {
			if (taskId == BlogEngine.REFRESH_TEXTPIC) {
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
			else {
				// Example: with an empty or null list the prompt is shown and the list hidden.
				// With three entries the list is shown and the prompt hidden.
				if (blogList==null || blogList.size()<=0) {
					txt_prompt.setVisibility(View.VISIBLE);
					listview_eval.setVisibility(View.GONE);
				} else{
					txt_prompt.setVisibility(View.GONE);
					listview_eval.setVisibility(View.VISIBLE);
				}
				// Runs in both cases, so the rows always match the shared list.
				evalAdapter.notifyDataSetChanged();
			}
		}
		
		// Progress reports are not used here.
		public void NotifyDataProcess(int taskId, int completedSize){}
	};
}
