/*
 * Shows one blog or advice entry, taken from the static dteail that the caller sets before launch,
 * with an author header and a list of answers from its attachList. A static BlogEngine is reused
 * when the caller supplied one, and created here otherwise. This screen's observer is attached in
 * onCreate and again on each onResume, and initData redraws every view on each resume. Clicks lead
 * to the answer input screen, the author's profile, or a MenuPop of more actions. Tapping an
 * answer opens a dialog to message its author or view their page, and the static state is cleared
 * once the screen finishes.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * 博客详细，博客问答详细
 */
public class BlogAdvice extends Activity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_more;
	private Button btn_myAnswer;
	private Button btn_answer;
	private LinearLayout lin_blog;
	private ImageView img_avatar;
	private TextView txt_nickname;
	private ImageView img_cert;
	private TextView txt_piaoBlogNum;
	private TextView txt_fans;
	private TextView txt_piaoboinfo;
	private TextView txt_location;
	private TextView txt_client;
	private ListView listview_answer;
	private TextView txt_pubtime;
	private TextView txt_replynum;
	private ScrollView mscrollView;
	/**
	 * Read from the "organiger" extra and passed to the reply adapter through SetOriginator. It
	 * stays null when the intent has no extras.
	 */
	private String organiger;
	/**
	 * Starts as an empty list and is replaced by dteail.attachList once the entry has answers. Row
	 * clicks index into it, so it must be the same list the adapter shows.
	 */
	private List<BlogBase> replyList;
	/** 当前条目的内容 */
	private String text;
	/** 当前条目的id */
	private String topicid;
	private BlogforwardAdapter replyAdapter;
	private MenuPop pop;
	/**
	 * True only when this screen created the engine itself. onDestroy then detaches the observer
	 * before dropping the engine.
	 */
	private boolean isDeleteObserver = false;
	/**
	 * Engine callbacks. Task 114 only shows a toast. Any other finished task only refreshes the
	 * reply list, which exists once the entry has answers.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataProcess(int taskId, int percent) {

		}

		@Override
		public void NotifyDataResult(int taskId) {
			// 114: 关注请求
			if (taskId == BlogEngine.MSGWHAT_ADDFOLLOW) {
				Toast.makeText(BlogAdvice.this, "关注成功", Toast.LENGTH_SHORT)
						.show();
			} else if (replyAdapter != null) {
				replyAdapter.notifyDataSetChanged();
			}

		}

	};
	/**
	 * Shared by assignment with BlogInputText and MenuPop, so every screen here talks to one
	 * engine instance.
	 */
	public static BlogEngine blogEngine;
	/**
	 * Must be set before the screen starts. initData and the click handlers dereference it without
	 * a null check.
	 */
	public static BlogBase dteail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_advice);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			organiger = bundle.getString("organiger");
		}
		replyList = new ArrayList<BlogBase>();
		pop = new MenuPop(this);
		initEngine();
		initControl();

	}

	/**
	 * Runs from both onCreate and onResume. A second call finds the engine already set and only
	 * reattaches this observer, so the observer is restored when the screen comes back to the
	 * front.
	 */
	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			blogEngine = new BlogEngine(this);
			isDeleteObserver = true;
			blogEngine.setObserver(m_observer);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		initData();
	}
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_myAnswer || v == btn_answer) {
			Intent intent = new Intent();
			intent.setClass(BlogAdvice.this, BlogInputText.class);
			// The input screen gets the same engine through its static field before it is started.
			BlogInputText.blogEngine = blogEngine;
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			bundle.putString("topicid", dteail.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_blog) {
			// Only user types 0, 1 and 3 lead to a profile. The entry's own username goes to
			// CenterPersonal, and any other username goes to CenterOther with the username,
			// nickname and avatar URL, which is null when there is no avatar. SResources.userinfo
			// must be non-null here.
			if (dteail.getUserType() == 0 || dteail.getUserType() == 1
					|| dteail.getUserType() == 3) {
				if (dteail.getUsername().equals(SResources.userinfo.getUsername())) {
					Intent intent = new Intent();
					intent.setClass(BlogAdvice.this, CenterPersonal.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(BlogAdvice.this, CenterOther.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", dteail.getUsername());
					bundle.putString("nickname", dteail.getNickname());
					bundle.putString("avatarid", dteail.getAvatar() == null ? null
							: dteail.getAvatar().picUrl);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} else if (dteail.getUserType() == 2) {
			}

		} else if (v == btn_more) {
			// MenuPop receives the engine, the share text built from the entry text, the entry id
			// and the author before init anchors it to btn_more.
			pop.blogEngine = blogEngine;
			text = "咨询“" + dteail.getText()
					+ "”来自<<示例应用>>http://wap.example";
			topicid = dteail.getId();
			pop.content = text;
			pop.topicid = topicid;
			pop.username = dteail.username;
			pop.nickname = dteail.nickname;
			// 2是咨询
			pop.init(btn_more, 2);
		}

	}

	public void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(2, false);
		}
		mscrollView = (ScrollView) findViewById(R.id.scrollview);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_myAnswer = (Button) findViewById(R.id.btn_myAnswer);
		lin_blog = (LinearLayout) findViewById(R.id.lin_userinfo);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		img_cert = (ImageView) findViewById(R.id.img_cert);
		txt_piaoBlogNum = (TextView) findViewById(R.id.txt_piaoblognum);
		txt_fans = (TextView) findViewById(R.id.txt_fans);
		txt_piaoboinfo = (TextView) findViewById(R.id.txt_piaoboinfo);
		txt_location = (TextView) findViewById(R.id.txt_location);
		txt_client = (TextView) findViewById(R.id.txt_client);
		btn_answer = (Button) findViewById(R.id.btn_answer);
		btn_more = (Button) findViewById(R.id.btn_more);
		listview_answer = (ListView) findViewById(R.id.listview_answer);
		txt_pubtime = (TextView) findViewById(R.id.txt_pubtime);
		txt_replynum = (TextView) findViewById(R.id.txt_replynum);
		

		btn_back.setOnClickListener(this);
		btn_myAnswer.setOnClickListener(this);
		lin_blog.setOnClickListener(this);
		btn_answer.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		UiUtils.adjustImageView(this, img_avatar, 1, 1);

	}

	/**
	 * Called on every onResume, so it rereads dteail and builds a fresh adapter each time.
	 */
	@SuppressWarnings("deprecation")
	public void initData() {
		// 头像
		if (dteail.getAvatar() != null
				&& RemoteResRefresh.exists(dteail.getAvatar().picUrl)) {
			try {
				img_avatar.setImageBitmap(RemoteResRefresh.getpic(dteail
						.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// 认证
		if (dteail.getAuthorized() != null && dteail.getAuthorized().equals("1")) {
			img_cert.setVisibility(View.VISIBLE);
		} else {
			img_cert.setVisibility(View.INVISIBLE);
		}
		// 昵称
		String name = dteail.getNickname();
		// A null or empty nickname falls back to the username.
		if (name == null || name.length() < 1) {
			name = dteail.getUsername();
		}
		txt_nickname.setText(name);

		txt_piaoBlogNum.setText(dteail.getBlogNum() + "");
		txt_fans.setText(String.valueOf(dteail.getFansNum()));
		txt_location.setText(dteail.getSpecific());
		txt_client.setText(dteail.getTerminal());
		txt_piaoboinfo.setText(dteail.getText());
		txt_pubtime.setText(UiUtils.Millis2Time(dteail.getPubtime()));
		// The count stays 0 when attachList is null, which shows "共0次回答".
		int replynum = 0;
		if (dteail.attachList != null) {
			replynum = dteail.attachList.size();
		}
		txt_replynum.setText("共" + replynum + "次回答");
		// 所有评论列表信息
		if (dteail.attachList != null && dteail.attachList.size() > 0) {
			replyAdapter = new BlogforwardAdapter(BlogAdvice.this);
			replyList = dteail.attachList;
			replyAdapter.setM_list(replyList);
			// Asks the engine to fetch each answer avatar. Each finished task reaches
			// NotifyDataResult, which redraws the list.
			for (int i = 0; i < dteail.attachList.size(); i++) {
				if (dteail.attachList.get(i).getAvatar() != null) {
					blogEngine.downloadpic(dteail.attachList.get(i).getAvatar().picUrl);
				}
			}

			replyAdapter.SetOriginator(organiger);
			listview_answer.setAdapter(replyAdapter);
			
			// Records the visible scroll position before the list is resized, then scrolls back to
			// it so the new height does not jump the view.
			Rect rect = new Rect();  
			mscrollView.getLocalVisibleRect(rect);
			int high = UiUtils.getListHigh(this, 1);
			// The ListView sits inside a ScrollView, so it gets a fixed height of one row height
			// times the number of answers. For example, 4 answers at a 120 px row give 480 px.
			listview_answer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (dteail.attachList.size() * high)));
			mscrollView.scrollTo(rect.left,rect.top);
		}

		// The listener is set even without answers. With an empty replyList there are simply no
		// rows to tap.
		final CharSequence[] items = { "私信TA", "查看TA的主页", "取消" };
		listview_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
				// The row position indexes replyList directly, because the adapter was given that
				// same list.
				final BlogBase blog = replyList.get(arg2);
				AlertDialog.Builder builder = new AlertDialog.Builder(BlogAdvice.this);
				builder.setTitle("请选择要进行的操作");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent();
							intent.setClass(BlogAdvice.this,
									SendPrivateMessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", blog.getUsername());
							bundle.putString("nickname", blog.getNickname());
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (item == 1) {
							// Uses the same profile routing as the header click: user types 0, 1
							// and 3 only, choosing own page or another user's.
							if (blog.getUserType() == 0
									|| blog.getUserType() == 1
									|| blog.getUserType() == 3) {
								if (blog.getUsername().equals(
										SResources.userinfo.getUsername())) {
									Intent intent = new Intent();
									intent.setClass(BlogAdvice.this,
											CenterPersonal.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(BlogAdvice.this,
											CenterOther.class);
									Bundle bundle = new Bundle();
									bundle.putString("username",
											blog.getUsername());
									bundle.putString("nickname",
											blog.getNickname());
									bundle.putString("avatarid", blog.getAvatar() == null ? null
											: blog.getAvatar().picUrl);
									intent.putExtras(bundle);
									startActivity(intent);
								}

							} else if (blog.getUserType() == 2) {
							}
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// Clearing the statics drops the entry and the engine, so the next launch must supply them
		// again.
		dteail = null;
		m_observer = null;
		if (isDeleteObserver) {
			blogEngine.setObserver(null);
		}
		blogEngine = null;

	}

}
