/*
 * Collects a text post, a category picked from a spinner and an optional picture, packs them into
 * a ConcessionsInfoBlog and passes it to the static blogEngine. A picture arrives through
 * onActivityResult in one of two ways: as gallery bytes read by getBytesFromInputStream, or as the
 * camera's thumbnail bitmap re-encoded to JPEG. Either way the bytes land in m_PicBytes and
 * getPicFromBytes decodes them into pic, which submit attaches and the delete button recycles.
 * onResume points the engine's callbacks at m_observer, which closes the screen once the submit
 * result arrives. Submit sends the text, category and picture as they stand, empty or null
 * included.
 */
package belronor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/**
 * Screen for writing a blog of type 3 with text and an optional picture from the camera or the
 * gallery. blogEngine is static and never created here, so it must be set before the screen
 * resumes; onDestroy clears it.
 */
public class BlogInputTextConcessions extends Activity implements View.OnClickListener
{
	 private Button		btn_cancel;
	 private Button		btn_submit;
	 private ImageButton imgBtn_photo;
	 private ImageButton imgBtn_pic;
	 private ImageButton imgBtn_url;
	 private ImageButton imgbtn_del;
	 private ImageView   img_pic;
	 private EditText  	 edit_textInfo;
	 
	 private Spinner spinner_type;
	 private ArrayAdapter arrayAdapter;
	 /**
	  * Text of the spinner's current item, written by the listener set in initSpinner and read on
	  * submit; it stays null until the spinner reports a selection.
	  */
	 private String mainType;
	 
	 /**
	  * Encoded bytes of the current picture, cleared by delete; building the blog does not read
	  * them and takes the decoded pic instead.
	  */
	 private byte[] m_PicBytes;
	 /**
	  * Decoded bitmap shown in img_pic and attached to the blog on submit; null when no picture
	  * has been decoded.
	  */
	 private Bitmap pic;
	 
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell the
	 * gallery reply from the camera reply.
	 */
	public static final int IMAGE_LOCAL = 1;
	public static final int IMAGE_CAMERA = 2;
	/**
	 * The wildcard subtype lets the picker offer any image type, not only JPEG.
	 */
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";        //图片类型
	
	public static BlogEngine blogEngine;
	
	/**
	 * Only task 97 is handled: it sets the concessions refresh flag on the engine and closes the
	 * screen.
	 */
	private EngineObserver m_observer = new EngineObserver()
	{
		// Progress reports are ignored; only the result of a task is acted on.
		public void NotifyDataProcess( int taskId, int percent )
		{
		}
		public void NotifyDataResult(int taskId)
		{
			switch (taskId)
			{
				//提交成功
				case BlogEngine.CMD_SUBMITBLOG:
					blogEngine.isNeedRefreshConcessions = true;
					Toast.makeText(BlogInputTextConcessions.this, R.string.prompt_submitblog_sucess, Toast.LENGTH_SHORT).show();
					// Finishing here makes isFinishing() true in onDestroy, so the static engine
					// is cleared there.
					finish();
					break;
			}
		}
	};
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate( savedInstanceState );
        setContentView( R.layout.blog_inputtext_concessions );
        initControl();
    }
	
	@Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, not once, so this screen's observer replaces whatever
        // observer the engine held while the screen was in the background.
        blogEngine.setObserver(m_observer);
        initData();
    }
 
	public void onClick( View v )
	{
        if ( v == btn_cancel)
        {
        	 finish();
        }
        else if ( v == btn_submit)
        {
        	BlogBase blog = new ConcessionsInfoBlog();
        	
        	//增加type字段
        	blog.setType(3);
        	//textinfo
        	String text = edit_textInfo.getText().toString();
        	blog.setText(text);
        	((ConcessionsInfoBlog)blog).setMainType(mainType);
        	//img
	        blog.image.drawable = pic;
	        		
			//提交数据
        	blogEngine.submitBlog(blog, this);
        }
        else if ( v == imgBtn_photo)
        {
        	 // Without an output location the camera app returns only a small thumbnail bitmap in
        	 // the result extras, which onActivityResult reads under the key data.
        	 final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
             startActivityForResult( intent, IMAGE_CAMERA );
        }
        else if ( v == imgBtn_pic)
        {
        	Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
        	// CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
        	// onActivityResult needs for openInputStream.
        	intent.addCategory(Intent.CATEGORY_OPENABLE); 
        	intent.setType(MIME_TYPE_IMAGE_JPEG);
        	startActivityForResult(intent, IMAGE_LOCAL); 
        }
        else if ( v == imgBtn_url)
        {
        	//链接按钮暂无操作
        }
        else if ( v == imgbtn_del)
        {
	        // The view lets go of the bitmap before recycle(), because drawing a recycled bitmap
	        // throws.
	        img_pic.setImageBitmap(null );
	        m_PicBytes = null;
	        if ( pic != null )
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
		edit_textInfo = (EditText) findViewById( R.id.edit_textInfo);
		//普通按钮
		imgBtn_photo = (ImageButton) findViewById( R.id.imgBtn_photo );
		imgBtn_pic = (ImageButton) findViewById( R.id.imgBtn_pic );
		imgBtn_url = (ImageButton) findViewById( R.id.imgBtn_url );
		img_pic = (ImageView) findViewById( R.id.img_pic );
		imgbtn_del = (ImageButton) findViewById( R.id.imgbtn_del );
		
		spinner_type = (Spinner)findViewById(R.id.spinner_type);
		
		// The picture view and its delete button stay hidden until onActivityResult decodes a
		// picture.
		imgbtn_del.setVisibility(View.GONE);
        img_pic.setVisibility(View.GONE);
		
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		imgBtn_photo.setOnClickListener(this);
		imgBtn_pic.setOnClickListener(this);
		imgBtn_url.setOnClickListener(this);
		imgbtn_del.setOnClickListener(this);
		
		//类型spinner初始化
		initSpinner();
		//图片适应
		UiUtils.adjustImageView( this, img_pic, 4, 1 );
    }
	
    //--------------------------------------------------------------------------------
    //	    Description: 数据初始化
    //--------------------------------------------------------------------------------
    public void initData()
    {
    	
    }
	
    
    //spinner初始化
    public void initSpinner()
    {
    	// The spinner entries are the strings of the concessions_type array resource; the listener
    	// below copies the chosen one into mainType.
    	arrayAdapter = ArrayAdapter.createFromResource(this, R.array.concessions_type, android.R.layout.simple_spinner_item);  
        //设置样式  
    	arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        //加载适配器  
        spinner_type.setAdapter(arrayAdapter);  
        spinner_type.setVisibility(View.VISIBLE);  
        
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)     
	        {
	            //选中事件
	            mainType = parent.getItemAtPosition(position).toString();
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parent)
	        {
	            //没有选中时的处理   
	        }
	    });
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
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		blogEngine = null;
  	}
  	
  	  //---------------------------------------------------------------
  	//-----基础函数----------------------------------------------------------
  	//--------------------------------------------------------------------------------
  	//Description: 获取本地图片或照相图片
  	//--------------------------------------------------------------------------------
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data)
  	{
  		if (requestCode == IMAGE_LOCAL)
  		{
  			if (resultCode == RESULT_OK)
  			{
  				ContentResolver resolver = getContentResolver(); 
  				InputStream ins = null;
  				try
  				{
  					Uri originalUri = data.getData();
  					ins = resolver.openInputStream(Uri.parse(originalUri.toString()));
  					// A file over 3,500,000 bytes makes the read throw BufferOverflowException.
  					// The catch below then leaves m_PicBytes and pic as they were, so an earlier
  					// picture stays attached.
  					m_PicBytes = getBytesFromInputStream(ins, 3500000);
  					pic = getPicFromBytes( m_PicBytes, null);
  					// BitmapFactory returns null for data it cannot decode, including an empty
  					// array, and the views are then left as they were.
  					if(pic != null)
  			        {
  						img_pic.setImageBitmap( pic );
  			        	imgbtn_del.setVisibility(View.VISIBLE);
  			            img_pic.setVisibility(View.VISIBLE);
  			        }
  				}
  				catch (IOException e)
  				{
  					System.out.println(e.getMessage());
  				} 
  				catch (BufferOverflowException e)
  				{
  					System.out.println(e.getMessage());
  				}
  				finally
  				{
  					// The stream is closed whether the read succeeded, overflowed or failed; an
  					// error on close is only printed.
  					if (ins != null)
  					{
  						try
  						{
  							ins.close();
  						}
  						catch (IOException e)
  						{
  							System.out.println(e.getMessage());
  						}
  					}
  				}
  			}
  		}
  		//照相返回
  		else if (requestCode == IMAGE_CAMERA)
  		{
  			if (resultCode == RESULT_OK)
  			{
  				// The thumbnail is compressed to JPEG at quality 80 and then decoded again, so pic
  				// is a new bitmap built from m_PicBytes, not the one the camera returned.
  				Bitmap bitmap = (Bitmap)data.getExtras().get("data");
  				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);  
	            m_PicBytes = baos.toByteArray();
  				pic = getPicFromBytes( m_PicBytes, null);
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
    // 	Description: 读取输入流的全部字节
    //--------------------------------------------------------------------------------
    public static byte[] getBytesFromInputStream( InputStream is, int bufsiz ) throws IOException
	{
		int total = 0, len = 0;
		byte[] bytes = new byte[ 4096 ];
		// The whole bufsiz is allocated up front, so each call reserves that much memory whatever
		// the stream length. Bytes beyond it make put throw BufferOverflowException to the caller.
		ByteBuffer bb = ByteBuffer.allocate( bufsiz );
		// read may return fewer than 4096 bytes, so only len bytes of each chunk are copied; for
		// example, reads of 4096, 4096 and 1808 bytes give a total of 10000.
		while ( ( len = is.read( bytes ) ) != -1 )
		{
			bb.put( bytes, 0, len );
			total += len;
		}
		byte[] content = new byte[ total ];
		// flip() sets the limit to the bytes written and the position to 0, so get copies exactly
		// total bytes; an empty stream gives a zero-length array.
		bb.flip();
		bb.get( content, 0, total );
		
		return content;
	}
	
    //--------------------------------------------------------------------------------
    // 	Description: 字节数组解码为图片
    //--------------------------------------------------------------------------------
	public static Bitmap getPicFromBytes( byte[] bytes, BitmapFactory.Options opts )
	{
		// Null bytes give null without calling BitmapFactory; when opts is given it goes to the
		// four-argument overload, otherwise decoding uses the defaults.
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
}
