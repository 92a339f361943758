/*
 * Category menu for blog posts: each of six rows opens the list screen for its category and passes
 * the shared BlogEngine through that screen's static blogEngine field. Engine handling mirrors the
 * trip list: it reuses the engine set by the caller or creates one, and registers m_observer in
 * onCreate and onResume. It fills up to three ad slots from the engine's ad list entry whose
 * getAdPos is 9 and gives each slot a link handler. Pictures are shown once cached, and the
 * observer reloads them when the engine reports REFRESH_AD.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogType extends Activity implements View.OnClickListener
{
	private Button btn_back; // 返回
	private LinearLayout lin_organizedtour; // 团队游
	private LinearLayout lin_evaluation; // 点评
	private LinearLayout lin_travel; // 旅游
	private LinearLayout lin_befriend; // 交友
	private LinearLayout lin_concessioninfo; // 优惠信息
	private LinearLayout lin_free; // 自由行
	private ImageView[] img_ad2;

	private List<TAd> ads2;

	public static BlogEngine blogEngine = null;
	private boolean isDeleteObserver = false;
	private EngineObserver m_observer = new EngineObserver()
	{
		public void NotifyDataProcess(int taskid, int value)
		{
		}

		// Only REFRESH_AD is handled; this screen has no list, so other task results are ignored.
		public void NotifyDataResult(int taskid)
		{
			switch (taskid)
			{
			case BlogEngine.REFRESH_AD: // 广告图片已缓存
				refreshAD2Picture();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_type);
		// Runs first because the next lines read the engine's mADList.
		initEngine();
		ads2 = new ArrayList();
		if (blogEngine.mADList.size() < 1)
		{
			blogEngine.initAd();
		}
		initControl();
		initData();
	}

	private void initEngine()
	{
		// A null field means no caller handed over an engine, so this instance owns the one it
		// creates.
		if (BlogType.blogEngine == null)
		{
			this.isDeleteObserver = true;
			BlogType.blogEngine = new BlogEngine(this);
		}
		BlogType.blogEngine.setObserver(this.m_observer);
	}

	public void onClick(View v)
	{
		if (v == btn_back) // --返回按钮
		{
			finish();
		}
		else if (v == lin_organizedtour) // --团队游按钮
		{
			// Set before startActivity because the target reads its static engine field when it
			// starts.
			BlogOrganizedtour.blogEngine = BlogType.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogType.this, BlogOrganizedtour.class);
			BlogType.this.startActivity(intent);
		}
		else if (v == lin_evaluation) // --点评按钮
		{
			BlogEvaluation.blogEngine = BlogType.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogType.this, BlogEvaluation.class);
			BlogType.this.startActivity(intent);
		}
		else if (v == lin_travel) // --旅游按钮
		{
			BlogTravel.blogEngine = BlogType.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogType.this, BlogTravel.class);
			BlogType.this.startActivity(intent);
		}
		else if (v == lin_befriend) // --交友按钮
		{
			BlogBefriend.blogEngine = BlogType.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogType.this, BlogBefriend.class);
			BlogType.this.startActivity(intent);
		}
		else if (v == lin_concessioninfo) // --优惠信息按钮
		{
			BlogConcessions.blogEngine = BlogType.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogType.this, BlogConcessions.class);
			BlogType.this.startActivity(intent);
		}
		else if (v == lin_free) // --自由行按钮
		{
			BlogFree.blogEngine = BlogType.blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogType.this, BlogFree.class);
			BlogType.this.startActivity(intent);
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
		lin_organizedtour = (LinearLayout) findViewById(R.id.lin_organizedtour);
		lin_evaluation = (LinearLayout) findViewById(R.id.lin_evaluation);
		lin_travel = (LinearLayout) findViewById(R.id.lin_travel);
		lin_befriend = (LinearLayout) findViewById(R.id.lin_befriend);
		lin_concessioninfo = (LinearLayout) findViewById(R.id.lin_concessioninfo);
		lin_free = (LinearLayout) findViewById(R.id.lin_free);
		btn_back.setOnClickListener(this);
		lin_organizedtour.setOnClickListener(this);
		lin_evaluation.setOnClickListener(this);
		lin_travel.setOnClickListener(this);
		lin_befriend.setOnClickListener(this);
		lin_concessioninfo.setOnClickListener(this);
		lin_free.setOnClickListener(this);
		this.img_ad2 = new ImageView[3];
		this.img_ad2[0] = ((ImageView) findViewById(R.id.imgview_ad9_1));
		this.img_ad2[1] = ((ImageView) findViewById(R.id.imgview_ad9_2));
		this.img_ad2[2] = ((ImageView) findViewById(R.id.imgview_ad9_3));
		UiUtils.adjustImageView(this, this.img_ad2[0], 0, 0);
		UiUtils.adjustImageView(this, this.img_ad2[1], 0, 0);
		UiUtils.adjustImageView(this, this.img_ad2[2], 0, 0);
	}

	private void initData()
	{
		// Cached pictures are shown at once; refreshTAdPicture asks the engine for the rest, which
		// later trigger REFRESH_AD.
		if (refreshAD2())
		{
			refreshAD2Picture();
			blogEngine.refreshTAdPicture(this.ads2);
		}
	}

	/**
	 * Hides all slots, then copies into ads2 the ads of the entry whose position is 9. Returns
	 * false when ads2 ends up empty. A matching entry with no ads leaves ads2 as it was. Slots
	 * stay hidden until refreshAD2Picture finds a cached image.
	 */
	private boolean refreshAD2()
	{
		for (int i = 0; i < this.img_ad2.length; i++)
		{
			this.img_ad2[i].setVisibility(View.GONE);
		}
		int id = 9;
		if (blogEngine.mADList != null && blogEngine.mADList.size() >= 1)
		{
			for (int i = 0; i < blogEngine.mADList.size(); i++)
			{
				TAdList ads = blogEngine.mADList.get(i);
				if (ads.getAdPos() == id)
				{
					if ((ads.getAds() != null) && (ads.getAds().size() > 0))
					{
						this.ads2.clear();
						this.ads2.addAll(ads.getAds());
					}
					break;
				}
			}
			if (this.ads2.size() < 1)
			{
				return false;
			}
			// At most three slots get a handler: five ads fill all three, while two ads leave the
			// third without one.
			for (int i = 0; (i < this.img_ad2.length) && (i < this.ads2.size()); i++)
			{
				final TAd ad = this.ads2.get(i);
				this.img_ad2[i].setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String url = ad.getLink();
						// Links of length 0 or 1 are ignored; others pass through buildRedirectUrl
						// and open with ACTION_VIEW.
						if ((url != null) && (url.length() > 1))
						{
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							BlogType.this.startActivity(myIntent);
						}
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * A slot becomes visible only when its picture exists in the local cache. If loading then
	 * throws an IOException, the error is logged and the slot stays visible without a new image.
	 */
	private void refreshAD2Picture()
	{
		for (int i = 0; (i < this.img_ad2.length) && (i < this.ads2.size()); i++)
		{
			TAd ad = this.ads2.get(i);
			if (RemoteResRefresh.exists(ad.getADPic().picUrl))
			{
				this.img_ad2[i].setVisibility(View.VISIBLE);
				try
				{
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					this.img_ad2[i].setImageBitmap(bmp);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initEngine();
	}

	/**
	 * Unbinds the bottom bar, detaches the observer only if this instance created the engine, and
	 * always clears the static engine field.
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
			BlogType.blogEngine.setObserver(null);
		}
		BlogType.blogEngine = null;
	}
}
