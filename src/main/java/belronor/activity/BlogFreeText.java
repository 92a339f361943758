/*
 * Shows one free-text blog post taken from the static freeblog field: its author, text and
 * picture, the chain of attached posts, up to three ads, and a list of forwards. The activity
 * works through a BlogEngine held in a static field, which it also hands to the screens it opens.
 * It registers m_observer on that engine, and the engine reports finished loads back through
 * NotifyDataResult, keyed by task ID. onCreate needs freeblog set beforehand, and it builds the
 * views in initControl before initData fills them. A picture that RemoteResRefresh already holds
 * is drawn at once; otherwise a download is requested and the observer draws it when it arrives.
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
import txke.entity.FreeBlog;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class BlogFreeText extends Activity implements OnClickListener {
	/**
	 * Set by the launching screen before this activity starts; onCreate dereferences it straight
	 * away, so it must not be null by then.
	 */
	public static FreeBlog freeblog;
	private ImageView img_avatar, img_piaopic, img_cert;
	private LinearLayout lin_userInfo,lin_replycontent;
	private TextView txt_nickname, txt_piaoBlogNum, txt_fans, txt_blogInfo,txt_location,txt_client, txt_pubtime, txt_total;
	private Button btn_back, btn_features, btn_more, btn_lookmore;
	/**
	 * Handed on to BlogInputText, BlogOrganizedtourList and MenuPop through their own fields;
	 * initEngine creates one only when this is still null.
	 */
	public static BlogEngine blogEngine;
	private ScrollView mscrollView;
	private BlogforwardAdapter adapter;
	private List<BlogBase> list;
	/**
	 * Height of one forward row; the list view's height is set to row count times this, e.g. 4
	 * forwards with high 120 give 480.
	 */
	private int high;
	/**
	 * True only when initEngine created the engine itself, so onDestroy clears the observer only
	 * in that case.
	 */
	private boolean isDeleteObserver = false;
	private LinearLayout lin_total;
	private MenuPop pop;
	private ListView listview;
	private String orignalId, text,topicid;
	private String username, nickname;
	/**
	 * Three ad slots; ads1 holds the ads refreshAD1 picked for them, in slot order.
	 */
	private ImageView img_ad1[];
	private List<TAd> ads1;
	/**
	 * One inflated row per entry of freeblog.attachList, same order; refreshAttachLayout reaches
	 * the last one.
	 */
	private View attachLayout[];
	/**
	 * Receives the engine's callbacks; each branch handles one task ID, and any unmatched ID falls
	 * to the forward-list branch.
	 */
	private EngineObserver m_observer = new EngineObserver() {
		@Override
		public void NotifyDataResult(int taskID) {
			// The main picture has finished downloading: it is shown if it is now cached and
			// hidden if not, then the last attached row's picture is tried as well.
			if (taskID == BlogEngine.REFRESH_TEXTPIC) {
				if (freeblog.getImage() != null
						&& RemoteResRefresh.exists(freeblog.getImage().picUrl)) {
					img_piaopic.setVisibility(View.VISIBLE);
					try {
						img_piaopic.setImageBitmap(RemoteResRefresh
								.getpic(freeblog.getImage().picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					img_piaopic.setVisibility(View.GONE);
				}
				refreshAttachLayout();
			} else if (taskID == BlogEngine.REFRESH_AD) {
				// Ad images arrived; redraws the slots whose images are now cached.
				refreshAD1Picture();
			} else if (taskID == BlogEngine.MSGWHAT_ADDFOLLOW) {
				Toast.makeText(BlogFreeText.this, "关注成功", Toast.LENGTH_SHORT)
						.show();
			} else if (taskID == BlogEngine.MSGWHAT_ADDFAVOR) {
				Toast.makeText(BlogFreeText.this, "收藏成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Forward list loaded. The visible scroll rectangle is captured before the list is
				// resized and scrolled back to afterwards, so resizing the list does not move the
				// page.
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				txt_total.setText("共" + blogEngine.totalForward + "次转发");
				adapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					lin_total.setVisibility(View.VISIBLE);
					btn_lookmore.setVisibility(View.VISIBLE);
					// The total and the Look-more button appear only when forwards exist; the
					// height is rows times high.
					listview.setLayoutParams(new LinearLayout.LayoutParams(-1,
							list.size() * high));
				} else {
					lin_total.setVisibility(View.GONE);
					btn_lookmore.setVisibility(View.GONE);
				}
				mscrollView.scrollTo(rect.left, rect.top);
			}
		}

		@Override
		public void NotifyDataProcess(int taskID, int nResult) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_free_text);
		initEngine();
		ads1 = new ArrayList<TAd>();
		// Ads are requested only when the engine has no ad lists yet, so an engine that already
		// holds them reuses them.
		if (blogEngine.mADList.size() < 1) {
			blogEngine.initAd();
		}
		adapter = new BlogforwardAdapter(this);
		// list is the engine's own forwardlist object, so whatever the engine loads into it shows
		// through the adapter; clearing drops forwards left from an earlier post.
		list = blogEngine.forwardlist;
		list.clear();
		pop = new MenuPop(BlogFreeText.this);
		high = UiUtils.getListHigh(this, 1);
		// initControl must run before initData, which writes into the views it looks up.
		initControl();
		initData();
		// These fields are read later by onClick; text is the share message passed to the popup
		// menu.
		orignalId = freeblog.getId();
		text = "随兴而发“" + freeblog.getText() + "”来自<<" + "同行客>>" + "http://wap.example" ;
		topicid = freeblog.getId();
		username = freeblog.getUsername();
		nickname = freeblog.getNickname();
		// 获取所有转发列表
		blogEngine.getForwardList(orignalId, null, 1);
	}

	/**
	 * Reuses the engine if one exists; otherwise it creates one and marks it as owned. Either way
	 * it points the engine's callbacks at this screen.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on resume so the observer is set afresh on return from another screen that
		// was given the same engine.
		initEngine();
		// Page 1 of the forwards is reloaded only when the engine has flagged it.
		if (blogEngine.isNeedRefreshForward) {
			// 获取所有转发列表
			blogEngine.getForwardList(orignalId, null, 1);
		}

		// Redraws with the current contents; the height here uses the adapter's count rather than
		// list.size().
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (list != null && list.size() > 0) {
				lin_total.setVisibility(View.VISIBLE);
				btn_lookmore.setVisibility(View.VISIBLE);
				listview.setLayoutParams(new LinearLayout.LayoutParams(-1,
						adapter.getCount() * high));
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == lin_userInfo) {

			// Only user types 0, 1 and 3 open a profile; other types do nothing.
			if (freeblog.getUserType() == 0
					|| freeblog.getUserType() == 1
					|| freeblog.getUserType() == 3) {
				// Your own post opens CenterPersonal. Anyone else's opens CenterOther with their
				// username, nickname and avatar URL, which is null when they have no avatar.
				if (freeblog.getUsername() != null && freeblog.getUsername().equals( SResources.userinfo.getUsername())) {
					Intent intent = new Intent();
					intent.setClass(BlogFreeText.this, CenterPersonal.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(BlogFreeText.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", freeblog.getUsername());
					bundle.putString("nickname", freeblog.getNickname());
					bundle.putString("avatarid", freeblog.getAvatar() != null ? freeblog.getAvatar().picUrl : null);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				freeblog.getUserType();
			}
		} else if (v == btn_features) {
			// BlogInputText gets the engine through its static field before it starts, and gets
			// type 7 and the topic id through the extras.
			BlogInputText.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogFreeText.this, BlogInputText.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 7);
			bundle.putString("topicid", topicid);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v == btn_more) {
			// The popup gets the engine, the share text and the author before init anchors it to
			// btn_more.
			pop.blogEngine = blogEngine;
			pop.content = text;
			pop.topicid = topicid;
			pop.username = username;
			pop.nickname = nickname;
			pop.init(btn_more, 1);
		} else if (v == btn_lookmore) {
			// BlogOrganizedtourList gets the engine and opens with listKind 5 for this topic.
			BlogOrganizedtourList.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogFreeText.this, BlogOrganizedtourList.class);
			Bundle bundle = new Bundle();
			bundle.putInt("listKind", 5);
			bundle.putString("topicid", topicid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void initControl() {
		// The bottom bar may be absent from the layout, so it is configured only when found.
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(2, false);
		}

		mscrollView = (ScrollView) findViewById(R.id.scrollview);

		btn_back = (Button) findViewById(R.id.btn_back);
		lin_userInfo = (LinearLayout) findViewById(R.id.lin_userinfo);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_cert = (ImageView) findViewById(R.id.img_cert);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_piaoBlogNum = (TextView) findViewById(R.id.txt_piaoblognum);
		txt_fans = (TextView) findViewById(R.id.txt_fans);
		txt_blogInfo = (TextView) findViewById(R.id.txt_blogInfo);
		img_piaopic = (ImageView) findViewById(R.id.img_piaopic);
		txt_location = (TextView) findViewById(R.id.txt_location);
		txt_client =(TextView) findViewById(R.id.txt_client);
		txt_pubtime =(TextView) findViewById(R.id.txt_pubtime);

		btn_features = (Button) findViewById(R.id.btn_features);
		btn_more = (Button) findViewById(R.id.btn_more);
		txt_total = (TextView) findViewById(R.id.txt_total);
		listview = (ListView) findViewById(R.id.listview);
		btn_lookmore = (Button) findViewById(R.id.btn_lookmore);
		lin_replycontent = (LinearLayout) findViewById(R.id.lin_replycontent);
		lin_total = (LinearLayout) findViewById(R.id.lin_total);
		
		// Each ad slot starts hidden; refreshAD1 hides them again and refreshAD1Picture shows
		// those that have a cached image.
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);

		btn_back.setOnClickListener(this);
		lin_userInfo.setOnClickListener(this);
		btn_features.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_lookmore.setOnClickListener(this);

		UiUtils.adjustImageView(this, img_avatar, 1, 1);
		UiUtils.adjustImageView(this, img_piaopic, 4, 0);
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	public void initData() {
		String username = freeblog.getUsername();
		// On your own post the forward and more buttons are hidden.
		if (((username != null) && (username.equals( SResources.userinfo.getUsername())))) {
			btn_features.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
		} else {
			btn_features.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.VISIBLE);
		}
		// 刷新广告,同步
		if (refreshAD1()) {
			refreshAD1Picture();
			// 最后异步刷新广告图片
			blogEngine.refreshTAdPicture(ads1);
		}
		if (freeblog.getAvatar() != null && RemoteResRefresh.exists(freeblog.getAvatar().picUrl)) {
			try {
				img_avatar.setImageBitmap(RemoteResRefresh
						.getpic(freeblog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The certification badge shows only when authorized equals "1".
		if (((freeblog.getAuthorized() != null) && (freeblog.getAuthorized()
				.equals("1")))) {
			img_cert.setVisibility(View.VISIBLE);
		} else {
			img_cert.setVisibility(View.GONE);
		}
		// A picture URL shorter than two characters counts as no picture.
		if (freeblog.getImage() != null && freeblog.getImage().picUrl != null
				&& freeblog.getImage().picUrl.length() > 1) {
			if (RemoteResRefresh.exists(freeblog.getImage().picUrl)) {
				img_piaopic.setVisibility(View.VISIBLE);
				try {
					img_piaopic.setImageBitmap(RemoteResRefresh
							.getpic(freeblog.getImage().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// A placeholder is shown while downloadpic runs; the result arrives as
				// REFRESH_TEXTPIC.
				img_piaopic.setVisibility(View.VISIBLE);
				img_piaopic.setImageResource(R.drawable.img_default);
				blogEngine.downloadpic(freeblog.getImage().picUrl);
			}
		} else {
			img_piaopic.setVisibility(View.GONE);
		}

		// An empty or null nickname falls back to the username.
		if ((freeblog.getNickname() != null)
				&& (freeblog.getNickname().length() > 0)) {
			txt_nickname.setText(freeblog.getNickname());
		} else {
			txt_nickname.setText(freeblog.getUsername());
		}
		txt_piaoBlogNum.setText(freeblog.getBlogNum() + "");
		txt_fans.setText(String.valueOf(freeblog.getFansNum()));
		txt_blogInfo.setText(freeblog.getText());

		txt_location.setText(freeblog.getLocation());
		txt_client.setText(freeblog.getTerminal());
		String timeStr = UiUtils.Millis2Time(freeblog.getPubtime());
		txt_pubtime.setText(timeStr);
		initAttachLayout();

		btn_features.setText(getResources().getString(R.string.forward));
		// The total starts from evaluateNum; once the forward list loads, the observer replaces it
		// with totalForward.
		txt_total.setText("共" + freeblog.getEvaluateNum() + "次转发");
		adapter.setM_list(list);
		adapter.setType(1);
		listview.setAdapter(adapter);
		if (list != null && list.size() > 0) {
			listview.setLayoutParams(new LinearLayout.LayoutParams(-1, list
					.size() * high));
		}
		// Item indexes 0 and 1 are handled below; index 2 matches neither branch, so picking it
		// just closes the dialog.
		final CharSequence[] items = { "私信TA", "查看TA的主页", "取消" };
		listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, used as an index into list.
				final BlogBase blog = list.get(arg2);
				AlertDialog.Builder builder = new AlertDialog.Builder(BlogFreeText.this);
				builder.setTitle("请选择要进行的操作");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent();
							intent.setClass(BlogFreeText.this, SendPrivateMessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", blog.getUsername());
							bundle.putString("nickname", blog.getNickname());
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (item == 1) {
							// Follows the same profile rules as the header's user area.
							if (blog.getUserType() == 0
									|| blog.getUserType() == 1
									|| blog.getUserType() == 3) {
								if (blog.getUsername().equals(SResources.userinfo.getUsername())) {
									Intent intent = new Intent();
									intent.setClass(BlogFreeText.this, CenterPersonal.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(BlogFreeText.this, CenterOther.class);
									Bundle bundle = new Bundle();
									bundle.putString("username", blog.getUsername());
									bundle.putString("nickname", blog.getNickname());
									bundle.putString("avatarid", blog.getAvatar() != null ? blog.getAvatar().picUrl : null);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							} else {
								blog.getUserType();
							}
						}

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}});
	}

	/**
	 * Builds one row per attached post, each showing "name:text" with the name part coloured blue;
	 * only the last row tries to load a picture.
	 */
	private void initAttachLayout() {
		if (freeblog.getAttachList() != null
				&& freeblog.attachList.size() > 0) {
			lin_replycontent.setVisibility(View.VISIBLE);
			attachLayout = new LinearLayout[freeblog.attachList.size()];

			for (int i = 0; i < freeblog.attachList.size(); i++) {
				final BlogBase blog = freeblog.attachList.get(i);
				attachLayout[i] = new LinearLayout(BlogFreeText.this);
				// The inflated forwardview layout replaces the LinearLayout created on the line
				// above.
				attachLayout[i] = (LinearLayout) (getLayoutInflater().inflate(R.layout.forwardview, null));
				TextView nickname = (TextView) attachLayout[i].findViewById(R.id.txt_nickname);
				nickname.setVisibility(View.GONE);
				TextView content = (TextView) attachLayout[i].findViewById(R.id.txt_content);
				ImageView attachImg = (ImageView) attachLayout[i]
						.findViewById(R.id.img_piaopic);
				if (blog != null) {
					String name;
					if ((blog.getNickname() != null)
							&& (blog.getNickname().length() > 0)) {
						name = blog.getNickname();
					} else {
						name = blog.getUsername();
					}
					// For example, the name "Ann" gives temStr "Ann:" of length 4, so the blue
					// span covers indexes 0 to 4: the name and the colon.
					String temStr = name + ":";
					String temText = temStr + blog.getText();
					SpannableStringBuilder style = new SpannableStringBuilder(
							temText);// 设置字体颜色
					int start = 0;
					int end = start + temStr.length();
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.blue)), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(style);
					// Only the last attached post's picture is handled; earlier rows keep the
					// layout's default image state.
					if (i == freeblog.attachList.size() - 1) {
						if (blog.getImage() != null
								&& blog.getImage().picUrl != null
								&& blog.getImage().picUrl.length() > 1) {
							if (RemoteResRefresh
									.exists(blog.getImage().picUrl)) {
								attachImg.setVisibility(View.VISIBLE);
								try {
									attachImg.setImageBitmap(RemoteResRefresh
											.getpic(blog.getImage().picUrl));
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								// Not cached yet: the download completes as REFRESH_TEXTPIC, which
								// leads to refreshAttachLayout.
								blogEngine.downloadpic(blog.getImage().picUrl);
							}
						} else {
							attachImg.setVisibility(View.GONE);
						}
					}
				}
				lin_replycontent.addView(attachLayout[i]);
			}
		}else{
			lin_replycontent.setVisibility(View.GONE);
		}
	}
	//刷新最后一个附加评论图片
	private void refreshAttachLayout() {
		// Uses attachLayout's last row, so it relies on initAttachLayout having built rows for the
		// same attachList. It only draws a picture that is already cached.
		if (freeblog.getAttachList() != null
				&& freeblog.attachList.size() > 0) {
				final BlogBase blog = freeblog.getAttachList().get(freeblog.attachList.size()-1);
				ImageView attachImg = (ImageView) attachLayout[attachLayout.length-1].findViewById(R.id.img_piaopic);
		
				if (blog.getImage() != null
						&& blog.getImage().picUrl != null
						&& blog.getImage().picUrl.length() > 1) {
					if (RemoteResRefresh
							.exists(blog.getImage().picUrl)) {
						try {
							attachImg.setImageBitmap(RemoteResRefresh
									.getpic(blog.getImage().picUrl));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} 
		}
	}

	// 刷新广告,同步
	private boolean refreshAD1() {
		// 刷新广告
		int id = 25;
		// All slots are hidden first, so ads shown earlier do not linger if none are found now.
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		if (blogEngine.mADList == null || blogEngine.mADList.size() < 1) {
			return false;
		}
		// Takes the first ad list whose position is 25. If that list is empty, ads1 keeps its
		// previous contents.
		for (int i = 0; i < blogEngine.mADList.size(); i++) {
			TAdList ads = blogEngine.mADList.get(i);
			if (ads.getAdPos() != id) {
				continue;
			} else {
				if (ads.getAds() != null && ads.getAds().size() > 0) {
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}
		if (ads1.size() < 1) {
			return false;
		}
		// Click handlers go only to slots that have an ad: 5 ads fill slots 0 to 2, while 2 ads
		// fill slots 0 and 1.
		for (int i = 0; i < img_ad1.length; i++) {
			if (i >= ads1.size()) {
				break;
			}
			final TAd ad = ads1.get(i);
			img_ad1[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Links of one character or less are ignored; others pass through
					// buildRedirectUrl and open with ACTION_VIEW.
					String url = ad.getLink();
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

	// 异步刷新广告图片
	private void refreshAD1Picture() {
		// Shows only slots whose ad image is cached; the others stay hidden until a later
		// REFRESH_AD.
		for (int i = 0; i < img_ad1.length; i++) {
			if (i >= ads1.size()) {
				break;
			}
			TAd ad = ads1.get(i);
			if (RemoteResRefresh.exists(ad.getADPic().picUrl)) {
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp = RemoteResRefresh
							.getpic(ad.getADPic().picUrl);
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
		// Unbinds the bottom bar's service when the bar is present.
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
		m_observer = null;
		// The engine's observer is cleared only when this screen created the engine; otherwise it
		// is left as it is.
		if (isDeleteObserver) {
			blogEngine.setObserver(null);
		}

	}
}
