/*
 * Runs a comment screen that records a good or bad rating, chosen by the "type" extra, 1 for good
 * and 2 for bad. initData runs on each resume and sets the title and shows the matching icon.
 * Submit sends the text through the static BlogEngine.replyBlog with "1" or "2" as the rating
 * argument, and m_observer closes the screen when MSGWHAT_REPLYPIAOBO is reported. The engine is
 * reused or created in initEngine and cleared in onDestroy, the same lifecycle as BlogInputText.
 */
package belronor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;

public class BlogInputTextBeFri extends Activity implements View.OnClickListener
{
	private static final int BEFRIEND_GOOD=1;
	private static final int BEFRIEND_BAD=2;
	/**
	 * Starts at 0, which matches neither constant; without a valid "type" extra, submit does
	 * nothing and initData changes no views.
	 */
	private int type=0;
	
	private Button btn_cancel;
	private Button btn_submit;
	private TextView txt_title;
	private EditText edit_text;
	private ImageView img_good;
	private ImageView img_bad;
	
	private String topicid;
	private String content;
	
	private boolean isDeleteObserver=false;
	/**
	 * A static field separate from BlogInputText.blogEngine, so the two screens do not share an
	 * engine instance through it.
	 */
	public static BlogEngine blogEngine;
	private EngineObserver m_observer=new EngineObserver()
	{
		
		@Override
		public void NotifyDataProcess(int taskId, int totalLens) 
		{
			
		}
		@Override
		public void NotifyDataResult(final int taskId)
		{
			switch(taskId)
			{
				// Only the reply task is handled; other ids leave the screen open.
				case BlogEngine.MSGWHAT_REPLYPIAOBO:
					blogEngine.isNeedRefreshComment=true;
					Toast.makeText(BlogInputTextBeFri.this, "提交成功", Toast.LENGTH_SHORT).show();
					BlogInputTextBeFri.this.finish();
					break;				    
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_inputtext_befri);
		//获取管理器
        initEngine();
        
        //检测传递过来的数据
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null)
        {
        	type=bundle.getInt("type");
        	topicid=bundle.getString("topicid");
        }
        
        //初始化控件
        initControl();
	}
	
	private void initEngine()
    {
    	if(blogEngine!=null)
    	{
    		blogEngine.setObserver(m_observer);
    	}
    	else
    	{
    		isDeleteObserver=true;
    		blogEngine=new BlogEngine(this);
    		blogEngine.setObserver(m_observer);
    	}
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		initEngine();
		initData();
	}

	@Override
	public void onClick(View v) 
	{
		if(v==btn_cancel)
		{
			this.finish();
		}
		else if(v==btn_submit)
		{
			// There is no empty-text check here; the text is sent as typed.
			if(type==BEFRIEND_GOOD)
			{
				content=edit_text.getText().toString();
				// The rating string "1" or "2" has the same value as the mode constant.
				blogEngine.replyBlog(content,topicid,"1",this);
			}
			else if(type==BEFRIEND_BAD)
			{
				content=edit_text.getText().toString();
				blogEngine.replyBlog(content,topicid,"2",this);
			}
		}
	}
	
	public void initControl()
	{
		MBottomBar mb=(MBottomBar)this.findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.setParent(2, false);
		}
		
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		txt_title=(TextView)findViewById(R.id.txt_title);
		edit_text=(EditText)findViewById(R.id.edit_text);
		img_good=(ImageView)findViewById(R.id.img_good);
		img_bad=(ImageView)findViewById(R.id.img_bad);
		
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	public void initData()
	{
		if(type==BEFRIEND_GOOD)
		{
			txt_title.setText(getResources().getString(R.string.befriend_good));
			img_good.setVisibility(View.VISIBLE);
			img_bad.setVisibility(View.GONE);
		}
		else if(type==BEFRIEND_BAD)
		{
			txt_title.setText(getResources().getString(R.string.befriend_bad));
			img_good.setVisibility(View.GONE);
			img_bad.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		MBottomBar mb=(MBottomBar)this.findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.unBindService();
		}
		
		this.m_observer=null;
		if(isDeleteObserver==true)
		{
			blogEngine.setObserver(null);
		}
		// Clearing the static reference makes the next screen of this class create a fresh engine.
		blogEngine=null;
	}
}
