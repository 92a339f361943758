/*
 * Shows a ranked list of specialties held by a shared static BlogEngine, with three advertisement
 * image slots above it. onCreate makes sure the engine exists and reports to m_observer, asks for
 * ads if none are cached, binds the views and starts the rank download; onResume attaches the
 * observer again and fills the list. Engine results come back through m_observer: ad results
 * redraw the ad pictures, and any other result refreshes the list adapter. Tapping a row passes
 * the engine and the chosen SpecialDetails to BlogEvaluationList through its static fields before
 * starting it.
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
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogEvaluationRankAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogEvaluationRank extends Activity implements View.OnClickListener
{
	/**
	 * Static so the calling screen can set it before this activity starts; this class passes it on
	 * to the next screens the same way. If it is still null, initEngine creates one.
	 */
	public static BlogEngine blogEngine;
	/**
	 * True only when initEngine created the engine here, in which case onDestroy detaches the
	 * observer.
	 */
	private boolean isDeleteObserver = false;
	private ListView listview_evaluation;
	private Button btn_back;
	private Button btn_myEvaluation;


	private ImageView[] img_ad1;

	private List<TAd> 				ads1;


	private BlogEvaluationRankAdapter evalRankAdapter;

	private SpecialList speciallist;
	private List<SpecialDetails> specials;
	/**
	 * REFRESH_AD redraws only the ad pictures; every other result type is treated as a change to
	 * the rank list.
	 */
	private EngineObserver m_observer = new EngineObserver()
	{
		@Override
		public void NotifyDataResult(int nType)
		{
			if (nType == BlogEngine.REFRESH_AD)
			{
				// 刷新广告信息
				refreshAD1Picture();
			}
			else
			{
				evalRankAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void NotifyDataProcess(int nType, int cur){}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_evaluation_rank);


		// Must run before the mADList check below, because it makes sure blogEngine is not null.
		initEngine();

		ads1 = new ArrayList<TAd>();
		
		//如果此广告没有得到过， 就下载
		if (BlogEvaluationRank.blogEngine.mADList.size()<1)
		{
			BlogEvaluationRank.blogEngine.initAd();
		}
		
		evalRankAdapter 				= new BlogEvaluationRankAdapter(BlogEvaluationRank.this);






		if (blogEngine == null)
		{
			blogEngine = new BlogEngine(BlogEvaluationRank.this);
		}
		speciallist = blogEngine.speciallist;
		// Read once here and given to the adapter in initData; row taps index into this same list
		// by position.
		specials = speciallist.getSpecials();
		initControl();
		
		//刷新特产榜列表
		blogEngine.downloadSpeicalRank(BlogEvaluationRank.this);
	}

	/**
	 * Registers m_observer with the shared engine, creating an engine tied to this activity when
	 * none was handed in. It is called from both onCreate and onResume, so this screen registers
	 * again when it returns to the front.
	 */
	private void initEngine()
	{
		if (blogEngine != null)
		{
		    blogEngine.setObserver(m_observer);
		}
		else
		{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(BlogEvaluationRank.this);
		    blogEngine.setObserver(m_observer);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initEngine();
		initData();
	}

	@Override
	public void onClick(View v)
	{
		if (v == btn_back)
		{
			finish();
		}
		else if (v == btn_myEvaluation)
		{
			Intent intent = new Intent();
			//传递给写评价页
			BlogInputTextEval.blogEngine = BlogEvaluationRank.blogEngine;
			intent.setClass(BlogEvaluationRank.this, BlogInputTextEval.class);
	        startActivity(intent);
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
		btn_myEvaluation = (Button) findViewById(R.id.btn_myEvaluation);
		listview_evaluation = (ListView) findViewById(R.id.listview_evaluation);
		
		
		img_ad1 	= new ImageView[3];
		img_ad1[0]	= (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1]	= (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2]	= (ImageView) findViewById(R.id.imgview_ad1_3);

		btn_back.setOnClickListener(this);
		btn_myEvaluation.setOnClickListener(this);

		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);

	}

	public void initData()
	{
		// Runs on every resume, so the adapter and the item listener are bound again each time.
		evalRankAdapter.setM_list(specials);
		listview_evaluation.setAdapter(evalRankAdapter);
		listview_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				BlogEvaluationList.blogEngine = blogEngine;
				// arg2 is the tapped row's position, used directly as the index into specials.
				BlogEvaluationList.special = specials.get(arg2);
				Intent intent = new Intent();
		        intent.setClass(BlogEvaluationRank.this, BlogEvaluationList.class);
		        startActivity(intent);
			}

		});

		// Pictures already cached are drawn now, then the engine is asked to fetch the others; its
		// REFRESH_AD result draws them later.
		if (refreshAD1())
		{
			refreshAD1Picture();
			
			//下载广告图片
			BlogEvaluationRank.blogEngine.refreshTAdPicture(ads1);
		}

	}
	

	/**
	 * Hides the three ad views first. Because cancelAD is set to true, it then returns false, so
	 * initData skips both picture steps. The code after that check would copy the ads for position
	 * 15 into ads1 and give each shown slot a link handler.
	 */
	private boolean refreshAD1()
	{
		int nPosNo = 15;		//广告位
		boolean cancelAD = true;
		for (int i=0; i<img_ad1.length; i++)
		{
			img_ad1[i].setVisibility(View.GONE);
		}
		
		if (cancelAD)
		{
			//hide all
			return false;
		}
		
		if (blogEngine.mADList==null || blogEngine.mADList.size()<1)
		{
			return false;
		}
		for (int i=0; i<blogEngine.mADList.size(); i++)
		{
			TAdList ads = blogEngine.mADList.get(i);
			if (ads.getAdPos() == nPosNo)
			{
				if (ads.getAds() != null && ads.getAds().size()>0)
				{
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}
		if (ads1.size() < 1)
		{
			return false;
		}
		
		// Only as many slots as there are ads are used; for example, two ads fill slots 0 and 1
		// and leave slot 2 hidden.
		for (int i=0; i<img_ad1.length && i<ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			//显示广告图片并设置点击跳转
			img_ad1[i].setVisibility(View.VISIBLE);
			img_ad1[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = ad.getLink();
					// A null link, or a link of one character or fewer, makes the tap do nothing.
					if(url!=null && url.length()>1)
					{
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
				}
			});
		}
		
		return true;
	}
	
	private void  refreshAD1Picture()
	{
		// A slot becomes visible only when its picture file already exists; if that file then
		// fails to load, the IOException is printed and the slot keeps its previous image.
		for (int i=0; i<img_ad1.length && i<ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			//如果图片下载完毕
			if(RemoteResRefresh.exists(ad.getADPic().picUrl))
			{
				//设置显示的图片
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

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null)
			mb.unBindService();

		m_observer = null;
		// Detaches the observer only when this activity created the engine. The static reference
		// is then cleared, so the next launch starts from null unless the caller sets it again.
		if (isDeleteObserver)
		{
			blogEngine.setObserver(null);
		}

		blogEngine = null;

	}
	

}
