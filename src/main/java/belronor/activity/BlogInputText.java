/*
 * Runs one text-entry screen in nine modes, picked by the integer "type" extra that onCreate reads
 * before initControl binds the views. initControl makes the camera and gallery buttons clickable
 * only for modes outside its disabled list, which among the defined modes means
 * ORANIZEDTOUR_PIAObLOG and MY_FREE. initData runs on every onResume and sets the title, button
 * label, hint and panels for the mode. On submit, MY_SIGNED and ORANIZEDTOUR_PIAObLOG return the
 * input to the caller through setResult, while the other modes pass it to the shared static
 * BlogEngine, and m_observer reacts to the task ids it is notified of by setting a refresh flag,
 * showing a toast and finishing. Picked or captured images are held both as bytes in m_PicBytes
 * and as the decoded bitmap pic, and onDestroy detaches the observer and clears the static engine.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.entity.FreeBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

public class BlogInputText extends Activity implements View.OnClickListener
{
	/**
	 * Mode codes passed in as the "type" extra; each one selects the title, the enabled controls
	 * and what the submit button does.
	 */
	public static final int MY_SIGNED = 1;
	public static final int MY_ADVICE = 2;
	public static final int MY_ANSWER = 3;
	public static final int MY_EVALUATION = 4;
	public static final int ORANIZEDTOUR_PIAObLOG = 5;
	public static final int MY_FREE = 6;
	public static final int FORWARD_FREE = 7;
	public static final int REPLY_TRAVEL = 8;
	public static final int FORWARD_CONCESSION = 9;
	
	
	/**
	 * Stays MY_SIGNED only when the intent carries no extras at all; with extras but no "type"
	 * key, getInt yields 0, which matches no mode, so onClick submits nothing and initData changes
	 * no text.
	 */
	private int type = 1;
	
	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult; the
	 * MIME string is the picker's type filter and accepts any image type.
	 */
	public static final int IMAGE_LOCAL = 1;
	public static final int IMAGE_CAMERA = 2;
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";
	
	private Button btn_cancel;
	private Button btn_submit;
	private ImageButton imgBtn_photo;
	private ImageButton imgBtn_pic;
	private TextView txt_title;
	
	private RadioButton radioBtn_qq;
	private RadioButton radioBtn_mobile;
	private EditText edit_contactInfo;
	
	private EditText edit_textInfo;
	private LinearLayout lin_signed;
	private LinearLayout lin_pic;
	private LinearLayout lin_evaluation;
	private RatingBar ratingbar;
	
	private String topicid;
	private String content;
	/**
	 * Holds prefilled text for ORANIZEDTOUR_PIAObLOG; initData copies it into the text field once,
	 * and on submit it is overwritten with the typed text and returned as "info".
	 */
	private String minfo=null;
	
	private ImageView img_pic;
	private ImageButton imgbtn_del;
	/**
	 * pic is the bitmap decoded after a camera or picker result; m_PicBytes is the byte form that
	 * is returned or shown, and it can also arrive through the "imgbyte" extra.
	 */
	private Bitmap pic;
	private byte[] m_PicBytes;
	
	/**
	 * Set only when this instance created the engine itself; onDestroy then also removes the
	 * observer from that engine.
	 */
	private boolean isDeleteObserver=false;
	public static BlogEngine blogEngine;
	/**
	 * Callback the engine uses to report finished tasks; every handled id except CMD_SUBMITBLOG
	 * outside MY_FREE ends by closing the screen.
	 */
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
				// Completion of a free blog submit only closes the screen in MY_FREE mode; in any
				// other mode the screen stays open.
				case BlogEngine.CMD_SUBMITBLOG:
					if(type==MY_FREE)
					{
						blogEngine.isNeedRefreshFree=true;
						Toast.makeText(BlogInputText.this, R.string.prompt_submitblog_sucess, Toast.LENGTH_SHORT).show();
						BlogInputText.this.finish();
					}
					break;
				case BlogEngine.MSGWHAT_CONSULT:
					blogEngine.isNeedRefreshConsult=true;
					Toast.makeText(BlogInputText.this, "咨询成功", Toast.LENGTH_SHORT).show();
					BlogInputText.this.finish();
					break;
				case BlogEngine.MSGWHAT_REPLYCONSULT:
					blogEngine.isNeedRefreshConsult=true;
					Toast.makeText(BlogInputText.this, "回答成功", Toast.LENGTH_SHORT).show();
					BlogInputText.this.finish();
					break;
				case BlogEngine.MSGWHAT_EVALUATION:
					blogEngine.isNeedRefreshEvaluat=true;
					Toast.makeText(BlogInputText.this, "评论成功", Toast.LENGTH_SHORT).show();
					BlogInputText.this.finish();
					break;
					//转发
				case BlogEngine.MSGWHAT_FORWARDPIAOBO:
					blogEngine.isNeedRefreshForward=true;
					Toast.makeText(BlogInputText.this, "转发成功", Toast.LENGTH_SHORT).show();
					BlogInputText.this.finish();
					break;	
				case BlogEngine.MSGWHAT_REPLYPIAOBO:
					blogEngine.isNeedRefreshComment=true;
					Toast.makeText(BlogInputText.this, "评论成功", Toast.LENGTH_SHORT).show();
					BlogInputText.this.finish();
					break;
			    // Unknown task ids are ignored and the screen stays open.
			    default:;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_inputtext);
		//获取管理器
        initEngine();
        
        //检测传递过来的数据
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null)
        {
        	// getInt returns 0 when the key is missing, and the getString calls return null, so
        	// topicid can reach the engine as null.
        	type=bundle.getInt("type");
        	topicid=bundle.getString("topicid");
        	minfo=bundle.getString("infos");
        	m_PicBytes=bundle.getByteArray("imgbyte");
        }
        
        //初始化控件
        initControl();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The observer is set again on each resume, so if the shared engine's observer was changed
		// while this screen was paused, it points back here.
		initEngine();
		// Reapplies the mode's title, label and hint on every resume; the minfo and image prefills
		// inside it are guarded so that resuming does not wipe edits.
		initData();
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
	public void onClick(View v) 
	{
		if(v==btn_cancel)
		{
			this.finish();
		}
		else if(v==btn_submit)
		{
			if(type==MY_SIGNED)
			{
				// In MY_SIGNED mode the contact goes into qq or mobile depending on the checked
				// radio button; the other stays null, and if neither is checked both are returned
				// as null.
				String mobile=null;
				String qq=null;
				content=edit_textInfo.getText().toString();
				
				if(edit_contactInfo.getText()!=null && edit_contactInfo.getText().length()>=1)
				{
					if(radioBtn_qq.isChecked()==true)
					{
						qq=edit_contactInfo.getText().toString();
					}
					else if(radioBtn_mobile.isChecked()==true)
					{
						mobile=edit_contactInfo.getText().toString();
					}
					
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("content", content);
					bundle.putString("mobile", mobile);
					bundle.putString("qq", qq);
					bundle.putParcelable("pic", pic);
					intent.putExtras(bundle);
					
					// The caller receives these extras in its own onActivityResult; this mode
					// makes no engine call.
					setResult(Activity.RESULT_OK, intent);
					this.finish();
				}
				else
				{
					Toast.makeText(BlogInputText.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type==MY_ADVICE)
			{
				String s_text=edit_textInfo.getText().toString();
				if(s_text!=null && s_text.length()>=1)
				{
					// The engine's answer arrives at m_observer as MSGWHAT_CONSULT, which closes
					// the screen; an empty text only shows a toast.
					blogEngine.groupConsult(this,topicid, s_text);	
				}
				else
				{
					Toast.makeText(BlogInputText.this, "请填写咨询的内容或者取消咨询", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type==MY_ANSWER)
			{
				String s_text=edit_textInfo.getText().toString();
				if(s_text!=null && s_text.length()>=1)
				{
					blogEngine.groupReplyConsult(this,topicid, s_text);	
				}
				else
				{
					Toast.makeText(BlogInputText.this, "请输入回答内容或者取消回答", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type==MY_EVALUATION)
			{
				String s_text=edit_textInfo.getText().toString();
				if(s_text!=null && s_text.length()>=1)
				{
					// The float rating is truncated, so 3.5 stars becomes 3 and 0.5 becomes 0,
					// which is refused as no rating.
					int star=(int)ratingbar.getRating();
					if(star==0)
					{
						Toast.makeText(BlogInputText.this, "请选择评价星级", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Sends the star count as a decimal string, for example "3".
						String s_star=new StringBuilder(String.valueOf(star)).toString();
						blogEngine.groupEvaluation(this,topicid, s_text,s_star);
					}
				}
				else
				{
					Toast.makeText(BlogInputText.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type==ORANIZEDTOUR_PIAObLOG)
			{
				// The text is stored back into minfo and returned with m_PicBytes, which is null
				// if the image was deleted or never set.
				this.minfo=edit_textInfo.getText().toString();
				
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("info", minfo);
				bundle.putByteArray("imgbyte", m_PicBytes);
				intent.putExtras(bundle);
				
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
			//发表漂博
			else if(type==MY_FREE)
			{
				BlogBase BlogBase=new FreeBlog();
				// The value 6 equals MY_FREE.
				BlogBase.setType(6);
				String text=edit_textInfo.getText().toString();
				if(text!=null && text.length()>0)
				{
					BlogBase.setText(text);
					// pic is null when no image was picked or after the delete button was used, so
					// the blog is submitted without an image.
					BlogBase.image.drawable=pic;
					blogEngine.submitBlog(BlogBase,this);
				}
				else
				{
					Toast.makeText(BlogInputText.this, "请填写漂博的内容", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type==FORWARD_FREE)
			{
				// Forwarding sends the text even when it is empty, unlike the reply and consult
				// branches.
				this.content=edit_textInfo.getText().toString();
				blogEngine.forwardBlog(content,topicid,this);
			}
			else if(type==REPLY_TRAVEL)
			{
				this.content=edit_textInfo.getText().toString();
				if(this.content!=null && this.content.length()>0)
				{
					// The empty third argument separates a plain comment from the "1"/"2" ratings
					// sent by BlogInputTextBeFri.
					blogEngine.replyBlog(content,topicid,"",this);
				}
				else
				{
					Toast.makeText(BlogInputText.this, "请填写评论内容或者取消评论", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type==FORWARD_CONCESSION)
			{
				this.content=edit_textInfo.getText().toString();
				blogEngine.forwardBlog(content,topicid,this);
			}
		}
		else if(v==imgBtn_photo)
		{
			// The camera returns its picture as a bitmap in the "data" extra, which
			// onActivityResult reads.
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			startActivityForResult(intent1, IMAGE_CAMERA);
		}
		else if(v==imgBtn_pic)
		{
			Intent intFile = new  Intent(Intent.ACTION_GET_CONTENT);
			// CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, which
			// onActivityResult needs for openInputStream.
			intFile.addCategory(Intent.CATEGORY_OPENABLE);
			intFile.setType(MIME_TYPE_IMAGE_JPEG);
			startActivityForResult(intFile, IMAGE_LOCAL);
		}
		else if(v==imgbtn_del)
		{
			img_pic.setImageBitmap(null);
			// Clears both stored forms of the image, so a later submit or result carries no
			// picture.
			m_PicBytes=null;
			// the preview restored in initData is not kept in pic
			if(pic!=null)
			{
				// recycle frees the bitmap's pixel memory at once instead of waiting for
				// collection.
				pic.recycle();
			}
			pic=null;
			System.gc();
			imgbtn_del.setVisibility(View.GONE);
			img_pic.setVisibility(View.GONE);
		}
	}
	
	
	public void initControl()
	{
		// The layout may lack the bottom bar, so it is null-checked here and again in onDestroy.
		MBottomBar mb=(MBottomBar)this.findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.setParent(2, false);
		}
		
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		txt_title=(TextView)findViewById(R.id.txt_title);
		
		radioBtn_qq=(RadioButton)findViewById(R.id.radioBtn_qq);
		radioBtn_mobile=(RadioButton)findViewById(R.id.radioBtn_mobile);
		edit_contactInfo=(EditText)findViewById(R.id.edit_contactInfo);
		
		edit_textInfo=(EditText)findViewById(R.id.edit_textInfo);
		imgBtn_photo=(ImageButton)findViewById(R.id.imgBtn_photo);
		imgBtn_pic=(ImageButton)findViewById(R.id.imgBtn_pic);
		lin_signed=(LinearLayout)findViewById(R.id.lin_signed);
		lin_pic=(LinearLayout)findViewById(R.id.lin_pic);
		lin_evaluation=(LinearLayout)findViewById(R.id.lin_evaluation);
		ratingbar=(RatingBar)findViewById(R.id.ratingbar);
		
		img_pic=(ImageView)findViewById(R.id.img_pic);
		imgbtn_del=(ImageButton)findViewById(R.id.imgbtn_del);
		// The preview and its delete button stay hidden until an image is decoded.
		imgbtn_del.setVisibility(View.GONE);
		img_pic.setVisibility(View.GONE);
		
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		imgbtn_del.setOnClickListener(this);
		UiUtils.adjustImageView(BlogInputText.this, img_pic, 4, 1);
		
		// In these modes the image buttons never get a click listener, so taps on them do not
		// reach onClick.
		if(type==MY_SIGNED||type==MY_ADVICE||type==MY_EVALUATION||type==MY_ANSWER||type==FORWARD_CONCESSION||type==FORWARD_FREE||type==REPLY_TRAVEL)
		{
			imgBtn_photo.setFocusable(false);
			imgBtn_photo.setClickable(false);
			imgBtn_photo.setBackgroundResource(R.drawable.img_photo_null);
			
			imgBtn_pic.setFocusable(false);
			imgBtn_pic.setClickable(false);
			imgBtn_pic.setBackgroundResource(R.drawable.img_picture_null);
		}
		else
		{
			imgBtn_photo.setFocusable(true);
			imgBtn_pic.setFocusable(true);
			
			imgBtn_photo.setOnClickListener(this);
			imgBtn_pic.setOnClickListener(this);
		}
	}
	
	public void initData()
	{
		// No default branch: an unknown type leaves the layout's own title, label and hint.
		switch(type)
		{
			//报名
			case MY_SIGNED:
				txt_title.setText(getResources().getString(R.string.mySigned));
				btn_submit.setText(getResources().getString(R.string.enrollment));
				lin_signed.setVisibility(View.VISIBLE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_reason));
				break;
			//提建议
			case MY_ADVICE:
				txt_title.setText(getResources().getString(R.string.myAdvice));
				btn_submit.setText(getResources().getString(R.string.send));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_advice));
				break;
			//队员回答
			case MY_ANSWER:
				txt_title.setText(getResources().getString(R.string.myAnswer));
				btn_submit.setText(getResources().getString(R.string.send));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_answer));
				break;
			//点评
			case MY_EVALUATION:
				txt_title.setText(getResources().getString(R.string.evaluation));
				btn_submit.setText(getResources().getString(R.string.submit));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.VISIBLE);
				edit_textInfo.setHint(getResources().getString(R.string.input_evaluation));
				ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
				{
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) 
					{
						ratingbar.setRating(rating);
					}
				});
				break;
				//添加团队漂博日志
			case ORANIZEDTOUR_PIAObLOG:
				txt_title.setText(getResources().getString(R.string.myFightMission));
				btn_submit.setText(getResources().getString(R.string.submit));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_info));
				if(minfo!=null && minfo.length()>0)
				{
					// The field is filled from minfo once; minfo is then cleared so that later
					// resumes keep the text typed since.
					edit_textInfo.setText(minfo);
					minfo=null;
				}
				// The bitmap decoded here is only shown; it is not stored in pic.
				if(m_PicBytes!=null && m_PicBytes.length>0)
				{
					Bitmap bitp=getPicFromBytes(m_PicBytes,null);
					if(bitp!=null)
					{
						img_pic.setVisibility(View.VISIBLE);
						img_pic.setImageBitmap(bitp);
						imgbtn_del.setVisibility(View.VISIBLE);
					}
				}
				break;
				//发表漂博
			case MY_FREE:
				txt_title.setText(getResources().getString(R.string.myFree));
				btn_submit.setText(getResources().getString(R.string.submit));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_free));
				break;
			case FORWARD_FREE:
				txt_title.setText(getResources().getString(R.string.forward)+"漂博");
				btn_submit.setText(getResources().getString(R.string.forward));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_freeforward));
				break;
			case REPLY_TRAVEL:
				txt_title.setText(getResources().getString(R.string.comment));
				btn_submit.setText(getResources().getString(R.string.comment));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_info));
				break;
			case FORWARD_CONCESSION:
				txt_title.setText(getResources().getString(R.string.forward)+"漂博");
				btn_submit.setText(getResources().getString(R.string.forward));
				lin_signed.setVisibility(View.GONE);
				lin_evaluation.setVisibility(View.GONE);
				edit_textInfo.setHint(getResources().getString(R.string.input_freeforward));
				break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode==IMAGE_LOCAL)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				ContentResolver cr = this.getContentResolver(); 
		        try 
		        {
		        	// The picked URI is converted to a string and parsed back before it is opened.
		        	Uri originalUri = data.getData();
		        	//把字节数组转成图片
					InputStream is = cr.openInputStream(Uri.parse(originalUri.toString()));
					try
					{
						// Images larger than 3500000 bytes make the buffer throw
						// BufferOverflowException, which is caught below and leaves m_PicBytes and
						// the preview as they were.
						m_PicBytes = getBytesFromInputStream(is,3500000);
					}
					finally
					{
						// Closing in finally releases the stream even when the read fails or
						// overflows.
						is.close();
					}
					// decodeByteArray returns null for bytes that are not a decodable image; the
					// preview then stays hidden while m_PicBytes keeps the bytes.
					pic=getPicFromBytes(m_PicBytes, null);
					
					if(pic!=null)
					{
						img_pic.setVisibility(View.VISIBLE);
						img_pic.setImageBitmap(pic);
						imgbtn_del.setVisibility(View.VISIBLE);
					}
				} 
		        catch (IOException e) 
				{
		        	// Read failures are only printed, and the screen keeps its previous image.
		        	System.out.println(e.getMessage());
				}
		        catch (BufferOverflowException e) 
				{
		        	System.out.println(e.getMessage());
				}
		    }
		}
		else if(requestCode==IMAGE_CAMERA)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				// The thumbnail is compressed to JPEG at quality 80 and decoded again, so pic
				// shows exactly what m_PicBytes holds.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data"); 
	        	ByteArrayOutputStream baos=new ByteArrayOutputStream();
	        	bitmap.compress(Bitmap.CompressFormat.JPEG,80,baos);
	        	m_PicBytes =baos.toByteArray();
				pic=getPicFromBytes(m_PicBytes, null);
				if(pic!=null)
				{
					img_pic.setVisibility(View.VISIBLE);
					img_pic.setImageBitmap(pic);
					imgbtn_del.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Reads the stream in 4096-byte chunks into a buffer of capacity lens and returns only the
	 * filled part; for example, a 10000-byte stream gives totalLens 10000 and a 10000-byte array.
	 * All lens bytes are allocated up front, and input longer than lens makes put throw
	 * BufferOverflowException.
	 */
	public static byte[] getBytesFromInputStream(InputStream is,int lens) throws IOException 
    {
        int len;
        int size = 4096;
        int totalLens=0;
        byte[] buf = new byte[size];
        ByteBuffer bb=ByteBuffer.allocate(lens);
        while ((len = is.read(buf)) != -1)
        {
        	bb.put(buf, 0, len);
        	totalLens+=len;
        }
        byte[] t_bt=new byte[totalLens];
        // flip sets the limit to the bytes written and moves the position back to 0, so get copies
        // from the start.
        bb.flip();
        bb.get(t_bt, 0, totalLens);
        return t_bt;
    }
	
	/**
	 * Returns null for null bytes; opts is optional and, when given, is passed on to the decoder.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) 
    {
		if(bytes!=null)
		{
	        if (opts != null)
	        {
	            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	        }
	        else
	        {
	            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	        }
		 }
		else
		{
			return null;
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
		
		// Whether or not this instance created the engine, the static reference is dropped, so the
		// next initEngine in this class builds a new BlogEngine.
		this.m_observer=null;
		if(isDeleteObserver==true)
		{
			blogEngine.setObserver(null);
		}
		blogEngine=null;
	}

}
