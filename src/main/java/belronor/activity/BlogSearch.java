/*
 * Lets the user choose between searching travel blogs and searching users, shows the saved search
 * history for that choice, and opens the matching result screen. Before launch, the caller sets
 * one of the static engine fields and may pass a "searchtype" extra. For reading, saving and
 * deleting history, blogEngine is consulted before m_tlrEngine. onCreate reads the type, then
 * initControl binds views and listeners, and initData fills strList and attaches the history
 * adapter. The two tab buttons refill that same strList in place, and a search copies the active
 * engine into the next screen's static field before starting it.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.FlightHistoryAdapter;
import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.TlrEngine;

/**
 * 游记搜索页面
 *
 */
public class BlogSearch extends Activity implements View.OnClickListener{
	/**
	 * Set by the starting screen before launch. When both are set, every branch in this class uses
	 * blogEngine, and m_tlrEngine is used only while blogEngine is null.
	 */
	public static BlogEngine blogEngine;
	public static TlrEngine m_tlrEngine;
	private int searchtype = 1;//1表示游记，2表示用户昵称或账号
	private Button btn_back,btn_blog,btn_user;//返回按钮
	private EditText edit_search;//输入框
	private ImageButton imgbtn_search;//搜索按钮
	private ListView listview_history;//搜索历史列表
	private FlightHistoryAdapter historyAdapter;//搜索历史列表适配器
	/**
	 * This is the same object passed to historyAdapter.setStrList, so every update clears or
	 * appends to it in place and then calls notifyDataSetChanged rather than replacing it.
	 */
	private ArrayList<String> strList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_search);
		strList = new ArrayList<String>();
		historyAdapter = new FlightHistoryAdapter(BlogSearch.this);
		Bundle bundle = BlogSearch.this.getIntent().getExtras();
		if(bundle != null){
			// If extras exist but lack "searchtype", Bundle.getInt yields 0. That matches no
			// branch in initData or the search handler, so there is no hint, no history, and the
			// search button does nothing until a tab is tapped.
			searchtype = bundle.getInt("searchtype");;
		}
		initControl();
		initData();
	}
	@Override
	public void onClick(View v) {
		if(v == btn_back){//点击返回按钮
			this.finish();
		}else if(v == imgbtn_search){//点击搜索按钮
			if(searchtype == 1){
				String keyword = edit_search.getText().toString();
				if(keyword != null && keyword.length() >= 1){
					// Blog search needs at least one character. The history entry is the keyword
					// plus a trailing colon, so "Tibet" is saved as "Tibet:", while the raw
					// keyword is what goes to the next screen.
					String history = keyword + ":";
					if(blogEngine != null){//保存搜索历史
						blogEngine.setSearchHistory(history, 1);
				    	// The engine is copied into UserSearchBlog's static field before
				    	// startActivity. With neither engine set, nothing is saved or forwarded,
				    	// yet the result screen still opens.
				    	UserSearchBlog.blogEngine = blogEngine;
					}else if(m_tlrEngine != null){//保存搜索历史
						m_tlrEngine.setSearchHistory(history, 1);
						UserSearchBlog.m_tlrEngine = m_tlrEngine;
					}
					Intent intent = new Intent();
			    	intent.setClass(BlogSearch.this, UserSearchBlog.class);
			    	Bundle bundle = new Bundle();
					//把要向下个页面传递的数据放入到bundle上
			    	bundle.putString("keyword", keyword);
					intent.putExtras(bundle);
			    	startActivity(intent);
				}else{
					Toast.makeText(this, "请输入关键字！", Toast.LENGTH_SHORT).show();
				}
			}else if(searchtype == 2){//用户昵称或账号
				// This branch has no length check, so an empty entry is saved as just ":" and
				// passed on as an empty "nickname".
				String keyword = edit_search.getText().toString();
				String history = keyword + ":";
				if(blogEngine != null){//保存搜索历史
					blogEngine.setSearchHistory(history, 2);
			    	UserSearchResultActivity.blogEngine = blogEngine;
				}else if(m_tlrEngine != null){//保存搜索历史
					m_tlrEngine.setSearchHistory(history, 2);
					UserSearchResultActivity.m_tlrEngine = m_tlrEngine;
				}
				Intent intent = new Intent();
		    	intent.setClass(BlogSearch.this, UserSearchResultActivity.class);
		    	Bundle bundle = new Bundle();
				//把要向下个页面传递的数据放入到bundle上
		    	bundle.putString("nickname", keyword);
				intent.putExtras(bundle);
		    	startActivity(intent);
			}
		}else if(v == btn_blog){//点击游记按钮
			edit_search.setHint("请输入漂博关键字");
			// History is reloaded only when switching over from the user tab. Tapping the tab that
			// is already active keeps strList and only refreshes the adapter.
			if(searchtype == 2){
				ArrayList<String> temstrList = getSearchHistory(1);
				strList.clear();
				if(temstrList != null){
				  strList.addAll(temstrList);
				}
			}
			historyAdapter.notifyDataSetChanged();
			// searchtype is updated only after the reload, because the check above needs the
			// previous value.
			searchtype = 1;
			btn_blog.setBackgroundResource(R.drawable.btn_rank1);
			btn_user.setBackgroundResource(R.drawable.btn_rank_selector);
		}else if(v == btn_user){//点击用户按钮
			edit_search.setHint("请输入用户昵称或账号");
			if(searchtype == 1){
				ArrayList<String> temstrList = getSearchHistory(2);
				strList.clear();
				if(temstrList != null){
				  strList.addAll(temstrList);
				}
			}
			historyAdapter.notifyDataSetChanged();
			searchtype = 2;
			btn_user.setBackgroundResource(R.drawable.btn_rank1);
			btn_blog.setBackgroundResource(R.drawable.btn_rank_selector);
		}
	}
	/**
	 * 初始化控件
	 */
	public void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if( mb!=null )
			mb.setParent(2, false);
		btn_back = (Button)findViewById(R.id.btn_back);
		edit_search = (EditText)findViewById(R.id.edit_search);
		imgbtn_search = (ImageButton)findViewById(R.id.imgbtn_search);
		btn_blog = (Button)findViewById(R.id.btn_blog);
		btn_user = (Button)findViewById(R.id.btn_user);
		listview_history = (ListView)findViewById(R.id.listview_history);
		
		btn_blog.setBackgroundResource(R.drawable.btn_rank1);
		//设置监听事件
		btn_back.setOnClickListener(this);
		imgbtn_search.setOnClickListener(this);
		btn_blog.setOnClickListener(this);
		btn_user.setOnClickListener(this);
	}
	
	/**
	 * The saved history of a search type, read through whichever engine the caller handed in.
	 */
	private ArrayList<String> getSearchHistory(int type){
		// With no engine set, an empty list is returned. Either engine may still return null,
		// which both callers check before using the result.
		if(blogEngine != null){//获取搜索历史
		  return blogEngine.getSearchHistory(type);
		}else if(m_tlrEngine != null){//获取搜索历史
		  return m_tlrEngine.getSearchHistory(type);
		}
		return new ArrayList<String>();
	}

	/**
	 * 初始化数据
	 */
	public void initData(){
		// The list starts empty, so a searchtype other than 1 or 2 adds nothing. The size check
		// below also guards against a null history.
		ArrayList<String> temList = new ArrayList<String>();
		if(searchtype == 1){
			edit_search.setHint("请输入漂博关键字");
			temList = getSearchHistory(1);
			btn_blog.setBackgroundResource(R.drawable.btn_rank1);
			btn_user.setBackgroundResource(R.drawable.btn_rank_selector);
		}else if(searchtype == 2){
			edit_search.setHint("请输入用户昵称或账号");
			temList = getSearchHistory(2);
			btn_user.setBackgroundResource(R.drawable.btn_rank1);
			btn_blog.setBackgroundResource(R.drawable.btn_rank_selector);
		}
		if(temList != null && temList.size() > 0){
			  strList.addAll(temList);
		 }
		historyAdapter.setStrList(strList);
		listview_history.setAdapter(historyAdapter);
		listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an entry only copies its text into the input box; the user still has to
				// press search.
				edit_search.setText(strList.get(position));
			}
		});
		listview_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Confirming removes the entry through the adapter, then hands the engine the
				// whole strList with the current searchtype rather than just the removed entry.
				// Cancel does nothing.
				new AlertDialog.Builder(BlogSearch.this)
			    .setTitle("删除搜索历史")//标题
			    .setMessage("您确定要删除此条搜索历史吗？")//内容
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {//确定按钮
			        public void onClick(DialogInterface dialog, int which) {
			        	historyAdapter.delItem(strList.get(position));//删除搜索历史
			        	if(blogEngine != null){
			        	  blogEngine.deleteSearchHistory(strList, searchtype);//更改保存的搜索历史
			        	}else if(m_tlrEngine != null){
			        	  m_tlrEngine.deleteSearchHistory(strList, searchtype);
			        	}
			        }
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {//取消按钮
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        }
			    })
			    .show();//显示此对话框
				// Returning true consumes the long press, so the item's tap listener does not also
				// fire.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if( mb!=null )
			mb.unBindService();
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// After this, a later visit without a handed-in blogEngine reads history through
		// m_tlrEngine if that is set, and otherwise gets an empty list.
		blogEngine = null;
	}
	
	
}
