/*
 * Shows a local business page: a header with name, fan and follow counts, up to three advertising
 * images, and three tabs of lists, with a collapsible user-info panel. onCreate attaches an
 * observer to a LocalBusinessEngine, asks the engine for ads when it holds none, then binds the
 * views and fills them. Ad data moves from the engine's mADList into the ads1 list, and then into
 * the three img_ad1 slots. The engine's REFRESH_AD notification repaints those slots from the same
 * ads1 list. lin_down and lin_userinfo are always toggled as a pair, so one is visible while the
 * other is hidden.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.LocalBusinessEngine;
import txke.tools.UiUtils;

public class LocalBusiness extends Activity implements View.OnClickListener {
	private LocalBusinessEngine m_localEngine;

	private Button btn_back;
	private ImageView img_avatar;
	private TextView txt_title,txt_nickname,txt_fans,txt_concern;
	private Button btn_other,btn_sixin;

	private RelativeLayout rel_title;
	private LinearLayout lin_down,lin_userinfo;
	private ImageView img_cert;
	
	private ImageView[] img_ad1;
	
	private List<TAd> ads1;
	
	private ListView listview_list,listview_type,listview_blog;
	private Spinner spinner_piaobo;
	private ArrayAdapter arrayAdapter;
	private TabHost tabHost;
	private TabWidget tw;
	private ImageButton imgbtn_zutuan,imgbtn_feicheng,imgbtn_yiyou;
	
	/**
	 * Receives engine callbacks for as long as it is registered; onDestroy detaches it. Progress
	 * reports are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {

        @Override
        public void NotifyDataResult(int task) {
            // Only REFRESH_AD is handled, and it reuses the current ads1 contents without
            // rereading mADList.
            if (task == LocalBusinessEngine.REFRESH_AD) {
                refreshAD1Picture();
            }
        }

        @Override
        public void NotifyDataProcess(int task, int totalPercent) {

        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_business);
		m_localEngine = new LocalBusinessEngine(this);
		// The observer is attached before initAd is requested, so a REFRESH_AD result from that
		// request can reach this activity.
		initEngine();
		ads1 = new ArrayList<TAd>();
		
		// The engine's ad list is reused when it already holds entries; ads are only requested
		// when the list is empty.
		if(m_localEngine.mADList.size()<1)
			m_localEngine.initAd();
		// initControl must run before initData, because refreshAD1 and the text setters use the
		// views it looks up.
		initControl();
		initData();
	}
	
	/**
	 * Attaches m_observer to the existing engine, or creates an engine first if none exists.
	 * Calling it again, as onResume does, simply re-registers the same observer.
	 */
	private void initEngine() {
		if(m_localEngine != null)
		{
			m_localEngine.setObserver(m_observer);
		}
		else{
			m_localEngine = new LocalBusinessEngine(this);
			m_localEngine.setObserver(m_observer);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference, so each branch applies only to the exact view stored in
		// its field.
		if(v == btn_back){
			this.finish();
		}
		else if(v == img_avatar){
			Intent intent = new Intent();
			intent.setClass(this, HotelDetail.class);
			startActivity(intent);
		}
		else if(v == btn_other){
			//关注
			btn_other.setText("已关注");
		}
		else if(v == btn_sixin){
			//写私信
			Intent intent = new Intent();
			intent.setClass(this, SendPrivateMessageActivity.class);
			startActivity(intent);
		}
		else if(v == rel_title){
			// Tapping the title bar or the collapsed strip hides lin_down and shows the user-info
			// panel again.
			lin_down.setVisibility(View.GONE);
			lin_userinfo.setVisibility(View.VISIBLE);
		}
		else if(v == lin_down){
			lin_down.setVisibility(View.GONE);
			lin_userinfo.setVisibility(View.VISIBLE);
		}
		else if(v==imgbtn_zutuan){
			// Each of the three image buttons does the reverse, hiding user info and showing
			// lin_down, which matches what a tab change does.
			lin_down.setVisibility(View.VISIBLE);
			lin_userinfo.setVisibility(View.GONE);
		}
		else if(v==imgbtn_feicheng){
			lin_down.setVisibility(View.VISIBLE);
			lin_userinfo.setVisibility(View.GONE);
		}
		else if(v==imgbtn_yiyou){
			lin_down.setVisibility(View.VISIBLE);
			lin_userinfo.setVisibility(View.GONE);
		}
	}
	
	private void initControl() {
		btn_back = (Button)findViewById(R.id.btn_back);
		txt_title = (TextView)findViewById(R.id.txt_title);
		img_avatar = (ImageView)findViewById(R.id.img_avatar);
		img_cert = (ImageView)findViewById(R.id.img_cert);
		txt_nickname = (TextView)findViewById(R.id.txt_nickname);
		txt_fans = (TextView)findViewById(R.id.txt_fans);
		txt_concern = (TextView)findViewById(R.id.txt_concern);
		btn_other = (Button)findViewById(R.id.btn_other);
		btn_sixin = (Button)findViewById(R.id.btn_sixin);
		rel_title = (RelativeLayout)findViewById(R.id.rel_title);
		lin_down = (LinearLayout)findViewById(R.id.lin_down);
		lin_userinfo = (LinearLayout)findViewById(R.id.lin_userinfo);
		
		// Exactly three ad slots exist; refreshAD1 and refreshAD1Picture both stop at this length
		// however many ads arrive.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);
		
		
		btn_back.setOnClickListener(this);
		img_avatar.setOnClickListener(this);
		btn_other.setOnClickListener(this);
		btn_sixin.setOnClickListener(this);
		rel_title.setOnClickListener(this);
		lin_down.setOnClickListener(this);
		// lin_down starts hidden, so the user-info panel is what shows first.
		lin_down.setVisibility(View.GONE);
		initTabHost();
		
		UiUtils.adjustImageView(this, img_avatar, 1, 1);
		UiUtils.adjustImageView(this, img_ad1[0],0,0);
		UiUtils.adjustImageView(this, img_ad1[1],0,0);
		UiUtils.adjustImageView(this, img_ad1[2],0,0);
	}
	
	private void initData() {
		// When refreshAD1 finds ads, any pictures already cached are drawn at once, and ads1 is
		// handed to the engine's refreshTAdPicture. When no ads are found, all three slots stay
		// hidden. The header texts are set in every case.
		if (refreshAD1()) {
            refreshAD1Picture();
            m_localEngine.refreshTAdPicture(this.ads1);
        }
		txt_title.setText("商家名称");
		txt_nickname.setText("商家名称");
		txt_fans.setText(Html.fromHtml("<u>"+"粉丝"+":"+"0"+"</u>"));
		txt_concern.setText(Html.fromHtml("<u>"+"关注"+":"+"0"+"</u>"));
		
	}
	
	private void initTabHost(){
		tabHost=(TabHost) findViewById(R.id.tabhost);
		// setup() is required before adding tabs because this TabHost is not hosted by a
		// TabActivity.
		tabHost.setup();
		
		LayoutInflater inflater_tab = LayoutInflater.from(this);
		
		// The three tab layouts are inflated into the content view first, so the ids passed to
		// setContent below can be found there.
		inflater_tab.inflate(R.layout.tab_business_list, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_business_type, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_business_blog, tabHost.getTabContentView());

        tabHost.addTab(tabHost.newTabSpec("tab_business_list").setIndicator(this.getResources().getString(R.string.business_list)).setContent(R.id.lin_list));
        tabHost.addTab(tabHost.newTabSpec("tab_business_type").setIndicator(this.getResources().getString(R.string.business_type)).setContent(R.id.lin_type));
        tabHost.addTab(tabHost.newTabSpec("tab_business_blog").setIndicator(this.getResources().getString(R.string.business_blog)).setContent(R.id.lin_blog));
		
        
        tw = tabHost.getTabWidget();
        tw.setCurrentTab(0);
        // Styles each tab indicator: a 50-pixel height with weight 1, so the tabs share the width
        // equally, no icon, centred title, and a colour selector for the title text.
        for (int i = 0; i < tw.getChildCount(); i++) {  
        	RelativeLayout view = (RelativeLayout) tw.getChildAt(i);  
        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50, 1);  
        	view.setLayoutParams(param);  
        	
        	View iconView = view.findViewById(android.R.id.icon);
        	iconView.setVisibility(View.GONE);
  
        	view.setGravity(Gravity.CENTER);
        	TextView title = (TextView) view.findViewById(android.R.id.title);
        	title.setTextColor(this.getResources().getColorStateList(R.drawable.text_selector));
        	title.setTextSize(16);
        	
        	
        	// hide the tab widget's bottom strips via reflection
        	try {  
        	    Field mBottomLeftStrip = tw.getClass().getDeclaredField("mBottomLeftStrip");  
        	    Field mBottomRightStrip = tw.getClass().getDeclaredField("mBottomRightStrip");  
        	    if (!mBottomLeftStrip.isAccessible()) {  
        	        mBottomLeftStrip.setAccessible(true);  
        	    }  
        	    if (!mBottomRightStrip.isAccessible()) {  
        	        mBottomRightStrip.setAccessible(true);  
        	    }  
        	    mBottomLeftStrip.set(tw, this.getResources().getDrawable(R.color.trans));  
        	    mBottomRightStrip.set(tw, this.getResources().getDrawable(R.color.trans));  
        	} catch (Exception e) {  
        	    e.printStackTrace();  
        	}   
        } 

        // Backgrounds are set by index 0 to 2, which matches the three tabs added above.
        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_left_selector);
    	tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_center_selector);
       	tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_right_selector);
		
    	
    	//初始化业务
    	listview_list = (ListView)findViewById(R.id.listview_list);
    	
    	listview_type = (ListView)findViewById(R.id.listview_type);
    	
    	listview_blog = (ListView)findViewById(R.id.listview_blog);
    	
    	spinner_piaobo = (Spinner) findViewById(R.id.spinner_piaobo);
    	
    	imgbtn_zutuan = (ImageButton) findViewById(R.id.imgbtn_zutuan);
    	imgbtn_feicheng = (ImageButton) findViewById(R.id.imgbtn_feicheng);
    	imgbtn_yiyou = (ImageButton) findViewById(R.id.imgbtn_yiyou);
    	
    	imgbtn_zutuan.setOnClickListener(this);
    	imgbtn_feicheng.setOnClickListener(this);
    	imgbtn_yiyou.setOnClickListener(this);
    	
    	
    	initSpinner();
    	
    	
    	
    	// Every tab switch hides user info and shows lin_down; all three branches currently do the
    	// same thing.
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				if ("tab_business_list".equals(tabId)) {
					lin_userinfo.setVisibility(View.GONE);
					lin_down.setVisibility(View.VISIBLE);
				} else if ("tab_business_type".equals(tabId)) {
					lin_userinfo.setVisibility(View.GONE);
					lin_down.setVisibility(View.VISIBLE);
				} else if ("tab_business_blog".equals(tabId)) {
					lin_userinfo.setVisibility(View.GONE);
					lin_down.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	
	//init Spinner
	public void initSpinner(){
		
		// The spinner entries come from the R.array.piaobo string array and use the platform's
		// standard item layouts.
		arrayAdapter =ArrayAdapter.createFromResource(LocalBusiness.this,R.array.piaobo, android.R.layout.simple_spinner_item);
		
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_piaobo.setAdapter(arrayAdapter);
		
		spinner_piaobo.setVisibility(View.VISIBLE);
		
		// Selection changes have no effect yet; both callbacks are empty.
		spinner_piaobo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}
	
	/**
	 * Rebuilds ads1 and the ad slots from the engine's list, and returns whether at least one ad
	 * can be shown. All slots are hidden first, so a slot left without an ad stays hidden.
	 */
	private boolean refreshAD1() {

        int addbox1 = 44;

        for (int i = 0; i < img_ad1.length; i++) {
            img_ad1[i].setVisibility(View.GONE);
        }
        // A null or empty engine list leaves ads1 untouched and reports false.
        if (m_localEngine.mADList == null || m_localEngine.mADList.size() < 1) {
            return false;
        }
        // Only the first list whose position equals addbox1 is used; the loop breaks on it even
        // when that list is empty.
        for (int i = 0; i < m_localEngine.mADList.size(); i++) {
            TAdList item = m_localEngine.mADList.get(i);
            if (item.getAdPos() == addbox1) {
                // An empty or null ads list keeps whatever ads1 already held, so the check below
                // can still succeed with earlier ads.
                if (item.getAds() != null && item.getAds()
                        .size() > 0) {
                    ads1.clear();
                    ads1.addAll(item.getAds());
                }
                break;
            }
        }

        if (ads1.size()< 1) {
            return false;
        }

        // Ads are mapped onto slots in order. For example, five ads fill slots 0 to 2 and the rest
        // are dropped, while two ads fill slots 0 and 1 and leave slot 2 hidden.
        for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
            final TAd item = ads1.get(i);
            img_ad1[i].setVisibility(View.VISIBLE);
            img_ad1[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = item.getLink();
                    // Links of length 0 or 1 are ignored. Others pass through buildRedirectUrl and
                    // are opened with a generic VIEW intent.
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
	 * Draws the picture for each ad that has a slot, but only when RemoteResRefresh reports the
	 * picture as already present. A slot whose picture is missing keeps its current image.
	 */
	private void refreshAD1Picture() {

        for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
            TAd item = ads1.get(i);
            // A read failure is logged, and the slot is still made visible without a new bitmap.
            if (RemoteResRefresh.exists(item.getADPic().picUrl)) {
                img_ad1[i].setVisibility(View.VISIBLE);
                try {
                    Bitmap bmp = RemoteResRefresh
                            .getpic(item.getADPic().picUrl);
                    img_ad1[i].setImageBitmap(bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the observer on every resume, and creates a new engine if none exists.
        initEngine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if(mb != null)
        {
            mb.unBindService();
        }
        // The observer is detached before onStop, so no further engine callbacks reach this
        // destroyed activity. The field is then cleared.
        if (m_localEngine != null) {
            m_localEngine.setObserver(null);
            m_localEngine.onStop();
        }
        m_localEngine = null;
    }
}
