/*
 * Shows the trip blog posts held by a shared BlogEngine, filters them by the category picked in a
 * spinner, and opens the detail screen that matches each post's type. The engine is handed between
 * screens through public static blogEngine fields. This screen reuses one set by its caller or
 * creates its own, and registers m_observer on it. Whenever the engine reports a result, it
 * rebuilds its local blogList from the engine's tripBloglist. Scrolling to the last row asks the
 * engine for the next page, and tapping the refresh row reloads the first page.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import txke.adapter.BlogAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TravelBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogTrip extends Activity implements View.OnClickListener
{
	/**
	 * Type codes compared with BlogBase.getType(). The spinner position is used directly as the
	 * filter type, so position N shows posts of type N, and 0 means all posts.
	 */
	private final static int ORGANIZEDTOUR = 1; // Blog浏览分类号
	private final static int EVALUATION = 2;
	private final static int CONCESSIONSINFO = 3;
	private final static int TRAVEL = 4;
	private final static int BEFRIEND = 5;
	private final static int FREE = 6;
	
	private final int search = 1; // 搜索
	private Button btn_back; // 返回
	private Button btn_search; // 搜索
	private Button btn_type; // 分类
	private Button btn_pubtext; // 发表
	private LinearLayout lin_title; // 标题
	private LinearLayout lin_button;
	private LinearLayout lin_refresh;
	private LinearLayout lin_down;
	private TextView txt_refreshtime; // 刷新时间
	private Spinner spinner;
	private ListView listview_blog;
	private TextView txt_prompt;
	private ArrayAdapter arrayAdapter;
	private ImageView[] img_ad1;

	private BlogAdapter blogAdapter;
	private List<BlogBase> blogList;
	private List<TAd> ads1;

	/**
	 * Currently selected category, 0 for all. It is static, so it outlives this instance, and the
	 * observer reads it to decide whether a refreshed list must be filtered.
	 */
	public static int typeid = 0;
	/**
	 * Set by the launching screen before startActivity, or created in initEngine; passed on the
	 * same way to every screen opened from here.
	 */
	public static BlogEngine blogEngine = null;
	/**
	 * True only when this instance created the engine itself; onDestroy then detaches the observer
	 * from it.
	 */
	private boolean isDeleteObserver = false;
	private EngineObserver m_observer = new EngineObserver()
	{
		public void NotifyDataProcess(int taskid, int value)
		{
		}

		// Runs when an engine task finishes: refills blogList, filtered if a category is selected,
		// then switches between the list and the empty prompt.
		public void NotifyDataResult(int taskid)
		{
			if (typeid > 0)
			{
				displayPiaoboByType(typeid); // 按类型显示
			}
			else
			{
				// Clearing and refilling keeps blogList the same object that initData passed to
				// setMlist.
				blogList.clear();
				blogList.addAll(blogEngine.tripBloglist);
			}
			if (blogList != null && blogList.size() >= 1)
			{
				listview_blog.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			}
			else
			{
				listview_blog.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			}
			blogAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_trip);
		ads1 = new ArrayList();
		// Must run before the engine's mADList and tripBloglist are read below.
		initEngine();
		if (blogEngine.mADList.size() < 1)
		{
			blogEngine.initAd();
		}
		blogAdapter = new BlogAdapter(this);
		// Built before initData, which hands this list to the adapter.
		blogList = new ArrayList();
		blogList.addAll(blogEngine.tripBloglist);
		initControl();
		initData();
	}

	private void initEngine()
	{
		if (BlogTrip.blogEngine == null)
		{
			this.isDeleteObserver = true;
			BlogTrip.blogEngine = new BlogEngine(this);
		}
		// Also called from onResume, so the observer is put back on the engine after a child
		// screen that registered its own has closed.
		BlogTrip.blogEngine.setObserver(this.m_observer);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initEngine();
	}

	public void onClick(View v)
	{
		if (v == btn_back) // --返回按钮
		{
			// Puts the list saved before a search back into tripBloglist, then empties the cache
			// so the next search saves afresh.
			if (blogEngine.tripBloglistSearchCache != null
					&& blogEngine.tripBloglistSearchCache.size() > 0)
			{
				blogEngine.tripBloglist.clear();
				blogEngine.tripBloglist.addAll(blogEngine.tripBloglistSearchCache);
				blogEngine.tripBloglistSearchCache.clear();
			}
			finish();
		}
		else if (v == btn_type) // --分类按钮
		{
			// Child screens read the engine from their static field, so it must be set before
			// startActivity.
			BlogType.blogEngine = BlogTrip.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogTrip.this, BlogType.class);
			BlogTrip.this.startActivity(intent);
		}
		else if (v == btn_search) // --搜索按钮
		{
			BlogSearch.blogEngine = BlogTrip.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogTrip.this, BlogSearch.class);
			BlogTrip.this.startActivity(intent);
		}
		else if (v == btn_pubtext) // --发表按钮
		{
			Intent intent = new Intent();
			CenterPostBlog.blogEngine = BlogTrip.this.blogEngine;
			intent.setClass(BlogTrip.this, CenterPostBlog.class);
			BlogTrip.this.startActivity(intent);
		}
		else if (v == lin_refresh) // --刷新时间
		{
			// Shows the time of this manual refresh; the new rows arrive later through m_observer.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			txt_refreshtime.setText(str);
			blogEngine.downloadPiaoboFirstPage();
		}
		else if ((v == lin_title) || (v == lin_down)) // --显示按钮
		{
			// Tapping the title or the collapsed bar expands the rows that scrolling hides.
			lin_down.setVisibility(View.GONE);
			lin_button.setVisibility(View.VISIBLE);
			lin_refresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case search:
			if (resultCode == RESULT_OK)
			{
				String keyword = "";
				keyword = data.getExtras().getString("keyword");
				this.blogList.clear();
				this.blogAdapter.notifyDataSetChanged();
				// Saves the unfiltered list only when the cache is empty, so repeated searches
				// keep the original list for the back button to restore.
				if (blogEngine.tripBloglistSearchCache != null
						&& blogEngine.tripBloglistSearchCache.size() == 0)
				{
					blogEngine.tripBloglistSearchCache.addAll(blogEngine.tripBloglist);
				}
				blogEngine.searchBlog(keyword, "0", this);
			}
			break;
		}
	}

	public void initControl()
	{
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null)
		{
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
		lin_title = (LinearLayout) findViewById(R.id.lin_title);
		lin_down = (LinearLayout) findViewById(R.id.lin_down);
		lin_button = (LinearLayout) findViewById(R.id.lin_button);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		btn_back.setOnClickListener(this);
		btn_type.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_pubtext.setOnClickListener(this);
		lin_refresh.setOnClickListener(this);
		lin_title.setOnClickListener(this);
		lin_down.setOnClickListener(this);

		this.img_ad1 = new ImageView[3];
		this.img_ad1[0] = ((ImageView) findViewById(R.id.imgview_ad7_1));
		this.img_ad1[1] = ((ImageView) findViewById(R.id.imgview_ad7_2));
		this.img_ad1[2] = ((ImageView) findViewById(R.id.imgview_ad7_3));
		UiUtils.adjustImageView(this, this.img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, this.img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, this.img_ad1[2], 0, 0);
	}

	public void initData()
	{
		initPrompt(0); // 初始提示信息
		initSpinner(); // 初始下拉框
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		txt_refreshtime.setText(str);
		blogAdapter.setMlist(blogList);
		blogAdapter.setType(1);
		listview_blog.setAdapter(blogAdapter);
		listview_blog.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any change of scroll state collapses the button and refresh rows into lin_down.
				lin_button.setVisibility(View.GONE);
				lin_refresh.setVisibility(View.GONE);
				lin_down.setVisibility(View.VISIBLE);
				// Loads the next page only once scrolling stops with the last row visible; with 20
				// rows, last visible position 19 equals 20 - 1 and triggers it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&  
                        view.getLastVisiblePosition() == view.getCount() - 1) // 滚动到最后一条
                {
					blogEngine.PiaoboNextPage();
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
		});
		listview_blog.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				int type;
				// The clicked position indexes blogList, the list the adapter shows, including
				// when it is filtered.
				BlogBase temblog = blogList.get(arg2);
				type = temblog.getType();
				Intent intent = new Intent();
				// Each case passes the engine and the cast post through the detail screen's static
				// fields; the cast relies on getType matching the post's subclass.
				switch (type)
				{
				case ORGANIZEDTOUR: // 团队游
					BlogOrganizedtourText.blogEngine = BlogTrip.blogEngine;
					BlogOrganizedtourText.blog = (OrganizedTourBlog) temblog;
					intent.setClass(BlogTrip.this, BlogOrganizedtourText.class);
					break;
				case EVALUATION: // 点评
					BlogEvaluationText.blogEngine = BlogTrip.blogEngine;
					BlogEvaluationText.blog = (EvaluationBlog) temblog;
					intent.setClass(BlogTrip.this, BlogEvaluationText.class);
					break;
				case CONCESSIONSINFO: // 优惠
					BlogConcessionsText.blogEngine = BlogTrip.blogEngine;
					BlogConcessionsText.blog = (ConcessionsInfoBlog) temblog;
					intent.setClass(BlogTrip.this, BlogConcessionsText.class);
					break;
				case TRAVEL: // 旅游
					BlogTravelText.blogEngine = BlogTrip.blogEngine;
					BlogTravelText.travelblog = (TravelBlog) temblog;
					intent.setClass(BlogTrip.this, BlogTravelText.class);
					break;
				case BEFRIEND: // 交友
					BlogBefridendText.blogEngine = BlogTrip.blogEngine;
					BlogBefridendText.blog = (BefriendBlog) temblog;
					intent.setClass(BlogTrip.this, BlogBefridendText.class);
					break;
				case FREE: // 自由
					BlogFreeText.blogEngine = BlogTrip.blogEngine;
					BlogFreeText.freeblog = (FreeBlog) temblog;
					intent.setClass(BlogTrip.this, BlogFreeText.class);
					break;
				default:
					break;
				}
				BlogTrip.this.startActivity(intent);
			}
		});
		// Shows cached ad pictures and asks the engine to fetch the others only when refreshAD1
		// reports ads to show.
		if (refreshAD1())
		{
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
	}

	/**
	 * The parameter hides the static typeid. It picks the empty-list message for that category.
	 */
	public void initPrompt(int typeid) // 显示提示
	{
		switch (typeid)
		{
		case 0:
			this.txt_prompt.setText(R.string.list_allblog);
			break;
		case ORGANIZEDTOUR:
			this.txt_prompt.setText(R.string.list_organizedtour);
			break;
		case EVALUATION:
			this.txt_prompt.setText(R.string.list_evaluation);
			break;
		case CONCESSIONSINFO:
			this.txt_prompt.setText(R.string.list_concessions);
			break;
		case TRAVEL:
			this.txt_prompt.setText(R.string.list_travel);
			break;
		case BEFRIEND:
			this.txt_prompt.setText(R.string.list_befriend);
			break;
		case FREE:
			this.txt_prompt.setText(R.string.list_free);
			break;
		default:
			break;
		}
	}

	public void initSpinner()
	{
		// Entries come from the piaobo array resource; each entry's position doubles as the
		// category type.
		arrayAdapter = ArrayAdapter.createFromResource(this, R.array.piaobo,
				android.R.layout.simple_spinner_item);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		spinner.setVisibility(View.VISIBLE);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> pView, View pV, int pPosition,
					long pId)
			{
				TextView tv = (TextView) pV;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
				// Stored so that later engine results in m_observer keep the same filter.
				typeid = pPosition;
				displayPiaoboByType(pPosition);
				blogAdapter.notifyDataSetChanged();
			}

			public void onNothingSelected(AdapterView<?> pView)
			{
			}
		});
	}

	/**
	 * A nonzero type rebuilds blogList with only the matching posts; for example, types [1, 4, 1]
	 * with Type 1 give two posts. Type 0 copies everything, but leaves blogList untouched when the
	 * engine list is empty. It does not notify the adapter, so callers must.
	 */
	public void displayPiaoboByType(int Type) // 按类型显示
	{
		if (Type != 0)
		{
			this.blogList.clear();
			int size = blogEngine.tripBloglist.size();
			for (int i = 0; i < size; i++)
			{
				if (blogEngine.tripBloglist.get(i).getType() == Type)
				{
					this.blogList.add(blogEngine.tripBloglist.get(i));
				}
			}
			initPrompt(Type);
		}
		else
		{
			initPrompt(0);
			if (blogEngine.tripBloglist.size() > 0)
			{
				blogList.clear();
				blogList.addAll(blogEngine.tripBloglist);
			}
		}
		if (this.blogList != null && this.blogList.size() >= 1)
		{
			listview_blog.setVisibility(View.VISIBLE);
			txt_prompt.setVisibility(View.GONE);
		}
		else
		{
			listview_blog.setVisibility(View.GONE);
			txt_prompt.setVisibility(View.VISIBLE);
		}
	}

	private boolean refreshAD1()
	{
		boolean cancelAD = true;
		for (int i = 0; i < this.img_ad1.length; i++)
		{
			// All three ad slots start hidden; a slot is shown only once it has an ad.
			this.img_ad1[i].setVisibility(View.GONE);
		}
		if (cancelAD)
		{
			return false;
		}
		int id = 7;
		if (blogEngine.mADList != null && blogEngine.mADList.size() >= 1)
		{
			for (int i = 0; i < blogEngine.mADList.size(); i++)
			{
				TAdList ads = blogEngine.mADList.get(i);
				if (ads.getAdPos() == id)
				{
					if ((ads.getAds() != null) && (ads.getAds().size() > 0))
					{
						this.ads1.clear();
						this.ads1.addAll(ads.getAds());
					}
					break;
				}
			}
			if (this.ads1.size() < 1)
			{
				return false;
			}
			for (int i = 0; (i < this.img_ad1.length) && (i < this.ads1.size()); i++)
			{
				final TAd ad = this.ads1.get(i);
				this.img_ad1[i].setVisibility(View.VISIBLE);
				this.img_ad1[i].setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String url = ad.getLink();
						if ((url != null) && (url.length() > 1))
						{
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							BlogTrip.this.startActivity(myIntent);
						}
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows and fills each slot whose ad picture is already cached locally. Slots beyond the
	 * number of ads, or with no cached picture, stay as they were. An IOException is only logged.
	 */
	private void refreshAD1Picture()
	{
		for (int i = 0; (i < this.img_ad1.length) && (i < this.ads1.size()); i++)
		{
			TAd ad = this.ads1.get(i);
			if (RemoteResRefresh.exists(ad.getADPic().picUrl))
			{
				this.img_ad1[i].setVisibility(View.VISIBLE);
				try
				{
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					this.img_ad1[i].setImageBitmap(bmp);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unbinds the bottom bar and detaches the observer if this instance created the engine.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null)
		{
			mb.unBindService();
		}
		this.m_observer = null;
		if (this.isDeleteObserver)
		{
			BlogTrip.blogEngine.setObserver(null);
		}
		// Cleared whether or not this instance created the engine, so the next launch needs a
		// fresh hand-off or creates a new engine.
		BlogTrip.blogEngine = null;
	}
}
