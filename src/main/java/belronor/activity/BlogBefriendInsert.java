/*
 * Android screen for creating or editing a befriend post: it collects gender, age, a declaration
 * text, education and salary choices and one to five pictures, then sends them through the shared
 * static BlogEngine. When the static befriend field is non-null, initData prefills the form from
 * it and submit calls editPersonUser; otherwise submitBlog. Pictures come from the camera or a
 * content picker via onActivityResult, are kept in piclist and redrawn into five fixed slots by
 * PicShow. The engine reports completion to m_observer, which shows a toast and finishes the
 * screen, and onDestroy clears the static engine reference.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.Picture;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * 发布徇友博客
 * 
 */
public class BlogBefriendInsert extends Activity implements View.OnClickListener {

	private Button btn_cancel, btn_submit;
	private TextView txt_title;
	private RadioButton radioBtn_MM;
	private RadioButton radioBtn_GG;
	private EditText edit_age;
	private EditText edit_dating;
	private ImageButton imgBtn_photo, imgBtn_pic;
	/**
	 * The img_pic, imgbtn_del and rel arrays are parallel: slot i shows piclist.get(i), and its
	 * delete button removes that index.
	 */
	private ImageView[] img_pic = new ImageView[5];
	private ImageButton[] imgbtn_del = new ImageButton[5];
	private RelativeLayout[] rel = new RelativeLayout[5];
	private ArrayAdapter salaryAdapter, educationAdapter;
	private Spinner spinner_education, spinner_salary;
	private BlogBase blog;
	private String age, note, gender;
	private ArrayList<Picture> piclist;
	/**
	 * True only when initEngine created the engine itself; onDestroy then detaches the observer.
	 */
	private boolean isDeleteObserver = false;
	/**
	 * Shared with other screens through this static field; onDestroy sets it to null when this
	 * screen closes.
	 */
	public static BlogEngine blogEngine;
	/**
	 * A non-null value switches the screen to edit mode: the form is prefilled and submit goes
	 * through editPersonUser.
	 */
	public static BefriendBlog befriend;
	/**
	 * Holds the bytes of the most recently picked or captured image, which are decoded into a
	 * Bitmap.
	 */
	private byte[] m_PicBytes;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int IMAGE_LOCAL = 1;// 相册
	public static final int IMAGE_CAMERA = 2;// 相机
	/**
	 * A wildcard image type, so the picker offers any image format, not only JPEG.
	 */
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_befriend_insert);
		// The engine and observer are set up before any view exists, so a reply can always reach
		// m_observer.
		initEngine();
		blog = new BefriendBlog();
		piclist = new ArrayList<Picture>();
		initControl();
		initData();
	}

	/**
	 * Reuses an existing shared engine, or creates one and marks it as owned by this screen; in
	 * both cases m_observer is registered again. It is also called on every resume.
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
		initEngine();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			this.finish();
		} else if (v == btn_submit) {
			// At least one picture is required before any other field is checked.
			if (piclist == null || piclist.size() <= 0) {
				Toast.makeText(this,
						getResources().getString(R.string.toase_befriend),
						Toast.LENGTH_SHORT).show();
				return;
			}
			blog.setType(5);
			age = edit_age.getText().toString();
			// Any parsed age below 1 is rejected and nothing is sent.
			int iage = UiUtils.str2int(age);
			if (iage < 1) {
				Toast.makeText(this, "请填写年龄", Toast.LENGTH_SHORT).show();
				return;
			}
			((BefriendBlog) blog).setAge(iage);
			note = edit_dating.getText().toString();
			if (note == null || note.length() < 1) {
				Toast.makeText(this, "请填写交友宣言", Toast.LENGTH_SHORT).show();
				return;
			}
			((BefriendBlog) blog).setText(note);
			// If neither radio button is checked, gender keeps its previous value, which is null
			// on a first submit.
			if (radioBtn_MM.isChecked()) {
				gender = "女";
			} else if (radioBtn_GG.isChecked()) {
				gender = "男";
			}
			// A null or empty location city is stored as an empty string.
			String city = SResources.LOCATIONCITY;
			if (city != null && city.length() > 0) {
				((BefriendBlog) blog).city = city;
			} else {
				((BefriendBlog) blog).city = "";
			}
			((BefriendBlog) blog).setGender(gender);
			((BefriendBlog) blog).setEducation(spinner_education
					.getSelectedItemPosition() + 1);
			((BefriendBlog) blog).setSalary(spinner_salary
					.getSelectedItemPosition() + 1);
			((BefriendBlog) blog).pictureList = new ArrayList<Picture>();
			((BefriendBlog) blog).pictureList.addAll(piclist);

			// The two calls report back under different task ids (MSGWHAT_EDITPERSONUSER and
			// CMD_SUBMITBLOG), and m_observer handles each.
			if (befriend != null) {
				blogEngine.editPersonUser(blog, this);
			} else {
				blogEngine.submitBlog(blog, this);
			}
		} else if (v == imgBtn_photo) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, IMAGE_CAMERA);
		} else if (v == imgBtn_pic) {
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType(MIME_TYPE_IMAGE_JPEG);
			startActivityForResult(getImage, IMAGE_LOCAL);
		} else if (v == imgbtn_del[0]) {
			piclist.remove(0);
			PicShow(piclist);
		} else if (v == imgbtn_del[1]) {
			piclist.remove(1);
			PicShow(piclist);
		} else if (v == imgbtn_del[2]) {
			piclist.remove(2);
			PicShow(piclist);
		} else if (v == imgbtn_del[3]) {
			piclist.remove(3);
			PicShow(piclist);
		} else if (v == imgbtn_del[4]) {
			piclist.remove(4);
			PicShow(piclist);
		}
		System.gc();
	}

	/**
	 * Hides and clears all five slots, then shows the first five pictures at most. Each slot
	 * prefers the cached remote image for picUrl, then the in-memory bitmap, then the default
	 * avatar.
	 */
	private void PicShow(ArrayList<Picture> pictureList) {
		int j = 0;
		for (j = 0; j < 5; j++) {
			rel[j].setVisibility(View.GONE);
			this.img_pic[j].setImageBitmap(null);
		}
		if (pictureList != null && pictureList.size() > 0) {
			for (int i = 0; i < pictureList.size() && i < 5; i++) {
				if (pictureList.get(i).picUrl != null
						&& RemoteResRefresh.exists(pictureList.get(i).picUrl)) {
					try {
						this.img_pic[i].setImageBitmap(RemoteResRefresh
								.getpic(pictureList.get(i).picUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (pictureList.get(i).drawable != null) {
					this.img_pic[i].setImageBitmap(pictureList.get(i).drawable);
				} else {
					this.img_pic[i].setImageResource(R.drawable.avatar_default);
				}
				rel[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取基础控件
	 */
	public void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(2, false);
		}
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		txt_title = (TextView) findViewById(R.id.txt_title);
		radioBtn_MM = (RadioButton) findViewById(R.id.radioBtn_MM);
		radioBtn_GG = (RadioButton) findViewById(R.id.radioBtn_GG);
		edit_age = (EditText) findViewById(R.id.edit_age);
		edit_dating = (EditText) findViewById(R.id.edit_dating);
		imgBtn_photo = (ImageButton) findViewById(R.id.imgBtn_photo);
		imgBtn_pic = (ImageButton) findViewById(R.id.imgBtn_pic);
		img_pic[0] = (ImageView) findViewById(R.id.img_pic1);
		img_pic[1] = (ImageView) findViewById(R.id.img_pic2);
		img_pic[2] = (ImageView) findViewById(R.id.img_pic3);
		img_pic[3] = (ImageView) findViewById(R.id.img_pic4);
		img_pic[4] = (ImageView) findViewById(R.id.img_pic5);
		imgbtn_del[0] = (ImageButton) findViewById(R.id.imgbtn_del1);
		imgbtn_del[1] = (ImageButton) findViewById(R.id.imgbtn_del2);
		imgbtn_del[2] = (ImageButton) findViewById(R.id.imgbtn_del3);
		imgbtn_del[3] = (ImageButton) findViewById(R.id.imgbtn_del4);
		imgbtn_del[4] = (ImageButton) findViewById(R.id.imgbtn_del5);
		rel[0] = (RelativeLayout) findViewById(R.id.rel_1);
		rel[1] = (RelativeLayout) findViewById(R.id.rel_2);
		rel[2] = (RelativeLayout) findViewById(R.id.rel_3);
		rel[3] = (RelativeLayout) findViewById(R.id.rel_4);
		rel[4] = (RelativeLayout) findViewById(R.id.rel_5);
		spinner_education = (Spinner) findViewById(R.id.spinner_education);
		spinner_salary = (Spinner) findViewById(R.id.spinner_salary);
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		imgBtn_photo.setOnClickListener(this);
		imgBtn_pic.setOnClickListener(this);
		imgbtn_del[0].setOnClickListener(this);
		imgbtn_del[1].setOnClickListener(this);
		imgbtn_del[2].setOnClickListener(this);
		imgbtn_del[3].setOnClickListener(this);
		imgbtn_del[4].setOnClickListener(this);
		for (int i = 0; i < 5; i++) {
			UiUtils.adjustImageView(this, img_pic[i], 4, 1);
		}
	}

	/**
	 * The spinners get their adapters first, so the setSelection calls below have items to select.
	 */
	public void initData() {
		initSpinnerEducation();
		initSpinnerSalary();
		// Stored gender "男" checks the GG button and "女" checks MM, as submit saves them; any other
		// value leaves both unchecked.
		if (befriend != null) {
			txt_title.setText("编辑非诚勿扰");
			if (befriend.gender != null) {
				String gender = befriend.gender;
				if (gender.equals("男")) {
					radioBtn_GG.setChecked(true);
				} else if (gender.equals("女")) {
					radioBtn_MM.setChecked(true);
				}
			}

			// The stored age is shown as is, including 0.
			edit_age.setText(String.valueOf(befriend.age));
			// Education and salary are stored one-based; a value of 0 or less leaves the spinner
			// at its default first item.
			if (befriend.education > 0)
				spinner_education.setSelection(befriend.education - 1);
			if (befriend.salary > 0)
				spinner_salary.setSelection(befriend.salary - 1);
			edit_dating.setText(befriend.text);
			if (befriend.getPictureList() != null) {
				// Existing pictures are copied into piclist, so the delete buttons and submit work
				// on them like new ones.
				piclist.addAll(befriend.getPictureList());
			}
			PicShow(piclist);
		}
	}

	/**
	 * 初始化spinner控件
	 */
	private void initSpinnerEducation() {
		educationAdapter = ArrayAdapter.createFromResource(
				BlogBefriendInsert.this, R.array.education_type,
				android.R.layout.simple_spinner_item);
		educationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_education.setAdapter(educationAdapter);
		spinner_education.setVisibility(View.VISIBLE);
		spinner_education.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Restyles the selected item's view to black, 14-unit text.
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14f);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void initSpinnerSalary() {
		salaryAdapter = ArrayAdapter.createFromResource(BlogBefriendInsert.this,
				R.array.salary_type, android.R.layout.simple_spinner_item);
		salaryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_salary.setAdapter(salaryAdapter);
		spinner_salary.setVisibility(View.VISIBLE);
		spinner_salary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14f);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the stream is read into memory with a cap of 3,500,000 bytes and then
		// decoded; the picture is added only if decoding gives a Bitmap.
		if (requestCode == IMAGE_LOCAL) {
			if (resultCode == RESULT_OK) {
				ContentResolver resolver = getContentResolver();
				InputStream in = null;
				try {
					Uri originalUri = data.getData();
					in = resolver.openInputStream(Uri.parse(originalUri
							.toString()));
					// A file larger than the cap makes the buffer throw BufferOverflowException,
					// caught below, so that image is dropped.
					m_PicBytes = getBytesFromInputStream(in, 3500000);
					Bitmap pic = getPicFromBytes(m_PicBytes, null);
					if (pic != null) {
						Picture picture = new Picture();
						picture.drawable = pic;
						this.piclist.add(picture);
						PicShow(piclist);
					}
				} catch (IOException e) {
					// Failures are only printed; piclist and the slots stay unchanged.
					System.out.println(e.getMessage());
				} catch (BufferOverflowException e) {
					System.out.println(e.getMessage());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							System.out.println(e.getMessage());
						}
					}
				}
			}
		} else if (requestCode == IMAGE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Camera result: the Bitmap in the "data" extra is compressed to JPEG at quality
				// 80, then decoded back into the Bitmap that is stored.
				Bundle extras = data.getExtras();
				Bitmap bitmap = (Bitmap) extras.get("data");
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				m_PicBytes = os.toByteArray();
				Bitmap pic = getPicFromBytes(m_PicBytes, null);
				if (pic != null) {
					Picture picture = new Picture();
					picture.drawable = pic;
					piclist.add(picture);
					PicShow(piclist);
				}
			}
		}

	}

	/**
	 * Reads the stream in 4096-byte chunks into a ByteBuffer of fixed capacity bufsiz, counting
	 * the bytes in total. For example, 10000 bytes read as 4096, 4096 and 1808 give total 10000
	 * and a 10000-byte array. More input than bufsiz throws BufferOverflowException to the caller.
	 */
	public static byte[] getBytesFromInputStream(InputStream is, int bufsiz)
			throws IOException {
		int total = 0;
		byte[] bytes = new byte[4096];
		ByteBuffer bb = ByteBuffer.allocate(bufsiz);
		while (true) {
			int read = is.read(bytes);
			if (read == -1)
				break;
			bb.put(bytes, 0, read);
			total += read;
		}
		byte[] content = new byte[total];
		// flip moves the read position back to the start and limits it to the bytes written, so
		// get copies exactly the data read.
		bb.flip();
		bb.get(content, 0, total);
		return content;
	}

	/**
	 * Returns null for null input; decodeByteArray also returns null for data it cannot decode,
	 * which is why callers check the result.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Both handled task ids set the engine's isNeedRefreshBefriend flag, show a toast and close
	 * the screen; any other task id is ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataResult(int taskId) {
			if (taskId == BlogEngine.CMD_SUBMITBLOG) {
				blogEngine.isNeedRefreshBefriend = true;
				Toast.makeText(BlogBefriendInsert.this,
						R.string.prompt_submitblog_sucess, Toast.LENGTH_SHORT)
						.show();
				BlogBefriendInsert.this.finish();
			} else if (taskId == BlogEngine.MSGWHAT_EDITPERSONUSER) {
				blogEngine.isNeedRefreshBefriend = true;
				Toast.makeText(BlogBefriendInsert.this, "用户资料修改成功",
						Toast.LENGTH_SHORT).show();
				BlogBefriendInsert.this.finish();
			}
		}

		@Override
		public void NotifyDataProcess(int taskId, int totalsize) {

		}
	};

	/**
	 * Unbinds the bottom bar's service, detaches the observer only if this screen created the
	 * engine, then always clears the static engine reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		if (isDeleteObserver)
			blogEngine.setObserver(null);
		blogEngine = null;
	}
}
