/*
 * Shows the travel-blog list screen: a pull-to-refresh list of blogs, a keyword search box, a
 * button for writing a blog, and up to three banner images. A shared static BlogEngine downloads
 * the blogs into its typeBloglist, which the adapter displays directly, and reports back through
 * the EngineObserver defined at the end. The observer must be attached through initEngine before
 * results arrive; onResume does this each time. Other screens receive the same engine through
 * their own static fields before they are started.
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

import txke.adapter.BlogTravelAdapter;
import txke.control.MBottomBar;
import txke.control.PullToRefreshListView;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TravelBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/*
 * 功能：游记分享主页面 
 */
public class BlogTravel extends Activity implements View.OnClickListener {
	/**
	 * Static so the same engine and its lists can be handed to and shared with the detail, search
	 * and writing screens.
	 */
	public static BlogEngine blogEngine = null;
	private LinearLayout lin_title, lin_down, lin_refresh;
	private LinearLayout lin_button;
	private Button btn_back, btn_mytravel;
	private EditText edit_search;
	private TextView txt_refreshtime, txt_prompt;
	private ImageButton imgbtn_search;
	private List<TAd> ads1;
	private ImageView[] img_ad1;
	private BlogTravelAdapter travelAdapter;
	private PullToRefreshListView listview_travel;
	/**
	 * True only when initEngine had to create the engine itself; onDestroy then detaches the
	 * observer.
	 */
	private boolean isDeleteObserver = false;// 是否销毁BlogEngine的观察者接口
	private List<BlogBase> blogList;
	/**
	 * Last tapped row; initData scrolls back to it after returning from the detail screen, then
	 * resets it to -1.
	 */
	private int list_selected = -1;// 列表位置标记

	/**
	 * Tells NotifyDataResult which pull state to close: 1 ends a refresh, 2 ends a next-page load,
	 * 0 ends neither.
	 */
	private int mLoadType = 0;// 列表下拉刷新加载状态 刷新：1 加载:2 其他：0
	private int LOADTYPE_NEW = 1;
	private int LOADTYPE_NEXTPAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_travel);
		initEngine();// 初始引擎

		ads1 = new ArrayList<TAd>();
		// Uses the engine just prepared by initEngine, so this runs before the engine is replaced
		// below.
		if (blogEngine.mADList.size() < 1) {
			blogEngine.initAd();
		}
		travelAdapter = new BlogTravelAdapter(BlogTravel.this);

		// Replaces the engine initEngine prepared; the observer is attached to this new instance
		// when onResume calls initEngine again.
		blogEngine = new BlogEngine(this);
		blogList = blogEngine.typeBloglist;
		// The list is the engine's own list, so clearing it drops blogs left by an earlier screen,
		// and later downloads fill what the adapter shows.
		blogList.clear();

		initControl();// 初始控件
		// 网络拉取游记数据
		blogEngine.downloadPiaoboWithType("4", BlogTravel.this, false);
	}

	/** 初始引擎 */
	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);// 初始监听接口
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		initData();// 初始数据
		// Another screen can set this flag to force a fresh download when the user returns here;
		// it is cleared first so the reload happens only once.
		if (blogEngine.isNeedRefreshTravel) {
			blogEngine.isNeedRefreshTravel = false;
			blogEngine.downloadPiaoboWithType("4", BlogTravel.this, true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();

		} else if (v == btn_mytravel) {
			BlogInputTextTravel.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogTravel.this, BlogInputTextTravel.class);
			startActivity(intent);// 跳转到写游记
		} else if (v == imgbtn_search) {
			String keyword;
			keyword = edit_search.getText().toString().trim();
			// trim() never returns null, so only the length check matters; a keyword of only
			// spaces is rejected.
			if (keyword == null || keyword.length() < 1) {
				Toast.makeText(BlogTravel.this, "请输入搜索条件", Toast.LENGTH_SHORT)
						.show();
			} else {
				BlogSearchList.blogEngine = blogEngine;
				Intent intent = new Intent();
				intent.setClass(BlogTravel.this, BlogSearchList.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword);
				// Search runs against the same blog type this screen downloads.
				bundle.putInt("blogtype", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

	}

	/** 初始控件 */
	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(2, false);
		}

		lin_title = (LinearLayout) findViewById(R.id.lin_title);
		lin_down = (LinearLayout) findViewById(R.id.lin_down);
		lin_refresh = (LinearLayout) findViewById(R.id.lin_refresh);
		txt_refreshtime = (TextView) findViewById(R.id.txt_refreshtime);

		lin_button = (LinearLayout) findViewById(R.id.lin_button);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_mytravel = (Button) findViewById(R.id.btn_mytravel);

		edit_search = (EditText) findViewById(R.id.edit_search);
		imgbtn_search = (ImageButton) findViewById(R.id.imgbtn_search);

		listview_travel = (PullToRefreshListView) findViewById(R.id.listview_travel);
		// The pull-to-refresh list needs the activity before an adapter or listeners are set in
		// initData.
		listview_travel.init(BlogTravel.this);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);

		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);// 上套餐广告
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);

		btn_back.setOnClickListener(this);
		btn_mytravel.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
		lin_title.setOnClickListener(this);
		lin_down.setOnClickListener(this);
		lin_refresh.setOnClickListener(this);

		// Sizes the three banner images before any ad picture is loaded.
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);

	}

	/** 刷新时间方法 */
	private void reFreshDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm:ss");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		txt_refreshtime.setText(str);

	}

	/** 初始数据 */
	private void initData() {
		reFreshDate();
		if (refreshAD1()) {
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}

		// Rebinding on every resume keeps the adapter pointed at the engine's current list.
		travelAdapter.setMlist(blogList);
		listview_travel.setAdapter(travelAdapter);
		if (list_selected >= 0) {
			listview_travel.setSelection(list_selected);
			list_selected = -1;
		}

		listview_travel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (blogList.isEmpty())
					return;
				list_selected = position;
				Intent intent = new Intent();
				BlogTravelText.blogEngine = blogEngine;
				// Row positions are offset by one and clamped into the list; with 5 blogs,
				// position 3 opens index 2, position 0 opens index 0 and position 6 opens index 4.
				int travelposition = position - 1;
				if (travelposition < 0) {
					travelposition = 0;
				} else if (travelposition >= blogList.size()) {
					travelposition = blogList.size() - 1;
				}
				// The detail screen reads the chosen blog from its static field, so it must be set
				// before startActivity.
				BlogTravelText.travelblog = (TravelBlog) blogList.get(travelposition);
				intent.setClass(BlogTravel.this, BlogTravelText.class);
				startActivity(intent);

			}
		});

		listview_travel
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onLoadingNextPage() {
						// Both callbacks record the load type first so the observer can end the
						// matching pull state when the download finishes.
						mLoadType = LOADTYPE_NEXTPAGE;
						blogEngine.downloadPiaoboWithType("4", BlogTravel.this, false);// 网络拉取数据
					}

					@Override
					public void onRefresh() {
						mLoadType = LOADTYPE_NEW;
						blogEngine.downloadPiaoboWithType("4", BlogTravel.this, true);// 网络拉取数据
					}
				});
	}

	/** 刷新AD广告 */
	private boolean refreshAD1() {
		// 隐藏套餐广告
		boolean cancelAD = true;
		// All banners start hidden; only ads found below are made visible again.
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		// While cancelAD is true the method returns false here, so initData does not load ad
		// pictures.
		if (cancelAD) {// 取消广告
			return false;
		}

		if (blogEngine.mADList == null || blogEngine.mADList.size() < 1) {
			return false;
		}

		{
			for (int i = 0; i < blogEngine.mADList.size(); i++) {
				TAdList ads = blogEngine.mADList.get(i);
				// Takes the first ad list whose position is 18 and stops searching there; an empty
				// match keeps ads1 unchanged.
				if (ads.getAdPos() == 18) {// 广告位置
					if (ads.getAds() != null && ads.getAds().size() > 0) {

						ads1.clear();
						ads1.addAll(ads.getAds());
					}
					break;

				}
			}

			if (ads1.size() < 1) {
				return false;
			}

			// Extra ads beyond three are ignored, and fewer than three leave the remaining images
			// hidden.
			for (int i = 0; i < img_ad1.length; i++) {
				if (i < ads1.size()) {
					TAd ad = ads1.get(i);

					img_ad1[i].setVisibility(View.VISIBLE);

					img_ad1[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String url = ad.getLink();

							// 如果有链接，跳转浏览器
							if (url == null || url.length() <= 1) {
								return;
							}
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							startActivity(myIntent);

						}
					});

				}
			}

		}

		return true;
	}

	/** 刷新AD广告图片 */
	private void refreshAD1Picture() {

		// 顶部广告
		for (int i = 0; i < img_ad1.length; i++) {

			// A picture is shown only once RemoteResRefresh already holds it; otherwise the image
			// keeps its current state until the REFRESH_AD notification calls this again.
			if (i < ads1.size()) {
				TAd ad = ads1.get(i);
				String url = ad.getADPic().picUrl;
				if (RemoteResRefresh.exists(url)) {
					img_ad1[i].setVisibility(View.VISIBLE);

					try {
						Bitmap bmp = RemoteResRefresh.getpic(url);
						img_ad1[i].setImageBitmap(bmp);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		// Clears the observer field so later engine callbacks reaching this screen find no
		// listener object.
		m_observer = null;
		// The observer is detached only if this screen created the engine; the static reference is
		// cleared either way.
		if (isDeleteObserver) {
			blogEngine.setObserver(null);
		}
		blogEngine = null;
	}

	/**
	 * Receives engine results; progress callbacks are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataProcess(int TaskID, int Percent) {

		}

		@Override
		public void NotifyDataResult(int TaskID) {

			// 刷新AD广告图片通知
			if (TaskID == BlogEngine.REFRESH_AD) {
				refreshAD1Picture();
				return;
			}

			// An empty or missing list hides the list view and shows the prompt text instead.
			if (blogList != null && blogList.size() >= 1) {

				listview_travel.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);

			} else {

				listview_travel.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);

			}
			travelAdapter.notifyDataSetChanged();
			// 结束刷新或加载后，更新列表
			if (mLoadType == LOADTYPE_NEW) {
				listview_travel.onRefreshComplete();
			} else if (mLoadType == LOADTYPE_NEXTPAGE) {
				listview_travel.onLoadingComplete();
			}

			// Reset so a later result not started by a pull gesture does not end a refresh or load
			// again.
			mLoadType = 0;// 刷新完后还原
		}

	};
}
