/*
 * Shows the detail page of one text travel blog taken from the static travelblog field, with its
 * author, picture, ads and comments, using a BlogEngine shared through a static field. Callers set
 * travelblog, and optionally blogEngine, before starting the activity. onCreate registers
 * m_observer on the engine, binds and fills the views, then requests the first page of comments.
 * Engine results come back through NotifyDataResult, which redraws the blog picture, the ad images
 * or the comment list. The comment list is the engine's own forwardlist object, so the engine
 * fills it and this page only notifies the adapter and resizes the ListView.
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
import java.util.ArrayList;
import java.util.List;

import txke.adapter.BlogforwardAdapter;
import txke.control.MBottomBar;
import txke.control.MenuPop;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TravelBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * 文本游记详情页
 */
public class BlogTravelText extends Activity implements View.OnClickListener{

	/**
	 * Static so the previous screen can hand over its engine; when it is null, initEngine creates
	 * one owned by this page.
	 */
	public static BlogEngine blogEngine;//blog引擎
	/**
	 * Must be set before the activity starts, since onCreate reads it without a null check.
	 */
	public static TravelBlog travelblog;//传进来的blog
	
	private ScrollView mscrollView;
	//广告位1
	private ImageView img_ad1[];
	private List <TAd> ads1;
	private Button btn_back;
	private LinearLayout lin_userinfo;//用户信息标签
	private ImageView img_avatar;//头像
	private ImageView img_cert;//认证标识
	private TextView txt_nickname;//昵称
	private TextView txt_piaoBlogNum;//飘博数
	private TextView txt_fans;//粉丝数
	private TextView txt_piaoTitle;//飘的标题
	private TextView txt_blogInfo;//飘的具体信息
	private ImageView img_piaopic;//飘的图片
	private TextView txt_location;//位置
	private TextView txt_client;//发布工具
	private TextView txt_pubtime;//发布时间
	private Button btn_features;//评论
	private Button btn_more;//更多
	private TextView txt_total;//评论总数
	private ListView listview;//评论列表
	private Button btn_lookmore;//查看更多
	private LinearLayout lin_total;//评论总数标题
	private BlogforwardAdapter adapter;//转发的adapter
	private List <BlogBase> list;//存放转发列表的
	/**
	 * Pixel height of one comment row; the ListView is sized to rows times this value, e.g. 5 rows
	 * at 120 px gives a 600 px tall list.
	 */
	private int high;//单个item高度 
	private String topicid;//本页blog的topicid
	/**
	 * True only when this page created the engine itself, so onDestroy detaches the observer only
	 * in that case.
	 */
	private boolean isDeleteObserver = false;
	private MenuPop pop;
	/**
	 * Share text built from the blog text in onCreate and handed to the more menu.
	 */
	private String text;//转发时的内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_travel_text);

		// The engine must exist before its ad list and forwardlist are read below.
		initEngine();

		//广告位 1
		ads1 = new ArrayList<TAd>();
		// Ads are requested only when the engine holds none yet; when they arrive, REFRESH_AD
		// redraws the ad slots.
		if(blogEngine.mADList.size()<1){
			blogEngine.initAd();
		}
		adapter = new BlogforwardAdapter(this);
		// The adapter and the engine share this one list object, so clearing it drops comments
		// left over from an earlier blog before the new request fills it.
		list = blogEngine.forwardlist;
		list.clear();
		pop = new MenuPop(this);
		high = UiUtils.getListHigh(this,1);
		initControl();
		// initData uses the views that initControl binds, so these two calls must stay in this
		// order.
		initData();
		text = "到此一游“"+travelblog.getText()+"”来自<<示例应用>>http://wap.sample.example";
		topicid = travelblog.getId();
		//请求评论列表
		blogEngine.getComment(topicid, null, 1);
	}
	
	/**
	 * Runs from both onCreate and onResume, so results are sent to this page's observer again
	 * after the user returns from a screen that was given the same engine.
	 */
	private void initEngine(){
		if(blogEngine != null){
			blogEngine.setObserver(m_observer);
		}else{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(BlogTravelText.this);
			blogEngine.setObserver(m_observer);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		initEngine();
		// Reloads page 1 of comments only when the engine's isNeedRefreshComment flag is set.
		if(blogEngine.isNeedRefreshComment){
			blogEngine.getComment(topicid, null, 1);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
			if(list != null && list.size()>0){
				lin_total.setVisibility(View.VISIBLE);
				btn_lookmore.setVisibility(View.VISIBLE);
				// Uses the same height rule as the comment result handler, with adapter.getCount()
				// as the row count.
				listview.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, adapter.getCount()*high));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}else if(v == lin_userinfo){
			// User types 0, 1 and 3 open a profile; type 2 and any other value do nothing.
			if(travelblog.getUserType()== 0 || travelblog.getUserType() ==1 || travelblog.getUserType() ==3 ) {
				// The viewer's own blog opens the personal center; any other author opens
				// CenterOther with username, nickname and avatar URL, which is null when there is
				// no avatar.
				if(travelblog.getUsername()!=null && travelblog.getUsername().equals(SResources.userinfo.getUsername())){
					Intent intent = new Intent();
					intent.setClass(this, CenterPersonal.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", travelblog.getUsername());
					bundle.putString("nickname", travelblog.getNickname());
					bundle.putString("avatarid", travelblog.getAvatar()!=null ? travelblog.getAvatar().picUrl : null);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}else if(travelblog.getUserType()== 2) {
			}
		}else if(v==btn_features){
			// The engine is passed through the target's static field before the start, and the
			// bundle carries type 8 and this topic id.
			BlogInputText.blogEngine = blogEngine;
			Intent i = new Intent();
			i.setClass(this, BlogInputText.class);
			Bundle b = new Bundle();
			b.putInt("type", 8);
			b.putString("topicid", topicid);
			i.putExtras(b);
			startActivity(i);
		}else if(v == btn_more){
			// The menu's fields must be filled before init, which uses btn_more as its anchor.
			pop.blogEngine = blogEngine;
			pop.content = text;
			pop.topicid = topicid;
			pop.username = travelblog.username;
			pop.nickname = travelblog.nickname;
			pop.init(btn_more, 1);
		}else if(v == btn_lookmore){
			// Opens the full comment list with listKind 4 and this topic id, sharing the engine
			// the same way.
			BlogOrganizedtourList.blogEngine = blogEngine;
			Intent i = new Intent();
			i.setClass(this, BlogOrganizedtourList.class);
			Bundle b = new Bundle();
			b.putInt("listKind", 4);
			b.putString("topicid", topicid);
			i.putExtras(b);
			startActivity(i);
		}
	}

	public void initControl(){
		//加载底部按钮条
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(2, false);
		}
		mscrollView = (ScrollView) findViewById(R.id.scrollview);
		btn_back = (Button)findViewById(R.id.btn_back);
		lin_userinfo = (LinearLayout) findViewById(R.id.lin_userinfo);
		img_avatar = (ImageView)findViewById(R.id.img_avatar);
		img_cert = (ImageView)findViewById(R.id.img_cert);
		txt_nickname = (TextView)findViewById(R.id.txt_nickname);
		txt_piaoBlogNum = (TextView)findViewById(R.id.txt_piaoblognum);
		txt_fans = (TextView)findViewById(R.id.txt_fans);
		txt_piaoTitle = (TextView)findViewById(R.id.txt_blogtitle);
		txt_blogInfo = (TextView)findViewById(R.id.txt_piaoinfo);
		img_piaopic = (ImageView)findViewById(R.id.img_piaopic);
		txt_location =(TextView)findViewById(R.id.txt_location);
		txt_client = (TextView)findViewById(R.id.txt_client);
		txt_pubtime = (TextView)findViewById(R.id.txt_pubtime);
		btn_features = (Button)findViewById(R.id.btn_features);
		btn_more = (Button)findViewById(R.id.btn_more);
		txt_total = (TextView)findViewById(R.id.txt_total);
		listview = (ListView)findViewById(R.id.listview);
		btn_lookmore = (Button)findViewById(R.id.btn_lookmore);
		lin_total = (LinearLayout)findViewById(R.id.lin_total);
		// Exactly three ad slots; refreshAD1 and refreshAD1Picture never touch more than these.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);
		
		btn_back.setOnClickListener(this);
		lin_userinfo.setOnClickListener(this);
		btn_features.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_lookmore.setOnClickListener(this);
		
		UiUtils.adjustImageView(this, img_avatar, 1,1);
		UiUtils.adjustImageView(this, img_piaopic, 4,0);
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
		
	}
	
	public void initData(){

		String username = travelblog.getUsername();
		// The comment and more buttons are hidden when the blog belongs to the logged-in user.
		if(username!=null && username.equals(SResources.userinfo.getUsername())){
			btn_features.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
		}else{
			btn_features.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.VISIBLE);
		}
		/*显示广告图片*/
		if(refreshAD1()){
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
		
		//显示头像
		if(travelblog.getAvatar()!=null && RemoteResRefresh.exists(travelblog.getAvatar().picUrl)){
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(travelblog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//显示认证标识
		if(travelblog.getAuthorized()!=null && travelblog.getAuthorized().equals("1")){
			img_cert.setVisibility(View.VISIBLE);
		}else{
			img_cert.setVisibility(View.GONE);
		}
		//显示飘的图片
		if(travelblog.getImage() !=null && travelblog.getImage().picUrl != null){
			img_piaopic.setVisibility(View.VISIBLE);
			// A cached picture is shown at once; otherwise a placeholder is shown and a download
			// starts, which ends as REFRESH_TEXTPIC in the observer.
			if(RemoteResRefresh.exists(travelblog.getImage().picUrl)){
				try {
					img_piaopic.setImageBitmap(RemoteResRefresh.getpic(travelblog.getImage().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				img_piaopic.setVisibility(View.VISIBLE);
				img_piaopic.setImageResource(R.drawable.img_default);
				blogEngine.downloadpic(travelblog.getImage().picUrl);
			}
		}else{
			img_piaopic.setVisibility(View.GONE);
		}
		
		//昵称
		String name = travelblog.getNickname();
		// Falls back to the username when the nickname is null or empty.
		if(name == null || name.length()<1){
			name = travelblog.getUsername();
		}
		txt_nickname.setText(name);
		//飘博数
		txt_piaoBlogNum.setText(String.valueOf(travelblog.getBlogNum()));
		//粉丝数
		txt_fans.setText(String.valueOf(travelblog.getFansNum()));
		//飘标题
		if(travelblog.scene != null&& travelblog.scene.length()>0){
			txt_piaoTitle.setText("我在"+travelblog.scene);
		}
		//飘内容
		if(travelblog.text != null && travelblog.text.length()>0){
			txt_blogInfo.setText(travelblog.text);
		}
		//位置
		txt_location.setText(travelblog.getLocation());
		//发布时间
		String timeStr = UiUtils.Millis2Time(travelblog.getPubtime());
		txt_pubtime.setText(timeStr);
		//发布工具
		txt_client.setText(travelblog.getTerminal());
		//评论按钮文字
		btn_features.setText(getResources().getString(R.string.comment));
		//评论
		txt_total.setText("评论："+String.valueOf(travelblog.getEvaluateNum()));
		
		adapter.setM_list(list);
		adapter.setType(1);
		listview.setAdapter(adapter);
		if(list != null && list.size()>0){
			listview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, list.size()*high));
		}
		//点击列表项时弹出操作选项
		final CharSequence[] items = {"私信TA", "查看TA的主页", "取消"};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row's position, used as an index into the shared comment
				// list.
				final BlogBase blog = list.get(arg2);
				AlertDialog.Builder builder = new AlertDialog.Builder(BlogTravelText.this);
				builder.setTitle("请选择要进行的操作");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
				        // item indexes follow the items array: 0 sends a private message, 1 opens
				        // the profile, and 2 (cancel) only closes the dialog.
				        if(item == 0){
				        	Intent i = new Intent();
							i.setClass(BlogTravelText.this, SendPrivateMessageActivity.class);
							Bundle b = new Bundle();
							b.putString("username", blog.getUsername());
							b.putString("nickname", blog.getNickname());
							i.putExtras(b);
							startActivity(i);
				        }else if(item ==1){
				        	if(blog.getUserType()== 0 || blog.getUserType() ==1 || blog.getUserType() ==3 ) {
								if(blog.getUsername().equals(SResources.userinfo.getUsername())){
									Intent i = new Intent();
									i.setClass(BlogTravelText.this, CenterPersonal.class);
									startActivity(i);
								}else{
									Intent i = new Intent();
									i.setClass(BlogTravelText.this, CenterOther.class);
									Bundle b = new Bundle();
									b.putString("username", blog.getUsername());
									b.putString("nickname", blog.getNickname());
									b.putString("avatarid", blog.getAvatar()!=null ? blog.getAvatar().picUrl : null);
									i.putExtras(b);
									startActivity(i);
								}
							}else if(blog.getUserType()== 2){
							}
				        }
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Each result is matched by task id; progress reports are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver(){
		
		@Override
		public void NotifyDataProcess(int taskId, int percent) {
			
		}
		
		@Override
		public void NotifyDataResult(int taskId) {
			// Shows the blog picture when it is now cached, and hides the view when it is not.
			if(taskId == BlogEngine.REFRESH_TEXTPIC){
				//飘的图片
				if(RemoteResRefresh.exists(travelblog.getImage().picUrl)){
					img_piaopic.setVisibility(View.VISIBLE);
					try {
						img_piaopic.setImageBitmap(RemoteResRefresh.getpic(travelblog.getImage().picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					img_piaopic.setVisibility(View.GONE);
				}
				
			}else if(taskId == BlogEngine.REFRESH_AD){
				//广告图片
				refreshAD1Picture();
			}else if(taskId == BlogEngine.MSGWHAT_ADDFOLLOW){
				Toast.makeText(BlogTravelText.this, "关注成功", Toast.LENGTH_SHORT).show();
			}else if(taskId == BlogEngine.MSGWHAT_ADDFAVOR){
				Toast.makeText(BlogTravelText.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}else if(taskId == BlogEngine.MSGWHAT_GETCOMMENT){
				//评论列表，刷新后保持滚动位置
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				adapter.notifyDataSetChanged();
				// The count from the engine replaces the count that initData took from the blog.
				txt_total.setText("评论："+blogEngine.totalComment);
				if(list != null && list.size()>0){
					lin_total.setVisibility(View.VISIBLE);
					btn_lookmore.setVisibility(View.VISIBLE);
					// For example, 3 comments with a row height of 100 px give a 300 px tall list.
					listview.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, list.size()*high));
				}else{
					// With no comments, the header and the look-more button are hidden.
					lin_total.setVisibility(View.GONE);
					btn_lookmore.setVisibility(View.GONE);
				}
				mscrollView.scrollTo(rect.left, rect.top);
			}
		}
	};
	
	/**
	 * Hides all three slots, finds the first ad list whose position equals ad1, copies its ads
	 * into ads1, then gives the first min(3, size) slots click handlers. For example, 2 ads give
	 * slots 0 and 1 handlers, and slot 2 stays hidden. It returns false when the engine has no
	 * lists or ads1 ends empty; if the matching list is empty, ads1 keeps its earlier contents.
	 */
	private boolean refreshAD1(){
		int ad1 = 19;
		for(int i=0;i<img_ad1.length;i++){
			img_ad1[i].setVisibility(View.GONE);
		}
		if(blogEngine.mADList == null || blogEngine.mADList.size()<1){
			return false;
		}
		for(int i=0;i<blogEngine.mADList.size();i++){
			TAdList ads = blogEngine.mADList.get(i);
			if(ads.getAdPos()!=ad1){
				continue;
			}else{
				if(ads.getAds()!=null && ads.getAds().size()>0){
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}
		if(ads1.size()<1){
			return false;
		}
		for(int i=0;i<img_ad1.length;i++){
			if(i<ads1.size()){
				TAd ad = ads1.get(i);
				img_ad1[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String url = ad.getLink();
						// Only links longer than one character open; they go through
						// buildRedirectUrl and then ACTION_VIEW.
						if(url!=null && url.length()>1){
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
							BlogTravelText.this.startActivity(myIntent); 
						}
					}
				});
				continue;
			}else{
				break;
			}
		}
		return true;
	}
	
	/**
	 * Makes a slot visible only once its picture is cached; other slots stay hidden until
	 * REFRESH_AD calls this method again.
	 */
	private void refreshAD1Picture(){
		for(int i=0;i<img_ad1.length;i++){
			if(i<ads1.size()){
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
				continue;
			}else{
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Unbinds the service held by the bottom bar that initControl set up.
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null){
			mb.unBindService();
		}
		m_observer = null;
		// The observer is cleared only on an engine this page created; an engine handed in from
		// another screen is left as it is.
		if(isDeleteObserver){
			blogEngine.setObserver(null);
		}
	}
}
