/*
 * Composes a travel post of type 4 from a scene name, text and a camera picture, and submits it as
 * a TravelBlog through the static blogEngine. initEngine runs in both onCreate and onResume. The
 * first call builds an engine if none was handed over and marks it as owned in isDeleteObserver;
 * later calls only re-register m_observer. Submit is refused with a toast when the text is empty
 * or no picture is attached. When the engine reports the submit result, the observer marks travel
 * posts for refresh and finishes.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.entity.TravelBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogInputTextTravel extends Activity implements View.OnClickListener
{
	 private Button btn_cancel;          //取消
	 private Button btn_submit;          //提交
	 private ImageButton imgBtn_photo;  //拍照
	 private ImageButton imgbtn_del;    //删除
	 private ImageView   img_pic;       //照片
	 private EditText  	 edit_textInfo; //文本
	 private EditText  	 edit_attra;    //景点
	 /**
	  * Encoded JPEG bytes of the current picture; only the decoded pic is attached to the blog.
	  */
	 private byte[] m_PicBytes;
	 private Bitmap pic;
	 
	public static final int IMAGE_CAMERA = 2;
	
	public static BlogEngine blogEngine;
	private boolean isDeleteObserver = false;
	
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
	            	  blogEngine.isNeedRefreshTravel = true;
	            	Toast.makeText(BlogInputTextTravel.this, R.string.prompt_submitblog_sucess, Toast.LENGTH_SHORT).show();
	            	finish();
	            break;
	          
	      	}
	 }
	};
	 
	@Override
    protected void onCreate( Bundle savedInstanceState ) 
	{
        super.onCreate( savedInstanceState );
        setContentView( R.layout.blog_inputtext_travel );
        // After this first call blogEngine is non-null, so the call in onResume only re-registers
        // the observer and leaves ownership as it is.
        initEngine();
        initControl();
    }
	
	private void initEngine()
	{
		if (blogEngine != null)
      		blogEngine.setObserver(m_observer);
		else
		{
			isDeleteObserver = true;
			blogEngine = new BlogEngine(this);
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
	public void onClick( View v )
	{
        if ( v == btn_cancel)
        {
        	 finish();
        }
        else if ( v == btn_submit)
        {
        	BlogBase blog = new TravelBlog();
        	
        	//增加type字段
        	blog.setType(4);	
        	//img
			blog.image.drawable = pic;		        	
	        
	        //attra
	        String scene = edit_attra.getText().toString();
	        ((TravelBlog)blog).setScene(scene);
	    	        
        	//textinfo
        	String text = edit_textInfo.getText().toString();
        	blog.setText(text);   	
        	
			//提交数据
			if (blog.text == null || blog.text.length()< 1)
			{
				Toast.makeText(BlogInputTextTravel.this, "请填写漂博的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if (blog.image == null || blog.image.drawable == null)
			{
				Toast.makeText(BlogInputTextTravel.this, "请添加景点图片", Toast.LENGTH_SHORT).show();
				return;
			}		
			blogEngine.submitBlog(blog, this);
        }
        else if ( v == imgBtn_photo)
        {
        	 // Without an output location the camera returns only a thumbnail bitmap in the extras
        	 // under data.
        	 final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
             startActivityForResult( intent, IMAGE_CAMERA );
        }

        else if ( v == imgbtn_del)
        {
	        // The view lets go of the bitmap before recycle(), because drawing a recycled bitmap
	        // throws.
	        img_pic.setImageBitmap( null);
	        m_PicBytes = null;
	        pic.recycle();
	        pic = null;
	        System.gc();//回收图片资源
	        
	        imgbtn_del.setVisibility(View.GONE);
	        img_pic.setVisibility(View.GONE);
        }
    }
    
    //--------------------------------------------------------------------------------
    //	    Description: 控件初始化
    //--------------------------------------------------------------------------------
    public void initControl()
    {
    	//底部
		MBottomBar mb = (MBottomBar) findViewById( R.id.mb );
		if ( mb != null )
		mb.setParent( 2, false );

		btn_cancel = (Button) findViewById( R.id.btn_cancel );
		btn_submit = (Button) findViewById( R.id.btn_submit );
		edit_attra = (EditText) findViewById( R.id.edit_attra);
		edit_textInfo = (EditText) findViewById( R.id.edit_textInfo);
		//普通按钮
		imgBtn_photo = (ImageButton) findViewById( R.id.imgBtn_photo );
		img_pic = (ImageView) findViewById( R.id.img_pic );
		imgbtn_del = (ImageButton) findViewById( R.id.imgbtn_del );
		// The picture view and its delete button stay hidden until onActivityResult decodes a
		// picture.
		imgbtn_del.setVisibility(View.GONE);
        img_pic.setVisibility(View.GONE);
		
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		imgBtn_photo.setOnClickListener(this);
		imgbtn_del.setOnClickListener(this);
		//图片适应
		UiUtils.adjustImageView( this, img_pic, 6, 1 );
		
		
    }
	
    //--------------------------------------------------------------------------------
    //	    Description: 数据初始化
    //--------------------------------------------------------------------------------
    public void initData()
    {
    			
    }
	
    
      //---------------------------------------------------------------
  	//-----基础函数----------------------------------------------------------
  	@Override
  	protected void onActivityResult( int requestCode, int resultCode, Intent data )
  	{
		//照相返回
		if ( requestCode == IMAGE_CAMERA )
		{
			if ( resultCode == RESULT_OK )
			{
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The thumbnail is compressed to JPEG at quality 80 and decoded again, so pic is a
				// new bitmap built from m_PicBytes.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos); 
				m_PicBytes = baos.toByteArray();
				pic = getPicFromBytes( m_PicBytes, null );
				if(pic != null)
				{
					img_pic.setImageBitmap( pic );
					imgbtn_del.setVisibility(View.VISIBLE);
					img_pic.setVisibility(View.VISIBLE);
				}
			}
		}
  	}
	
    //--------------------------------------------------------------------------------
    // 	Description: 字节数组解码为图片
    //--------------------------------------------------------------------------------
	public static Bitmap getPicFromBytes( byte[] bytes, BitmapFactory.Options opts )
	{
		// Null bytes give null without decoding; when opts is given it goes to the four-argument
		// overload, and BitmapFactory returns null for undecodable data.
		if ( bytes != null )
		{
			if ( opts != null )
			{
				return BitmapFactory.decodeByteArray( bytes, 0, bytes.length, opts );
			}
			else
			{
				return BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
			}
		}
		else
		{
			return null;
		}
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
		// Nulling the field does not change what the engine was given; only setObserver(null)
		// below does.
		m_observer = null;
  		// The observer is unset and the engine released only when this screen created the engine in initEngine.
  		if(isDeleteObserver)
  		{
  			blogEngine.setObserver(null);
			blogEngine = null;
  		}
  		
  	}
}
