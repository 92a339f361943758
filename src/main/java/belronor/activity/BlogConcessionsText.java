/*
 * Shows the full detail screen for one concession blog entry, which the caller puts in the static
 * field blog before starting the activity. onCreate links to the shared BlogEngine through
 * initEngine and clears the engine's forward list. It then binds the views, fills them from the
 * entry and asks the engine for page 1 of the forwards. Pictures that are not yet cached and the
 * forward-list results come back later through m_observer, which updates the matching views.
 * Screens opened from here are handed the same engine through static fields.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import txke.entity.ConcessionsInfoBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**优惠详情
 * 
 *
 */
public class BlogConcessionsText extends Activity implements OnClickListener {

	/**
	 * Shared engine. It can be preset by the caller, or initEngine creates one. The same reference
	 * is passed on to BlogInputText, BlogOrganizedtourList and MenuPop.
	 */
	public static BlogEngine blogEngine = null;
	/**
	 * The entry being shown. initData reads it directly, so it must be non-null before the
	 * activity starts.
	 */
	public static ConcessionsInfoBlog blog = null;

	private Button btn_back, btn_forward, btn_more,btn_lookmore;
	private TextView txt_title, txt_nickname, txt_piaoboinfo, txt_piaonum,txt_fannum,
					txt_piaobolink, txt_location, txt_client, txt_replynum,txt_pubtime;
	private ImageView img_avatar, img_cert, img_piaopic;
	/**
	 * Three fixed ad slots. refreshAD1 and refreshAD1Picture loop only up to this array's length.
	 */
	private ImageView[] img_ad1;
	private LinearLayout lin_replycontent,lin_userInfo,lin_total;
	/**
	 * Ads copied from the engine's ad list whose position is 21. They fill the img_ad1 slots in
	 * order.
	 */
	private List<TAd> ads1;
	private ScrollView mscrollView;
	
	// 转发
	private int high;

	private BlogforwardAdapter adviceAdapter;
	/**
	 * Same list object as blogEngine.forwardlist. Rows the engine adds show up in the adapter
	 * after notifyDataSetChanged.
	 */
	private List<BlogBase> forwardList;
	private ListView listview_forward;
	
	private MenuPop pop;

	/**
	 * True only when this activity created the engine itself. onDestroy then detaches the observer
	 * only from an engine it owns.
	 */
	private boolean isDeleteObserver = false;

	/**
	 * topicid and text go to the forward and menu screens. orignalId keys every forward-list
	 * request.
	 */
	private String topicid, text, orignalId;
	// 附言
	private View[] attachLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_concessions_text);
		// Must come first, because every later step uses blogEngine.
		initEngine();
		ads1 = new ArrayList<TAd>();
		// initAd is called only when the engine holds no ad lists yet.
		if (blogEngine.mADList.size() < 1) {
			blogEngine.initAd();
		}
		forwardList = blogEngine.forwardlist;
		// Clearing the shared list drops rows left over from an entry shown earlier, until the new
		// fetch fills it.
		forwardList.clear();
		pop=new MenuPop(this);
		adviceAdapter = new BlogforwardAdapter(this);
		// 动态设置listview高度
		high = UiUtils.getListHigh(this, 1);
		// Views must be bound before initData writes to them.
		initControl();
		orignalId=blog.getId();
		if(blog!=null){
			// Share text built from the entry's text. btn_more passes it to MenuPop as content.
			text="优惠信息“"+blog.getText()+"”来自<<示例应用>>http://wap.example";
			topicid=blog.getId();
		}
		initData();
		
		// Page 1 of forwards for this entry. The result is handled by the last branch of
		// m_observer.
		blogEngine.getForwardList(orignalId, null, 1);

	}
	/**
	 * Reuses a preset engine but always sets this activity's observer on it. Only a newly created
	 * engine is marked as owned.
	 */
	private void initEngine(){
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on each resume makes this activity's observer the engine's current one again
		// after returning from screens that share the engine.
		initEngine();
		// The list is fetched again only when the engine flags it as stale.
		if (blogEngine.isNeedRefreshForward) {
			blogEngine.getForwardList(orignalId, null, 1);
		}
		if(adviceAdapter!=null){
			adviceAdapter.notifyDataSetChanged();
			if (forwardList != null && forwardList.size() > 0) {
				lin_total.setVisibility(View.VISIBLE);
				btn_lookmore.setVisibility(View.VISIBLE);
				// Height comes from the adapter's current count, for example 3 rows times high.
				listview_forward.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, (adviceAdapter.getCount())* high));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields.
		if (v == btn_back) {
			finish();
		}else if(v==lin_userInfo){
			// User types other than 0, 1 and 3 open no profile. The viewer's own username opens
			// CenterPersonal. Anyone else opens CenterOther with username, nickname and avatar
			// URL.
			if(blog.getUserType()!=0&&blog.getUserType()!=1&&blog.getUserType()!=3){
				// 其他类型用户不跳转
				blog.getUserType();
			}else if(blog.getUsername()!=null&&blog.getUsername().equals(SResources.userinfo.getUsername())){
				Intent intent = new Intent();
				intent.setClass(this, CenterPersonal.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, CenterOther.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", blog.getUsername());
				bundle.putString("nickname", blog.getNickname());
				bundle.putString("avatarid",blog.getAvatar()==null?null:blog.getAvatar().picUrl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v == btn_forward) {
			// The engine is handed over through a static field before the activity starts. Type 9
			// and topicid go in the extras.
			BlogInputText.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogInputText.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 9);
			bundle.putString("topicid", topicid);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==btn_more){
			// All MenuPop fields are set before init, which anchors the popup to btn_more.
			pop.blogEngine=blogEngine;
			pop.content=text;
			pop.topicid=topicid;
			pop.username=blog.getUsername();
			pop.nickname=blog.getNickname();
			pop.init(btn_more,1);
		}else if(v==btn_lookmore){
			// Opens the full forward list with listKind 5 for this topic, sharing the engine.
			BlogOrganizedtourList.blogEngine=blogEngine;
			Intent intent = new Intent();
			intent.setClass(this, BlogOrganizedtourList.class);
			Bundle bundle = new Bundle();
			bundle.putInt("listKind", 5);
			bundle.putString("topicid", topicid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			// Configures the bottom bar when the layout includes one. onDestroy unbinds its
			// service.
			mb.setParent(2, false);
		} 
		mscrollView = (ScrollView) findViewById(R.id.scrollview);
		btn_back = (Button) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		img_cert = (ImageView) findViewById(R.id.img_cert);
		// Slot count is fixed at 3, so extra ads beyond three are never shown.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);
		lin_userInfo = (LinearLayout) findViewById(R.id.lin_userinfo);
		txt_piaoboinfo = (TextView) findViewById(R.id.txt_piaoboinfo);
		txt_piaobolink = (TextView) findViewById(R.id.txt_piaobolink);
		img_piaopic = (ImageView) findViewById(R.id.img_piaopic);
		lin_replycontent = (LinearLayout) findViewById(R.id.lin_replycontent);
		txt_location = (TextView) findViewById(R.id.txt_location);
		txt_client = (TextView) findViewById(R.id.txt_client);
		btn_forward = (Button) findViewById(R.id.btn_forward);
		btn_more = (Button) findViewById(R.id.btn_more);
		
		listview_forward = (ListView) findViewById(R.id.listview_forward);
		btn_lookmore = (Button) findViewById(R.id.btn_lookmore);
		txt_replynum = (TextView) findViewById(R.id.txt_replynum);
		txt_pubtime = (TextView) findViewById(R.id.txt_pubtime);
		lin_total = (LinearLayout) findViewById(R.id.lin_total);
		
		txt_piaonum= (TextView) findViewById(R.id.txt_blognum);
		txt_fannum= (TextView) findViewById(R.id.txt_fannum);
		
		btn_back.setOnClickListener(this);
		lin_userInfo.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_lookmore.setOnClickListener(this);
		// Sizes the avatar, main picture and ad images through UiUtils.
		UiUtils.adjustImageView(this, img_avatar, 1, 1);
		
		UiUtils.adjustImageView(this, img_piaopic, 4, 0);
		
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	public void initData() {
		String username = blog.getUsername();
		if (username != null
				&& username.equals(SResources.userinfo.getUsername())) {// 是否是自己
			btn_forward.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
		} else {// 别人
			btn_forward.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.VISIBLE);
		}
		// Runs only when position-21 ads were found. Cached pictures are drawn at once and the
		// list is passed to refreshTAdPicture. The REFRESH_AD event later repaints the slots.
		if (refreshAD1()) {
			refreshAD1Picture();
			blogEngine.refreshTAdPicture(ads1);
		}
		txt_title.setText("漂博正文");
		// The avatar is set only from the local cache. Otherwise the layout's default image stays.
		if (blog.getAvatar()!= null&&RemoteResRefresh.exists(blog.getAvatar()
				.picUrl)) {
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(blog
						.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		// The badge shows only for the value "1". INVISIBLE keeps its space in the row.
		if (blog.getAuthorized() != null && blog.getAuthorized().equals("1")) {
			img_cert.setVisibility(View.VISIBLE);
		} else {
			img_cert.setVisibility(View.INVISIBLE);
		}
		String name = blog.getNickname();
		// Falls back to the username when the nickname is null or empty.
		if (name == null || name.length() < 1) {
			name = blog.getUsername();
		}
		txt_nickname.setText(name);
		String conType = blog.getMainType();
		// The type tag is prefixed and coloured blue. For mainType "Food", the text starts with
		// "#Food#" and the span covers 0 to 6.
		if (conType != null && conType.length() > 0) {
			String temType = "#" + conType + "#";
			String temText = temType + blog.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(temText);
			int start = 0;
			int end = temType.length();
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_piaoboinfo.setText(style);
		} else {
			txt_piaoboinfo.setText(blog.getText());
		}
		txt_piaonum.setText("漂博:"+String.valueOf(blog.getBlogNum()));
		txt_fannum.setText("粉丝:"+String.valueOf(blog.getFansNum()));
		
		// A link shorter than two characters hides the link view.
		if (blog.link != null && blog.link.length() > 1) {// 显示链接地址
			String htmlStr = "<u>" + blog.link + "</u>";
			txt_piaobolink.setText(Html.fromHtml(htmlStr));
		} else {
			txt_piaobolink.setVisibility(View.GONE);
		}

		txt_piaobolink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 文章连接
				String url = UiUtils.buildRedirectUrl(blog.link);
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(myIntent);
			}
		});
		if (blog.getImage() != null
				&& blog.getImage().picUrl != null
				&& blog.getImage().picUrl
						.length() > 1) {
			// A cached picture is drawn now. Otherwise a placeholder shows while downloadpic runs,
			// and REFRESH_TEXTPIC draws it later.
			if (RemoteResRefresh.exists(blog.getImage().picUrl)) {
				img_piaopic.setVisibility(View.VISIBLE);
				try {
					img_piaopic.setImageBitmap(RemoteResRefresh.getpic(blog
							.getImage().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				img_piaopic.setVisibility(View.VISIBLE);
				img_piaopic.setImageResource(R.drawable.img_default);
				blogEngine.downloadpic(blog.getImage().picUrl);
			}
		} else {
			img_piaopic.setVisibility(View.GONE);
		}
		initAttachLayout();
		txt_location.setText(blog.getLocation());
		txt_client.setText(blog.getTerminal());
		txt_pubtime.setText(UiUtils.Millis2Time(blog.getPubtime()));
		// Starts from the entry's evaluate count. The forward-list callback replaces it with
		// blogEngine.totalForward.
		txt_replynum.setText("共" + blog.getEvaluateNum() + "次转发");
		// Adapter reads the shared forward list directly, in type 1 mode.
		adviceAdapter.setM_list(forwardList);
		adviceAdapter.setType(1);
		if (forwardList != null && forwardList.size() > 0) {
			listview_forward
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							forwardList.size()
									* high));
		}
		listview_forward.setAdapter(adviceAdapter);
		// Index 0 sends a private message and index 1 opens the profile. Index 2 matches no
		// branch, so it only closes the dialog.
		final CharSequence[] items = { "私信TA", "查看TA的主页","取消" };
		if (forwardList != null && forwardList.size() > 0) {
			// 动态设置listview高度
			listview_forward
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							forwardList.size()
									* high));
		}
		listview_forward.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position in forwardList.
				final BlogBase blogforward = forwardList.get(arg2);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BlogConcessionsText.this);
				builder.setTitle("请选择要进行的操作");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent();
							intent.setClass(BlogConcessionsText.this,
									SendPrivateMessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", blogforward.getUsername());
							bundle.putString("nickname", blogforward.getNickname());
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (item == 1) {// 查看主页
							// Uses the same profile rules as the header: types 0, 1 or 3 only,
							// with the viewer's own page kept separate.
							if(blogforward.getUserType()!=0&&blogforward.getUserType()!=1
									&&blogforward.getUserType()!=3){
								// 其他类型用户不跳转
								blog.getUserType();
							}else if(blogforward.getUsername().equals(SResources.userinfo.getUsername())){
								Intent intent = new Intent();
								intent.setClass(BlogConcessionsText.this, CenterPersonal.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent();
								intent.setClass(BlogConcessionsText.this, CenterOther.class);
								Bundle bundle = new Bundle();
								bundle.putString("username", blogforward.getUsername());
								bundle.putString("nickname", blogforward.getNickname());
								bundle.putString("avatarid",blogforward.getAvatar()==null?null:blogforward.getAvatar().picUrl);
								intent.putExtras(bundle);
								startActivity(intent);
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
	 * Builds one view per attached item, in list order. Each view shows "name:" in blue before the
	 * text and an optional link. Only the last item gets a picture.
	 */
	private void initAttachLayout() {// 显示转发层
		if (blog.getAttachList() == null || blog.attachList.size() <= 0) {
			lin_replycontent.setVisibility(View.GONE);
		} else {// 有转发
			lin_replycontent.setVisibility(View.VISIBLE);
			// The array is sized to the attach count so refreshAttachLayout can index its last
			// element.
			attachLayout = new LinearLayout[blog.attachList.size()];
			for (int i = 0; i < blog.attachList.size(); i++) {
				BlogBase attach = blog.attachList.get(i);
				attachLayout[i] = (LinearLayout) getLayoutInflater().inflate(
						R.layout.forwardview, null);
				TextView nickname = (TextView) attachLayout[i]
						.findViewById(R.id.txt_nickname);
				// The name is shown inside the content span instead, so the separate nickname view
				// is hidden.
				nickname.setVisibility(View.GONE);
				TextView content = (TextView) attachLayout[i]
						.findViewById(R.id.txt_content);
				TextView link = (TextView) attachLayout[i]
						.findViewById(R.id.txt_link);
				ImageView attachImg = (ImageView) attachLayout[i]
						.findViewById(R.id.img_piaopic);
				if (attach != null) {
					String name;
					if (attach.getNickname() != null
							&& attach.getNickname().length() > 0) {
						name = attach.getNickname();
					} else {
						name = attach.getUsername();
					}
					// For the name "Ann", the prefix "Ann:" gives a blue span from 0 to 4.
					String temStr = name + ":";
					String temText = temStr + attach.getText();
					SpannableStringBuilder style = new SpannableStringBuilder(
							temText);
					int start = 0;
					int end = temStr.length();
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.blue)), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(style);
					if (attach.link != null && attach.link.length() > 1) {
						String htmlStr = "<u>" + attach.link + "</u>";
						link.setVisibility(View.VISIBLE);
						link.setText(Html.fromHtml(htmlStr));
						// A final copy lets the listener keep this item's link.
						final String attachLink = attach.link;
						link.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//文章连接
								String url = UiUtils.buildRedirectUrl(attachLink);
								Intent myIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(myIntent);
							}
						});
					}

					// Only the last attached item loads a picture. For 3 items, that is index 2.
					if (i == blog.attachList.size() - 1) {
						if (attach.getImage() != null
								&& attach.getImage().picUrl != null
								&& attach.getImage()
										.picUrl.length() > 1) {
							if (RemoteResRefresh.exists(attach.getImage().picUrl)) {
								attachImg.setVisibility(View.VISIBLE);
								try {
									attachImg.setImageBitmap(RemoteResRefresh
											.getpic(attach.getImage().picUrl));
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								// Not cached yet, so it is downloaded. REFRESH_TEXTPIC then calls
								// refreshAttachLayout to draw it.
								blogEngine.downloadpic(attach.getImage()
										.picUrl);
							}
						} else {
							attachImg.setVisibility(View.GONE);
						}
					}
				}
				lin_replycontent.addView(attachLayout[i]);
			}
		}
	}

	/**
	 * Draws the last attached item's picture once it is cached. attachLayout must already have
	 * been built by initAttachLayout for a non-empty list.
	 */
	private void refreshAttachLayout() {// 刷新最后一条图片
		if (blog.getAttachList() != null && blog.attachList.size() > 0) {
			BlogBase attach = blog.getAttachList()
					.get(blog.attachList.size() - 1);
			ImageView attachImg = (ImageView) attachLayout[attachLayout.length - 1]
					.findViewById(R.id.img_piaopic);
			if (attach.getImage() != null
					&& attach.getImage().picUrl != null
					&& attach.getImage().picUrl
							.length() > 1&& RemoteResRefresh.exists(attach.getImage()
									.picUrl)) {
				try {
					attachImg.setImageBitmap(RemoteResRefresh.getpic(attach
							.getImage().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hides all slots, then takes the ads from the first list whose position is 21. If that list
	 * is empty, ads1 keeps whatever it held before. Returns true when ads1 is non-empty. Clicks
	 * are bound only for the first three ads. An ad whose link is null or one character long does
	 * nothing.
	 */
	private boolean refreshAD1() {
		int id = 21;
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		if (blogEngine.mADList == null || blogEngine.mADList.size() < 1) {
			return false;
		}
		for (int i = 0; i < blogEngine.mADList.size(); i++) {
			TAdList ads = blogEngine.mADList.get(i);
			if (ads.getAdPos() != id) {
				continue;
			}
			if (ads.getAds() == null || ads.getAds().size() <= 0) {
				break;
			}
			ads1.clear();
			ads1.addAll(ads.getAds());
			break;
		}
		if (ads1.size() < 1) {
			return false;
		}
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);
			img_ad1[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					if (url == null || url.length() <= 1) {
						return;
					}
					url = UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(myIntent);
				}
			});
		}
		return true;
	}

	/**
	 * A slot becomes visible only when its picture is cached. Slots without one stay GONE from
	 * refreshAD1.
	 */
	private void refreshAD1Picture() {
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if (RemoteResRefresh.exists(ad
					.getADPic().picUrl)) {
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp = RemoteResRefresh.getpic(ad
							.getADPic().picUrl);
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
		// Unbinds the bottom bar's service.
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		m_observer = null;
		// A preset engine belongs to the caller, so its observer is cleared only when this
		// activity created it.
		if (isDeleteObserver) {
			blogEngine.setObserver(null);
		}
	}

	/**
	 * Handles engine callbacks. Picture events redraw images, follow and favour events show a
	 * toast, and any other event is treated as a forward-list update.
	 */
	private EngineObserver m_observer = new EngineObserver() {
		@Override
		public void NotifyDataProcess(int eventId, int processId) {
		}

		@Override
		public void NotifyDataResult(int eventId) {
			if (eventId == BlogEngine.REFRESH_TEXTPIC) {
				refreshAttachLayout();
				// Unlike initData, which shows a placeholder, an uncached main picture here hides
				// the view.
				if (RemoteResRefresh.exists(blog
						.getImage().picUrl)) {
					img_piaopic.setVisibility(View.VISIBLE);
					try {
						img_piaopic.setImageBitmap(RemoteResRefresh
								.getpic(blog.getImage()
										.picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					img_piaopic.setVisibility(View.GONE);
				}
			} else if (eventId == BlogEngine.REFRESH_AD) {
				// Redraws ad slots whose pictures are now cached.
				refreshAD1Picture();
			}else if(eventId == BlogEngine.MSGWHAT_ADDFOLLOW){
				Toast.makeText(BlogConcessionsText.this, "关注成功", Toast.LENGTH_SHORT).show();
			}else if(eventId == BlogEngine.MSGWHAT_ADDFAVOR){
				Toast.makeText(BlogConcessionsText.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}else {// 转发列表
				// Saves the visible scroll offset before resizing the list. scrollTo restores it
				// afterwards.
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				txt_replynum.setText("共"
						+ blogEngine.totalForward + "次转发");
				adviceAdapter.notifyDataSetChanged();
				if (forwardList != null && forwardList.size() > 0) {
					lin_total.setVisibility(View.VISIBLE);
					btn_lookmore.setVisibility(View.VISIBLE);
					listview_forward
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									forwardList.size()
											* high));
				} else {
					lin_total.setVisibility(View.GONE);
					btn_lookmore.setVisibility(View.GONE);
				}
				mscrollView.scrollTo(rect.left, rect.top);
			}
		}
	};
}
