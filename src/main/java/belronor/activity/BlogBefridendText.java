/*
 * Shows one befriend blog post, handed in through the static blog field, with its author summary,
 * up to five pictures, a three-slot ad strip and a list fed from the engine's forwardlist, and
 * routes taps to profile, reply, menu, list and edit screens. onCreate asks the engine for
 * comments and, if none are cached, ads. onResume fills every view through initData. The
 * EngineObserver m_observer redraws pictures, ads or the list as the engine reports finished
 * tasks. Other screens receive the same engine through their own static fields before launch. The
 * observer is detached in onDestroy only when this activity created the engine itself.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogforwardAdapter;
import txke.control.MBottomBar;
import txke.control.MenuPop;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class BlogBefridendText extends Activity implements View.OnClickListener{
	/**
	 * Set by the caller before startActivity; initData and onClick dereference it without a null
	 * check, so it must be non-null by onResume.
	 */
	public static BefriendBlog blog;
	public static BlogEngine blogEngine;
	/**
	 * True only when initEngine had to create the engine here, so onDestroy detaches the observer
	 * only from an engine this activity owns.
	 */
	private boolean isDeleteObserver = false;
	private String topicid;
	private ImageView img_avatar,img_cert;
	private ImageView[] img_piaopic;
	private TextView txt_nickname,txt_myinfo,txt_goodNum,txt_badNum,txt_Info,txt_location,txt_client,txt_pubtime,txt_total;
	private Button btn_back,btn_good,btn_bad;
	private LinearLayout lin_blog,lin_other,lin_my;
	private ImageView[] img_ad1;
	private List<TAd> ads1;
	
	private ListView listview;
	private BlogforwardAdapter adapter;
	private List<BlogBase> list;
	private LinearLayout lin_total;
	private Button btn_lookmore;
	/**
	 * Row height from UiUtils.getListHigh; the ListView is given count times this height so it
	 * sits fully expanded inside the ScrollView, e.g. 3 rows at 80 px give 240 px.
	 */
	private int high;
	/**
	 * Share text built once in onCreate from the post text and later handed to the menu popup.
	 */
	private String text;
	
	private ScrollView mscrollView;

	private MenuPop pop;
	private Button btn_more;
	private Button btn_modify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_befriend_text);
		adapter = new BlogforwardAdapter(this);
		initEngine();
		// list is the engine's own forwardlist by reference, so clearing it drops rows left from a
		// previously shown post, and later engine updates appear in the adapter without copying.
		list  = blogEngine.forwardlist;
		list.clear();
		pop = new MenuPop(this);
		if(blog != null){
			text = "非诚勿扰“"+blog.getText()+"”来自<<示例应用>>http://wap.sample.example";
			topicid = blog.getId();
			// Requests page 1 for this topic; only runs when a post was supplied, otherwise
			// topicid stays null.
			blogEngine.getComment(topicid, null, 1);
		}
		high = UiUtils.getListHigh(this, 1);
		ads1 = new ArrayList<TAd>();
		// Ads are requested only when the engine holds none; their pictures arrive later through
		// REFRESH_AD in the observer.
		if(blogEngine.mADList.size()<1){
			blogEngine.initAd();
		}
		initControl();
	}
	/**
	 * Runs in both onCreate and onResume, so after another screen has taken over the shared
	 * engine's observer, returning here points notifications back at this activity.
	 */
	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	protected void onResume() {
		super.onResume();
		initEngine();
		// Re-fetches page 1 when the engine flags that comments changed, for example after the
		// reply screen posted.
		if(blogEngine.isNeedRefreshComment){
			blogEngine.getComment(topicid, null, 1);
		}
		// Runs on every resume, so counts, text and pictures reflect edits made on the screens
		// launched from onClick.
		initData();
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == lin_blog) {
			// Only user types 0, 1 and 3 open a profile; type 2 does nothing. The author's own
			// post opens CenterPersonal, anyone else opens CenterOther with username, nickname
			// and, if present, the avatar URL.
			if(blog.getUserType()==0 || blog.getUserType()==1 || blog.getUserType()==3){
				if(blog.getUsername().equals(SResources.userinfo.getUsername())){
					Intent intent = new Intent();
					intent.setClass(this, CenterPersonal.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", blog.getUsername());
					bundle.putString("nickname", blog.getNickname());
					if(blog.getAvatar()!=null){
						bundle.putString("avatarid", blog.getAvatar().picUrl);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}else if(blog.getUserType()==2){}
		} else if(v == btn_good) {
			// The reply screen receives the engine by static field before launch; the two buttons
			// differ only in type, 1 or 2.
			BlogInputTextBeFri.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogInputTextBeFri.class);
			Bundle bundle = new Bundle();
			bundle.putString("topicid", topicid);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(v == btn_bad) {
			BlogInputTextBeFri.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogInputTextBeFri.class);
			Bundle bundle = new Bundle();
			bundle.putString("topicid", topicid);
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(v == btn_more){
			// Popup fields are filled before init anchors it to btn_more with mode 1.
			pop.blogEngine = blogEngine;
			pop.content = text;
			pop.topicid = topicid;
			pop.username = blog.getUsername();
			pop.nickname = blog.getNickname();
			pop.init(btn_more,1);
		} else if(v == btn_lookmore){
			BlogOrganizedtourList.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogOrganizedtourList.class);
			Bundle bundle = new Bundle();
			bundle.putInt("listKind", 4);
			bundle.putString("topicid", topicid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(v == btn_modify){
			BlogBefriendInsert.blogEngine = blogEngine;
			BlogBefriendInsert.befriend = blog;
			Intent intent = new Intent();
			intent.setClass(this, BlogBefriendInsert.class);
			startActivity(intent);
		}
	}
	/**
	 * Must run before initData, which uses every field bound here; all five picture views start
	 * GONE and initData reveals one per picture.
	 */
	public void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(2, false);
		}
		
		mscrollView = (ScrollView) findViewById(R.id.scrollview);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		
		lin_blog = (LinearLayout) findViewById(R.id.lin_blog);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_cert = (ImageView) findViewById(R.id.img_cert);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_myinfo = (TextView) findViewById(R.id.txt_myinfo);
		txt_goodNum = (TextView) findViewById(R.id.txt_goodNum);
		txt_badNum = (TextView) findViewById(R.id.txt_badNum);
		txt_Info = (TextView) findViewById(R.id.txt_Info);
		txt_pubtime = (TextView) findViewById(R.id.txt_pubtime);
		txt_total = (TextView) findViewById(R.id.txt_total);
		
		lin_total = (LinearLayout) findViewById(R.id.lin_total);
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);
		img_piaopic = new ImageView[5];
		img_piaopic[0] = (ImageView) findViewById(R.id.img_piaopic1);
		img_piaopic[1] = (ImageView) findViewById(R.id.img_piaopic2);
		img_piaopic[2] = (ImageView) findViewById(R.id.img_piaopic3);
		img_piaopic[3] = (ImageView) findViewById(R.id.img_piaopic4);
		img_piaopic[4] = (ImageView) findViewById(R.id.img_piaopic5);
		for(int i=0; i<5; i++){
			img_piaopic[i].setVisibility(View.GONE);
		}
		txt_location = (TextView) findViewById(R.id.txt_location);
		txt_client = (TextView) findViewById(R.id.txt_client);
		
		btn_good = (Button) findViewById(R.id.btn_good);
		btn_bad = (Button) findViewById(R.id.btn_bad);
		btn_more = (Button) findViewById(R.id.btn_more);
		listview = (ListView) findViewById(R.id.listview);
		btn_lookmore = (Button) findViewById(R.id.btn_lookmore);
		lin_other = (LinearLayout) findViewById(R.id.lin_other);
		lin_my = (LinearLayout) findViewById(R.id.lin_my);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		
		btn_back.setOnClickListener(this);
		lin_blog.setOnClickListener(this);	
		btn_good.setOnClickListener(this);	
		btn_bad.setOnClickListener(this);	
		btn_more.setOnClickListener(this);
		btn_lookmore.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		// Avatar, ad and picture views are sized through adjustImageView with different mode
		// arguments per group.
		UiUtils.adjustImageView(BlogBefridendText.this, img_avatar, 1, 1);
		for(int i =0;i < img_ad1.length; i++){
			UiUtils.adjustImageView(this, img_ad1[i], 0, 0);
		}
		for(int i=0; i<5; i++){
			UiUtils.adjustImageView(this, img_piaopic[i], 4,0);
		}
	}
	public void initData() {
		String myusername = SResources.userinfo.getUsername();
		// Author equal to the logged-in user shows the lin_my panel with the modify button; anyone
		// else sees lin_other.
		if(blog.getUsername()!=null && blog.getUsername().equals(myusername)){
			lin_my.setVisibility(View.VISIBLE);
			lin_other.setVisibility(View.GONE);
			txt_total.setText(R.string.look_pop);
		}else{
			lin_my.setVisibility(View.GONE);
			lin_other.setVisibility(View.VISIBLE);
			txt_total.setText(R.string.befirend_pop);
		}
		// refreshAD1 is true only when ads for position 23 are held; cached pictures are shown at
		// once and the engine is asked to fetch the rest.
		if (refreshAD1()) {
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
		
		String tem_str;
		// The avatar is drawn only if already cached; no download is requested for it here.
		if(blog.getAvatar()!=null && RemoteResRefresh.exists(blog.getAvatar().picUrl)){
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// At most five pictures. Cached ones are drawn now. Missing ones get a download request
		// and the default image until REFRESH_TEXTPIC redraws them.
		for(int i=0; i<blog.getPictureList().size() && i<5; i++){
			if(RemoteResRefresh.exists(blog.getPictureList().get(i).picUrl)){
				img_piaopic[i].setVisibility(View.VISIBLE);
				try {
					img_piaopic[i].setImageBitmap(RemoteResRefresh.getpic(blog.getPictureList().get(i).picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				blogEngine.downloadpic(blog.getPictureList().get(i).picUrl);
				
				img_piaopic[i].setVisibility(View.VISIBLE);
				img_piaopic[i].setImageResource(R.drawable.img_default);
			}
		}
		String name = blog.getNickname();
		if(name==null || name.length()<1)name = blog.getUsername();
		// The raw distance is divided by 1000 and shown with two decimals, e.g. "1534" gives
		// 1.534, formatted as "1.53".
		float distance = UiUtils.str2float(blog.getDistance())/1000;
		tem_str = name +"  距离"+new DecimalFormat("#0.00").format(distance)+"公里";
		SpannableStringBuilder style = new SpannableStringBuilder(tem_str);
		int start=0;
		// The colour span covers only the name characters, leaving the distance text in the
		// default colour.
		int end = name.length();
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_nickname.setText(style);
		
	
		String education = null;
		String salary = null;
		// Education and salary are 1-based indexes into the SResources arrays; 0 or out-of-range
		// values are skipped, e.g. education 2 selects educations[1].
		if(blog.getEducation()>0 && blog.getEducation()<=SResources.educations.length){
			education = SResources.educations[blog.getEducation()-1];
		}
		if (blog.getSalary()>0 && blog.getSalary()<=SResources.salary.length) {
			salary = SResources.salary[blog.getSalary()-1];
		}
		// The info line joins only the parts present, so a post with no age, city, education or
		// salary shows an empty line.
		tem_str = "";
		if(blog.getAge()>0)tem_str = tem_str+blog.getAge()+"岁  ";
		if(blog.getCity()!=null && blog.getCity().length()>0)tem_str = tem_str + blog.getCity()+" ";
		if(education!=null)tem_str = tem_str + education+" ";
		if(salary!=null)tem_str = tem_str + salary;
		txt_myinfo.setText(tem_str);
		
		txt_goodNum.setText(String.valueOf(blog.getGoodNum()));
		txt_badNum.setText(String.valueOf(blog.getBadNum()));
		txt_Info.setText(blog.getText());
		txt_location.setText(blog.getLocation());
		txt_client.setText(blog.getTerminal());
		txt_pubtime.setText(UiUtils.Millis2Time(blog.getPubtime()));
		
		adapter.setM_list(list);
		adapter.setType(1);
		// Same sizing as the observer's list branch: a non-empty list is shown at full height with
		// the more button, an empty one hides both.
		if(list!=null && list.size()>0){
			lin_total.setVisibility(View.VISIBLE);
			btn_lookmore.setVisibility(View.VISIBLE);
			listview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,  
					adapter.getCount()*high));
		}else{
			lin_total.setVisibility(View.GONE);
			btn_lookmore.setVisibility(View.GONE);
		}
		listview.setAdapter(adapter);
		// Only the exact string "1" shows the badge; INVISIBLE keeps its layout space.
		if (blog.getAuthorized()!=null && blog.getAuthorized().equals("1")) {
			img_cert.setVisibility(View.VISIBLE);
		}else{
			img_cert.setVisibility(View.INVISIBLE);
		}
		final CharSequence[] items = {"私信TA","查看TA的主页","取消"};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This local shadows the field, so the dialog acts on the tapped row's author.
				// Item 0 opens a private message, item 1 follows the same profile rules as
				// lin_blog, and item 2 only closes the dialog.
				final BlogBase blog = list.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(BlogBefridendText.this);
				builder.setTitle("请选择要进行的操作");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if(item == 0){
				    		Intent intent = new Intent();
							intent.setClass(BlogBefridendText.this, SendPrivateMessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", blog.getUsername());
							bundle.putString("nickname", blog.getNickname());
							intent.putExtras(bundle);
							startActivity(intent);
				    	}else if(item == 1){
				    		if(blog.getUserType()==0 || blog.getUserType()==1 || blog.getUserType()==3){
								if(blog.getUsername().equals(SResources.userinfo.getUsername())){
									Intent intent = new Intent();
									intent.setClass(BlogBefridendText.this, CenterPersonal.class);
									startActivity(intent);
								}else{
									Intent intent = new Intent();
									intent.setClass(BlogBefridendText.this, CenterOther.class);
									Bundle bundle = new Bundle();
									bundle.putString("username", blog.getUsername());
									bundle.putString("nickname", blog.getNickname());
									bundle.putString("avatarid", blog.getAvatar()==null?null:blog.getAvatar().picUrl);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}else if(blog.getUserType()==2){}
				    	}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			
		});
		
	}
	/**
	 * 广告一组
	 */
	private boolean refreshAD1() {
        // Finds the first ad list whose position equals 23. If that list is empty, ads1 keeps
        // whatever it held before.
        int id;
        id = 23;
        // All slots are hidden first; refreshAD1Picture reveals only those whose picture is
        // cached.
        for (int i = 0; i < img_ad1.length; i++) {
        	img_ad1[i].setVisibility(View.GONE);
        }
        if (blogEngine.mADList == null || blogEngine.mADList.size() < 1) {
            return false;
        }
        for (int adListIndex = 0; adListIndex < blogEngine.mADList.size(); adListIndex++) {
            TAdList ads = blogEngine.mADList.get(adListIndex);
            if (ads.getAdPos() != id) {
            	continue;
            }
            if (ads.getAds() != null && ads.getAds().size() > 0) {
                ads1.clear();
                ads1.addAll(ads.getAds());
            }
            break;
        }
        if (ads1.size() < 1) {
            return false;
        }

        // Click handlers are set for at most three ads, matching the three image views.
        for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
            final TAd ad = ads1.get(i);
            img_ad1[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ad.getLink();
                    // Links that are null or one character long are ignored; others go through
                    // buildRedirectUrl and open with an ACTION_VIEW intent.
                    if (url == null || url.length() <= 1) {
                        return;
                    }
                    url = UiUtils.buildRedirectUrl(url);
                    Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(myIntent);
                }
            });
        }
        return true;
    }

    /**
     * Called from initData and again on REFRESH_AD, so slots whose picture was not cached the
     * first time appear once the engine has fetched it.
     */
    private void refreshAD1Picture() {
        Bitmap bmp;
        for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
            TAd ad = ads1.get(i);
            if (RemoteResRefresh.exists(ad.getADPic().picUrl)) {
                img_ad1[i].setVisibility(View.VISIBLE);
                try {
                    bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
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
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
        }
		// A borrowed engine keeps its observer, which the screen that now owns it may have set.
		if (isDeleteObserver) {
			blogEngine.setObserver(null);
		}
		m_observer = null;
	}
	private EngineObserver m_observer = new EngineObserver() {
		@Override
		public void NotifyDataProcess(int taskID, int percent) {
		}
		public void NotifyDataResult(int taskID) {
			// Unlike initData, a picture still not cached here is hidden instead of showing the
			// default image.
			if(taskID==BlogEngine.REFRESH_TEXTPIC){
				if(blog.getPictureList()!=null){
	    			for(int i=0; i<blog.getPictureList().size() && i<5; i++){
	    				if(RemoteResRefresh.exists(blog.getPictureList().get(i).picUrl)){
	    					img_piaopic[i].setVisibility(View.VISIBLE);
	    					try {
	    						img_piaopic[i].setImageBitmap(RemoteResRefresh.getpic(blog.getPictureList().get(i).picUrl));
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    				}else{
	    					img_piaopic[i].setVisibility(View.GONE);
	    				}
	    			}
				}
    		}else if(taskID==BlogEngine.REFRESH_AD){
    			refreshAD1Picture();
    		}else if(taskID == BlogEngine.MSGWHAT_ADDFOLLOW){
    			Toast.makeText(BlogBefridendText.this, "关注成功", Toast.LENGTH_SHORT).show();
    		}else if(taskID == BlogEngine.MSGWHAT_ADDFAVOR){
    			Toast.makeText(BlogBefridendText.this, "收藏成功", Toast.LENGTH_SHORT).show();
    		}else{
    			// Any other task id is treated as a change to the list. The ScrollView's visible
    			// rectangle is saved before the ListView is resized and restored afterwards, so
    			// the page does not jump.
    			Rect rect=new Rect();
	        	mscrollView.getLocalVisibleRect(rect);
    			adapter.notifyDataSetChanged();
    			if(list!=null && list.size()>0){
    				lin_total.setVisibility(View.VISIBLE);
    				btn_lookmore.setVisibility(View.VISIBLE);
        			listview.setLayoutParams(new LinearLayout.LayoutParams(
        					LinearLayout.LayoutParams.FILL_PARENT,  
        					adapter.getCount()*high));
        		}else{
        			lin_total.setVisibility(View.GONE);
        			btn_lookmore.setVisibility(View.GONE);
        		}
        		mscrollView.scrollTo(rect.left, rect.top);
    		}
			
		};
	};
}
