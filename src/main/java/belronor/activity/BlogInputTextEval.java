/*
 * Lets the user rate and describe a specialty (type 1) or a restaurant (type 2), then submits an
 * EvaluationBlog of blog type 2 through the static blogEngine. The caller's extras give the kind,
 * a preset name and an id, and a non-empty id locks the name field. For kind 1, each edit of the
 * name clears mid and asks the engine to search. The observer then copies the tags from the
 * engine's result list into the autocomplete adapter. mid is later taken from a picked suggestion
 * or, on submit, from the first result whose tag equals the typed name.
 */
package belronor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.entity.EvaluationBlog;
import txke.entity.searchspeiclaClassifyData;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;

public class BlogInputTextEval extends Activity implements View.OnClickListener
{
	 private Button btn_cancel;
	 private Button btn_submit;
	 private TextView txt_evalname;
	 private TextView txt_title;
	 private TextView evalRating;
	 private EditText edit_evalName;
	 private EditText  	 edit_textInfo;
	 private AutoCompleteTextView autocomplete_evalName;
	 private RatingBar ratingbar;
	 //博客类型
	 private int type;
	 //特产或者餐厅名称
	 private String tag;
	 /**
	  * Id sent as the special id. It comes from the extras, a picked suggestion or a tag match on
	  * submit, and in kind 1 every edit of the name clears it.
	  */
	 private String mid;
	//自动完成列表
	 private ArrayAdapter adapter;
	 private ArrayList<String> ary;
	 /**
	  * Same list object as blogEngine.searSpecialClasslist at the time onCreate ran; the observer,
	  * the item click and submit all read it.
	  */
	 private List<searchspeiclaClassifyData> msearSpecialClasslist;
	 
	//名称是否可编辑(修改模式下不可编辑)
	 private boolean isEditable = true;                   
	 
	//评价网络互交类
	 public static BlogEngine blogEngine;
	 /**
	  * True only when this screen built the engine itself; onDestroy then also unsets the
	  * observer.
	  */
	 private boolean isDeleteObserver = false;
	 public static final int EVAL_SPECIAL = 1;     //特产
	 public static final int EVAL_HOTEL = 2;         //餐厅
	//观察者
	private EngineObserver m_observer = new EngineObserver()
	 {
		 public void NotifyDataProcess( int taskId, int percent )
		{
		}
		public void NotifyDataResult(int taskId)
		{
			switch (taskId)
			{
				 //提交成功
				 case BlogEngine.CMD_SUBMITBLOG:
					 blogEngine.isNeedRefreshEvaluation = true;
	            	Toast.makeText(BlogInputTextEval.this, R.string.prompt_submitblog_sucess, Toast.LENGTH_SHORT).show();
	            	finish();
	            break;
	            
			//特产搜索结果
			case BlogEngine.MSGWHAT_SEARCHSPECIALCLASSIFY:
				//刷新展示视图
            	ary.clear();
        		Log.i("tagbegin","------");
				for (int i = 0; i < msearSpecialClasslist.size(); i++)
				{
					searchspeiclaClassifyData mSearchspeiclaClassify = msearSpecialClasslist.get(i);
					String temp = mSearchspeiclaClassify.getTag();
					Log.e("test", temp+"");						
					ary.add(temp);
				}
				adapter.notifyDataSetChanged();
				// The dropdown is opened only when hidden, so a later result just refreshes the
				// list already open.
				if (!autocomplete_evalName.isPopupShowing())
					autocomplete_evalName.showDropDown();
            break;
			
			}
		}
	 };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate( savedInstanceState );
        setContentView( R.layout.blog_inputtext_eval );
        //初始化
        if (blogEngine == null)
        {
            // An engine created here belongs to this screen, as isDeleteObserver records.
            // initEngine below then only registers the observer.
            isDeleteObserver = true;
            blogEngine = new BlogEngine(this);
        }
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
		{
			//获取博客类型:特产1,饭店2
			type = bundle.getInt("type");
			//特产名-饭店名
			tag =  bundle.getString("tag");
			//特产id
			mid = bundle.getString("id");
		}
        // Any non-empty id means edit mode, which initControl uses to lock the name field, so this
        // must run before initControl.
        if(mid == null || mid.length() <= 0)
        {
        	isEditable = true;
        }
        else
        {
        	isEditable = false;
        }
        initControl();
        
        //观察者
        initEngine();
        
        //自动完成数据初始化
        ary = new ArrayList<String>();
        // The adapter must exist before initData, which binds it to the autocomplete view for type
        // 1.
        adapter=new ArrayAdapter<String>(this, R.layout.item_autocomplete_list, ary);
        //获取使用类中的数据
        msearSpecialClasslist = blogEngine.searSpecialClasslist;
        initData();
    }
	//观察者初始化
	private void initEngine()
	{
		// 设置回调接口
		if (blogEngine != null)
		{
			blogEngine.setObserver(m_observer);
		}
		else
		{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}
	
	public void onClick( View v )
	{
        if ( v == btn_cancel)
        {
        	 finish();
        }
        else if ( v == btn_submit)
        {
        	String edit_evalname = edit_evalName.getText().toString();
        	// tag takes the typed name before any check, so it changes even when submit stops at a
        	// later check.
        	tag = edit_evalname;
        	if (edit_evalname == null || edit_evalname.length() < 1)
        	{
    			Toast.makeText(BlogInputTextEval.this, "请填写特产名称", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	//判断mid是否为null
        	if(mid == null || mid.length() < 1)
        	{
        		// Without an id, the first non-null result whose tag equals the typed name exactly
        		// supplies mid. With no match, mid stays null or empty and the blog is sent that
        		// way.
        		if (msearSpecialClasslist != null && msearSpecialClasslist.size() > 0)
				{
					for (int i = 0; i < msearSpecialClasslist.size(); i++)
					{
						searchspeiclaClassifyData mSearchspeiclaClassify = msearSpecialClasslist.get(i);
						if(mSearchspeiclaClassify == null)						
							continue;
						if( mSearchspeiclaClassify.getTag().equals(edit_evalname))
						{
							mid = mSearchspeiclaClassify.getId();
							break;
						}
					}
        		}
        	}
        	
        	//获取用户的评分
        	int rating = (int)(ratingbar.getRating());    	
        	
        	//判断是否评分
			if(rating == 0)
			{
    			Toast.makeText(BlogInputTextEval.this, "请选择评价星级", Toast.LENGTH_SHORT).show();				
				return;
			}
        		        	
        	//评价内容
        	String text = edit_textInfo.getText().toString();
        	
        	//判断是否输入内容
			if(text == null || text.length() < 1)
			{
    			Toast.makeText(BlogInputTextEval.this, "请输入评价内容或者取消评价", Toast.LENGTH_SHORT).show();
				return;
			}
        	
        	BlogBase blog = new EvaluationBlog();
        	
        	//增加type字段
        	blog.setType(2);
        	((EvaluationBlog)blog).setSpecialTitle(tag);
        	((EvaluationBlog)blog).setSpecialId(mid);
        	// The star count is sent as text, for example "3".
        	String starts = String.valueOf(rating);
        	((EvaluationBlog)blog).setSpecialStar(starts);
        	
	        blog.setText(text);   	
			//提交数据
        	blogEngine.submitBlog(blog, this);
        }
    }
    
    //--------------------------------------------------------------------------------
    //	    Description: 控件初始化
    //--------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
	public void initControl()
    {
    	//底部
		MBottomBar mb = (MBottomBar) findViewById( R.id.mb );
		if ( mb != null )
		mb.setParent( 2, false );

		btn_cancel = (Button) findViewById( R.id.btn_cancel );
		btn_submit = (Button) findViewById( R.id.btn_submit );
		txt_title = (TextView) findViewById( R.id.txt_title );
		txt_evalname = (TextView) findViewById( R.id.txt_evalname );
		evalRating = (TextView) findViewById( R.id.evalRating );
		ratingbar = (RatingBar) findViewById( R.id.ratingbar );
		edit_textInfo = (EditText) findViewById( R.id.edit_textInfo);
		edit_evalName = (EditText)findViewById(R.id.exit_evalName);
		autocomplete_evalName = (AutoCompleteTextView)findViewById( R.id.autocomplete_evalName);
		
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		//如果是修改模式,屏蔽输入
		if(!isEditable)
		{	
			// In edit mode the name field cannot be focused or clicked, so it keeps the preset
			// tag.
			edit_evalName.setFocusable(false);//禁止输入
			edit_evalName.setClickable(false);
		}
    }
	
    //--------------------------------------------------------------------------------
    //	    Description: 数据初始化
    //--------------------------------------------------------------------------------
    public void initData()
    {
    	// The name is filled before the type 1 branch adds the watcher, so this initial text
    	// neither clears mid nor starts a search.
    	if (tag != null)
    		edit_evalName.setText(tag);
    	else
    		edit_evalName.setText("");
    	
		//初始化数据
		if(type == 1)
		{
			//设置自动完成
			autocomplete_evalName.setAdapter(adapter);
			// Suggestions appear after a single typed character.
			autocomplete_evalName.setThreshold(1);
			autocomplete_evalName.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// setText fires the watcher, which nulls mid and starts a search for the tag,
					// so mid has to be assigned after it, as here.
					edit_evalName.setText(msearSpecialClasslist.get(position).getTag());
					mid = msearSpecialClasslist.get(position).getId();
				}
			});
			//联想监听
			edit_evalName.addTextChangedListener(watcher);
			txt_title.setText(getResources().getString(R.string.myEval));
			txt_evalname.setText(getResources().getString(R.string.evalName));
			autocomplete_evalName.setHint(getResources().getString(R.string.input_exp));
			evalRating.setText(getResources().getString(R.string.evalRating));
		}  
		else if(type == 2)
		{
			txt_title.setText(getResources().getString(R.string.myHotel));
			txt_evalname.setText(getResources().getString(R.string.evalHotel));
			autocomplete_evalName.setHint(getResources().getString(R.string.input_expHotel));
			evalRating.setText(getResources().getString(R.string.evalRatingHotel));
		}
    }
	//联想监听
	private TextWatcher watcher= new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    }

	    @Override
	    public void afterTextChanged(Editable s)
	    {
	    	//清空
	    	mid = null;
	    	// An empty name clears mid but starts no search.
	    	String key = edit_evalName.getText().toString();
			if(key.length() > 0)
			{
	    		Log.e("test", key);
				blogEngine.searchSpecialClassify(key);
			}	
	    }
	};
	
	  //-----------------------------------------------------------------------------
  	// Description: 启动Activity后调用
  	//-----------------------------------------------------------------------------
	@Override
    protected void onResume()
    {
        super.onResume();
        // Re-registers the observer on each resume; if blogEngine was cleared in the meantime, a
        // new engine is built and owned here.
        initEngine();
    }
    
	
    //-----------------------------------------------------------------------------
	// Description: 销毁Activity
	//-----------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById( R.id.mb );
		if ( mb != null )
		mb.unBindService();
		
		// Nulling this field leaves any reference the engine holds untouched; only
		// setObserver(null) below changes that.
		m_observer = null;
	  	// The observer is unset only when this screen created the engine.
	  	if(isDeleteObserver)
	  		blogEngine.setObserver(null);
	  	// Cleared on every destroy, configuration changes included, so a recreated screen finds it
	  	// null and builds its own engine in onCreate.
	  	blogEngine = null;
	}
}
