/*
 * Builds a local-specialties home screen that shows a product slideshow, a dynamic-message list
 * and a merchant recommendation list, all fed by one SpecialHomepageEngine. onCreate takes the
 * engine's shared list objects by reference, registers an observer, asks the engine to load data
 * and then binds those lists to views. The observer's NotifyDataResult receives a task id when
 * loading finishes and redraws or resizes the matching view. Item clicks open a browser through a
 * redirect URL, or hand the engine to another activity through its static fields. Ad slots are
 * hidden.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.DynamicMSGAdapter;
import txke.adapter.MerchantReferralAdapter;
import txke.control.MBottomBar;
import txke.control.PageSlide_extendView;
import txke.engine.RemoteResRefresh;
import txke.entity.DynamicMSG;
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.SpecialHomepageEngine;
import txke.listener.OnClickViewFlipperListener;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class SpecialMain extends Activity implements View.OnClickListener{

	/**
	 * Owns the data: mrlist, speciallist and msgList below are the engine's own objects, so when
	 * the engine fills them the adapters see the new items.
	 */
	private SpecialHomepageEngine specialEngine;

	private DynamicMSGAdapter msgAdapter;
	private MerchantReferralAdapter mrecoAdapter;

	private Button btn_back;
	private TextView title,txt_special;
	
	private LinearLayout lin_dynamicmsg;
	
	private ListView listview_news;
	private ListView listview_recommend;
	
	private PageSlide_extendView slide;
	private SpecialList speciallist;

	private MerchantReferralList mrlist;
	private List<SpecialDetails> typeList;
	private List<MerchantReferral> reclist;
	private List<DynamicMSG> msgList;
	private List<TAd> ads1;
	private ImageView[] img_ad1;
	/**
	 * Row height for the recommendation list, from UiUtils.getListHigh; the list is sized as rows
	 * times this value.
	 */
	private int high;

	/**
	 * Runs when engine tasks finish. Load tasks and refresh tasks are checked in two separate if
	 * chains, so a task id is matched against both.
	 */
	private EngineObserver m_observer = new EngineObserver(){

	@Override
	public void NotifyDataProcess(int taskid, int progress) {

		}
	
		@Override
		public void NotifyDataResult(int taskid) {
			/*
			 * 请求成功操作
			 */
			if (taskid == SpecialHomepageEngine.MSGWHAT_SPECIALCLASSIF) {
				// The heading changes only when the slideshow has items; an empty or one-character
				// engine title falls back to the fixed default text.
				if(typeList!=null && typeList.size()>0){
					String title = speciallist.getTitle();
					if(title!=null && title.length()>1){
						txt_special.setText(title);
					}else{
						txt_special.setText("特产推荐");
					}
				}
				// Builds the same three parallel lists as initSlide, one entry per item, and
				// passes them to the slideshow again.
				ArrayList<String> recourllist = new ArrayList<String>();
				List<String> pricelist = new ArrayList<String>();
				List<String> taglist = new ArrayList<String>();
				for(int i=0;i<typeList.size();i++){
					SpecialDetails special = typeList.get(i);
					String tempicurl = "";
					if(special.getPic()!=null)
						tempicurl = special.getPic().picUrl;
					recourllist.add(tempicurl);
					pricelist.add("￥"+special.getLow_price());
					String tag = special.getTag()+" "+special.getRecInfo();
					taglist.add(tag);
				}
				slide.init(recourllist, pricelist, taglist, 3);
			}else if (taskid == SpecialHomepageEngine.MSGWHAT_SPECIALMSG) {
				/*
				 * 动态消息加载成功
				 */
				Log.i("msglist","ok");
				// The message section is collapsed when there are no messages.
				if(msgList.size()<1){
					lin_dynamicmsg.setVisibility(View.GONE);
				}else{
					lin_dynamicmsg.setVisibility(View.VISIBLE);
				}
				if(msgList!=null && msgList.size()>0){
					// The list is given a fixed height so every row is laid out: for 4 messages,
					// 4*51-1 = 203.
					listview_news.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,msgList.size()*51-1));
				}
				msgAdapter.notifyDataSetChanged();
			} else if (taskid == SpecialHomepageEngine.MSGWHAT_SPECIALRECO) {
				/*
				 * 商家推荐加载成功
				 */
				if(reclist!=null && reclist.size()>0){
					// For example, 3 merchants with high = 120 gives a height of 360.
					listview_recommend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,reclist.size()*high));
				}
				mrecoAdapter.notifyDataSetChanged();
			} 
	
			// Refresh tasks only repaint the views with the data already bound.
			if (taskid == SpecialHomepageEngine.SPECIALCLASSIF_REFRESH) {
				slide.getVf().notifyDataSetChanged();
			}else if (taskid == SpecialHomepageEngine.SPECIALRECO_REFRESH) {
				mrecoAdapter.notifyDataSetChanged();
			} else if (taskid == SpecialHomepageEngine.REFRESH_AD) {
				refreshAD1Picture();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_main);
		
		// The engine must exist before its lists are read and before initEngine attaches the
		// observer.
		specialEngine = new SpecialHomepageEngine(this);
		msgAdapter = new DynamicMSGAdapter(this);
		mrecoAdapter = new MerchantReferralAdapter(this);
		
		mrlist = specialEngine.mrlist;
		speciallist = specialEngine.speciallist;
		msgList = specialEngine.msgList;
		high = UiUtils.getListHigh(SpecialMain.this, 5);
		
		initControl();
		// The observer is registered before getData starts the requests, so their results reach
		// this screen.
		initEngine();
		getData();
		ads1 = new ArrayList<TAd>();
		// Ads are requested only when the engine holds no ad groups yet.
		if(specialEngine.mADList.size()<1){
			specialEngine.initAd();
		}
		// Runs last because it uses the views found in initControl and the lists copied from the
		// engine.
		initData();
	}
	
	private void initEngine(){
		
		if(specialEngine!=null){
			specialEngine.setObserver(m_observer);
		}
	}
	
	/**
	 * Attaches the observer again each time the screen returns to the foreground, so it gets
	 * engine results even if the observer was replaced while away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Must run after setContentView, since every view comes from findViewById.
	 */
	public void initControl(){
		
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
			mb.setParent(4,false);
		btn_back=(Button)findViewById(R.id.btn_back);
		title=(TextView)findViewById(R.id.txt_title);
		txt_special = (TextView)findViewById(R.id.txt_special);
		
		slide = (PageSlide_extendView)findViewById(R.id.special_slide);
		
		// Passes the engine and the tapped item to SpecialDetail through its static fields before
		// starting it; index refers to a position in typeList.
		slide.setListener(new OnClickViewFlipperListener(){
			@Override
			public void onClickListener(int index) {
				Intent intent=new Intent();
				SpecialDetail.specialEngine = specialEngine;
				SpecialDetail.detail = typeList.get(index);
				intent.setClass(SpecialMain.this,SpecialDetail.class);
				startActivity(intent);
			}
		});

		lin_dynamicmsg = (LinearLayout)findViewById(R.id.lin_dynamicmsg);
		
		listview_news = (ListView)findViewById(R.id.listview_new);
		listview_recommend = (ListView)findViewById(R.id.listview_recommend);
		
		// Three fixed ad slots, each resized by UiUtils.adjustImageView.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
		
		btn_back.setOnClickListener(this);

		UiUtils.adjustImageView(this,img_ad1[0],0,0);
		UiUtils.adjustImageView(this,img_ad1[1],0,0);
		UiUtils.adjustImageView(this,img_ad1[2],0,0);
	}
	
	/**
	 * refreshAD1 returns false, so the ad pictures and their download are skipped.
	 */
	public void initData()
	{
		if(refreshAD1()){
			refreshAD1Picture();
			specialEngine.refreshTAdPicture(ads1);
		}
		String specialtitle;
		// Puts the located city name in front of the title when one is known.
		if(SResources.LOCATIONCITY!=null){
			specialtitle = SResources.LOCATIONCITY + "特产";
		}else specialtitle = "特产";
		title.setText(specialtitle);
		String title = speciallist.getTitle();
		if(title!=null && title.length()>1){
			txt_special.setText(title);
		}else{
			txt_special.setText("特产推荐");
		}
		// Items that feed the slideshow; typeList must be set before initSlide runs.
		typeList = speciallist.getSpecials();
		
		initSlide();

		if(msgList.size()<1){
			lin_dynamicmsg.setVisibility(View.GONE);
		}else{
			lin_dynamicmsg.setVisibility(View.VISIBLE);
		}
		listview_news.setAdapter(msgAdapter);
		msgAdapter.setM_list(msgList);
		// Same height rule as in the observer; it is set even when there are no messages.
		listview_news.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,msgList.size()*51-1));
		listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DynamicMSG msg = msgList.get(position);
				String url = msg.getLink();
				if(url!=null && url.startsWith("http://")){
					url = UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(myIntent);
				}else{
					Intent msgintent = new Intent();
					SearchResult.specialEngine = specialEngine;
					msgintent.setClass(SpecialMain.this,SearchResult.class);
					Bundle bundle = new Bundle();
					bundle.putString("city","");
					bundle.putInt("type",1);
					bundle.putString("keyword",msg.getSellname());
					msgintent.putExtras(bundle);
					startActivity(msgintent);
				}
			}
		});
		// The adapter gets the engine's merchant list object, so later updates appear through
		// notifyDataSetChanged.
		reclist = mrlist.getMerchants();
		mrecoAdapter.setM_list(reclist);
		mrecoAdapter.setType(1);
		listview_recommend.setAdapter(mrecoAdapter);
		listview_recommend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,reclist.size()*high));
		listview_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The merchant is read from mrlist at tap time. A tap with no link does nothing.
				MerchantReferral trader = mrlist.getMerchants().get(position);
				String url = trader.getTaobaolink();
				if(url!=null){
					url = UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(myIntent);
				}
			}
		});
	}
	
	/**
	 * Builds three parallel lists (picture URL, price with a currency sign, tag plus
	 * recommendation info), one entry per item. An item with no picture gets an empty URL so the
	 * indexes stay aligned.
	 */
	public void initSlide(){
		ArrayList<String> recourllist = new ArrayList<String>();
		List<String> pricelist = new ArrayList<String>();
		List<String> taglist = new ArrayList<String>();
		for(int i=0;i<typeList.size();i++){
			SpecialDetails special = typeList.get(i);
			String tempicurl = "";
			if(special.getPic()!=null)
				tempicurl = special.getPic().picUrl;
			recourllist.add(tempicurl);
			pricelist.add("￥"+special.getLow_price());
			String tag = special.getTag()+" "+special.getRecInfo();
			taglist.add(tag);
		}
		slide.init(recourllist, pricelist, taglist, 3);
	}
	
	public void getData(){
		specialEngine.initSpecialClassify();
		specialEngine.initDynamicMSG();
		specialEngine.initSpecialReco();
	}
	
	/**
	 * Hides all three ad slots. cancelAD is true, so the method returns false at that point.
	 */
	private boolean refreshAD1()
	{
		/*
		 * 广告已关闭，只隐藏广告位
		 */
		boolean cancelAD = true;
		for(int i=0;i<img_ad1.length;i++){
			img_ad1[i].setVisibility(View.GONE);
		}
		if(cancelAD){
			return false;
		}
		if(specialEngine.mADList == null || specialEngine.mADList.size()<1) { return false;}
		
		for (int i=0; i<specialEngine.mADList.size(); i++)
		{
			TAdList ads = specialEngine.mADList.get(i);
			if(ads.getAdPos() != 27){
				continue;
			}
			if (ads.getAds()!=null && ads.getAds().size() > 0){
				ads1.clear();
				ads1.addAll(ads.getAds());
			}				
			break;
		}

		if (ads1.size() < 1){
			return false;
		}
		
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			img_ad1[i].setVisibility(View.VISIBLE);
			img_ad1[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = ad.getLink(); 
					if(url != null && url.length()> 1){
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(myIntent);
					}
				}
			});
		}

		return true;
	}

	/**
	 * Shows a slot only when its picture is already cached by RemoteResRefresh. If reading the
	 * cache fails, the trace is printed and the slot stays visible without a new bitmap.
	 */
	private void refreshAD1Picture()
	{
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++)
		{
			TAd ad = ads1.get(i);
			if (RemoteResRefresh.exists(ad.getADPic().picUrl))
			{
				img_ad1[i].setVisibility(View.VISIBLE);
				try
				{
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Unbinds the bottom bar's service and removes the observer, so the engine stops calling back
	 * into this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
			mb.unBindService();
		if(specialEngine!=null){
			specialEngine.setObserver(null);
		}
		specialEngine=null;
	}
}
