/*
 * Shows one specialty evaluation post taken from the static blog field: the author's name, counts,
 * verification mark and avatar, the star rating and text, the location, client and time, and three
 * ad slots. It also offers actions to open the author's profile, add the post to favorites, or
 * open a more-options menu. Like the rank screen, it shares a static BlogEngine with other
 * screens. initEngine registers m_observer in onCreate and onResume, and the engine reports back
 * to redraw the avatar or the ads, or to show a toast after a follow or a favorite. blog must be
 * set before this activity starts, because onCreate and initData read it directly.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.control.MenuPop;
import txke.engine.RemoteResRefresh;
import txke.entity.EvaluationBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * 查看评价正文
 *
 */
public class BlogEvaluationText extends Activity implements View.OnClickListener
{
	/**
	 * Set by the caller before the start; if it is still null, initEngine creates one bound to
	 * this activity.
	 */
	public static BlogEngine blogEngine;
	/**
	 * True only when initEngine created the engine here, in which case onDestroy detaches the
	 * observer.
	 */
	private boolean isDeleteObserver = false;
	
	/**
	 * The post being displayed; the click handling, initData and the observer all read it.
	 */
	public static EvaluationBlog blog;
	/**
	 * Share text given to the menu, built once in onCreate from the post body.
	 */
	private String text;


	/**
	 * 界面控件
	 */
	private Button btn_back;
	private LinearLayout lin_blog;
	private ImageView img_avatar;
	private ImageView img_cert;
	private TextView txt_nickname;
	private TextView txt_piaoBlognum;
	
	private TextView txt_fans;
	private TextView txt_location;
	private TextView txt_client;
	private TextView txt_title;

	
	private TextView txt_pubtime;
	private Button btn_favorites;
	private Button btn_more;
	
	private TextView txt_evalName;
	private RatingBar ratingbar;
	private TextView txt_content;
	
	private ImageView[] img_ad1;

	private List<TAd> 				ads1;
	
	private MenuPop pop;	
	
	/**
	 * REFRESH_TEXTPIC redraws the avatar only if its file now exists; REFRESH_AD redraws the ads;
	 * follow and favorite results show a short toast; other result types are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver()
	{
		@Override
		public void NotifyDataResult(int nType)
		{
			if (nType == BlogEngine.REFRESH_TEXTPIC)
			{
				// 刷新头像
				if(blog.getAvatar()!=null && RemoteResRefresh.exists(blog.getAvatar().picUrl))
				{
					try
					{
						img_avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}				
			}
			else if (nType == BlogEngine.REFRESH_AD)
			{
				refreshAD1Picture();
			}
			else if (nType == BlogEngine.MSGWHAT_ADDFOLLOW)
			{
				Toast.makeText(BlogEvaluationText.this, "关注成功", Toast.LENGTH_SHORT).show();
			}
			else if (nType == BlogEngine.MSGWHAT_ADDFAVOR)
			{
				Toast.makeText(BlogEvaluationText.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void NotifyDataProcess(int nType, int cur){}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_evaluation_text);
		// Created once and reused on every tap of btn_more.
		pop = new MenuPop(this);
		
		initEngine();
		
		ads1 = new ArrayList<TAd>();
		
		//如果此广告没有得到过， 就下载
		if (BlogEvaluationText.blogEngine.mADList.size()<1)
		{
			// Ads are fetched only while the engine's list is empty, so a list already loaded by
			// another screen is reused.
			BlogEvaluationText.blogEngine.initAd();
		}

		initControl();
		
		// Built once at creation, so the share text stays the same on every resume.
		text = "特产评价“"+blog.getText()+"”来自<<旅伴>>http://wap.travel.example";
	}

	private void initEngine()
	{
		if (blogEngine != null)
		{
		    blogEngine.setObserver(m_observer);
		}
		else
		{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(BlogEvaluationText.this);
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
		else if (v == lin_blog)
		{
			// User types 0, 1 and 3 open a profile: the personal centre when the post's username
			// matches the logged-in user, otherwise CenterOther. Type 2, and any other type, does
			// nothing.
			if (blog.getUserType() == 0 
					|| blog.getUserType() == 1
					|| blog.getUserType() == 3)
			{
				if (blog.getUsername().equals(SResources.userinfo.getUsername()))
				{
					//自己的微博，进入个人中心
					Intent intent = new Intent();
					intent.setClass(BlogEvaluationText.this, CenterPersonal.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(BlogEvaluationText.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", blog.getUsername());
					bundle.putString("nickname", blog.getNickname());
					// The avatar URL is passed as null when the post has no avatar.
					bundle.putString("avatarid", blog.getAvatar() != null ? blog.getAvatar().picUrl : null);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
			else if (blog.getUserType() == 2)
			{
				//其他类型不作响应
			}
		}
		else if (v == btn_favorites)
		{
			//收藏
			blogEngine.addFavor(blog.getId(), BlogEvaluationText.this);
		}
		else if (v == btn_more)
		{
			//更多选项
			pop.blogEngine = blogEngine;
			// The menu receives the shared engine, the share text and the author before init
			// anchors it to btn_more.
			pop.content = text;
			pop.username = blog.getUsername();
			pop.nickname = blog.nickname;
			pop.init(btn_more, 4);
		}

	}

	public void initControl()
	{
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null)
		{
			mb.setParent(2, false);
		}
		
		btn_back		= (Button) findViewById(R.id.btn_back);
		txt_title		= (TextView) findViewById(R.id.txt_title);
		lin_blog 		= (LinearLayout) findViewById(R.id.lin_blog);
		img_avatar 		= (ImageView) findViewById(R.id.img_avatar);
		img_cert		= (ImageView) findViewById(R.id.img_cert);
		txt_nickname 	= (TextView) findViewById(R.id.txt_nickname);
		txt_piaoBlognum = (TextView) findViewById(R.id.txt_piaoBlognum);
		txt_fans		= (TextView) findViewById(R.id.txt_fans);
		txt_evalName 	= (TextView) findViewById(R.id.txt_evalName);
		ratingbar		= (RatingBar) findViewById(R.id.ratingbar);
		txt_content		= (TextView) findViewById(R.id.txt_piaocontent);
		txt_location	= (TextView) findViewById(R.id.txt_location);
		txt_client		= (TextView) findViewById(R.id.txt_client);
		btn_favorites	= (Button) findViewById(R.id.btn_favorites);
		btn_more 		= (Button) findViewById(R.id.btn_more);
		txt_pubtime 	= (TextView) findViewById(R.id.txt_pubtime);
		
		img_ad1 	= new ImageView[3];
		img_ad1[0]	= (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1]	= (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2]	= (ImageView) findViewById(R.id.imgview_ad1_3);

		btn_back.setOnClickListener(this);
		lin_blog.setOnClickListener(this);
		btn_favorites.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		
		UiUtils.adjustImageView(this, img_avatar, 1, 1);

		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);

	}
	
	/**
	 * Runs on every resume, so visibility, images and texts are all set again from blog. Favorites
	 * and more are hidden when the post belongs to the logged-in user and shown otherwise.
	 */
	public void initData()
	{
		//先判断是否是自己进入
		String username = blog.getUsername();
		if (username!=null && username.equals(SResources.userinfo.getUsername()))
		{
			//隐藏收藏和更多
			btn_favorites.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
		}
		else
		{
			btn_favorites.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.VISIBLE);
		}

		// Cached ad pictures are drawn now, then the engine fetches the others, and its REFRESH_AD
		// result draws them.
		if (refreshAD1())
		{
			refreshAD1Picture();
			
			//下载广告图片
			BlogEvaluationText.blogEngine.refreshTAdPicture(ads1);
		}

		//头像
		if (blog.getAvatar()!=null && RemoteResRefresh.exists(blog.getAvatar().picUrl))
		{
			try
			{
				// Drawn only if the cached file already exists; otherwise the REFRESH_TEXTPIC
				// result fills it in later.
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		//是否认证
		if (blog.getAuthorized()!=null && blog.getAuthorized().equals("1"))
		{
			// The mark shows only when getAuthorized() equals "1"; INVISIBLE keeps its space in
			// the layout, which GONE would not.
			this.img_cert.setVisibility(View.VISIBLE);
		}
		else
		{
			this.img_cert.setVisibility(View.INVISIBLE);
		}
		
		if (blog.getUsername().equals(SResources.userinfo.getUsername()))
		{
			btn_favorites.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
		}
		
		txt_title.setText("评价正文");
		String name = blog.getNickname();
		// Falls back to the username when the nickname is null or empty.
		if (name==null || name.length()<1)
		{
			name = blog.getUsername();
		}
		txt_nickname.setText(name);
		txt_piaoBlognum.setText(String.valueOf(blog.getBlogNum()));
		txt_fans.setText(String.valueOf(blog.getFansNum()));
		txt_evalName.setText(blog.getSpecialTitle());
		txt_content.setText(blog.getText());
		txt_location.setText(blog.getLocation());
		txt_client.setText(blog.getTerminal());
		// The star value arrives as a string and is turned into a float for the rating bar.
		ratingbar.setRating(UiUtils.str2float(blog.getSpecialStar()));
		
		txt_pubtime.setText(UiUtils.Millis2Time(blog.getPubtime()));
		
		
	}
	

	
	/**
	 * Uses ad position 17 and hides all three slots. When the first list with that position holds
	 * ads, they replace the contents of ads1; otherwise ads1 keeps what an earlier call left
	 * there. It returns false only when the engine has no lists or ads1 ends up empty.
	 */
	private boolean refreshAD1()
	{
		int nPosNo = 17;		//广告位
		for (int i=0; i<img_ad1.length; i++)
		{
			img_ad1[i].setVisibility(View.GONE);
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
		
		// Only the tap handlers are set here; the slots stay hidden until refreshAD1Picture finds
		// their picture files.
		for (int i=0; i<img_ad1.length && i<ads1.size(); i++)
		{
			final TAd ad = ads1.get(i);
			//设置广告点击跳转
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
		// A slot becomes visible only when its picture file exists; an IOException is printed and
		// leaves that slot's image unchanged.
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
		// Unlike the rank screen, this one keeps the static engine reference and only detaches the
		// observer, and only when this activity created the engine.
		if (isDeleteObserver)
		{
			blogEngine.setObserver(null);
		}
	}

}
