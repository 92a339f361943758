/*
 * Shows one of five topic lists (advice, evaluations, sign-ups, comments, forwards), chosen by the
 * "listKind" extra. The rows come from lists held by a BlogEngine kept in a static field, which is
 * also handed to BlogInputText and BlogAdvice. onCreate binds the engine and takes its list
 * fields, initControl finds the views, and initData sets the title, adapter and row click for the
 * chosen kind. m_observer refreshes the current kind's adapter when the engine reports a result,
 * and scrolling to the end while idle requests the next page of five. onDestroy unbinds the bottom
 * bar and clears the shared engine.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import txke.adapter.BlogAdviceAdapter;
import txke.adapter.BlogEvaluationAdapter;
import txke.adapter.BlogSignedAdapter;
import txke.adapter.BlogforwardAdapter;
import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;

public class BlogOrganizedtourList extends Activity implements View.OnClickListener{

	/**
	 * Static so a caller can assign an engine before starting this activity; if it is still null
	 * on creation, initEngine builds one. onDestroy sets it back to null, so the next instance
	 * creates its own engine unless one is assigned before it starts.
	 */
	public static BlogEngine blogEngine = null;
	
	/**
	 * Values of the "listKind" extra; each one picks the title, adapter, row click, page loader
	 * and the type code sent to BlogInputText.
	 */
	public final static int LIST_ADVICE=1;//资讯列表
	public final static int LIST_EVALUATION=2;//评价列表
	public final static int LIST_SIGNED=3;//报名列表
	public final static int LIST_COMMENT=4;//评论列表
	public final static int LIST_FORWARD=5;//转发列表
	
	
	private Button btn_back,btn_pubtext;
	private ListView listview;
	/**
	 * Stays LIST_ADVICE only when the intent carries no extras at all.
	 */
	private int listKind = LIST_ADVICE;
	private TextView txt_title;
	
	private String topicid;
	private String organiger;
	/**
	 * True only when this instance created the engine itself, so onDestroy detaches the observer
	 * only from an engine it built.
	 */
	private boolean isDeleteObserver = false;
	/**
	 * Read from the "issigned" extra; when true, the sign-up adapter is switched with setsigned
	 * before it gets its list.
	 */
	private boolean isSigned = false;
	private BlogSignedAdapter signedAdapter;
	private BlogAdviceAdapter adviceAdapter;
	private BlogEvaluationAdapter evaluationAdapter;
	private BlogforwardAdapter forwardAdapter;

	private List<BlogBase>forwardlist;
	private List<BlogBase> signList;
	private List<BlogBase> adviceList;
	private List<BlogBase> evaluationList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_organizedtour_list);

		adviceAdapter = new BlogAdviceAdapter(this);
		evaluationAdapter = new BlogEvaluationAdapter(this);
		signedAdapter = new BlogSignedAdapter(this);

		initEngine();
		// These fields are read once, after initEngine, so they point to the list objects of
		// whichever engine is bound at creation. The adapters and the paging code both work on
		// these references, so new rows appear only if the engine fills these same objects.
		signList = blogEngine.signUplist;
		adviceList = blogEngine.advicelist;
		evaluationList = blogEngine.evaluationlist;
		forwardlist = blogEngine.forwardlist;
		
		//传参：topicid,listkind
		//3：报名列表
		//1：资讯列表
		//2.评价列表
		//4:评论列表
		//5:转发列表
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// With extras present but no "listKind" key, Bundle.getInt returns 0. That value
			// matches no kind, so initData sets no title and no adapter.
			listKind = bundle.getInt("listKind");
			topicid=bundle.getString("topicid");
			organiger=bundle.getString("organiger");
			isSigned=bundle.getBoolean("issigned", false);
		}
		
		initControl();
		initData();
	}
	
	/**
	 * Binds m_observer to the shared engine, creating the engine when none was assigned. It runs
	 * in onCreate and again in onResume, so this screen becomes the engine's observer again each
	 * time it resumes.
	 */
	private void initEngine(){
		if(blogEngine!=null){
			blogEngine.setObserver(m_observer);
		}else{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}
	
	@Override
	public void onClick(View v) {
		if (v == this.btn_back) {
			this.finish();
		}else if(v== this.btn_pubtext){
			// Each kind sends its own "type" code to BlogInputText: advice 2, evaluation 4,
			// sign-up 1, comment 8, forward 7. Advice and evaluation first hand over the engine
			// through the static field, comment and forward pass the topic id as an extra, and
			// sign-up passes neither.
			if (listKind==LIST_ADVICE) {
				BlogInputText.blogEngine = blogEngine;
				Intent intent = new Intent();
				intent.setClass(BlogOrganizedtourList.this, BlogInputText.class);
				Bundle bundle= new Bundle();
				//传参
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (listKind==LIST_EVALUATION) {
				BlogInputText.blogEngine = blogEngine;
				Intent intent = new Intent();
				intent.setClass(BlogOrganizedtourList.this, BlogInputText.class);
				Bundle bundle= new Bundle();
				//传参
				bundle.putInt("type", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (listKind==LIST_SIGNED) {
				Intent intent = new Intent();
				intent.setClass(BlogOrganizedtourList.this, BlogInputText.class);
				Bundle bundle= new Bundle();
				//传参
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (listKind==LIST_COMMENT) {
				Intent intent = new Intent();
				intent.setClass(BlogOrganizedtourList.this, BlogInputText.class);
				Bundle bundle= new Bundle();
				//传参
				bundle.putInt("type", 8);
				bundle.putString("topicid", topicid);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (listKind==LIST_FORWARD) {
				Intent intent = new Intent();
				intent.setClass(BlogOrganizedtourList.this, BlogInputText.class);
				Bundle bundle= new Bundle();
				//传参
				bundle.putInt("type", 7);
				bundle.putString("topicid", topicid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Must run after the extras are read, since the publish button's visibility depends on
	 * listKind. initData then relies on the views found here.
	 */
	public void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(2,false);
		}
		
		btn_back = (Button)this.findViewById(R.id.btn_back);
		btn_pubtext = (Button)this.findViewById(R.id.btn_pubtext);
		// Shown only for comment and forward lists, which initData relabels.
		btn_pubtext.setVisibility(listKind==LIST_COMMENT||listKind==LIST_FORWARD ? View.VISIBLE : View.INVISIBLE);
		
		listview = (ListView)this.findViewById(R.id.listview);
		txt_title = (TextView)this.findViewById(R.id.txt_title);
		
		btn_back.setOnClickListener(this);
		btn_pubtext.setOnClickListener(this);
		
	}
	
	/**
	 * Engine callback. Progress updates are ignored, and each finished task, whatever its taskId,
	 * only redraws the current kind's adapter from the lists it already holds.
	 */
	private EngineObserver m_observer = new EngineObserver()
	{
		@Override
		public void NotifyDataProcess(int taskId, int percent) {
		}

		@Override
		public void NotifyDataResult(int taskId){
			if (listKind==LIST_ADVICE) {
				adviceAdapter.notifyDataSetChanged();
			}else if (listKind==LIST_EVALUATION) {
				evaluationAdapter.notifyDataSetChanged();
			}else if (listKind==LIST_SIGNED) {
				signedAdapter.notifyDataSetChanged();
			}else if (listKind==LIST_COMMENT||listKind==LIST_FORWARD) {
				// The comment and forward kinds share forwardAdapter and the engine's forwardlist.
				forwardAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Builds the screen for listKind. Each branch sets the title, makes a fresh adapter over the
	 * matching engine list (replacing the one made in onCreate) and sets the row click. The scroll
	 * listener at the end is set for every kind.
	 */
	public void initData() {
		if (listKind==LIST_ADVICE) {//资讯列表
			txt_title.setText(this.getResources().getString(R.string.adviceList));
			adviceAdapter = new BlogAdviceAdapter(this);
			adviceAdapter.setM_list(adviceList);
			listview.setAdapter(adviceAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// BlogAdvice receives the engine and the tapped row through its static fields,
					// while the organizer name travels as an extra.
					BlogAdvice.blogEngine = blogEngine;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("organiger", organiger);
					intent.putExtras(bundle);
					BlogAdvice.dteail=adviceList.get(arg2);
					intent.setClass(BlogOrganizedtourList.this,BlogAdvice.class);
					startActivity(intent);
				}
			});
		}else if (listKind==LIST_EVALUATION) {//评价列表
			txt_title.setText(this.getResources().getString(R.string.evaluationList));
			evaluationAdapter = new BlogEvaluationAdapter(this);
			evaluationAdapter.setM_list(evaluationList);
			listview.setAdapter(evaluationAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					BlogBase blog = evaluationList.get(arg2);
						// Only user types 0, 1 and 3 lead to a profile; a tap on any other row
						// does nothing. The current user opens CenterPersonal, and anyone else
						// opens CenterOther with username, nickname and avatar URL.
						if ((blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3)) {
							if(blog.getUsername().equals(SResources.userinfo.getUsername())){
								Intent intent = new Intent();
								intent.setClass(BlogOrganizedtourList.this,	CenterPersonal.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent();
								intent.setClass(BlogOrganizedtourList.this,	CenterOther.class);
								Bundle bundle = new Bundle();
								bundle.putString("username", blog.getUsername());
								bundle.putString("nickname", blog.getNickname());
								// The "avatarid" extra is still put, with a null value, for rows
								// without an avatar.
								bundle.putString("avatarid", blog.getAvatar()==null?null:blog.getAvatar().picUrl);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
				}
			});
		}else if (listKind==LIST_SIGNED) {//报名列表
			txt_title.setText(this.getResources().getString(R.string.signedList));
			signedAdapter=new BlogSignedAdapter(this);
			if(isSigned){
				signedAdapter.setsigned();
			}
			signedAdapter.setM_list(signList);
			listview.setAdapter(signedAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same profile routing as the evaluation list, applied to signList rows.
					BlogBase blog = signList.get(arg2);
						if ((blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3)) {
							if(blog.getUsername().equals(SResources.userinfo.getUsername())){
								Intent intent = new Intent();
								intent.setClass(BlogOrganizedtourList.this,	CenterPersonal.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent();
								intent.setClass(BlogOrganizedtourList.this,	CenterOther.class);
								Bundle bundle = new Bundle();
								bundle.putString("username", blog.getUsername());
								bundle.putString("nickname", blog.getNickname());
								bundle.putString("avatarid", blog.getAvatar()==null?null:blog.getAvatar().picUrl);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
						
				}
			});
		}else if (listKind==LIST_COMMENT) {//评论列表
			txt_title.setText(this.getResources().getString(R.string.commentList));
			// The button label is set in code here rather than from string resources, and the same
			// happens for the forward kind.
			btn_pubtext.setText("评论");
			forwardAdapter = new BlogforwardAdapter(this);
			forwardAdapter.setM_list(forwardlist);
			listview.setAdapter(forwardAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same profile routing as the evaluation list, applied to forwardlist rows.
					BlogBase blog = forwardlist.get(arg2);
					if ((blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3)) {
						if(blog.getUsername().equals(SResources.userinfo.getUsername())){
							Intent intent = new Intent();
							intent.setClass(BlogOrganizedtourList.this,	CenterPersonal.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(BlogOrganizedtourList.this,	CenterOther.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", blog.getUsername());
							bundle.putString("nickname", blog.getNickname());
							bundle.putString("avatarid", blog.getAvatar()==null?null:blog.getAvatar().picUrl);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
		}else if (listKind==LIST_FORWARD) {//转发列表
			txt_title.setText(this.getResources().getString(R.string.forwardList));
			btn_pubtext.setText("转发");
			forwardAdapter = new BlogforwardAdapter(this);
			forwardAdapter.setM_list(forwardlist);
			listview.setAdapter(forwardAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					BlogBase blog = forwardlist.get(arg2);
					if ((blog.getUserType()==0||blog.getUserType()==1||blog.getUserType()==3)) {
						if(blog.getUsername().equals(SResources.userinfo.getUsername())){
							Intent intent = new Intent();
							intent.setClass(BlogOrganizedtourList.this,	CenterPersonal.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(BlogOrganizedtourList.this,	CenterOther.class);
							Bundle bundle = new Bundle();
							bundle.putString("username", blog.getUsername());
							bundle.putString("nickname", blog.getNickname());
							bundle.putString("avatarid", blog.getAvatar()==null?null:blog.getAvatar().picUrl);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
		}
		
		// Paging: when scrolling stops with the last row visible, the engine is asked for page
		// size/5 + 1. For example, 12 loaded rows give 12/5 = 2, so page 3 is requested; 10 rows
		// also give page 3, so pages are taken to hold five rows each.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// Every kind except forward loads only while its list is shorter than the
					// engine's total for that kind. The sign-up, comment and forward kinds also
					// skip a null list.
					if (listKind==LIST_ADVICE) {
						/**
						 * 资讯
						 */
						if (adviceList.size()<blogEngine.totalConsult) {
							int curPage = adviceList.size()/5;
							blogEngine.downloadSignupConsultList(topicid, BlogOrganizedtourList.this, curPage+1);
						}
					}else if (listKind==LIST_EVALUATION) {
						/**
						 * 评价
						 */
						if (evaluationList.size()<blogEngine.totalEvaluat) {
							int curPage = evaluationList.size()/5;
							blogEngine.downloadSignupEvalutationList(topicid, BlogOrganizedtourList.this, curPage+1);
						}
					}else if (listKind==LIST_SIGNED) {
						/**
						 * 报名
						 */
						if (signList!=null&&signList.size()<blogEngine.totalSign) {
							int curPage = signList.size()/5;
							blogEngine.downloadSignupList(topicid, BlogOrganizedtourList.this, curPage+1);
						}
					}else if (listKind==LIST_COMMENT) {
						/**
						 * 评论
						 */
						if (forwardlist!=null&&forwardlist.size()<blogEngine.totalComment) {
							int curPage = forwardlist.size()/5;
							blogEngine.getComment(topicid, BlogOrganizedtourList.this, curPage+1);
						}
					}else if (listKind==LIST_FORWARD) {
						// No total is compared for forwards, so each idle stop at the end of the
						// list requests another page.
						if (forwardlist!=null) {
							/**
							 * 转发
							 */
							int curPage = forwardlist.size()/5;
							blogEngine.getForwardList(topicid, BlogOrganizedtourList.this, curPage+1);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bottom bar is looked up again because it is not kept in a field, and unBindService
		// is called only when it exists.
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
		m_observer = null;
		// Detaches the observer only from an engine this instance created.
		if(isDeleteObserver){
			blogEngine.setObserver(null);	
		}
		// The static reference is cleared in both cases, so a later screen reading this field
		// finds no engine until one is assigned.
		blogEngine = null;
	}


}
