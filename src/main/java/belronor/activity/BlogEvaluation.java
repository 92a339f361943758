/*
 * Shows a pull-to-refresh list of evaluation blogs of type "2", together with search, a
 * write-evaluation button, a ranking button and three ad image slots. The list object is the
 * engine's own typeBloglist, so downloads started through BlogEngine fill it directly. The engine
 * then reports back through m_observer, which switches between the list and the empty prompt,
 * refreshes the adapter and ends whichever pull gesture mLoadType records. The static engine
 * reaches each follow-up screen by being assigned to that screen's static field just before it is
 * started.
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
import txke.entity.EvaluationBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogEvaluation extends Activity implements View.OnClickListener{

	
	public static BlogEngine blogEngine=null;
	/**
	 * Set only when initEngine creates the engine itself. onDestroy reads it to decide whether to
	 * detach the observer.
	 */
	private boolean isDeleteObserver=false;
	
	private EngineObserver m_observer= new EngineObserver() {
		
		@Override
		public void NotifyDataResult(int datatype) {
			if(datatype==BlogEngine.MSGWHAT_TYPEPIAOBOLIST){//评论列表
				// The list is shown only when it holds at least one blog; with zero blogs or a
				// null list the prompt is shown instead.
				if(null!=blogList&&blogList.size()>=1){
					listview_evaluation.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
					
				}else{
					listview_evaluation.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				blogAdapter.notifyDataSetChanged();
				// Only the gesture that started the load is finished. mLoadType is then reset to
				// 0, so a later callback from a download started elsewhere ends neither indicator.
				if(mLoadType==LOADTYPE_NEW){
					listview_evaluation.onRefreshComplete();
				}else if(mLoadType==LOADTYPE_NEXTPAGE){
					listview_evaluation.onLoadingComplete();
				}
				mLoadType=0;
				
			}else if(datatype==BlogEngine.REFRESH_AD){//广告列表
				refreshAD1Picture();
			}
		}
		
		// Progress reports are ignored.
		@Override
		public void NotifyDataProcess(int process,int maxLength) {
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_evaluation);
		
		initEngine();
		
		this.ads1 = new ArrayList<TAd>();
		//广告数据
		if(blogEngine.mADList.size()<1){
			blogEngine.initAd();
		}
		//本地数据获取
		blogAdapter = new BlogAdapter(this);
		// The engine is replaced here, so the blogList alias taken below refers to this new
		// engine's typeBloglist.
		blogEngine=new BlogEngine(this);
		//本地数据评论
    	blogList=blogEngine.typeBloglist;
    	// Clearing the alias also empties the engine's list, because both names refer to the same
    	// object.
    	blogList.clear();
    	// The false flag is the same one the next-page listener passes; pull-to-refresh passes
    	// true.
    	blogEngine.downloadPiaoboWithType("2",this,false);
    	
		initControl();
	}

	/**
	 * An existing static engine is reused. Otherwise one is created and marked as owned by this
	 * activity.
	 */
	private void initEngine(){
		if(blogEngine!=null){
			blogEngine.setObserver(m_observer);
		}else{
			isDeleteObserver=true;
			blogEngine=new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Run again on every resume, so the observer is attached to whatever engine blogEngine
		// holds at that moment, including the one created in onCreate.
		initEngine();
		initData();
		if (blogEngine.isNeedRefreshEvaluation) {
			// The flag is cleared before the download starts, so one request to refresh triggers
			// exactly one forced reload.
			blogEngine.isNeedRefreshEvaluation = false;
			blogEngine.downloadPiaoboWithType("2",this,true);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){//返回
			BlogEvaluation.this.finish();
		}else if(v==btn_myEvaluation){
			Intent intent =new Intent();
			BlogInputTextEval.blogEngine=blogEngine;
			Bundle bundle = new Bundle();
			// The input screen is opened with type 1, and the engine is passed to it through its
			// static field.
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			intent.setClass(this, BlogInputTextEval.class);
			this.startActivity(intent);
		}else if(v==btn_rank){//评论排行
			BlogEvaluationRank.blogEngine=blogEngine;
			Intent intent =new Intent();
			intent.setClass(this, BlogEvaluationRank.class);
			this.startActivity(intent);			
		}else if(v==imgbtn_search){
			// Surrounding spaces are trimmed first. A keyword of only spaces becomes empty and
			// shows the toast instead of starting a search.
			String keyword=edit_search.getText().toString().trim();
			if(keyword!=null&&keyword.length()>=1){
				BlogSearchList.blogEngine=blogEngine;
				Intent intent=new Intent();
				intent.setClass(this, BlogSearchList.class);
				Bundle bundle=new Bundle();
				bundle.putString("keyword", keyword);
				// Searches from this screen use blogtype 2, while the category menu uses 7.
				bundle.putInt("blogtype", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//=====================控件部分=========================================
	//曝光所需的UI
		private LinearLayout lin_title,lin_down,lin_refresh,lin_button;
		private Button btn_back,btn_myEvaluation,btn_rank;
		private EditText edit_search;
		private ImageButton imgbtn_search;
		private TextView txt_refreshtime;
		private PullToRefreshListView listview_evaluation;
		/**
		 * Three slots, filled in initControl.
		 */
		private ImageView[] img_ad1;
		private TextView txt_prompt;
		
		private BlogAdapter blogAdapter;
		private List<BlogBase> blogList;
		/**
		 * Holds the last tapped row, which initData scrolls back to on resume; -1 means no row is
		 * pending.
		 */
		private int list_selected=-1;
		//============广告对象组===============
		private List<TAd> ads1;
		/**
		 * Only slots whose picture already exists locally are shown. The loop is bounded by both
		 * the slot count and the ad count, so five ads fill only the three slots. If loading a
		 * picture throws IOException, the slot stays visible without a new bitmap.
		 */
		private void refreshAD1Picture(){
			for (int i = 0; i < img_ad1.length && i < this.ads1.size(); i++) {
				TAd ad=ads1.get(i);
				if(RemoteResRefresh.exists(ad.getADPic().picUrl)){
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
		private boolean refreshAD1(){
					for(int i=0;i<img_ad1.length;i++){
						// Every slot is hidden first, so slots without a matching ad stay hidden.
						img_ad1[i].setVisibility(View.GONE);
					}
					boolean cansel = true;
					if(cansel){
						return false;
					}
					if (blogEngine.mADList == null|| blogEngine.mADList.size() < 1) {
						return false;
					}			
					int i = 0;
					while (i < blogEngine.mADList.size()) {
						TAdList ads = blogEngine.mADList.get(i);
						if (ads.getAdPos() != 13)
							i++;
						else {
							if (ads.getAds() != null && ads.getAds().size() > 0) {
								BlogEvaluation.this.ads1.clear();
								BlogEvaluation.this.ads1.addAll(ads.getAds());
							}
							break;
						}
					}
					if (BlogEvaluation.this.ads1.size() < 1) {			
						return false;
					}
					for (int i1 = 0; i1 < img_ad1.length && i1 < BlogEvaluation.this.ads1.size(); i1++) {
						final TAd ad=ads1.get(i1);
						img_ad1[i1].setVisibility(View.VISIBLE);
						img_ad1[i1].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = ad.getLink();
								if(null!=url&&url.length()>1){
									url= UiUtils.buildRedirectUrl(url);
									Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									BlogEvaluation.this.startActivity(myIntent);
								}
							}
						});
					}
					return true;
		}
		
		public void initControl(){//初始化控件
			MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
			if(null!=mb)
			{
				mb.setParent(2, false);
			}
			this.lin_title=(LinearLayout)this.findViewById(R.id.lin_title);
			this.lin_down=(LinearLayout)this.findViewById(R.id.lin_down);
			this.lin_refresh=(LinearLayout)this.findViewById(R.id.lin_refresh);
			this.txt_refreshtime=(TextView)this.findViewById(R.id.txt_refreshtime);
			
			this.lin_button=(LinearLayout)this.findViewById(R.id.lin_button);
			
			this.btn_back=(Button)this.findViewById(R.id.btn_back);
			this.btn_myEvaluation=(Button)this.findViewById(R.id.btn_myEvaluation);
			this.btn_rank=(Button)this.findViewById(R.id.btn_rank);
			this.edit_search=(EditText)this.findViewById(R.id.edit_search);
			this.imgbtn_search=(ImageButton)this.findViewById(R.id.imgbtn_search);
			
			//init listview
			this.listview_evaluation=(PullToRefreshListView)this.findViewById(R.id.listview_evaluation);
			// The list is initialised here, but its adapter and listeners are attached later in
			// initData, which onResume calls after onCreate.
			this.listview_evaluation.init(this);
			this.img_ad1=new ImageView[3];
			this.img_ad1[0]=(ImageView)this.findViewById(R.id.imgview_ad1_1);
			this.img_ad1[1]=(ImageView)this.findViewById(R.id.imgview_ad1_2);
			this.img_ad1[2]=(ImageView)this.findViewById(R.id.imgview_ad1_3);
			this.txt_prompt=(TextView)this.findViewById(R.id.txt_prompt);
			
			
			btn_back.setOnClickListener(this);
			btn_myEvaluation.setOnClickListener(this);
			btn_rank.setOnClickListener(this);
			imgbtn_search.setOnClickListener(this);
			lin_title.setOnClickListener(this);
			lin_down.setOnClickListener(this);
			lin_refresh.setOnClickListener(this);
			
			//设定图片AD1位置
			UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
			UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
			UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
		}
		//刷新数据的控件
		private void reFreshDate(){
			// The refresh time is formatted down to the second and updated each time initData
			// runs.
			SimpleDateFormat   formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String refreshTime = formatter.format(curDate);
			txt_refreshtime.setText(refreshTime);
		}
		
		
		/**
		 * 0 means no pull gesture is pending. The listener sets it to LOADTYPE_NEW or
		 * LOADTYPE_NEXTPAGE, and NotifyDataResult reads it and resets it.
		 */
		private int mLoadType=0;
		private int LOADTYPE_NEW=1;
		private int LOADTYPE_NEXTPAGE=2;
		
		/**
		 * Called on every resume. It builds a fresh adapter over the same blogList and
		 * re-registers both listeners.
		 */
		public void initData(){//初始化数据
			reFreshDate();
			blogAdapter = new BlogAdapter(this);
			blogAdapter.setMlist(this.blogList);
			blogAdapter.setType(1);
			this.listview_evaluation.setAdapter(blogAdapter);
			if(list_selected>=0)
			{
				this.listview_evaluation.setSelection(list_selected);
				list_selected=-1;
			}
			//非本地，所有mlist所有数据
			this.listview_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (blogList.isEmpty())
						return;
					list_selected = position;
					BlogEvaluationText.blogEngine = blogEngine;
					// The position is shifted down by one and clamped into 0..size-1. For example,
					// position 0 maps to 0, and position 5 with three blogs maps to 2.
					int p = position - 1;
					if (p < 0) {
						p = 0;
					} else if (p >= blogList.size()) {
						p = blogList.size() - 1;
					}
					// The cast requires every item in this list to be an EvaluationBlog; any other
					// type throws ClassCastException.
					BlogEvaluationText.blog = (EvaluationBlog) blogList.get(p);
					Intent intent = new Intent();
					intent.setClass(BlogEvaluation.this, BlogEvaluationText.class);
					startActivity(intent);
				}
			});
			//设定两个下拉状态
			this.listview_evaluation.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onLoadingNextPage() {
					// mLoadType is set before the download starts, so the observer callback knows
					// which indicator to stop.
					mLoadType=LOADTYPE_NEXTPAGE;
					blogEngine.downloadPiaoboWithType("2",BlogEvaluation.this,false);
				}
				@Override
				public void onRefresh() {
					mLoadType=LOADTYPE_NEW;
					blogEngine.downloadPiaoboWithType("2",BlogEvaluation.this,true);
				}
			});
			
			// Pictures are drawn and refreshed only when refreshAD1 reports true.
			if (this.refreshAD1()) {
				this.refreshAD1Picture();
				blogEngine.refreshTAdPicture(this.ads1);
			}
		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
			if(null!=mb)
			{
				mb.unBindService();
			}
			// The observer is detached from the engine only when this activity created the engine.
			// Clearing the static field afterwards means the next launch builds a new engine
			// unless an engine is assigned first.
			m_observer=null;
			if(isDeleteObserver){
				blogEngine.setObserver(null);
			}
			blogEngine=null;
		}
		
}
