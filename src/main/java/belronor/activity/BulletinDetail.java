/*
 * Shows one bulletin that the caller hands over through the static CurBulletin field, filling in
 * its title, time, content and a banner image. The static m_engine is either set by the caller
 * before launch or created here, and onDestroy stops it only when it was created here. If the
 * banner picture is not yet available from RemoteResRefresh, the banner is hidden and the engine
 * is asked to fetch it; m_observer then loads and shows it when the engine reports
 * REFRESH_BULLETINIMG. Tapping the banner opens the bulletin's image link through an ACTION_VIEW
 * intent.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TBulletin;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MoreEngine;
import txke.tools.UiUtils;

//公告详情
public class BulletinDetail extends Activity implements OnClickListener{
	
	private Button btn_back;
	private TextView txt_title,txt_time,txt_content;
	private ImageView img_ad;
	
	/**
	 * Shared with the caller: BulletinMain assigns its own engine here before starting this
	 * activity, so initEngine finds it non-null and reuses it.
	 */
	public static MoreEngine m_engine=null;
	/**
	 * Must be set before this activity starts; initData, the banner click handler and m_observer
	 * all read it.
	 */
	public static TBulletin CurBulletin=null;
	
	/**
	 * True only when initEngine built the engine itself, so onDestroy stops only an engine this
	 * activity owns and leaves one lent by the caller running.
	 */
	private boolean isDeleteObserver=false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletindetail);
		
		// The engine must exist before initData, which may call refreshBulletinImage, and the
		// views must be found before initData writes into them.
		initEngine();
		initControl();
		initData();
	}

	private void initEngine() {
		if(m_engine==null){
			isDeleteObserver=true;
			m_engine=new MoreEngine(this);
		}
		// Runs on every call, including from onResume, so m_observer is attached again each time
		// the screen comes back.
		m_engine.setObserver(m_observer);
	}

	private void initControl() {
		
		MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.setParent(5, false);
		}
		
		btn_back=(Button) findViewById(R.id.btn_back);
		txt_title=(TextView) findViewById(R.id.txt_title);
		txt_time=(TextView) findViewById(R.id.txt_time);
		txt_content=(TextView) findViewById(R.id.txt_content);
		img_ad=(ImageView) findViewById(R.id.img_ad);
		img_ad.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				String url=CurBulletin.getImagelink();
				if(url!=null&&url.length()>0)
				{
					// A null or empty link does nothing; otherwise the link goes through
					// UiUtils.buildRedirectUrl before it is parsed into the intent's URI.
					url=UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					BulletinDetail.this.startActivity(myIntent); 
				}
				
			}
			
		});
		// Lets long bulletin text scroll inside the TextView itself.
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		btn_back.setOnClickListener(this);
		
		//调整banner图片大小
		UiUtils.adjustImageView(this, img_ad, 4, 0);
		
		
	}
	
	private void initData(){
		if(CurBulletin!=null){
			txt_title.setText(CurBulletin.getTitle());
			String contentStr=CurBulletin.getContent();
			
			txt_content.setText(contentStr);
			
			// A null or empty time hides the time view instead of leaving a blank line.
			if(CurBulletin.getTime()!=null&&CurBulletin.getTime().length()>0)
				txt_time.setText(UiUtils.Millis2Time(CurBulletin.getTime()));
			else
				txt_time.setVisibility(View.GONE);
			

			
			//set ad pic
			Bitmap bmpAd=null;
			// Cached branch: if getpic throws, the stack trace is printed, bmpAd stays null and
			// the banner is still made visible with that null bitmap.
			if(CurBulletin.getPic()!=null&&RemoteResRefresh.exists(CurBulletin.getPic().picUrl))
			{
				try {
					bmpAd=RemoteResRefresh.getpic(CurBulletin.getPic().picUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				img_ad.setVisibility(View.VISIBLE);
				img_ad.setImageBitmap(bmpAd);
			}
			else{
				img_ad.setVisibility(View.GONE);
				
				// A fetch is requested only when there is a non-empty picUrl; otherwise the banner
				// simply stays hidden.
				if(CurBulletin.getPic()!=null
						&&CurBulletin.getPic().picUrl!=null
						&&CurBulletin.getPic().picUrl.length()>0){
					m_engine.refreshBulletinImage(CurBulletin.getPic().picUrl);
				}
				
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==btn_back){
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		initEngine();
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
        if(mb!=null)
        	mb.unBindService();
        
        m_observer=null;
        
        // Only an engine created in initEngine is detached and stopped; in either case the static
        // reference is cleared below.
        if(isDeleteObserver){
			m_engine.setObserver(null);
			m_engine.onStop();
		}
        m_engine=null;

    }
	
	private EngineObserver m_observer =new EngineObserver()
	{
		   @Override
			public void NotifyDataProcess(int taskId, int percent) {

			}
			@Override
			public void NotifyDataResult(int taskId)
			{
				 switch (taskId)
				    {
				    // Once the engine reports the banner fetched, it is read back from
				    // RemoteResRefresh by the same picUrl and shown, with the same handling of
				    // IOException as in initData.
				    case MoreEngine.REFRESH_BULLETINIMG:
				    	 Bitmap bmpAd=null;
				    	 try {
								bmpAd=RemoteResRefresh.getpic(CurBulletin.getPic().picUrl);
					     } catch (IOException e1) {
							e1.printStackTrace();
					     }
				    	 img_ad.setVisibility(View.VISIBLE);
						 img_ad.setImageBitmap(bmpAd);
						break;
				    }
			}
	};

}
