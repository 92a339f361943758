/*
 * Shows one hotel's details from the static detail object and keeps the page in step with the
 * shared HotelHomepageEngine. onCreate binds the views, fills them from detail and asks the engine
 * for similar hotels and slide pictures, and onNewIntent repeats this when a different hotel id
 * arrives. Engine results come back through m_observer, which refreshes the slide, the referral
 * list and its height, or the three ad images for position 32. Clicks open other screens and hand
 * them the engine or detail through their static fields, and onDestroy clears the statics only
 * when the activity is finishing.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import txke.entity.HotelDetails;
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.Picture;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.HotelHomepageEngine;
import txke.tools.UiUtils;

public class HotelDetail  extends Activity implements View.OnClickListener{

	private Button btn_back;
	private Button btn_search;
	
	private Button btn_appraise;
	private Button btn_taobao;
	
	private ScrollView mscrollView;
	
	/**
	 * Read here but only assigned here when it is cleared in onDestroy, so a caller must set it
	 * before starting this activity or sending it a new intent.
	 */
	public static HotelDetails detail;
	public static HotelHomepageEngine hotelEngine;
	private String mCurHotelId;
	
	//title
	private TextView txt_title;
	private TextView txt_price;
	
	//intro
	private TextView txt_intro;
	private TextView txt_address;
	private TextView txt_traffic;
	
	//广告位1
	private ImageView[] img_ad1;
	//广告位ADPos＝32
	private List<TAd> ads1;
		
	//referral
	private ListView listview_referral;	
	private MerchantReferralAdapter referralAdapter;	
	/**
	 * Pixel height of one referral row, multiplied by the row count to size the list.
	 */
	private int high;
	private MerchantReferralList refList;
	
	//evaluation
	private TextView txt_appraise;

	//slide
	private PageSlide_extendView slide;
	
	private LinearLayout lin_appraise;
	private LinearLayout lin_like;
	
	private LinearLayout lin_title;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_details);
        // The row height is computed before initData uses it to size the referral list.
        high = UiUtils.getListHigh(this,5);
        // The engine must exist before its ad list and referral list are read on the next lines.
        initEngine();
        ads1 = new ArrayList<TAd>();
        //尚无广告数据时初始化广告
        if(hotelEngine.mADList.size()<1)
        {
        	hotelEngine.initAd();
        }
        refList = hotelEngine.mDetailRecHotelShopList;
        // The list is reset before the adapter is given it, so the rows from an earlier hotel are
        // not shown.
        refList.reset();
        
		referralAdapter = new MerchantReferralAdapter(this);
        // Views are bound before initData, which writes into them.
        initControl();
		
        if(detail != null)
        {
        	mCurHotelId = detail.getId();
        	initData();
        
        	//下载相似酒店列表
        	hotelEngine.downloadDetailHotelTrader(detail.getLocation(), detail.getTag());
        	//下载酒店幻灯图片
        	hotelEngine.downloadHotelDetailPicture(detail);
        }
		
    }
	
	private void initEngine()
	{
		if(hotelEngine != null)
		{
			hotelEngine.setObserver(m_observer);
		}else
		{
			// Only an engine created here has its observer removed in onDestroy; an engine
			// received from a caller keeps whatever observer it has.
			isDeleteObserver = true;
			hotelEngine = new HotelHomepageEngine(this);
			hotelEngine.setObserver(m_observer);
		}
	}
	
    @Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		String id = detail.getId();
		//仅当最新的id与当前的ID不同时刷新
		if(mCurHotelId == null || !mCurHotelId.equals(id))
		{
			mCurHotelId = id;
			//重置refList
			refList.reset();
			//提取detail信息
			initData();
			referralAdapter.notifyDataSetChanged();
			//下载相似酒店列表
			hotelEngine.downloadDetailHotelTrader(detail.getLocation(), detail.getTag());
			hotelEngine.downloadHotelDetailPicture(detail);
		}
	}

	private EngineObserver m_observer = new EngineObserver()
    {
		@Override
		public void NotifyDataProcess(int taskId, int iProgressRate) 
		{
			
		}

		@Override
		public void NotifyDataResult(int taskId) 
		{
			if(taskId == HotelHomepageEngine.DETAIL_HOTEL)
			{
				slide.getVf().notifyDataSetChanged();
			}
			else if(taskId == HotelHomepageEngine.MSGWHAT_RECOHOTELSHOP_DETAIL)
			{//获取当前的滚动信息
				// The scroll view's local visible rectangle is recorded before the list is
				// resized, and its left and top are scrolled to afterwards.
				Rect r = new Rect();
				mscrollView.getLocalVisibleRect(r);
				
				referralAdapter.notifyDataSetChanged();
				//调整相似酒店推荐的高度
				if(refList != null && refList.getMerchants().size()>0)
				{
					// The list is given its full height so every row shows inside the scroll view,
					// for example 4 merchants with a row height of 120 give 480 pixels.
					listview_referral.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, refList.getMerchants().size()*high));
					lin_title.setVisibility(View.VISIBLE);
				}
				else
				{
					//无数据，需要隐藏相似酒店
					lin_title.setVisibility(View.GONE);
				}
				//重新设置滚动位置
				mscrollView.scrollTo(r.left, r.top);
			}
			else if(taskId == HotelHomepageEngine.DETAIL_REC_HOTELSHOP)
			{
				referralAdapter.notifyDataSetChanged();
			}
			else if(taskId == HotelHomepageEngine.REFRESH_AD)
			{//重新绘制广告图片
				// Runs after the engine has fetched the ad pictures that initData asked for, and
				// shows those now present.
				refreshAD1Picture();
			}
			
		}
    };
    
    
    @Override
    public void onClick(View v) {
    	if(v==btn_back)
		{
    		finish();
		}else if(v==btn_search)
		{
			Intent intent=new Intent();
			// The same engine instance is handed over through a static field, not through the
			// intent.
			HotelSearch.hotelEngine = hotelEngine;
			intent.setClass(this,HotelSearch.class);
			startActivity(intent);
		}
    	else if(v==btn_appraise)
    	{
    		Intent intent=new Intent();
    		intent.setClass(this,BlogInputTextEval.class);
    		Bundle remark=new Bundle();
    		remark.putInt("type",2);
    		intent.putExtras(remark);
    		startActivity(intent);
    	}
    	else if(v==btn_taobao)
    	{
    		String city=detail.getLocation();
    		String keyword=detail.getTag();//搜索的关键词
    		Intent intent=new Intent();
    		intent.setClass(this,SearchResult.class);
			SearchResult.hotelEngine = hotelEngine;
    		Bundle remark=new Bundle();
    		remark.putInt("type",2);
    		remark.putString("city",city);
    		remark.putString("keyword",keyword);
    		intent.putExtras(remark);
    		startActivity(intent);
    	}
    	else if(v==lin_appraise)
    	{
    		Intent intent=new Intent();
    		intent.setClass(this,BlogEvaluationList.class);
    		// The evaluation list receives the hotel itself as a static, and only the type goes in
    		// the bundle.
    		BlogEvaluationList.special = detail;
    		Bundle remark=new Bundle();
    		remark.putInt("type",3);
    		intent.putExtras(remark);
    		startActivity(intent);
    	}
    	else if(v==lin_like)
    	{
    		Intent intent=new Intent();
    		intent.setClass(this, GuessLikeAct.class);
    		GuessLikeAct.mHotelEngine = hotelEngine;
    		Bundle remark=new Bundle();
    		remark.putInt("type", 2);
    		remark.putString("sellid", detail.getId());
    		intent.putExtras(remark);
    		startActivity(intent);
    	}
    }

    public void initControl()
    {
    	MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		// The bottom bar is optional in the layout, so a missing one is skipped.
		if(mb!=null)
			mb.setParent(4, false); 
		
    	mscrollView = (ScrollView) this.findViewById(R.id.scrollview);
        //title
        btn_back=(Button)this.findViewById(R.id.btn_back);
		btn_search=(Button)this.findViewById(R.id.btn_search);

		txt_title = (TextView)this.findViewById(R.id.txt_title);
		txt_price = (TextView)this.findViewById(R.id.txt_price);
		
		//intro
	    txt_intro = (TextView)this.findViewById(R.id.txt_intro);
	    txt_address = (TextView)this.findViewById(R.id.txt_address);
	    txt_traffic = (TextView)this.findViewById(R.id.txt_traffic);
	    
		//网店
		btn_appraise=(Button)this.findViewById(R.id.btn_appraise);
	    btn_taobao=(Button)this.findViewById(R.id.btn_taobao);
	    
		//referral
	    listview_referral = (ListView) this.findViewById(R.id.listview_referral);
		
		//evaluation
	    lin_appraise=(LinearLayout)this.findViewById(R.id.lin_appraise);
	    lin_like=(LinearLayout)this.findViewById(R.id.lin_like);
	    
	    lin_title = (LinearLayout)this.findViewById(R.id.lin_title);
	    
	    txt_appraise = (TextView) this.findViewById(R.id.txt_appraise);

	    slide= (PageSlide_extendView)this.findViewById(R.id.hoteldetail_slide);

	    // Three slots for the position-32 ads; at most three ads are shown, however many the
	    // engine returns.
	    img_ad1 = new ImageView[3];
	    img_ad1[0] = (ImageView) this.findViewById(R.id.imgview_ad1_1);
	    img_ad1[1] = (ImageView) this.findViewById(R.id.imgview_ad1_2);
	    img_ad1[2] = (ImageView) this.findViewById(R.id.imgview_ad1_3);
		
		
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_appraise.setOnClickListener(this);
		btn_taobao.setOnClickListener(this);
		lin_appraise.setOnClickListener(this);
		lin_like.setOnClickListener(this);
		
		//调整尺寸
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
    }
    
    
    public void initData()
    {    	
    	//广告1
		if(refreshAD1())
		{
			refreshAD1Picture();			
			hotelEngine.refreshTAdPicture(ads1);
		}
    	//Title
    	txt_title.setText(detail.getTag());
    	// Builds a range such as "￥200~450" from the low price 200 and the high price 450.
    	txt_price.setText("￥"+detail.getLow_price()+"~"+detail.getHigh_price());
    	//Intro:
    	txt_intro.setText(detail.getIntro());
    	txt_address.setText(detail.getAddress());
    	txt_traffic.setText(detail.getTraffic());
    	initSlide();
    	//evaluation
    	txt_appraise.setText("好评:"+detail.getGood_num()+" 中评:"+detail.getOrdinary_num()+"  差评:"+detail.getBad_num());
    	//referral
    	referralAdapter.setM_list(refList.getMerchants());
    	referralAdapter.setType(2);
		// On first fill the list is usually just reset, so it gets 0 rows and a height of 1 pixel;
		// with 3 rows and a row height of 100 it gets 301 until the observer resizes it.
		listview_referral.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, refList.getMerchants().size()*high+1));
		listview_referral.setAdapter(referralAdapter);
		listview_referral.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The listener reads refList at click time, so it always uses the rows currently
				// in the list.
				MerchantReferral hotelshop = refList.getMerchants().get(position);
				String url = hotelshop.getTaobaolink();
				// A row with no link does nothing when tapped; other links are rewritten before
				// they are opened in a browser.
				if(url != null){
					url = UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
				}
			}
		});
    }
    
    public void initSlide()
    {
	    ArrayList<String> urlList = new ArrayList<String>();
		
		List<Picture> picList = detail.getPicList();
    	// With no gallery pictures the slide is left untouched, even if a main picture exists.
    	if(picList == null || picList.size() < 1)
    		return;
    	//先添加酒店的主图
		if(detail.getPic()!=null&&detail.getPic().picUrl!=null&&detail.getPic().picUrl.length()>0)
		{
			urlList.add(detail.getPic().picUrl);
			
		}
    	for(int i=0;i<picList.size();i++)
    	{
    		Picture pic = picList.get(i);
    		// The main picture comes first and the gallery follows in order, so one main picture
    		// and 3 gallery pictures give 4 slides.
    		urlList.add(pic.picUrl);
    	}
    	
    	slide.init(urlList, 2);
		
    }
    
	private boolean isDeleteObserver=false;
    @Override    
    protected void onResume() 
    {
    	super.onResume();
        
        // The engine is shared with the screens opened from onClick, so this observer is set again
        // each time the activity comes back to the front, in case another one was installed
        // meanwhile.
        if(hotelEngine!=null)
        	hotelEngine.setObserver(m_observer);
    }
    
    
    @Override    
    protected void onDestroy() 
    {
    	
		super.onDestroy();
		
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
			mb.unBindService(); 
		
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// Clearing the statics means the next launch must supply a hotel, and it creates or
		// receives a new engine.
		detail = null;
		m_observer = null;
		if(hotelEngine != null)
		{
			if(isDeleteObserver)
			{
				hotelEngine.setObserver(null);
			}			
		}
		hotelEngine = null;
	}
    
    
    /**
     * Picks the ads for position 32, attaches their link handlers and reports whether there is any
     * ad to show.
     */
    private boolean refreshAD1()
    {
    	for(int i = 0; i<img_ad1.length; i++)
		{//设置不可见，如果有数据才能显示出来
    		// All slots start hidden and refreshAD1Picture shows only those whose picture is
    		// present.
    		img_ad1[i].setVisibility(View.GONE);
		}
    	
    	if(hotelEngine.mADList == null || hotelEngine.mADList.size()<1)
    	{//无数据
    		return false;
    	}
    	
    	int id = 32;
		for(int i = 0; i<hotelEngine.mADList.size();i++)
		{
			TAdList ads = hotelEngine.mADList.get(i);
			if(ads.getAdPos() != id)
				continue;
			// Only the first list with position 32 is used; if that list is empty, ads1 keeps what
			// it held before.
			if(ads.getAds() != null && ads.getAds().size()>0)
			{
				ads1.clear();
				ads1.addAll(ads.getAds());
			}
			break;
		}
		
    	if(ads1.size()<1)
		{//没有广告数据
			return false;
		}
    	// The loop stops at the smaller of 3 and the ad count, so 2 ads give listeners on the
    	// first two slots only.
    	for(int i = 0; i<img_ad1.length && i<ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			
			img_ad1[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					// A link must be longer than one character before it is opened.
					if(url!=null && url.length()>1){
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						HotelDetail.this.startActivity(myIntent);
					}
				}
			});
		}
    	return true;
    }
    
    //根据ads1的数据刷新img_ad1的图片
    private void refreshAD1Picture()
    {
    	for(int i = 0; i<img_ad1.length && i<ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			// An ad whose picture is not present leaves its slot hidden until a later REFRESH_AD
			// pass.
			if(RemoteResRefresh.exists(ad.getADPic().picUrl))
			{//图片存在
				img_ad1[i].setVisibility(View.VISIBLE);
				try 
				{
					// If reading the picture fails, the slot stays visible with no new bitmap set.
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
    }
    
}
