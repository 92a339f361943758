/*
 * Menu screen offering six kinds of blog post. Each tapped row opens its own editor screen, except
 * the befriend row: it first asks the shared static BlogEngine to download the user's existing
 * befriend post, and the observer then picks between editing that post and inserting a new one.
 * The engine is created once and kept in a static field across instances, and some editor screens
 * receive it through their own static fields before they are started. onCreate binds the observer
 * so later engine results reach this screen, and onDestroy detaches it only if it is still the
 * current observer.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;

/**
 * 
 *发博客
 */
public class CenterPostBlog extends Activity implements View.OnClickListener {
	
	/**
	 * Shared across instances and created lazily in initEngine; handed to the concession,
	 * befriend-text and befriend-insert screens through their static fields.
	 */
	public static BlogEngine blogEngine;
	
	private Button btn_back;//返回键
	private LinearLayout lin_organizedtour;//有组织出游
	private LinearLayout lin_evaluation;//出游评测
	private LinearLayout lin_travel;//旅行经历
	private LinearLayout lin_befriend;//人生好友
	private LinearLayout lin_concessioninfo;//优惠信息
	private LinearLayout lin_free;//自由博文
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_postblog);
		initEngine();
		initControl();
	}
	/**
	 * Reuses an existing engine but always rebinds it to this instance's observer, so callbacks go
	 * to the newest CenterPostBlog.
	 */
	private void initEngine(){
		if( blogEngine==null ){
			blogEngine = new BlogEngine(this);
		}
		blogEngine.setObserver(m_observer);
	}
	@Override
	public void onClick(View v) {
		if( v==btn_back ){
			finish();
		}else if( v==lin_organizedtour ){
			Intent intent = new Intent();
			intent.setClass(CenterPostBlog.this, BlogOrganizedtourPost.class);
			startActivity(intent);
		}else if( v==lin_evaluation ){
			Intent intent = new Intent();
			intent.setClass(CenterPostBlog.this, BlogInputTextEval.class);
			startActivity(intent);
		}else if( v==lin_travel ){
			Intent intent = new Intent();
			intent.setClass(CenterPostBlog.this, BlogInputTextTravel.class);
			startActivity(intent);
		}else if( v==lin_befriend ){
			// Opens no screen directly. The next screen is chosen in NotifyDataResult once the
			// engine reports task 130, so the observer is taken back from the screens opened before.
			blogEngine.setObserver(m_observer);
			blogEngine.downloadMyBefriend( CenterPostBlog.this);
		}else if( v==lin_concessioninfo ){
			// The concession editor reads the engine from its static field, so it must be assigned
			// before startActivity.
			BlogInputTextConcessions.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(CenterPostBlog.this, BlogInputTextConcessions.class);
			startActivity(intent);
		}else if( v==lin_free ){
			Intent intent = new Intent();
			intent.setClass(CenterPostBlog.this, BlogInputText.class);
			Bundle bundle = new Bundle();
			// The free-form post is sent to BlogInputText with the int extra "type" set to 6; the
			// other editors are separate classes and get no type extra.
			bundle.putInt("type", 6);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	private void initControl(){
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if( mb!=null ){	mb.setParent( 2 , false );}
		
		// Views are looked up before listeners are set; an id missing from center_postblog would
		// throw NullPointerException at setOnClickListener.
		btn_back = (Button) this.findViewById(R.id.btn_back);
		lin_organizedtour = (LinearLayout) this.findViewById(R.id.lin_organizedtour);
		lin_evaluation = (LinearLayout) this.findViewById(R.id.lin_evaluation);
		lin_travel = (LinearLayout) this.findViewById(R.id.lin_travel);
		lin_befriend = (LinearLayout) this.findViewById(R.id.lin_befriend);
		lin_concessioninfo = (LinearLayout) this.findViewById(R.id.lin_concessioninfo);
		lin_free = (LinearLayout) this.findViewById(R.id.lin_free);
		
		btn_back.setOnClickListener(this);
		lin_organizedtour.setOnClickListener(this);
		lin_evaluation.setOnClickListener(this);
		lin_travel.setOnClickListener(this);
		lin_befriend.setOnClickListener(this);
		lin_concessioninfo.setOnClickListener(this);
		lin_free.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if( mb!=null ){
			mb.unBindService();
		}
		// The shared engine is detached from this instance's observer whoever created it, unless
		// another screen (BlogTrip on resume) has already set its own.
		if( blogEngine!=null && blogEngine.getObserver()==m_observer ){
			blogEngine.setObserver(null);
		}
		
	}
	private EngineObserver m_observer = new EngineObserver(){

		@Override
		public void NotifyDataProcess(int task, int process) {
			
		}

		@Override
		public void NotifyDataResult(int task) {
			// Only the befriend download result is handled. A non-null mBefriendBlog means a post
			// already exists, so the text screen opens with that post; otherwise the insert screen
			// opens.
			if( task==BlogEngine.MSGWHAT_GETMYBEFRIEND ){
				if( blogEngine.mBefriendBlog!=null ){
					BlogBefridendText.blogEngine = blogEngine;
					BlogBefridendText.blog = blogEngine.mBefriendBlog;
					Intent intent = new Intent();
					intent.setClass(CenterPostBlog.this, BlogBefridendText.class);
					startActivity(intent);
				}else{
					BlogBefriendInsert.blogEngine = blogEngine;
					Intent intent = new Intent();
					intent.setClass(CenterPostBlog.this, BlogBefriendInsert.class);
					startActivity(intent);
				}
				
			}
		}
	};
	
	
	

}
