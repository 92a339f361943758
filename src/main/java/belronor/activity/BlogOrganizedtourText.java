/*
 * Shows one organized-tour post, read from the static field blog, with three tabs of signed-up
 * users, evaluations and consultations, using the shared static BlogEngine for downloads and
 * caching. onCreate clears the engine's lists, decides whether the current user counts as signed,
 * builds the views in initControl and requests only the signed-up list. onResume re-attaches the
 * observer, refetches the evaluation and consultation lists when the engine marks them stale, and
 * fills the views in initData. Engine results come back through m_observer.NotifyDataResult by
 * task id; each list result is copied into this screen's own list, and that list view is resized
 * to fit inside the outer ScrollView. Signing up goes through BlogInputText with request code
 * SIGN, then onActivityResult calls groupSign, and the MSGWHAT_SIGNUP result switches the screen
 * to evaluation mode.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogAdviceAdapter;
import txke.adapter.BlogEvaluationAdapter;
import txke.adapter.BlogSignedAdapter;
import txke.control.MBottomBar;
import txke.control.MenuPop;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.OrganizedTourBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * One OnClickListener serves every button and the author header; onClick tells them apart by
 * comparing view identity with the stored fields.
 */
public class BlogOrganizedtourText  extends Activity implements View.OnClickListener{
	/**
	 * Request code passed to startActivityForResult for the sign-up form and checked again in
	 * onActivityResult.
	 */
	public static final int SIGN = 1;
	/**
	 * Set when the user is in the group, is the post's author, or the engine already records this
	 * group as signed; it turns the enrollment button into the evaluation entry and reveals the
	 * author's contact.
	 */
	private boolean isSigned= false;
	/**
	 * Set on the first visit to the evaluation tab so that visit starts the download only once per
	 * screen instance; later refreshes come from onResume.
	 */
	private boolean bevalutaiondownload=false;
	/**
	 * Same one-time guard for the consultation tab's first download.
	 */
	private boolean bconsultdownload=false;
	/**
	 * Shared across screens: a caller may set it before starting this one, otherwise initEngine
	 * creates it, and it is handed to other screens by assigning their static fields.
	 */
	public static BlogEngine blogEngine;
	/**
	 * Must be set before the activity starts; onCreate and initControl read it without a null
	 * check.
	 */
	public static OrganizedTourBlog blog;
	/**
	 * Picture returned by the sign-up form, passed on to groupSign.
	 */
	private Bitmap pic;

	private ImageView img_avatar;
	private ImageView img_cert;
	private TextView txt_nickname;
	private TextView txt_taobaocredit;
	/**
	 * Five icon slots for the credit level; initData fills the first (n-1)%5+1 of them.
	 */
	private ImageView[] img_taobaocredit;
	/**
	 * Three ad image slots, filled from ads1 in index order.
	 */
	private ImageView[] img_ad1;
	private TextView txt_contact;
	private LinearLayout lin_blog;

	private TextView txt_piaoboinfo;
	
	private TextView txt_maxnum;
	private TextView txt_expiration;
	private ImageView img_piaobo;
	
	private TextView txt_location;
	private TextView txt_client;
	

	private Button btn_piaobolist;
	private Button btn_enrollment;
	private Button btn_advice;
	private Button btn_more;
	private Button btn_lookmore;
	private TextView txt_pubtime;
	private TextView txt_piaonum;
	private TextView txt_fannum;
	
	private TabWidget tw;
	
	/**
	 * Row heights in pixels; a list's height is set to rows times this so the whole list shows
	 * inside the ScrollView without its own scrolling.
	 */
	private int high_signed ;
	private int high_advice ;
	private int high_eval ;
	
	private ScrollView mscrollView;
	private TabHost tabHost;
	private ListView listview_signed;
	private ListView listview_evaluation;
	private ListView listview_advice;
	private List<BlogBase> signedList;
	private BlogSignedAdapter signedAdapter;
	private List<BlogBase> adviceList;
	private BlogAdviceAdapter adviceAdapter;
	private List<BlogBase> evaluationList;
	/**
	 * Ads of ad position 12, copied from the engine by refreshAD1 and drawn by refreshAD1Picture.
	 */
	private List<TAd> ads1;
	private BlogEvaluationAdapter evaluationAdapter;
	private int tabid;
	private MenuPop pop;
	private String content;
	private String mobile;
	private String qq;
	private String text;
	private String topicid;
	private String username;
	private String nickname;
	/**
	 * groupid drives the list downloads while groupId drives sign-up and recordSignList; both are
	 * set from blog.getGroupid().
	 */
	private String groupid=null;
	private String groupId;
	/**
	 * True only when this instance created the engine, so onDestroy clears the static field only
	 * for an engine it owns.
	 */
	private boolean isDeleteObserver = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.blog_organizedtour_text);

          // Row heights are computed once here, before any list result can arrive and use them.
          high_signed = UiUtils.getListHigh(BlogOrganizedtourText.this, 10);
          high_advice = UiUtils.getListHigh(BlogOrganizedtourText.this, 1);
          high_eval = UiUtils.getListHigh(BlogOrganizedtourText.this, 11);
          signedAdapter = new BlogSignedAdapter(BlogOrganizedtourText.this);
          evaluationAdapter = new BlogEvaluationAdapter(BlogOrganizedtourText.this);
          adviceAdapter = new BlogAdviceAdapter(BlogOrganizedtourText.this);
          
          
          // Must run before the first use of blogEngine below, since it creates the engine when
          // none was passed in.
          initEngine();
          ads1 = new ArrayList<TAd>();
  		// Loads the ad lists only when the engine has none yet; refreshAD1 in initData reads them.
  		if(blogEngine.mADList.size()<1) {
  			blogEngine.initAd();
  		}
         groupId = blog.getGroupid();
  		
  		signedList = new ArrayList<BlogBase>();
  		evaluationList = new ArrayList<BlogBase>();
		adviceList = new ArrayList<BlogBase>();
		
		// The engine's lists are shared between screens, so clearing them keeps another group's
		// entries from being copied in before this group's downloads return.
		blogEngine.signUplist.clear();
		blogEngine.advicelist.clear();
		blogEngine.evaluationlist.clear();
		// && binds tighter than ||, so this is (inGroup is non-null and "1") or the author is the
		// current user or the engine has this group signed; blog.username must be non-null here.
		if(blog.inGroup!=null&&blog.inGroup.equals("1")||blog.username.equals(UiUtils.getCurUserName(this))||blogEngine.isGroupIsSign(blog.getGroupid())){
			isSigned = true;
		}
		pop = new MenuPop(this);
        initControl();
        // Share text handed to the MenuPop when the more button is pressed.
        text = "组团拼团"+blog.getText()+"来自<<旅伴>>http://wap.travel.example";
        topicid = blog.getId();
        username = blog.getUsername();
        nickname = blog.getNickname();
        groupid = blog.getGroupid();
        //默认加载已报名列表
        blogEngine.downloadSignupList(groupid,null,1);

    }
    
    //初始化引擎 
    private void initEngine() {
		// A reused engine only gets this screen's observer, replacing whatever screen observed it
		// last.
		if(blogEngine!=null) {
			blogEngine.setObserver(m_observer);
		}else{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(BlogOrganizedtourText.this);
			blogEngine.setObserver(m_observer);
		}
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	// Re-attaches the observer that onPause removed, and recreates the engine if the static
    	// field was cleared meanwhile.
    	initEngine() ;
    	// Stale flags held on the engine trigger a refetch so lists changed on another screen show
    	// current data on return.
    	if(blogEngine.isNeedRefreshEvaluat) {
	        blogEngine.downloadSignupEvalutationList(groupid,null, 1);
    	}
    	if(blogEngine.isNeedRefreshConsult){
	        blogEngine.downloadSignupConsultList(groupid,null,1);
    	}
		// Runs on every resume, so adapters, item listeners and post fields are bound again each
		// time the screen comes back.
		initData();
    }
	@Override
    protected void onPause() {
    	super.onPause();
    	// Detaches so results that arrive while paused do not update this screen's views; onResume
    	// attaches again.
    	blogEngine.setObserver(null);
    }
	/**
	 * Receives engine results by task id; progress callbacks are ignored.
	 */
	private EngineObserver m_observer= new EngineObserver(){
		@Override
		public void NotifyDataProcess(int taskId,int percent){
	
		}
		@Override
		public void NotifyDataResult(int taskId) {

			// Each list branch saves the visible rectangle, replaces the local list with the
			// engine's copy, updates the tab title with the engine's total, shows the more button
			// only when that tab is current, sets the height to rows times row height (4 rows at
			// 120 px gives 480 px), then scrolls back to the saved spot so the resize does not
			// move the page.
			if(taskId==BlogEngine.MSGWHAT_SIGNUPLIST){
				//已报名列表下载完成
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				signedList.clear();
				signedList.addAll(blogEngine.signUplist);
				signedAdapter.notifyDataSetChanged();
				if(signedList!=null&&signedList.size()>0){
					// The tab title is the android.R.id.title view inside the tab child; indices
					// 0, 1 and 2 follow the addTab order in initControl: signed, evaluation,
					// consultation.
					TextView txt_sign = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
					txt_sign.setText("已报名:"+blogEngine.totalSign+"人");
					if(tabHost.getCurrentTab()==0) btn_lookmore.setVisibility(View.VISIBLE);
					listview_signed.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							signedList.size()*high_signed));
				}else if(tabHost.getCurrentTab()==0) {
					btn_lookmore.setVisibility(View.GONE);
				}
				mscrollView.scrollTo(rect.left, rect.top);
			}else if(taskId==BlogEngine.MSGWHAT_ADVICELIST){
				//咨询列表下载完成
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				adviceList.clear();
				adviceList.addAll(blogEngine.advicelist);
				adviceAdapter.notifyDataSetChanged();
				if(adviceList!=null&&adviceList.size()>0){
					// Consultation is tab index 2, not 1.
					TextView txt_consult = (TextView)tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
					txt_consult.setText("咨询:"+blogEngine.totalConsult+"人");
					if(tabHost.getCurrentTab()==2) btn_lookmore.setVisibility(View.VISIBLE);
					listview_advice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							adviceList.size()*high_advice));
				}else if(tabHost.getCurrentTab()==2) {
					btn_lookmore.setVisibility(View.GONE);
				}
				mscrollView.scrollTo(rect.left, rect.top);
			}else if(taskId==BlogEngine.MSGWHAT_EVALUATIONLIST){
				//评价列表下载完成
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				evaluationList.clear();
				evaluationList.addAll(blogEngine.evaluationlist);
				evaluationAdapter.notifyDataSetChanged();
				if(evaluationList!=null&&evaluationList.size()>0){
					// Evaluation is tab index 1.
					TextView txt_evaluat = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
					txt_evaluat.setText("评价:"+blogEngine.totalEvaluat+"人");
					if(tabHost.getCurrentTab()==1) btn_lookmore.setVisibility(View.VISIBLE);
					listview_evaluation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							evaluationList.size()*high_eval));
				} else if(tabHost.getCurrentTab()==1) {
					btn_lookmore.setVisibility(View.GONE);
				}
				mscrollView.scrollTo(rect.left, rect.top);
			}else if(taskId==BlogEngine.MSGWHAT_SIGNUP){
				Toast.makeText(BlogOrganizedtourText.this, "报名成功！", Toast.LENGTH_SHORT).show();
				//将本条信息加入已报名列表
				blogEngine.recordSignList(groupId);

				btn_enrollment.setText(BlogOrganizedtourText.this.getResources().getString(R.string.evaluation));
				if(blog.getMobile()!=null&&blog.getMobile().length()>0){
					txt_contact.setText( "手机:"+ blog.getMobile());
				}else if(blog.getQq()!=null&&blog.getQq().length()>0){
					txt_contact.setText("QQ:"+blog.getQq());
				}
				isSigned =true;
				signedAdapter.setsigned();
				signedAdapter.notifyDataSetChanged();
		       //刷新已报名的列表
				blogEngine.isNeedRefreshSign = true;
				blogEngine.downloadSignupList(groupid,null,1);
			}else if(taskId==BlogEngine.REFRESH_TEXTPIC){
				//如果存在票薄的图片,刷新界面
				if(RemoteResRefresh.exists(blog.getImage().picUrl)){
					img_piaobo.setVisibility(View.VISIBLE);
					try {
						img_piaobo.setImageBitmap(RemoteResRefresh.getpic(blog.getImage().picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					img_piaobo.setVisibility(View.GONE);
				}
			
			}else if(taskId==BlogEngine.REFRESH_SIGNLISTPIC){
				signedAdapter.notifyDataSetChanged();
			}else if(taskId==BlogEngine.REFRESH_ADVICELISTPIC){
				adviceAdapter.notifyDataSetChanged();
			}else if(taskId==BlogEngine.REFRESH_EVALUATIONLISTPIC){
				evaluationAdapter.notifyDataSetChanged();
			}else if(taskId == BlogEngine.REFRESH_AD) {
				refreshAD1Picture();
			}else if(taskId == BlogEngine.MSGWHAT_ADDFOLLOW) {
				Toast.makeText(BlogOrganizedtourText.this, "关注成功！", Toast.LENGTH_SHORT).show();
			}else if(taskId == BlogEngine.MSGWHAT_ADDFAVOR){
				Toast.makeText(BlogOrganizedtourText.this, "收藏成功！", Toast.LENGTH_SHORT).show();
			}
		}

	};
    @Override
	public void onClick(View v) {
    	// btn_piaobolist is bound to R.id.btn_back, so it just closes this screen.
    	if(v==btn_piaobolist){
    		finish();
    	}else if(v==lin_blog) {
    		//跳转到发表者个人页
            if(blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3){
            	if(blog.getUsername().equals(SResources.userinfo.getUsername())){
				Intent intent = new Intent();
				intent.setClass(BlogOrganizedtourText.this, CenterPersonal.class);
				startActivity(intent);	
            	}else{
            		Intent intent = new Intent();
    				intent.setClass(BlogOrganizedtourText.this, CenterOther.class);
    				Bundle bundle = new Bundle();
    				bundle.putString("username",blog.getUsername());
    				bundle.putString("nickname",blog.getNickname());
    				bundle.putString("avatarid",blog.getAvatar()==null?null:blog.getAvatar().picUrl);
    				intent.putExtras(bundle);
    				startActivity(intent);	
            	}
            }else if(blog.getUserType()==2){
    			
            }
    	}else if(v==btn_enrollment) {
    		// A signed user opens the input screen in type 4 with the group id and no result is
    		// awaited; an unsigned user goes through the expiry check and the sign-up form.
    		if(isSigned==true){
    		    //跳转到编辑评价页面
    			BlogInputText.blogEngine = blogEngine;
    			Intent intent = new Intent();
    			intent.setClass(BlogOrganizedtourText.this, BlogInputText.class);
    			Bundle bundle = new Bundle();
    			bundle.putInt("type", 4);
    			 bundle.putString("topicid", blog.getGroupid());
    			intent.putExtras(bundle);
    			startActivity(intent);

    		}else {
				//如果现在时间超过过期时间
    	     	long overDuetime = UiUtils.str2long(blog.getOverDueTime());
				// The expiry is compared in seconds against the clock: with overDueTime 1000000
				// and a current time of 1000001 s the group counts as expired and no form opens.
				if(System.currentTimeMillis()/1000>overDuetime){
					Toast.makeText(BlogOrganizedtourText.this, "该团已过期！", Toast.LENGTH_SHORT).show();	
				}else {
					Intent intent = new Intent();
					intent.setClass(BlogOrganizedtourText.this, BlogInputText.class);
					// The engine is passed through the form's static field; type 1 returns
					// content, mobile, qq and pic to onActivityResult under SIGN.
					BlogInputText.blogEngine = blogEngine;
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, SIGN);
				}
       		}

    	}else if(v==btn_advice) {
    		  //跳转到编辑咨询页面
    		BlogInputText.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogOrganizedtourText.this, BlogInputText.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			 bundle.putString("topicid", blog.getGroupid());
			intent.putExtras(bundle);
			startActivity(intent);

    	}else if(v == btn_more) {
        	// The menu gets the engine, share text and author ids before init anchors it on the
        	// more button; menu mode 1 is passed through.
        	pop.blogEngine = blogEngine;
			pop.content=text;
			pop.topicid=topicid;
			pop.nickname=nickname;
			pop.username=username;
			pop.init(btn_more,1);
    	}else if(v==btn_lookmore){
    		// The current tab picks the full-list kind: tab 0 gives listKind 3 with the signed
    		// flag, tab 1 gives 2, tab 2 gives 1 with the organizer's username.
    		int id = tabHost.getCurrentTab();
    		if(id == 0){
	    		//查看更多已报名列表
    			BlogOrganizedtourList.blogEngine = blogEngine;
	    		Intent intent = new Intent();
	    		intent.setClass(BlogOrganizedtourText.this, BlogOrganizedtourList.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("listKind",3);
	    		bundle.putString("topicid", blog.getGroupid());//需要传递主题编号参数
	    		bundle.putBoolean("issigned", isSigned);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
    		}else if(id==1){
    			
    			BlogOrganizedtourList.blogEngine = blogEngine;
    			//查看更多评价列表
	    		Intent intent = new Intent();
	    		intent.setClass(BlogOrganizedtourText.this, BlogOrganizedtourList.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("listKind", 2);
	    		bundle.putString("topicid", blog.getGroupid());//需要传递主题编号参数
	    		intent.putExtras(bundle);
	    		startActivity(intent);
    		}else if(id==2){
    			//查看更多咨询列表
	    		BlogOrganizedtourList.blogEngine = blogEngine;
	    		Intent intent = new Intent();
	    		intent.setClass(BlogOrganizedtourText.this, BlogOrganizedtourList.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("listKind", 1);
	    		bundle.putString("topicid", blog.getGroupid());//需要传递主题编号参数
	    		bundle.putString("organiger", blog.getUsername());
	    		intent.putExtras(bundle);
	    		startActivity(intent);
    		}
    	}
    }
    //重写onActivityResult方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful sign-up form reaches groupSign; data is read without a null check, and
    	// the outcome arrives later as MSGWHAT_SIGNUP.
    	if(requestCode==SIGN&&resultCode==RESULT_OK){
    		Bundle bundle = data.getExtras();
    		content=bundle.getString("content");
    		mobile=bundle.getString("mobile");
    		qq=bundle.getString("qq");
    		pic=(Bitmap)bundle.getParcelable("pic");
			blogEngine.groupSign(BlogOrganizedtourText.this,content,groupId,qq,mobile,pic);
    	}
    }
    
    
	public void initControl() {
    	
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		// The bottom bar is optional in the layout, so it is configured only when found.
		if(mb!=null) mb.setParent(2,false);
		
        mscrollView = (ScrollView)findViewById(R.id.scrollview);
		btn_piaobolist = (Button)findViewById(R.id.btn_back);
    	
    	img_avatar = (ImageView)findViewById(R.id.img_avatar);
    	img_cert= (ImageView)findViewById(R.id.img_cert);
    	
    	txt_nickname= (TextView)findViewById(R.id.txt_nickname);
		txt_taobaocredit= (TextView)findViewById(R.id.txt_taobaocredit);

		img_taobaocredit = new ImageView[5];
		img_taobaocredit[0] = (ImageView)findViewById(R.id.img_taobaocredit1);
		img_taobaocredit[1] = (ImageView)findViewById(R.id.img_taobaocredit2);
		img_taobaocredit[2] = (ImageView)findViewById(R.id.img_taobaocredit3);
		img_taobaocredit[3] = (ImageView)findViewById(R.id.img_taobaocredit4);
		img_taobaocredit[4] = (ImageView)findViewById(R.id.img_taobaocredit5);

		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
    	
    	txt_contact = (TextView)findViewById(R.id.txt_contact);
    	lin_blog = (LinearLayout) findViewById(R.id.lin_blog);

    	txt_piaoboinfo = (TextView)findViewById(R.id.txt_piaoboinfo);
    	
    	txt_maxnum = (TextView)findViewById(R.id.txt_maxnum);
    	txt_expiration =  (TextView)findViewById(R.id.txt_expiration);
    	img_piaobo = (ImageView)findViewById(R.id.img_piaobo);

    	txt_location = (TextView)findViewById(R.id.txt_location);
    	txt_client = (TextView)findViewById(R.id.txt_client);

    	btn_enrollment = (Button)findViewById(R.id.btn_enrollment);
    	btn_advice = (Button)findViewById(R.id.btn_advice);
    	btn_more = (Button)findViewById(R.id.btn_more);
    	btn_lookmore = (Button)findViewById(R.id.btn_lookmore);
    	txt_pubtime =  (TextView)findViewById(R.id.txt_pubtime);
    	txt_piaonum =  (TextView)findViewById(R.id.txt_blognum);
    	txt_fannum = (TextView)findViewById(R.id.txt_fannum);
    	// The author viewing their own post gets no enroll, consult or more buttons.
    	if(blog.getUsername().equals(SResources.userinfo.getUsername())){
    		btn_enrollment.setVisibility(View.GONE);
    		btn_advice.setVisibility(View.GONE);
    		btn_more.setVisibility(View.GONE);
    	}
		
	    tabHost = (TabHost)findViewById(R.id.tabhost);
	    // setup() must run before addTab because the TabHost is found in a plain Activity layout.
	    tabHost.setup(); //初始化TabHost容器
	    LayoutInflater inflater_tab1 = LayoutInflater.from(this);
	    // The three list layouts are inflated into the tab content first so the setContent ids
	    // below resolve.
	    inflater_tab1.inflate(R.layout.tab_listview1, tabHost.getTabContentView());
	    inflater_tab1.inflate(R.layout.tab_listview2, tabHost.getTabContentView());
	    inflater_tab1.inflate(R.layout.tab_listview3, tabHost.getTabContentView());
	    // Tab order fixes the indices 0, 1, 2 used by the observer, the more button and the
	    // background selectors; these first titles use counts from the post and are replaced by
	    // engine totals once lists arrive.
	    tabHost.addTab(tabHost.newTabSpec("tab_signed")
	    		.setIndicator("已报名:"+blog.getEnrollNum()+"人") //标题
	    		.setContent(R.id.listview_signed));     //真正显示内容
	    tabHost.addTab(tabHost.newTabSpec("tab_evaluation")
	    		.setIndicator("评价:"+blog.commentNum+"人")
	    		.setContent(R.id.listview_evaluation));
	    tabHost.addTab(tabHost.newTabSpec("tab_advice")
	    		.setIndicator("咨询:"+blog.consultNum+"人")
	    		.setContent(R.id.listview_advice));
	    tw = tabHost.getTabWidget();
	    tw.setCurrentTab(0);
	    // Each tab gets a 50 px height, a hidden icon, centered content, selector-driven title
	    // colors and 16 sp text.
	    for (int i = 0; i < tw.getChildCount(); i++) {
	    	RelativeLayout tabItem = (RelativeLayout)tw.getChildAt(i);
	    	ViewGroup.LayoutParams  lp = tabItem.getLayoutParams();
	    	lp.height = 50;
	    	tabItem.setLayoutParams(lp);
	    	tabItem.findViewById(android.R.id.icon).setVisibility(View.GONE);
	    	tabItem.setGravity(Gravity.CENTER);
	    	
	        TextView  tv = (TextView) tabItem.findViewById(android.R.id.title);
	        tv.setTextColor(this.getResources().getColorStateList(R.drawable.text_selector));
	        tv.setTextSize(16);
	    	// Reflection sets TabWidget's private bottom strip fields to a transparent drawable;
	    	// if the fields are missing the exception is only printed and the tabs keep their
	    	// default strips.
	    	Field  mBottomLeftStrip;
			try {
				mBottomLeftStrip = tw.getClass().getDeclaredField("mBottomLeftStrip");

		    	Field  mBottomRightStrip = tw.getClass().getDeclaredField("mBottomRightStrip");
		    	
		    	if(!mBottomLeftStrip.isAccessible()) { //是否可访问，不是public的解析后需要设置这个属性为ture
			    	mBottomLeftStrip.setAccessible(true);
		    	}
            if(!mBottomRightStrip.isAccessible()) {
            	mBottomRightStrip.setAccessible(true);
            }
            
        		mBottomLeftStrip.set(tw ,this.getResources().getDrawable(R.color.trans));
        		mBottomRightStrip.set(tw ,this.getResources().getDrawable(R.color.trans));
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    // Left, center and right backgrounds match the three tab positions.
	    tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_left_selector);
	    tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_center_selector);
	    tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_right_selector);
	    
	    listview_signed = (ListView)findViewById(R.id.listview_signed);
	    listview_evaluation = (ListView)findViewById(R.id.listview_evaluation);
	    listview_advice = (ListView)findViewById(R.id.listview_advice);

	    
    	btn_piaobolist.setOnClickListener(this);
    	btn_enrollment.setOnClickListener(this);
    	btn_advice.setOnClickListener(this);
    	btn_more.setOnClickListener(this);
    	lin_blog.setOnClickListener(this);
    	btn_lookmore.setOnClickListener(this);
    	
    	// On each tab change the more button reflects whether that tab's list has rows, and the
    	// first visit to the evaluation or consultation tab starts its download once.
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				Log.i("tab", tabId);
			 if("tab_signed".equals(tabId)){
				 tabid = 0;
				 if(signedList!=null&&signedList.size()>0){
					 btn_lookmore.setVisibility(View.VISIBLE);
				 }else {
					 btn_lookmore.setVisibility(View.GONE);
				 }
			 }else if("tab_evaluation".equals(tabId)){
				 tabid = 1;
				if(bevalutaiondownload==false){
					bevalutaiondownload=true;
		        blogEngine.downloadSignupEvalutationList(groupid,null,1);
				}
				 if(evaluationList!=null&&evaluationList.size()>0){
					 btn_lookmore.setVisibility(View.VISIBLE);
				 }else {
					 btn_lookmore.setVisibility(View.GONE);
				 }
			 }else if("tab_advice".equals(tabId)){
				 if(bconsultdownload == false){
				 blogEngine.downloadSignupConsultList(groupid,null,1);
				 bconsultdownload=true;
				 }
				 tabid = 2;
				 if(adviceList!=null&&adviceList.size()>0){
					 btn_lookmore.setVisibility(View.VISIBLE);
				 }else {
					 btn_lookmore.setVisibility(View.GONE);
				 }
			 }
			}
    	});
    	
    	UiUtils.adjustImageView(this,img_avatar,1,1);
    	UiUtils.adjustImageView(this,img_piaobo,4,0);
    	
    	UiUtils.adjustImageView(this,img_ad1[0],0,0);
    	UiUtils.adjustImageView(this,img_ad1[1],0,0);
    	UiUtils.adjustImageView(this,img_ad1[2],0,0);
    }
    
	public void initData(){
		// When ads for the slot exist, cached pictures are drawn now and the engine is asked to
		// fetch the rest, which later arrive as REFRESH_AD.
		if(refreshAD1()){
  			 refreshAD1Picture();
  			 blogEngine.refreshTAdPicture(ads1);
  		}

		// INVISIBLE rather than GONE keeps the certificate icon's space so the header layout does
		// not shift.
		if(blog.getAuthorized()!=null&&blog.getAuthorized().equals("1")){
			img_cert.setVisibility(View.VISIBLE);
		}else {
			img_cert.setVisibility(View.INVISIBLE);
		}
		
    	if(blog!=null){

    		// The avatar is set only when already cached; no download is requested here.
    		if(blog.getAvatar()!=null && RemoteResRefresh.exists(blog.getAvatar().picUrl)){
    			try {
    				img_avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    		}
    		
        	String  name= blog.getNickname();
        	// A missing or empty nickname falls back to the username.
        	if(name==null||name.length()<1){
        		name = blog.getUsername();
        	}
    		
    		txt_nickname.setText(name);
    		
    		txt_piaonum.setText("漂博:"+String.valueOf(blog.getBlogNum()));
    		txt_fannum.setText("粉丝:"+String.valueOf(blog.getFansNum()));
    		
    		// A credit of n shows (n-1)%5+1 icons of kind (n-1)/5: n=7 gives two icons of kind 1,
    		// n=5 gives five icons of kind 0; zero or less hides the credit label.
    		if(blog.getTaobaocredit()>0){
    		int[] img_taobao = new int[4];
    		img_taobao[0] = R.drawable.taobao_xin;
    		img_taobao[1] = R.drawable.taobao_zuan;
    		img_taobao[2] = R.drawable.taobao_s_cap;
    		img_taobao[3] = R.drawable.taobao_h_cap;
    		int taobao_num = blog.getTaobaocredit();
    		int num =(taobao_num-1)%5+1;
    		int taobao_type = (taobao_num-1)/5;
    		for(int i=0;i<num;i++){
    			img_taobaocredit[i].setImageResource(img_taobao[taobao_type]);
    		}
    		}else {
    			txt_taobaocredit.setVisibility(View.GONE);
    		}
    		
    		// With an image URL the picture is shown from cache, or a download is started and a
    		// placeholder shown until REFRESH_TEXTPIC; without a URL the image is hidden.
    		if(blog.getImage().picUrl!=null&&blog.getImage().picUrl.length()>0){
    		//显示图片
			if(blog.getImage()!=null && RemoteResRefresh.exists(blog.getImage().picUrl)){
				img_piaobo.setVisibility(View.VISIBLE);
			try {
				img_piaobo.setImageBitmap(RemoteResRefresh.getpic(blog.getImage().picUrl));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			}else {
				//引擎发送下载图片命令
				blogEngine.downloadpic(blog.getImage().picUrl);
				img_piaobo.setVisibility(View.VISIBLE);
				img_piaobo.setImageResource(R.drawable.img_default);
			}
    		}else {
    			img_piaobo.setVisibility(View.GONE);
    		}
    		
    		// The span runs from 0 to the destination length plus 2, covering both # marks:
    		// destination "abc" gives "#abc#..." colored over indices 0 to 5.
    		String tem = "#"+blog.getDestination()+"#"+blog.getText();
    		SpannableStringBuilder style=new SpannableStringBuilder(tem); 
    		int start=0;
    		int end=blog.getDestination().length()+2;
    		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		txt_piaoboinfo.setText(style);
    		
    		txt_maxnum.setText(String.valueOf(blog.getMaxNum()));
    		txt_expiration.setText(UiUtils.Millis2Time(blog.getOverDueTime()));
    		txt_location.setText(blog.getLocation());
    		txt_client.setText(blog.getTerminal());
    		
    		txt_pubtime.setText(UiUtils.Millis2Time(blog.getPubtime()));
    	}
    	
    	
    	//设置已报名的列表adapter
    	signedAdapter.setType(1);
    	signedAdapter.setM_list(signedList);
    	// Height is set only for a non-empty list; an empty list keeps its layout height.
    	if(signedList!=null && signedList.size()>0){
    	listview_signed.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		signedAdapter.getCount()*high_signed));
    	}
    	listview_signed.setAdapter(signedAdapter);
    	// A signed user sees the contact as mobile first, then QQ, else an empty string; others
    	// see the notes text instead.
    	if(isSigned==true){
			btn_enrollment.setText(this.getResources().getString(R.string.evaluation));
			String contactMode="";
			if(blog.getMobile()!=null&&blog.getMobile().length()>0){
				contactMode = "手机:"+ blog.getMobile();
			}else if(blog.getQq()!=null&&blog.getQq().length()>0){
				contactMode = "QQ:"+blog.getQq();
				}
			txt_contact.setText(contactMode);
			signedAdapter.setsigned();
			signedAdapter.notifyDataSetChanged();
    	}else {
    		txt_contact.setText(this.getResources().getString(R.string.notes));
    	}
    	
    	// Shared by the signed and evaluation item dialogs: index 0 opens a private message, 1
    	// opens the profile, and the last entry only closes the dialog.
    	final CharSequence[] items = {"私信TA","查看TA的主页","取消"};
    	listview_signed.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// This local blog shadows the field and is the tapped row, not the post.
				final BlogBase blog = signedList.get(arg2);
				 AlertDialog.Builder builder = new AlertDialog.Builder(BlogOrganizedtourText.this);
				    builder.setTitle("请选择要进行的操作");
				    builder.setItems(items , new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int item) {
				        	if(item==0){
								   Intent intent = new Intent();
								   intent.setClass(BlogOrganizedtourText.this, SendPrivateMessageActivity.class);
								   Bundle bundle = new Bundle();
								   bundle.putString("username", blog.getUsername());
								   bundle.putString("nickname", blog.getNickname());
								   intent.putExtras(bundle);
								   startActivity(intent);
							   }else if (item==1){
									// Same profile routing as the author header, applied to the
									// tapped user.
									if(blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3){
						            	if(blog.getUsername().equals(SResources.userinfo.getUsername())){
										Intent intent = new Intent();
										intent.setClass(BlogOrganizedtourText.this, CenterPersonal.class);
										startActivity(intent);	
						            	}else{
						            		Intent intent = new Intent();
						    				intent.setClass(BlogOrganizedtourText.this, CenterOther.class);
						    				Bundle bundle = new Bundle();
						    				bundle.putString("username",blog.getUsername());
						    				bundle.putString("nickname",blog.getNickname());
						    				bundle.putString("avatarid",blog.getAvatar()==null?null:blog.getAvatar().picUrl);
						    				intent.putExtras(bundle);
						    				startActivity(intent);	
						            	}
						            }else if(blog.getUserType()==2){
						    
						            }
							   }
				        }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
				    
			}
    		
    	});
    	
    	evaluationAdapter.setType(1);
    	evaluationAdapter.setM_list(evaluationList);
    	if(evaluationList!=null && evaluationList.size()>0){
    	listview_evaluation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		evaluationAdapter.getCount()*high_eval));
    	}
    	listview_evaluation.setAdapter(evaluationAdapter);
    	listview_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Again a local blog taken from the tapped evaluation row.
				final BlogBase blog = evaluationList.get(arg2);
				 AlertDialog.Builder builder = new AlertDialog.Builder(BlogOrganizedtourText.this);
				    builder.setTitle("请选择要进行的操作");
				    builder.setItems(items , new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int item) {
				        	if(item==0){
								   Intent intent = new Intent();
								   intent.setClass(BlogOrganizedtourText.this, SendPrivateMessageActivity.class);
								   Bundle bundle = new Bundle();
								   bundle.putString("username", blog.getUsername());
								   bundle.putString("nickname", blog.getNickname());
								   intent.putExtras(bundle);
								   startActivity(intent);
							   }else if(item==1){
									if(blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3){
						            	if(blog.getUsername().equals(SResources.userinfo.getUsername())){
										Intent intent = new Intent();
										intent.setClass(BlogOrganizedtourText.this, CenterPersonal.class);
										startActivity(intent);	
						            	}else{
						            		Intent intent = new Intent();
						    				intent.setClass(BlogOrganizedtourText.this, CenterOther.class);
						    				Bundle bundle = new Bundle();
						    				bundle.putString("username",blog.getUsername());
						    				bundle.putString("nickname",blog.getNickname());
						    				bundle.putString("avatarid",blog.getAvatar()==null?null:blog.getAvatar().picUrl);
						    				intent.putExtras(bundle);
						    				startActivity(intent);	
						            	}
						            }else if(blog.getUserType()==2){
						    
						            }
							   }
				        }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
			}
    		
    	});
		adviceAdapter.setM_list(adviceList);
    	adviceAdapter.setType(1);
    	if(adviceList!=null && adviceList.size()>0){
    	listview_advice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    			adviceAdapter.getCount()*high_advice));
    	}
    	listview_advice.setAdapter(adviceAdapter);
    	listview_advice.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The engine and the tapped consultation are handed over through BlogAdvice's
				// static fields; here blog is the post field, so the organizer is the post's
				// author.
				BlogAdvice.blogEngine = blogEngine;
				BlogAdvice.dteail = adviceList.get(arg2);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("organiger",blog.getUsername());
				intent.putExtras(bundle);
				intent.setClass(BlogOrganizedtourText.this, BlogAdvice.class);
				startActivity(intent);
			}
    		
    	});
	}
    /**
     * Finds the first ad list whose position is 12, copies its ads into ads1 when non-empty and
     * stops there; it returns false when the engine has no ads or ads1 ends up empty.
     */
    private boolean refreshAD1(){
		// All slots start hidden; refreshAD1Picture shows only those whose picture is cached.
		img_ad1[0].setVisibility(View.GONE);
		img_ad1[1].setVisibility(View.GONE);
		img_ad1[2].setVisibility(View.GONE);
	
    	//广告位编号
    	int id = 12;
    	if(blogEngine.mADList==null  || blogEngine.mADList.size()<1)
    		return false;
    	
    	for(int i=0;i<blogEngine.mADList.size();i++){
    		TAdList ads = blogEngine.mADList.get(i);
    		if( ads.getAdPos() != id){
    			continue;
    		}
    		
    		if(ads.getAds()!=null && ads.getAds().size() > 0) {
    			// When the matching list is empty ads1 is not cleared, so ads from an earlier call
    			// remain.
    			ads1.clear();
        		ads1.addAll(ads.getAds());
        	}
     		break;
    	}

    	if(ads1.size()<1)
    		return false;
    	
    	// Binds at most the three slots: five ads fill slots 0 to 2, two ads fill slots 0 and 1.
    	for(int i=0;i<img_ad1.length&&i<ads1.size();i++){
    		final TAd ad = ads1.get(i);
    		img_ad1[i].setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				String url= ad.getLink();
    				// Links of one character or less do nothing; others are rewritten by
    				// buildRedirectUrl and opened with ACTION_VIEW.
    				if(url!=null && url.length()>1){
    					url = UiUtils.buildRedirectUrl(url);
    					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		        	BlogOrganizedtourText.this.startActivity(myIntent);
    				}
    			}
    		});
    	}
    	
    	return true;
    }
	
    /**
     * Uncached pictures leave their slot hidden until a later REFRESH_AD call.
     */
    private void refreshAD1Picture(){
    	for(int i=0;i<img_ad1.length&&i<ads1.size();i++){
    		TAd ad = ads1.get(i);
    		if(RemoteResRefresh.exists(ad.getADPic().picUrl)){
				img_ad1[i].setVisibility(View.VISIBLE);
            	try {
            		Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    }
	   /**
     * 销毁方法
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		// Unbinds the bottom bar's service only when the bar exists in the layout.
		if(mb!=null) mb.unBindService();
    	
		// Nulling the field does not clear the reference the engine holds; onPause detaches it.
		// An engine this screen created is also removed from the static field.
		m_observer = null;
		
		// An engine passed in by another screen is left in place; only one this instance created
		// is detached and dropped.
		if(isDeleteObserver) {
			blogEngine.setObserver(null);
			blogEngine = null;
		}
	
    }
}
