/*
 * Shows the fellow-traveler list screen from the map locations of a TlrEngine that the caller must
 * place in the static m_tlrEngine before this activity is created. onCreate registers the
 * observer, takes the engine's own mtlrListMapLocs as the list data, requests page 0 and then
 * builds the adapter. The engine reports back through NotifyDataResult, which toggles the list
 * against the empty prompt, advances mnextPage, requests avatars and refreshes the adapter.
 * Stopping at the bottom of the list requests further pages until mnextPage reaches the engine's
 * page count. Two rows of three ad image slots are driven by refreshAD1, refreshAD2 and their
 * picture methods.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogFellowtravelerAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.TlrEngine;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;

/**
 * 同路人列表模式
 */
public class TlrListMode extends Activity{

	/**
	 * Shown in place of the list whenever there are no locations to show.
	 */
	private TextView txt_prompt;
	/**
	 * Static, so it is shared by every instance; it is set by the launching screen and nulled in
	 * onDestroy only when the screen finishes.
	 */
	public static TlrEngine m_tlrEngine;// 同路人业务引擎
	private ListView m_listview;// listview列表
	private Button m_btnActBack;// 返回
	private Button m_btnSearch;// 搜索
	private BlogFellowtravelerAdapter m_adapter;// 列表适配器
	/**
	 * Refers to the engine's mtlrListMapLocs list itself, not a copy; the adapter and the item
	 * click handler both index into it.
	 */
	private ArrayList<MapLocation> m_mapLocations;// 数据地图坐标集合
	/**
	 * Ads for position 5, filled by refreshAD1 and drawn by refreshAD1Picture into img_ad1.
	 */
	private List<TAd> ads1;
	/**
	 * Ads for position 6, filled by refreshAD2 and drawn by refreshAD2Picture into img_ad2.
	 */
	private List<TAd> ads2;
	/**
	 * Result of the page-0 downloadTlrListMode call; initData sets list and prompt visibility
	 * itself only when this is false.
	 */
	private boolean isNeedDownload;
	/**
	 * Index of the next page to request: it starts at 0 and goes up once per CMD_GETLISTMODEMAPTLR
	 * result. Example: after pages 0 and 1 arrive it is 2, and with a page list of size 2
	 * scrolling requests nothing more.
	 */
	private int mnextPage;// 页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tlr_listmode);
		ads1 = new ArrayList<TAd>();
		ads2 = new ArrayList<TAd>();
		// The observer must be registered before the first request, because the engine can report
		// back during that call.
		initEngine();
		
		if (m_tlrEngine != null) {
			m_mapLocations = m_tlrEngine.mtlrListMapLocs;
		}
		if(m_tlrEngine.mADList.size()<1){//如果广告没有下载成功，就重新下载
			m_tlrEngine.initAd();
		}
		mnextPage = 0;
		// Controls must exist before the page-0 request, because the observer touches m_listview
		// and txt_prompt as soon as a page arrives.
		initControl();
		isNeedDownload = m_tlrEngine.downloadTlrListMode(0, this);//同路人首页数据
		initData();
	}
	
	/**
	 * Called from both onCreate and onResume, so that this screen becomes the engine's observer
	 * again after another screen sharing the engine has replaced it.
	 */
	private void initEngine(){
		if (m_tlrEngine != null) {
			m_tlrEngine.setObserver(m_observer);
		}
	}	

	/**
	 * The engine holds a single observer set through setObserver, and this one handles each event
	 * by its taskId.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataResult(int taskId) {

			switch (taskId) {
			// Redraws both ad rows from the pictures currently held by RemoteResRefresh.
			case TlrEngine.REFRESH_AD:
				refreshAD1Picture();
				refreshAD2Picture();
				break;

			case TlrEngine.CMD_GETLISTMODEMAPTLR:
				if (m_mapLocations != null && m_mapLocations.size() >= 1) {
					m_listview.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				} else {
					m_listview.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				
				// Counts delivered pages rather than requests, so stopping at the bottom again
				// before a result arrives asks for the same page a second time.
				mnextPage++;
				//下载用户头像
				m_tlrEngine.downloadAvatarList(m_mapLocations);
				// A page served from the cache arrives before initData has made the adapter.
				if (m_adapter != null)
					m_adapter.notifyDataSetChanged();
				break;
			// Avatar pictures arriving later only need a redraw of the existing rows.
			case TlrEngine.CMD_REFRESHTLRAVATAR:
				m_adapter.notifyDataSetChanged();
				break;
			}
			
		}

		@Override
		public void NotifyDataProcess(int taskId, int percent) {
		}

	};

	/**
	 * 初始化页面控件
	 */
	private void initControl() {
		
		// The bottom bar is optional in the layout, hence the null check; onDestroy unbinds it
		// again.
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null){			
			mb.setParent(2, false);
		}
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		m_btnActBack = (Button) findViewById(R.id.btn_back);
		m_btnSearch = (Button) findViewById(R.id.btn_search);
		m_listview = (ListView) findViewById(R.id.listview_tlr);
		m_btnActBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The engine is handed to BlogSearch through its static field before the start,
				// and searchtype 2 travels in the extras.
				BlogSearch.m_tlrEngine = m_tlrEngine;
				intent.setClass(TlrListMode.this, BlogSearch.class);
				Bundle bundle = new Bundle();
				bundle.putInt("searchtype", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which matches the index in m_mapLocations. Types "1",
				// "4" and "5" open CenterOther with the name, nickname and avatar URL, "2" opens
				// CenterPersonal, and any other type does nothing.
				MapLocation maploc = m_mapLocations.get(arg2);
				if (maploc.type.equals("1") || maploc.type.equals("4")) {
					Intent intent = new Intent();
					intent.setClass(TlrListMode.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", maploc.name);
					bundle.putString("nickname", maploc.nickname);
					bundle.putString("avatarid", maploc.avatar.picUrl);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (maploc.type.equals("5")) {
					Intent intent = new Intent();
					intent.setClass(TlrListMode.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", maploc.name);
					bundle.putString("nickname", maploc.nickname);// 昵称
					bundle.putString("avatarid", maploc.avatar.picUrl);// 头像
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (maploc.type.equals("2")) {
					// 是自己
					Intent i = new Intent();
					i.setClass(TlrListMode.this, CenterPersonal.class);
					startActivity(i);
				}
			}
		});

		// 滚动到底部监听事件
		m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// This is true only when the final row is on screen. Example: with 20 rows it
					// needs last visible position 19. Checking only on idle means a single fling
					// sends one request.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (m_tlrEngine.m_tlrPageList != null&&m_tlrEngine.m_tlrPageList.size()>0) {
							if (mnextPage < m_tlrEngine.m_tlrPageList.size()) {// 还有下一页
								m_tlrEngine.downloadTlrListMode(
										mnextPage, TlrListMode.this);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		// Two rows of three slots: img_ad1 serves ad position 5 and img_ad2 serves ad position 6.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad5_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad5_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad5_3);// 广告条

		img_ad2 = new ImageView[3];
		img_ad2[0] = (ImageView) findViewById(R.id.imgview_ad6_1);
		img_ad2[1] = (ImageView) findViewById(R.id.imgview_ad6_2);
		img_ad2[2] = (ImageView) findViewById(R.id.imgview_ad6_3);

		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
		UiUtils.adjustImageView(this, img_ad2[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad2[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad2[2], 0, 0);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		if(!isNeedDownload){
			if (m_mapLocations != null && m_mapLocations.size() >= 1) {
				m_listview.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			} else {
				m_listview.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			}
		}
		// The adapter receives the same list reference, so later pages only need
		// notifyDataSetChanged.
		m_adapter = new BlogFellowtravelerAdapter(this);
		m_adapter.setList(m_mapLocations);
		m_listview.setAdapter(m_adapter);

		// A true result means ads1 is filled and its slots are wired; pictures already stored are
		// drawn now, and the engine is asked to fetch the rest.
		if (refreshAD1()) {
			refreshAD1Picture();
			m_tlrEngine.refreshTAdPicture(ads1);
		}
		if (refreshAD2()) {
			refreshAD2Picture();
			m_tlrEngine.refreshTAdPicture(ads2);
		}
	}

	private ImageView[] img_ad1;
	private ImageView[] img_ad2;

	/**
	 * Hides all three slots first. With cancelAD set true it returns false straight away. Past
	 * that point it would take the first TAdList with position 5, replace ads1 only when that list
	 * is non-empty, and show and wire one slot per ad, up to three.
	 */
	private boolean refreshAD1() {
		int id = 5;

		int i = 0;
		for (; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}

		boolean cancelAD = true;
		if (cancelAD) {
			return false;
		}
		if (!(m_tlrEngine.mADList != null && m_tlrEngine.mADList.size() >= 1))// 广告数据
		{
			return false;
		}

		for (i = 0; i < m_tlrEngine.mADList.size(); i++) {
			TAdList ads = m_tlrEngine.mADList.get(i);
			if (ads.getAdPos() != id)// 同路人
			{
				continue;
			} else {
				if (ads.getAds() != null && ads.getAds().size() > 0)// 广告可能根据规则过来可能有没广告情况
				{
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}

		if (ads1.size() < 1) {
			return false;
		}

		for (i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);

			img_ad1[i].setVisibility(View.VISIBLE);
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					// A link opens in a viewer app through UiUtils.buildRedirectUrl only when it
					// is longer than one character.
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						TlrListMode.this.startActivity(myIntent);
					}
				}
			});
		}
		return true;
	}

	/**
	 * Fills at most min(3, ads1.size()) slots (for example, 5 ads fill 3). A slot is shown only
	 * once RemoteResRefresh holds its picture; on an IOException the slot stays visible with no
	 * new bitmap.
	 */
	private void refreshAD1Picture() {
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);
			boolean b = RemoteResRefresh.exists(ad.getADPic().picUrl);
			if (b == true) {
				img_ad1[i].setVisibility(View.VISIBLE);
				Bitmap bmp;
				try {
					bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Same steps as refreshAD1, for ad position 6 into ads2 and img_ad2.
	 */
	private boolean refreshAD2() {
		int id = 6;

		int i = 0;
		for (; i < img_ad2.length; i++) {
			img_ad2[i].setVisibility(View.GONE);
		}

		boolean cancelAD = true;
		if (cancelAD) {
			return false;
		}
		if (!(m_tlrEngine.mADList != null && m_tlrEngine.mADList.size() >= 1)) {
			return false;
		}

		for (i = 0; i < m_tlrEngine.mADList.size(); i++) {
			TAdList ads = m_tlrEngine.mADList.get(i);
			if (ads.getAdPos() != id) {
				continue;
			} else {
				if (ads.getAds() != null && ads.getAds().size() > 0)
				{
					ads2.clear();
					ads2.addAll(ads.getAds());
				}
				break;
			}
		}

		if (ads2.size() < 1) {
			return false;
		}

		for (i = 0; i < img_ad2.length && i < ads2.size(); i++) {
			final TAd ad = ads2.get(i);

			img_ad2[i].setVisibility(View.VISIBLE);
			img_ad2[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						TlrListMode.this.startActivity(myIntent);
					}
				}
			});
		}
		return true;
	}

	/**
	 * Same steps as refreshAD1Picture, for ads2 into img_ad2.
	 */
	private void refreshAD2Picture() {
		for (int i = 0; i < img_ad2.length && i < ads2.size(); i++) {
			final TAd ad = ads2.get(i);
			boolean b = RemoteResRefresh.exists(ad.getADPic().picUrl);
			if (b == true) {
				img_ad2[i].setVisibility(View.VISIBLE);
				Bitmap bmp;
				try {
					bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad2[i].setImageBitmap(bmp);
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
	protected void onPause() {
		// While the screen is only paused the observer stays attached, so pages arriving in the
		// background still update this list.
		super.onPause();
		// Finishing: the screen below sets its own observer on resume, before this onDestroy runs.
		if (isFinishing())
			m_tlrEngine.setObserver(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
		mb.unBindService();
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// Empties the shared location list so that the next screen using this engine starts empty,
		// then drops the static engine reference.
		m_tlrEngine.mtlrListMapLocs.clear();
		m_observer = null;
		m_tlrEngine = null;
	}
}
