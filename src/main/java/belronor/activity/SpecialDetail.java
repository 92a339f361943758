/*
 * Shows one special product's details in a scrolling screen. The launching code first sets the
 * static detail, and may also set the shared static specialEngine. onCreate fills the text views,
 * ad slots, picture slide and referral list, then asks the engine to download referral traders and
 * detail pictures. Results come back through m_observer, which resizes the list, refreshes the
 * slide and redraws the ad pictures. Clicks open other screens, passing data through the static
 * fields of those screens. onDestroy clears the statics, and removes the observer only when this
 * screen created the engine.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.MerchantReferralAdapter;
import txke.control.MBottomBar;
import txke.control.PageSlide_extendView;
import txke.engine.RemoteResRefresh;
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.SpecialDetails;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.SpecialHomepageEngine;
import txke.tools.UiUtils;

/**
 * 要实现Activity的生命周期管理在onDestory中解析相关绑定 Activity类必须实现OnClickListener接口这样可以在onClick中处理事件
 */
public class SpecialDetail extends Activity implements View.OnClickListener {
	
	private Button				btn_back;
	private Button				btn_search;
	private Button				btn_appraise;
	private Button				btn_taobao;

	private TextView			txt_title;
	private TextView			txt_price;
	private TextView			txt_intro;
	private TextView			txt_shelf_life;
	private TextView			txt_weight;
	private TextView			txt_product_place;
	private TextView			txt_standard;
	private TextView			txt_issugar;
	private TextView			txt_appraise;
	
	private LinearLayout		lin_appraise;
	private LinearLayout		lin_like;
	private LinearLayout        recotraderLabel;
	
	private ImageView[]			img_ad1;

	private ListView			listview_referral;	
	
	private PageSlide_extendView slide;
	
	private ScrollView			mscrollView;

	/**
	 * Must be set before this activity starts. onCreate skips loading when it is null, but onClick
	 * and onNewIntent dereference it without a check.
	 */
	public static SpecialDetails			detail;
	/**
	 * Shared with other screens through static assignment. It is set to null in onDestroy whether
	 * or not this screen created it.
	 */
	public static SpecialHomepageEngine		specialEngine;
	
	/**
	 * This is the engine's own mrlist1 object, so the referral rows shown are whatever the engine
	 * holds in it.
	 */
	private MerchantReferralList mrlist;

	private MerchantReferralAdapter referralAdapter;
	// 引擎由本界面创建时，销毁时需移除监听器
	private boolean				isDeleteObserver	= false;

	private List<MerchantReferral> refList;
	private List<String>			recourllist;
	
	/**
	 * Height of one referral row, from UiUtils.getListHigh(this, 5). The list is sized to rows
	 * times this value so that all rows show inside the ScrollView, e.g. 4 merchants give a height
	 * of 4*high.
	 */
	private int            high;
	/**
	 * Id of the special now on screen. onNewIntent compares against it to skip a reload when the
	 * same special arrives again.
	 */
	private String         mCurSpecialId;
	
	/**
	 * Ads copied from the engine's group whose position equals AD_POS1. Slot i of img_ad1 shows
	 * ads1.get(i).
	 */
	private List<TAd>		ads1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_details);
		
		// Must run before any use of specialEngine below, since the field may still be null here.
		initEngine();			
		
		// 初始化广告数据
		ads1 = new ArrayList<TAd>();

		// 广告列表为空时初始化广告数据
		if (specialEngine.mADList.size() < 1) {
			specialEngine.initAd();
		}
		
		mrlist = specialEngine.mrlist1;
		mrlist.reset();
		referralAdapter = new MerchantReferralAdapter(this);
		high = UiUtils.getListHigh(this, 5);
		
		// Views must be found before initData writes to them.
		initControl();
				
		mCurSpecialId = detail != null ? detail.getId() : null;
		
		if (detail != null) {
			initData();
			//下载推荐商家列表
			specialEngine.downloadSpecialTrader(detail.getId());
			specialEngine.downloadSpecialDetailPicture(detail);
		}
	}
	
	/**
	 * When a caller has already supplied an engine, it is reused and only this screen's observer
	 * is attached. Otherwise a new one is made and isDeleteObserver is set, so that onDestroy
	 * detaches the observer.
	 */
	private void initEngine(){
		if (specialEngine != null) {
			specialEngine.setObserver(m_observer);
		} else {			
			isDeleteObserver = true;
			specialEngine = new SpecialHomepageEngine(this);
			specialEngine.setObserver(m_observer);						
		}
	}

	
	@Override
	public void onClick(View v) {
		// The search and taobao buttons start the same SearchResult intent, with the detail's
		// location, type 1 and tag as keyword.
		if (v == btn_back) {
			finish();
		}
		else if (v == btn_search) {
			Intent intent = new Intent();
			// The engine reaches SearchResult through its static field instead of the intent
			// extras.
			SearchResult.specialEngine = specialEngine;
			intent.setClass(this, SearchResult.class);
			Bundle bundle = new Bundle();
			bundle.putString("city", detail.getLocation());
			bundle.putInt("type", 1);
			bundle.putString("keyword", detail.getTag());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == btn_appraise) {
			Intent intent = new Intent();
			intent.setClass(this, BlogInputTextEval.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putString("tag", detail.getTag());
			bundle.putString("id", detail.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == btn_taobao) {
			Intent intent = new Intent();
			SearchResult.specialEngine = specialEngine;
			intent.setClass(this, SearchResult.class);
			Bundle bundle = new Bundle();
			bundle.putString("city", detail.getLocation());
			bundle.putInt("type", 1);
			bundle.putString("keyword", detail.getTag());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == lin_appraise) {
			Intent intent = new Intent();
			intent.setClass(this, BlogEvaluationList.class);
			// The evaluation list reads the detail from its static field, so it must be set before
			// startActivity.
			BlogEvaluationList.special = detail;
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == lin_like) {
			Intent intent = new Intent();
			intent.setClass(this, GuessLikeAct.class);
			GuessLikeAct.mSpecialEngine = specialEngine;
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putString("sellid", detail.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}		
	}

	public void initControl() {
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			// Registers this screen with the bottom bar. onDestroy unbinds it again.
			mb.setParent(4, false);
		}
		
		mscrollView = (ScrollView)findViewById(R.id.scrollview);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_price = (TextView) this.findViewById(R.id.txt_price);
		txt_intro = (TextView) this.findViewById(R.id.txt_intro);
		txt_shelf_life = (TextView) this.findViewById(R.id.txt_shelf_life);
		txt_weight = (TextView) this.findViewById(R.id.txt_weight);
		txt_product_place = (TextView) this.findViewById(R.id.txt_product_place);
		txt_standard = (TextView) this.findViewById(R.id.txt_standard);
		txt_issugar = (TextView) this.findViewById(R.id.txt_issugar);
		btn_appraise = (Button) this.findViewById(R.id.btn_appraise);
		btn_taobao = (Button) this.findViewById(R.id.btn_taobao);
		listview_referral = (ListView) this.findViewById(R.id.listview_referral);
		lin_appraise = (LinearLayout) this.findViewById(R.id.lin_appraise);
		lin_like = (LinearLayout) this.findViewById(R.id.lin_like);		
		txt_appraise = (TextView) this.findViewById(R.id.txt_appraise);
		slide = (PageSlide_extendView)this.findViewById(R.id.specialdetail_slide);
		recotraderLabel = (LinearLayout)findViewById(R.id.recotrader_label);
		
		//广告1
		img_ad1 = new ImageView[3];
		// Three fixed ad slots. refreshAD1 hides them all, and refreshAD1Picture shows only those
		// whose picture is already available.
		img_ad1[0] = (ImageView) this.findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) this.findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) this.findViewById(R.id.imgview_ad1_3);

		//设置监听事件
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_appraise.setOnClickListener(this);
		btn_taobao.setOnClickListener(this);
		//Blog评价
		lin_appraise.setOnClickListener(this);
		//猜你喜欢
		lin_like.setOnClickListener(this);	
		
		//设置各个图片控件的高度
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	public void initData() {
		
		// Cached ad pictures are drawn first, then the engine is asked to fetch the rest. The
		// REFRESH_AD callback redraws once they arrive.
		if (refreshAD1()) {
			refreshAD1Picture();
			specialEngine.refreshTAdPicture(ads1);
		}	
				
		txt_title.setText(detail.getTag());
		// Builds a price range, e.g. low 12 and high 30 become "￥12~30".
		txt_price.setText("￥" + detail.getLow_price() + "~" + detail.getHigh_price());
		txt_intro.setText(detail.getIntro());
		txt_shelf_life.setText(detail.getShelf_life());
		txt_weight.setText(detail.getWeight());
		
		txt_product_place.setText(detail.getProduct_place());
		txt_standard.setText(detail.getStandard());
		txt_issugar.setText(detail.getIsSugar());
		txt_appraise.setText("好评:" + detail.getGood_num() + " 中评:"+ detail.getOrdinary_num()+"  差评:" + detail.getBad_num());		
				
		listview_referral.setAdapter(referralAdapter);
		refList = mrlist.getMerchants();
		referralAdapter.setM_list(refList);
		 referralAdapter.setType(1);
		   // With no merchants yet the height is 0; the observer resizes the list once traders are
		   // downloaded.
		   listview_referral.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,refList.size()*high));	
		listview_referral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MerchantReferral hotelshop;
				// The row is read from mrlist at click time, so it matches the list the adapter
				// currently shows.
				hotelshop = mrlist.getMerchants().get(arg2);
					String url = hotelshop.getTaobaolink();
					// Rows without a link do nothing when clicked.
					if (url != null) {
					   url = UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
				}
			}
		});	
		initSlide();
	}
	
	/**
	 * The main picture goes first, followed by every entry of the picture list, e.g. a main
	 * picture plus 3 extras gives the slide 4 URLs.
	 */
	public void initSlide(){
		
		recourllist = new ArrayList<String>();
		if(detail!=null){
			recourllist.add(detail.getPic().picUrl);
			for (int i = 0; i < detail.getPicList().size(); i++) {
				recourllist.add(detail.getPicList().get(i).picUrl);
			}
			slide.init(recourllist,2);
		}	
	}
	


	// 专题切换时重新加载数据
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		// The caller is expected to replace the static detail before sending the new intent.
		// Reloading happens only when the id differs from the one shown.
		String id = detail.getId();
		if(mCurSpecialId == null || !mCurSpecialId.equals(id)){
			mCurSpecialId = id;
			mrlist.reset();
			initData();
			referralAdapter.notifyDataSetChanged();
			specialEngine.downloadSpecialTrader(detail.getId());
			specialEngine.downloadSpecialDetailPicture(detail);
		}			
	}

	/**
	 * All engine results for this screen arrive here. onResume reattaches it because the engine is
	 * shared.
	 */
	private EngineObserver	m_observer	= new EngineObserver() {
											@Override
											public void NotifyDataResult(int taskid) {
												
												if(taskid == SpecialHomepageEngine.MSGWHAT_RECOSPECIAL){
													// refList is the list captured in initData. An empty
													// result hides the recommended-trader label.
													if(refList != null && refList.size()>0){
														// The visible scroll position is saved before the
														// list is resized and restored afterwards, so the
														// page does not jump.
														Rect rect = new Rect(); 
														mscrollView.getLocalVisibleRect(rect);
														referralAdapter.notifyDataSetChanged();
														listview_referral.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,refList.size()*high));
														recotraderLabel.setVisibility(View.VISIBLE);
														mscrollView.scrollTo(rect.left, rect.top);
													}
													else{
														recotraderLabel.setVisibility(View.GONE);
													}
												}
												else if(taskid == SpecialHomepageEngine.RECOSPECIAL_REFRESH){
													referralAdapter.notifyDataSetChanged();
												}
												else if (taskid == SpecialHomepageEngine.SPECIALDETAILSLIDE_REFRESH){
													// Slide pictures finished downloading, so the
													// slide's pager redraws.
													slide.getVf().notifyDataSetChanged();
												}
												else if (taskid == SpecialHomepageEngine.REFRESH_AD){
													// 刷新广告图片数据
													refreshAD1Picture();
												}
											}

											@Override
											public void NotifyDataProcess(int taskid, int percent) {

											}

										};

	@Override
	protected void onResume() {
		super.onResume();
		// 发生切换任务的时候要记得把观察者换回来
		if (specialEngine != null) {
			specialEngine.setObserver(m_observer);
		}
	}
	
	/**
	 * 刷新广告数据及点击事件，有广告时返回true
	 */
	private boolean refreshAD1()
	{
		// Only the ad group whose position equals this value fills the three slots.
		final int AD_POS1 = 28;
		for (int i = 0; i < img_ad1.length; i++)
		{
			// All slots are hidden first, so slots without a current ad never stay visible.
			img_ad1[i].setVisibility(View.GONE);
		}
		if (specialEngine.mADList == null || specialEngine.mADList.size() < 1)
		{
			return false;
		}

		for (int i = 0; i < specialEngine.mADList.size(); i++)
		{
			TAdList ads = specialEngine.mADList.get(i);
			if (ads.getAdPos() == AD_POS1)
			{
				if (ads.getAds() != null && ads.getAds().size() > 0)
				{
					// ads1 is replaced only when the matching group has ads. Otherwise it keeps
					// its earlier contents.
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}
		
		if (ads1.size() < 1){
			return false;
		}

		// Binds at most three ads: with 5 ads only slots 0 to 2 get listeners, and with 2 ads slot
		// 2 stays hidden and unbound.
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					// A link must be longer than one character to open the browser.
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(myIntent);
					}
				}
			});
		}
		return true;
	}

	/**
	 * 刷新广告图片
	 */
	private void refreshAD1Picture()
	{
		// 更新单个广告图片
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++)
		{
			TAd ad = ads1.get(i);			
			// A slot becomes visible only once its picture exists, so a later REFRESH_AD call
			// shows the slots that are still missing.
			if (RemoteResRefresh.exists(ad.getADPic().picUrl))
			{
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					// On a read failure the slot is already visible but keeps its previous image.
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the bottom bar service set up in initControl.
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb!=null)mb.unBindService();
		// The statics are cleared so the next launch starts from a fresh detail and engine.
		detail = null;
		m_observer = null;
		// Only an engine created by this screen has its observer removed. An engine supplied by a
		// caller keeps whatever observer it has.
		if(isDeleteObserver){
			// 解注册
			specialEngine.setObserver(null);						
		}
		// 置空
		specialEngine = null;
	}



}
