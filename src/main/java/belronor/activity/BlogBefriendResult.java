/*
 * Android screen that lists befriend posts in one of three modes, chosen by the "befriend" intent
 * extra: a filtered search, a sorted list or a ranking. The adapter is given the engine's own
 * befriendList, so the engine fills that list and m_observer only refreshes the view and updates
 * the paging counters. In the search and sort modes, scrolling to the last row requests mNextPage
 * until a reply adds no rows. Tapping a row passes the engine and the chosen post to
 * BlogBefridendText through its static fields.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import txke.adapter.BlogBefriendAdapter;
import txke.control.MBottomBar;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;

/**
 * 徇友博客搜索结果
 * 
 */
public class BlogBefriendResult extends Activity implements View.OnClickListener {
	private Button btn_back;
	private boolean isDeleteObserver = false;
	private BlogBefriendAdapter befriendAdapter;
	/**
	 * The same list object as blogEngine.befriendList, cleared in onCreate; rows added by the
	 * engine appear once the adapter is notified.
	 */
	private List<BlogBase> blogList;
	private LinearLayout lin_search;
	public static BlogEngine blogEngine;
	/**
	 * Values of the "befriend" extra that select the query mode.
	 */
	public static final int FINDFRIEND = 1;
	public static final int SORT = 2;
	public static final int TOP = 3;
	private TextView txt_title, txt_prompt;
	private int befriend;
	/**
	 * These defaults apply only when there is no extras bundle; with a bundle, a missing key
	 * replaces them with null.
	 */
	private String location = "同路人", gender = "不限", age = "0", sortType;
	/**
	 * mNextPage is the page to request next; mResultCount is the list size after the last reply
	 * that grew it.
	 */
	private int mNextPage, mResultCount;
	/**
	 * Set when a reply adds no rows; it stops further scroll-triggered paging.
	 */
	private boolean isEnd;
	private ListView listview;
	private int toptype;
	/**
	 * Ranking periods: each picks the title in initData and is sent as a string to getRankFriends.
	 */
	public static final int TOP_DAY = 1;
	public static final int TOP_WEEK = 2;
	public static final int TOP_MONTH = 3;
	public static final int TOP_TOTAL = 4;
	public static final String SORT_HIGH = "popularity_desc";
	public static final String SORT_LOW = "popularity_asc";
	public static final String SORT_SMALL = "age_asc";
	public static final String SORT_BIG = "age_desc";
	public static final String SORT_OLD = "joinTime_asc";
	public static final String SORT_NEW = "joinTime_desc";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_searchlist);
		initEngine();
		mNextPage = 1;
		isEnd = false;
		mResultCount = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			befriend = bundle.getInt("befriend");
			location = bundle.getString("location");
			gender = bundle.getString("gender");
			age = bundle.getString("age");
			sortType = bundle.getString("sorttype");
			toptype = bundle.getInt("toptype");
		}
		// initEngine has just run, so blogEngine is non-null here; clearing drops rows left by an
		// earlier screen.
		blogList = blogEngine.befriendList;
		blogList.clear();
		initControl();
		initData();
		// Requests the first page; the ranking mode makes a single request and is never paged.
		if (befriend == BlogBefriendResult.FINDFRIEND) {
			blogEngine.getFriends(location, gender, age, null,
					BlogBefriendResult.this, mNextPage);
		} else if (befriend == BlogBefriendResult.SORT) {
			blogEngine.getFriends(null, null, null, sortType,
					BlogBefriendResult.this, mNextPage);
		} else if (befriend == BlogBefriendResult.TOP) {
			blogEngine.getRankFriends(String.valueOf(toptype),
					BlogBefriendResult.this);
		}
	}

	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		}
	}

	/**
	 * 获取基础控件，并设置监听器
	 */
	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(2, false);
		}
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		listview = (ListView) findViewById(R.id.listview);
		lin_search = (LinearLayout) findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		btn_back.setOnClickListener(this);
	}

	/**
	 * 展示非诚勿扰列表
	 */
	private void initData() {
		// An unknown toptype keeps the generic "搜索结果" title.
		if (befriend == BlogBefriendResult.TOP) {
			String titleStr = "搜索结果";
			if (toptype == BlogBefriendResult.TOP_DAY) {
				titleStr = "日排行榜";
			} else if (toptype == BlogBefriendResult.TOP_WEEK) {
				titleStr = "周排行榜";
			} else if (toptype == BlogBefriendResult.TOP_MONTH) {
				titleStr = "月排行榜";
			} else if (toptype == BlogBefriendResult.TOP_TOTAL) {
				titleStr = "总排行榜";
			}
			txt_title.setText(titleStr);
		}
		txt_prompt.setText(R.string.list_search_blog);
		befriendAdapter = new BlogBefriendAdapter(this);
		befriendAdapter.setM_list(blogList);
		if (befriend == BlogBefriendResult.TOP)
			befriendAdapter.setIsRank(true);
		else
			befriendAdapter.setIsRank(false);
		listview.setAdapter(befriendAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The static fields are set before startActivity so the detail screen finds them
				// when it is created.
				BlogBefridendText.blogEngine = BlogBefriendResult.blogEngine;
				BlogBefridendText.blog = (BefriendBlog) blogList.get(position);
				Intent intent = new Intent();
				intent.setClass(BlogBefriendResult.this,
						BlogBefridendText.class);
				BlogBefriendResult.this.startActivity(intent);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row visible; a request is made only if
				// the list is non-empty and the end has not been reached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (befriend == BlogBefriendResult.FINDFRIEND) {
						if (!isEnd && blogList.size() > 0)
							blogEngine.getFriends(location, gender, age, null,
									BlogBefriendResult.this, mNextPage);
					} else if (befriend == BlogBefriendResult.SORT) {
						if (!isEnd && blogList.size() > 0)
							blogEngine.getFriends(null, null, null, sortType,
									BlogBefriendResult.this, mNextPage);
					}
				}
			}
		});
	}

	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataResult(int taskId) {
			if (taskId == BlogEngine.MSGWHAT_FINDFRIEND) {
				if (blogList.size() < 1) {
					listview.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
					Toast.makeText(BlogBefriendResult.this, "没有符合条件的结果",
							Toast.LENGTH_SHORT).show();
				}
				// For example, if the first reply brings 20 rows, 0 < 20 sets mResultCount to 20
				// and mNextPage to 2. A later reply that leaves 20 rows fails the test and sets
				// isEnd.
				if (mResultCount < blogList.size()) {
					listview.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
					mResultCount = blogList.size();
					mNextPage++;
					befriendAdapter.notifyDataSetChanged();
				} else {
					isEnd = true;
				}

			} else if (taskId == BlogEngine.MSGWHAT_GETRANKFRIEND) {
				if (blogList.size() < 1) {
					Toast.makeText(BlogBefriendResult.this, "没有符合条件的结果",
							Toast.LENGTH_SHORT).show();
				}
				befriendAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void NotifyDataProcess(int taskId, int totalsize) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		// Unlike the insert screen, the static engine reference is kept here after the observer is
		// cleared.
		if (isDeleteObserver)
			blogEngine.setObserver(null);
	}

}
