/*
 * Shows blog search results for the "keyword" extra using whichever engine the caller placed in a
 * static field, with blogEngine taking precedence over m_tlrEngine when both are set. onCreate
 * empties that engine's searchResultList, starts the search and binds the same list to
 * BlogAdapter. Every engine result toggles the list against the prompt and refreshes the adapter.
 * Stopping at the bottom repeats the search, and tapping a row opens a detail screen chosen by
 * blog type, handing the blog over through that screen's static fields.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import txke.adapter.BlogAdapter;
import txke.control.MBottomBar;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TravelBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.TlrEngine;

/**
 * 用户博客搜索结果
 */
public class UserSearchBlog extends Activity implements View.OnClickListener {
	/**
	 * Static, set by the launching screen; when it is non-null it is used instead of m_tlrEngine
	 * everywhere in this class.
	 */
	public static BlogEngine blogEngine;// 博客业务引擎
	public static TlrEngine m_tlrEngine;// 同路人业务引擎
	public static int typeid = 0;// 博客类型id
	private TextView txt_prompt;
	private ListView listview_blog;// 博客列表
	private BlogAdapter blogAdapter;// 博客适配器
	/**
	 * This is the chosen engine's searchResultList itself, so results the engine adds show up
	 * after notifyDataSetChanged.
	 */
	private List<BlogBase> blogList; // 博客集合
	private TextView txt_title;
	private Button btn_back;// 返回
	private Button btn_type;// 博客类型
	private Button btn_search;// 搜索
	private Button btn_pubtext;// 发表文章
	private LinearLayout lin_refresh;// 刷新布局
	private TextView txt_refreshtime;// 刷新时间文本
	private ArrayAdapter arrayAdapter;
	private Spinner spinner;// 下拉框
	/**
	 * Treats every taskId the same way: it re-evaluates whether the list or the prompt is visible,
	 * then redraws.
	 */
	private EngineObserver m_observer = new EngineObserver( ) {

		@Override
		public void NotifyDataResult(int taskId) {
			if (blogList != null && blogList.size() >= 1) {
				listview_blog.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			} else {
				listview_blog.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			}
			blogAdapter.notifyDataSetChanged();
		}

		@Override
		public void NotifyDataProcess(int taskId, int percent) {

		}
	};
	/**
	 * These values are compared with BlogBase.getType() in the item click switch.
	 */
	private static final int ORGANIZEDTOUR = 1;// 有组织的旅游
	private static final int EVALUATION = 2;// 点评博客
	private static final int CONCESSIONSINFO = 3;// 优惠信息
	private static final int TRAVEL = 4;// 游记
	private static final int BEFRIEND = 5;// 交友博客
	private static final int FREE = 6;// 自由
	/**
	 * Stays null when the intent carries no extras, and is passed to the search unchanged.
	 */
	private String keyword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_trip);
		initEngine();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			keyword = bundle.getString("keyword");
		}
		// The adapter and controls must exist before the search starts, because the observer uses
		// blogAdapter, listview_blog and txt_prompt.
		blogAdapter = new BlogAdapter(this);
		initEngine();
		initControl();
		if (blogEngine != null) {
			blogList = blogEngine.searchResultList;
			// Clears earlier results from the engine's shared list before the new search fills it.
			blogList.clear();
			blogEngine.searchBlog(keyword, "0", this);
		}
		else if (m_tlrEngine != null) {
			blogList = m_tlrEngine.searchResultList;
			blogList.clear();
			m_tlrEngine.searchBlog(keyword, this);
		}
		initData();
	}

	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else if (m_tlrEngine != null) {
			m_tlrEngine.setObserver(m_observer);
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v == btn_back) {
			finish();
		}
	}

	private ImageView[] img_ad1;

	/**
	 * 初始化页面控件
	 */
	public void initControl() {
		
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null){			
			mb.setParent(2, false);
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_type = (Button) findViewById(R.id.btn_type);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_pubtext = (Button) findViewById(R.id.btn_pubtext);
		lin_refresh = (LinearLayout) findViewById(R.id.lin_refresh);
		txt_refreshtime = (TextView) findViewById(R.id.txt_refreshtime);
		spinner = (Spinner) findViewById(R.id.spinner);
		listview_blog = (ListView) findViewById(R.id.listview_blog);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);

		btn_back.setOnClickListener(this);

		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad7_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad7_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad7_3);
		// This layout's ad slots are hidden here and never filled by this class.
		img_ad1[0].setVisibility(View.GONE);
		img_ad1[1].setVisibility(View.GONE);
		img_ad1[2].setVisibility(View.GONE);
		btn_type.setVisibility(View.GONE);
		btn_search.setVisibility(View.GONE);
		// INVISIBLE rather than GONE, so the button still takes up its space in the header.
		btn_pubtext.setVisibility(View.INVISIBLE);
		lin_refresh.setVisibility(View.GONE);
		txt_refreshtime.setVisibility(View.GONE);
		spinner.setVisibility(View.GONE);
	}

	/**
	 * 如果该页面有要从后台获取的数据就调用该方法
	 */
	public void initData() {
		txt_title.setText(getResources().getString(R.string.searchresult));
		blogAdapter.setMlist(blogList);
		blogAdapter.setType(1);
		listview_blog.setAdapter(blogAdapter);

		// 滚动到底部监听事件
		listview_blog.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Reaching the last row while idle repeats the same search call with the same
					// keyword; the shown code passes no page number.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (blogEngine != null) {
							blogEngine.searchBlog(keyword,"0",UserSearchBlog.this);
						}
						else if (m_tlrEngine != null) {
							m_tlrEngine.searchBlog(keyword, UserSearchBlog.this);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		listview_blog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each cast relies on getType() matching the blog's subclass, and only blogEngine
				// is handed to the detail screen.
				BlogBase temblog = blogList.get(arg2);
				int type = temblog.getType();
				Intent intent = new Intent();
				switch (type) {
				case ORGANIZEDTOUR:// 有组织旅游
					BlogOrganizedtourText.blogEngine = blogEngine;
					BlogOrganizedtourText.blog = (OrganizedTourBlog) temblog;
					intent.setClass(UserSearchBlog.this,
							BlogOrganizedtourText.class);
					break;
				case EVALUATION:// 点评博客
					BlogEvaluationText.blogEngine = blogEngine;
					BlogEvaluationText.blog = (EvaluationBlog) temblog;
					intent.setClass(UserSearchBlog.this,
							BlogEvaluationText.class);
					break;
				case CONCESSIONSINFO:// 优惠信息
					BlogConcessionsText.blogEngine = blogEngine;
					BlogConcessionsText.blog = (ConcessionsInfoBlog) temblog;
					intent.setClass(UserSearchBlog.this,
							BlogConcessionsText.class);
					break;

				case TRAVEL:// 行程表单、游记
					BlogTravelText.blogEngine = blogEngine;
					BlogTravelText.travelblog = (TravelBlog) temblog;
					intent.setClass(UserSearchBlog.this, BlogTravelText.class);
					break;
				case BEFRIEND:// 交友博客
					BlogBefridendText.blogEngine = blogEngine;
					BlogBefridendText.blog = (BefriendBlog) temblog;
					intent.setClass(UserSearchBlog.this,
							BlogBefridendText.class);
					break;
				case FREE:// 自由博客
					BlogFreeText.blogEngine = blogEngine;
					BlogFreeText.freeblog = (FreeBlog) temblog;
					intent.setClass(UserSearchBlog.this, BlogFreeText.class);
					break;
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
		mb.unBindService();
		// The observer is dropped on every destroy, while blogEngine is cleared only when
		// finishing; m_tlrEngine is left as it is.
		m_observer = null;
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		blogEngine = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches so that results arriving during the pause do not touch this screen; onResume
		// reattaches and redraws whatever reached the shared list meanwhile.
		if (blogEngine != null) {
			blogEngine.setObserver(null);
		} else if (m_tlrEngine != null) {
			m_tlrEngine.setObserver(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		blogAdapter.notifyDataSetChanged();
	}
}
