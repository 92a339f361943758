/*
 * Lists entries of type "3" that a BlogEngine downloads, shown in a pull-to-refresh list, with
 * search, type and compose buttons that pass the same engine to other screens through their static
 * blogEngine fields. The list shown is the engine's typeBloglist object itself, handed to the
 * adapter. m_observer therefore only checks its size, toggles the empty-state prompt and notifies
 * the adapter. mLoadType records whether a pull refresh or a next-page load is pending, so the
 * observer ends the matching spinner. onDestroy detaches the observer and clears the static
 * engine.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogAdapter;
import txke.control.MBottomBar;
import txke.control.PullToRefreshListView;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

//顾虑列表页
public class BlogConcessions extends Activity implements View.OnClickListener {
	/**
	 * Public and static so other screens can receive it. onCreate always replaces it with a new
	 * engine, and onDestroy sets it to null.
	 */
	public static BlogEngine blogEngine;

	private Button btn_back;// 返回
	private Button btn_myConcessions;// 我的顾虑
	private EditText edit_search;// 搜索框
	private ImageButton imgbtn_search;// 搜索按钮
	private PullToRefreshListView listview_concessions;// 内容
	private BlogAdapter blogAdapter;// 数据适配器
	private List<BlogBase> blogList;// 数据
	/**
	 * Row position of the last tapped item, or -1 when none; initData scrolls to it once and then
	 * resets it.
	 */
	private int list_selected = -1;//列表当前选中项
	private Button btn_type;// 热门类型
	private TextView txt_prompt;// 提示
	private List<TAd> ads1;// 广告位1广告（滚动）
	private ImageView[] img_ad1;// 广告位1图片

	public final static int MAINTYPE = 1;// 主类型ID

	/*******接收引擎数据通知**************/
	private int mLoadType = 0;
	/**
	 * mLoadType holds 0 when idle, or one of these two values while a load started from the pull
	 * list is outstanding.
	 */
	private int LOADTYPE_NEW = 1;
	private int LOADTYPE_NEXTPAGE = 2;
	private EngineObserver m_observer = new EngineObserver(){
		@Override
		public void NotifyDataProcess(int taskID, int value)
		{}
		@Override
		public void NotifyDataResult(int taskID)
		{
			// Every task ID other than REFRESH_AD is treated as a finished list download.
			if(taskID != BlogEngine.REFRESH_AD)
			{//列表数据下载完毕
				// With at least one item the list is shown and the prompt hidden; a null or empty
				// list swaps the two, so the prompt acts as the empty state.
				if(blogList!=null && blogList.size() >= 1)
				{
					listview_concessions.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				}
				else{
					listview_concessions.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				blogAdapter.notifyDataSetChanged();



				//停止刷新UI
				if(mLoadType == LOADTYPE_NEW)
					listview_concessions.onRefreshComplete();
				else if(mLoadType == LOADTYPE_NEXTPAGE)
					listview_concessions.onLoadingComplete();
				// Reset to 0 so that a later result from a download started in onCreate or
				// onResume, which leave mLoadType at 0, ends no spinner.
				mLoadType = 0;
			}
			else
			//广告数据下载完毕
			{
				// Ad data arrived: redraw the cached ad pictures into the slot views.
				refreshAD1Picture();

			} 


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_concessions);

		blogAdapter=new BlogAdapter(this);
		// A new engine for each screen instance, replacing whatever another screen left in the
		// static field.
		blogEngine = new BlogEngine(this);
		//获取数据
		blogList = blogEngine.typeBloglist;
		// The shared list is emptied before the first request, so rows from an earlier visit are
		// not shown while it loads. onLoadingNextPage also passes false, while onRefresh and
		// onResume pass true.
		blogList.clear(); 
		blogEngine.downloadPiaoboWithType("3", this, false);

		initEngine();
		// 广告
		ads1 = new ArrayList<TAd>();
		// Ads are requested only when the engine holds no ad lists yet.
		if(blogEngine.mADList.size()<1)
		   blogEngine.initAd();

		initControl();
		initData();

	}
	/**
	 * Attaches m_observer, first creating an engine if the static field is null. onResume calls it
	 * again, so this screen's observer is set whenever it returns to the front.
	 */
	private void initEngine()
	{
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		// The flag is cleared before the request, so a single set of the flag causes a single
		// reload.
		if (blogEngine.isNeedRefreshConcessions) {
			blogEngine.isNeedRefreshConcessions = false;
			blogEngine.downloadPiaoboWithType("3", BlogConcessions.this, true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		}

		else if (v == btn_myConcessions)// 我的疑虑
		{
			// 跳转页面
			BlogInputTextConcessions.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogInputTextConcessions.class);

			startActivity(intent);
		} else if (v == imgbtn_search) {
			// The text is trimmed, so input of only spaces counts as empty and shows the toast
			// instead of opening the search.
			String keyword = edit_search.getText().toString().trim();
			if (keyword != null && keyword.length() >= 1) {
				BlogSearchList.blogEngine = blogEngine;
				// 跳转页面
				Intent intent = new Intent();
				intent.setClass(this, BlogSearchList.class);

				// 设置参数
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword);
				// blogtype 3 matches the type string this screen passes to downloadPiaoboWithType.
				bundle.putInt("blogtype", 3);
				intent.putExtras(bundle);

				startActivity(intent);

			} else {
				Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}

		else if (v == btn_type) {
			// 跳转页面
			BlogConcessionsType.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogConcessionsType.class);
			
			startActivity(intent);
		}

	}

	/**
	 * 初始化控件
	 */
	public void initControl() {
		// 初始化底部栏
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(2, false);
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_myConcessions = (Button) findViewById(R.id.btn_myConcessions);
		edit_search = (EditText) findViewById(R.id.edit_search);
		imgbtn_search = (ImageButton) findViewById(R.id.imgbtn_search);
		listview_concessions = (PullToRefreshListView) findViewById(R.id.listview_concessions);
		btn_type = (Button) findViewById(R.id.btn_type);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		// Three ad slots. refreshAD1 hides each one, and refreshAD1Picture stops at both this
		// length and the ad count.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) this.findViewById(R.id.imgview_ad1_3);
		
		listview_concessions.init(this);

		btn_back.setOnClickListener(this);
		btn_myConcessions.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
		btn_type.setOnClickListener(this);

		UiUtils.adjustImageView(this,img_ad1[0],0,0);
		UiUtils.adjustImageView(this,img_ad1[1],0,0);
		UiUtils.adjustImageView(this,img_ad1[2],0,0);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// refreshAD1 hides the ad views and, with cancelAD set inside it, returns false, so
		// neither the picture redraw nor the ad picture request runs here.
		if(refreshAD1())
		{
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}

		blogAdapter = new BlogAdapter(this);
		// The adapter gets the same list object the engine holds, which is why
		// notifyDataSetChanged in the observer is enough to show new rows.
		blogAdapter.setMlist(blogList);
		blogAdapter.setType(MAINTYPE);
		listview_concessions.setAdapter(blogAdapter);
		if(list_selected >= 0)
		{
			listview_concessions.setSelection(list_selected);
			list_selected = -1;
		}

		listview_concessions
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
											long arg3) {
	                    Log.e("concess","arg2:"+arg2+",arg3:"+arg3);
						// Taps on an empty list are ignored, which also keeps the get call below
						// from failing.
						if(blogList.isEmpty())
							return;
						list_selected = arg2;
						Intent intent = new Intent();
						BlogConcessionsText.blogEngine = blogEngine;

						// Row 0 is the list header, so row n maps to item n-1, with positions
						// clamped into 1..size first. With 5 items, a tap at position 0 opens item
						// 0, and position 7 opens item 4.
						if(arg2 - 1 < 0)
							arg2 = 1;
						if(arg2 - 1 >= blogList.size())
							arg2 = blogList.size();
						// The cast expects every item in this list to be a ConcessionsInfoBlog.
						// The chosen item reaches BlogConcessionsText through its static field,
						// not through the intent.
						BlogConcessionsText.blog = (ConcessionsInfoBlog)blogList.get(arg2 - 1);//从1开始算起，去掉标题
						intent.setClass(BlogConcessions.this,
								BlogConcessionsText.class);

						startActivity(intent);

					}
				});

		listview_concessions
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onLoadingNextPage() {
						// Set before the request so the observer calls onLoadingComplete when data
						// arrives. The flag passed here is false, against true in onRefresh.
						mLoadType = LOADTYPE_NEXTPAGE;
					    //下载列表数据
					    blogEngine.downloadPiaoboWithType("3", BlogConcessions.this, false);
					}

					@Override
					public void onRefresh() {
						// LOADTYPE_NEW makes the observer call onRefreshComplete when the result
						// arrives.
						mLoadType = LOADTYPE_NEW;
					    //下载列表数据
					    blogEngine.downloadPiaoboWithType("3", BlogConcessions.this, true);
					}
				});

	}

	/**
	 * 刷新广告位1的广告数据
	 * 
	 */
	private boolean refreshAD1() {
		// Slot number matched against getAdPos of the engine's TAdList entries.
		final int adpos = 20;
		boolean cancelAD = true;// 广告已关闭

		// 初始化广告图片
		for (int i = 0; i < img_ad1.length; i++) {
			// All slots start hidden. Only a slot that receives an ad is shown again, so with
			// cancelAD true all three stay hidden.
			img_ad1[i].setVisibility(View.GONE);
		}

		if (!cancelAD) {
			if (blogEngine.mADList == null
					|| blogEngine.mADList.size() < 1)
				return false;
			
			for(int i=0; i<blogEngine.mADList.size(); i++)
			{
				TAdList ads = blogEngine.mADList.get(i);
				if (ads.getAdPos() == adpos) {
					if (ads.getAds() != null && ads.getAds().size() > 0)
					{
						ads1.clear();
						ads1.addAll(ads.getAds());
					}
					   
					break;
				}
			}
			
			
			if (ads1.size() < 1)
				return false;

			for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {				
				final TAd ad = ads1.get(i);
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String url = ad.getLink();
			    		if(url !=null && url.length()>1)
			    		{
			    			url = UiUtils.buildRedirectUrl(url);
			    			
			    			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    			BlogConcessions.this.startActivity(myIntent);
			    		}
						 
					}
				});
			}
			return true;
		}
		return false;
	}

	private void refreshAD1Picture() {
		// Only pictures already present in RemoteResRefresh are drawn; a missing picture leaves
		// the slot unchanged. A read failure is printed without stopping the loop, and an empty
		// ads1 skips the loop entirely.
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if (RemoteResRefresh.exists(ad
					.getADPic().picUrl)) {
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp = RemoteResRefresh
							.getpic(ad.getADPic().picUrl);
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
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		
		// The observer is cleared on the engine while it is still this screen's; BlogType, which
		// hands the engine over, sets its own again on resume.
		if(blogEngine != null && blogEngine.getObserver() == m_observer)
			blogEngine.setObserver(null);
		
		// Both fields are nulled after the observer is detached. Screens already launched hold the
		// engine in their own static fields, so they keep their reference.
		m_observer = null;
		
		blogEngine = null;
	}
}
