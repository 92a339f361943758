/*
 * Shows search results for one blog category chosen by the "blogtype" extra and lets the user
 * search again within it. The rows live in the engine's searchResultList, which this screen clears
 * and uses as blogList. The engine fills that list and reports back through m_observer, which
 * switches between the list and the prompt and refreshes the adapter. Discount results
 * (CONCESSIONSTYPE) are fetched page by page through getOffPrice, tracked by mNextPage,
 * mResultCount and isEnd; every other category calls searchBlog with the type number as text.
 * Tapping a row places the engine and the chosen entry in a detail screen's static fields before
 * starting it.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import txke.adapter.BlogAdapter;
import txke.adapter.BlogTravelAdapter;
import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TravelBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;

/**
 * 搜索游记列表活动类
 *
 */
public class BlogSearchList extends Activity implements View.OnClickListener{
	
	/**
	 * Values of the "blogtype" extra, used by the switches below to pick adapter, hint and detail
	 * screen. Except for CONCESSIONSTYPE, the value is also sent to searchBlog as its decimal
	 * string, so TRAVEL goes as "4".
	 */
	public static final int ORGANIZEDTOUR = 1;
	public static final int EVALUATION = 2;
	public static final int CONCESSIONSINFO = 3;
	public static final int TRAVEL = 4;
	public static final int BEFRIEND = 5;
	public static final int FREE = 6;
	public static final int CONCESSIONSTYPE = 7;
	
	/**
	 * Either set by the calling screen or created in initEngine. It is cleared in onDestroy, so a
	 * later launch without a handed-in engine builds a new one.
	 */
	public static BlogEngine blogEngine;
	private Button btn_back;//返回按钮
	private EditText edit_search;//输入框
	private ImageButton imgbtn_search;//搜索按钮
	private ListView listview;//列表
	private BlogAdapter blogAdapter;//游记适配器
	private BlogTravelAdapter travelAdapter;//游记记录适配器
	private List<BlogBase> blogList;
	private TextView txt_prompt;//提示
	private int blogtype = 0;
	private LinearLayout lin_search;
	private String keyword;
	private boolean isDeleteObserver = false; //记录 是否要删除观察者 true 删除 ，false 不删除
	/**
	 * Paging state used only for CONCESSIONSTYPE. mNextPage is the next page to request, starting
	 * at 1; mResultCount is the list size after the last page that added rows; isEnd stops further
	 * scroll loading.
	 */
	private int mNextPage;
	private int mResultCount;
	private boolean isEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_searchlist);
		initEngine();
		mNextPage = 1;
		isEnd = false;
		mResultCount = 0;
		// blogList is the engine's own list object, not a copy, so clearing it here also empties
		// any results left from an earlier search.
		blogList = blogEngine.searchResultList;
		blogList.clear();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			keyword = bundle.getString("keyword");
			blogtype = bundle.getInt("blogtype");
		}
		initControl();
		// initData must follow initControl, because it uses the views found there.
		initData();
		// A search starts only when both a keyword and a positive type arrived; otherwise the
		// screen waits for the search button.
		if(keyword != null && blogtype > 0){
			if(blogtype == CONCESSIONSTYPE){
				blogEngine.getOffPrice(keyword, this,mNextPage);
			}else{
				blogEngine.searchBlog(keyword, String.valueOf(blogtype), this);
			}
		}
	}
	
	/**
	 * A private engine is created only when none was handed in, and isDeleteObserver then records
	 * that this screen must detach its observer on destroy. In both cases m_observer is attached.
	 */
	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataResult(int nServiceCode) {
			// Since blogList is the engine's list, only visibility and the adapter need updating
			// here.
			if(nServiceCode == BlogEngine.MSGWHAT_SEARCHBLOGALLTYPE){//搜索游记
					if(blogList != null && blogList.size() > 0){
						listview.setVisibility(View.VISIBLE);
						txt_prompt.setVisibility(View.GONE);
						if(blogtype == TRAVEL){
							travelAdapter.notifyDataSetChanged();
						}else if(blogAdapter != null){
							blogAdapter.notifyDataSetChanged();
						}
					}else{
						listview.setVisibility(View.GONE);
						txt_prompt.setVisibility(View.VISIBLE);
						Toast.makeText(BlogSearchList.this, "没有符合条件的结果", Toast.LENGTH_SHORT).show();
					}
			}else if(nServiceCode == BlogEngine.MSGWHAT_GETCONCESSIONSTYPE){//搜索打折机票
				// An empty result shows the prompt. The check below then also sets isEnd, since 0
				// is not less than 0.
				if(blogList.size()<1){
					listview.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
					Toast.makeText(BlogSearchList.this, "没有符合条件的结果", Toast.LENGTH_SHORT).show();
				}
				// Growth means the last page added rows. For example, if the first page brings 10
				// rows, mResultCount goes from 0 to 10 and mNextPage from 1 to 2. If page 2 adds
				// none, 10 < 10 fails and isEnd stops scroll loading.
				if(mResultCount < blogList.size()){
					listview.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
					mResultCount = blogList.size();
					mNextPage ++;
					blogAdapter.notifyDataSetChanged();
				}else{
					isEnd = true;
				}
			}
		}

		@Override
		public void NotifyDataProcess(int nServiceCode, int nResultNum) {
			
		}
		
	};
	
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		if(v == btn_back){//返回按钮事件
			this.finish();
		}else if(v == imgbtn_search){//搜索按钮事件
			// The text is trimmed, so spaces alone count as empty. The accepted word becomes
			// keyword, which later scroll loading reuses.
			String searchword = edit_search.getText().toString().trim();
			if(searchword != null && searchword.length() >= 1){
				keyword = searchword;
                // Clearing the shared list and notifying the adapter before the request empties
                // the display at once, instead of leaving old rows until results arrive.
                blogList.clear();
				if(blogtype == CONCESSIONSTYPE){
				   blogAdapter.notifyDataSetChanged();
				   blogEngine.getOffPrice(searchword, this,mNextPage);
				}else{
					if(blogtype == TRAVEL){
						travelAdapter.notifyDataSetChanged();
					}else if(blogAdapter != null){
						blogAdapter.notifyDataSetChanged();
					}
				   blogEngine.searchBlog(searchword, String.valueOf(blogtype), this);
				}
			}else{
				Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    /**
     * 初始化控件
     */
	private void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if( mb!=null )
			mb.setParent(2, false);
		btn_back = (Button)findViewById(R.id.btn_back);
		edit_search = (EditText)findViewById(R.id.edit_search);
		imgbtn_search = (ImageButton)findViewById(R.id.imgbtn_search);
		listview = (ListView)findViewById(R.id.listview);
		lin_search = (LinearLayout)findViewById(R.id.lin_search);
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
		
		//设置监听事件
		btn_back.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		txt_prompt.setText(R.string.list_search_blog);
		switch(blogtype){//判断游记类型
		case ORGANIZEDTOUR ://跟团游
			blogAdapter = new BlogAdapter(BlogSearchList.this);
			blogAdapter.setMlist(blogList);
			blogAdapter.setType(1);
			listview.setAdapter(blogAdapter);
			edit_search.setHint(getResources().getString(R.string.edit_organzedtour));
			break;
		case EVALUATION ://点评
			blogAdapter = new BlogAdapter(BlogSearchList.this);
			blogAdapter.setMlist(blogList);
			blogAdapter.setType(1);
			listview.setAdapter(blogAdapter);
			edit_search.setHint(getResources().getString(R.string.search_eval));
			break;
		case CONCESSIONSINFO ://团购游记
			blogAdapter = new BlogAdapter(BlogSearchList.this);
			blogAdapter.setMlist(blogList);
			blogAdapter.setType(1);
			listview.setAdapter(blogAdapter);
			edit_search.setHint(getResources().getString(R.string.edit_concessions));
			break;
		case TRAVEL ://旅记
			travelAdapter = new BlogTravelAdapter(BlogSearchList.this);
			travelAdapter.setMlist(blogList);
			listview.setAdapter(travelAdapter);
			edit_search.setHint(getResources().getString(R.string.edit_travel));
			break;
		case BEFRIEND ://结伴
			// This return leaves initData entirely, so for BEFRIEND no adapter, hint, row-tap
			// listener or scroll listener is set.
			return;
		case FREE ://自由
			blogAdapter = new BlogAdapter(BlogSearchList.this);
			blogAdapter.setMlist(blogList);
			blogAdapter.setType(1);
			listview.setAdapter(blogAdapter);
			edit_search.setHint(getResources().getString(R.string.edit_free));
			break;
		case CONCESSIONSTYPE ://打折机票
			blogAdapter = new BlogAdapter(BlogSearchList.this);
			blogAdapter.setMlist(blogList);
			blogAdapter.setType(1);
			listview.setAdapter(blogAdapter);
			// The discount list hides the search row, so its keyword comes from the launching
			// extras.
			lin_search.setVisibility(View.GONE);
			break;
		// Type 0 and unknown types get no adapter, so the list stays empty, though the listeners
		// below are still attached.
		default :
			edit_search.setHint("输入搜索条件");
			break;
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				switch(blogtype){//判断游记类型
				case ORGANIZEDTOUR ://跟团游
					BlogOrganizedtourText.blogEngine = blogEngine;
					// Each cast needs the engine to have filled the list with the subclass
					// matching blogtype; any other subclass throws ClassCastException. The detail
					// screen's static fields are filled before startActivity.
					BlogOrganizedtourText.blog = (OrganizedTourBlog) blogList.get(position);
					intent.setClass(BlogSearchList.this, BlogOrganizedtourText.class);
					break;
				case EVALUATION ://点评
					BlogEvaluationText.blogEngine = blogEngine;
					BlogEvaluationText.blog = (EvaluationBlog) blogList.get(position);
					intent.setClass(BlogSearchList.this, BlogEvaluationText.class);
					break;
				case CONCESSIONSINFO ://团购游记
					BlogConcessionsText.blogEngine = blogEngine;
					BlogConcessionsText.blog = (ConcessionsInfoBlog) blogList.get(position);
					intent.setClass(BlogSearchList.this, BlogConcessionsText.class);
					break;
				case TRAVEL ://旅记
					BlogTravelText.blogEngine = blogEngine;
					BlogTravelText.travelblog = (TravelBlog) blogList.get(position);
					intent.setClass(BlogSearchList.this, BlogTravelText.class);
					break;
				case BEFRIEND ://结伴
					
					// Not reached in practice, since for BEFRIEND initData returns before this
					// listener is set.
					return;
				case FREE ://自由游
					BlogFreeText.blogEngine = blogEngine;
					BlogFreeText.freeblog = (FreeBlog) blogList.get(position);
					intent.setClass(BlogSearchList.this, BlogFreeText.class);
					break;
				case CONCESSIONSTYPE ://打折机撇团购游记
					BlogConcessionsText.blogEngine = blogEngine;
					BlogConcessionsText.blog = (ConcessionsInfoBlog) blogList.get(position);
					intent.setClass(BlogSearchList.this, BlogConcessionsText.class);
					break;
				}
				startActivity(intent);
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more once scrolling stops with the last row visible. For
					// CONCESSIONSTYPE this happens only while not at the end and the list is
					// non-empty; other types repeat searchBlog with the last keyword.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)){
						if(blogtype == CONCESSIONSTYPE){
							if(!isEnd && blogList.size() > 0){
								blogEngine.getOffPrice(keyword, BlogSearchList.this,mNextPage);
							}
							   
						}else{
							blogEngine.searchBlog(keyword, String.valueOf(blogtype), BlogSearchList.this);
						}

					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override   
    protected void onResume() {   
        super.onResume();   
        // Re-attaches m_observer whenever the screen comes back to the front. On the first resume,
        // this repeats what onCreate already did.
        initEngine();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if( mb!=null )
			mb.unBindService();
		// The observer is dropped first. The engine is told to forget it only when this screen
		// created the engine, while the static reference is cleared in every case.
		m_observer = null;
		if (isDeleteObserver) {
			blogEngine.setObserver(null);
		}
		blogEngine = null;
	}
	
	
}
