/*
 * Edits the signed-in user's profile. onCreate copies the account from SResources, attaches an
 * observer to the static engine the caller set, and binds and fills the form. Save builds a fresh
 * TUserInfo from the form and sends it through that engine, whose success report closes the
 * screen. Tapping the avatar opens a popup offering the camera or the gallery. onActivityResult
 * turns the returned image into bytes, shows it and uploads it at once, and a toast confirms the
 * upload. onDestroy drops the static engine only when the screen is really finishing.
 */
package belronor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Calendar;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TUserInfo;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;
import txke.resource.SResources;
import txke.tools.UiUtils;

public class MyInfoEditActivity extends Activity implements View.OnClickListener {
    /**
     * Set by the caller before the screen starts; saving and uploading call it without a null
     * check, so it must be present by then.
     */
    public static MyCenterEngine mEngine;

    /**
     * Taken from SResources.userinfo in onCreate; only its username is carried into each save
     * request, and the other fields come from the form.
     */
    private TUserInfo mUserInfo;// 跟服务器交互的用户

    private Button btn_back, btn_save;
    private Button btn1, btn2, btn_photo, btn_pic, btn_cancel;
    private LinearLayout lin_avatar, lin_birthday;
    private TextView txt_birthday;
    private ImageView img_avatar;
    private EditText edit_nickname, edit_mobile;
    private RadioButton radioBtn_MM, radioBtn_GG, radioBtn_secrecy;
    private EditText edit_hometown, edit_mail, edit_instr;
    private PopupWindow m_pop;
    private View m_view;

    /**
     * Bytes of the latest chosen or captured picture, exactly as they are sent to uploadAvatar.
     */
    private byte[] m_PicBytes;

    private Bitmap pic;
    public static final int IMAGE_LOCAL = 1;
    public static final int IMAGE_CAMERA = 2;
    public static final String MIME_TYPE_IMAGE_JPEG = "image/*";

    private EngineObserver m_observer = new EngineObserver() {
        // CMD_EDITUSERINFO ends the screen after its toast, while CMD_UPLOADAVATAR keeps it open
        // so the form can still be saved.
        @Override
        public void NotifyDataResult(int taskId) {
            switch (taskId) {
                case MyCenterEngine.CMD_EDITUSERINFO:
                    Toast.makeText(MyInfoEditActivity.this, "用户资料修改成功", 0)
                            .show();
                    finish();
                    break;
                case MyCenterEngine.CMD_UPLOADAVATAR:
                    Toast.makeText(MyInfoEditActivity.this, "用户头像上传成功", 0)
                            .show();
                    break;
            }
        }

        @Override
        public void NotifyDataProcess(int i, int j) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinformationedit);
        // 帐户信息
        mUserInfo = SResources.userinfo;

        initEngine();
        initControl();
        initData();

    }

    /**
     * With no engine set, no observer is attached and no success message will arrive.
     */
    private void initEngine() {
        if (mEngine != null) {
            mEngine.setObserver(m_observer);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            finish();
        } else if (v == btn_save) {
            // A new object is sent rather than mUserInfo, and its gender stays unset if no radio
            // button is checked.
            TUserInfo editUser = new TUserInfo();
            editUser.setUsername(mUserInfo.getUsername());
            // Appending "" turns the Editable into a String, so an empty field gives "" rather
            // than null.
            editUser.setNickname(edit_nickname.getText() + "");
            editUser.setMobile(edit_mobile.getText() + "");
            if (radioBtn_MM.isChecked()) {
                editUser.setGender("女");
            } else if (radioBtn_GG.isChecked()) {
                editUser.setGender("男");
            } else if (radioBtn_secrecy.isChecked()) {
                editUser.setGender("保密");
            }
            String email = edit_mail.getText() + "";
            // An empty address passes. A non-empty one without "@", such as "abc", shows a toast
            // and nothing is sent, while "a@b" is accepted.
            if (email != null && email.length() > 0 && email.indexOf("@") < 0) {
                Toast.makeText(this, "请输入正确的电子邮件地址", 0).show();
                return;
            }
            editUser.setBirthday(txt_birthday.getText() + "");
            editUser.setCity(edit_hometown.getText() + "");
            editUser.setEmail(email);
            editUser.setNote(edit_instr.getText() + "");
            mEngine.editUserInfo(editUser, this);
        } else if (v == lin_avatar) {
            this.showPopview();
        } else if (v == lin_birthday) {
            // Text such as "1990-05-07" splits into 1990, 4 and 7, with the month lowered by one
            // because the picker counts months from 0. Anything that does not split into three
            // parts opens the picker on today's date.
            String[] bir = txt_birthday.getText().toString().split("-");
            int year;
            int month;
            int day;
            if (bir != null && bir.length == 3) {
                year = UiUtils.str2int(bir[0]);
                month = UiUtils.str2int(bir[1]) - 1;
                day = UiUtils.str2int(bir[2]);
            } else {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog dpdialog = new DatePickerDialog(this,
                    m_dateListener, year, month, day);
            dpdialog.show();
        } else if (v == btn_photo) {
			/* 拍照 */
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The popup is closed after the request starts, and the result arrives in
            // onActivityResult under IMAGE_CAMERA.
            startActivityForResult(intent, IMAGE_CAMERA);
            if (this.m_pop != null && this.m_pop.isShowing()) {
                this.m_pop.dismiss();
            }
        } else if (v == btn_pic) {

			/* 本地相冊 */
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
            getImage.setType(MIME_TYPE_IMAGE_JPEG);
            // The result comes back under IMAGE_LOCAL, with the chosen content Uri in the returned
            // intent.
            startActivityForResult(getImage, IMAGE_LOCAL);
            if (this.m_pop != null && this.m_pop.isShowing()) {
                this.m_pop.dismiss();
            }
        } else if (v == btn_cancel) {
            if (this.m_pop != null && this.m_pop.isShowing()) {
                this.m_pop.dismiss();
            }
        }
    }

    private void initControl() {
        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if (mb != null)
            mb.setParent(3, false);
        // btn_back
        btn_back = (Button) findViewById(R.id.btn_back);
        // btn_save
        btn_save = (Button) findViewById(R.id.btn_save);
        // lin_avatar
        lin_avatar = (LinearLayout) findViewById(R.id.lin_avatar);
        // img_avatar
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        // edit_nickname
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        // edit_mobile
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        // radioBtn_MM
        radioBtn_MM = (RadioButton) findViewById(R.id.radioBtn_MM);
        radioBtn_GG = (RadioButton) findViewById(R.id.radioBtn_GG);
        radioBtn_secrecy = (RadioButton) findViewById(R.id.radioBtn_secrecy);
        // lin_birthday
        lin_birthday = (LinearLayout) findViewById(R.id.lin_birthday);
        // txt_birthday
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        // edit_hometown
        edit_hometown = (EditText) findViewById(R.id.edit_hometown);
        // edit_mail
        edit_mail = (EditText) findViewById(R.id.edit_mail);
        // edit_instr
        edit_instr = (EditText) findViewById(R.id.edit_instr);
        // The popup buttons get this listener in showPopview, since they exist only after it
        // inflates them.
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        lin_avatar.setOnClickListener(this);
        lin_birthday.setOnClickListener(this);
    }

    private void initData() {
        // The default picture stays unless the avatar's file is already cached by
        // RemoteResRefresh.
        img_avatar.setImageResource(R.drawable.avatar_default);//默认图像
        if (mUserInfo.getAvatar() != null
                && mUserInfo.getAvatar().picUrl != null
                && RemoteResRefresh.exists(mUserInfo.getAvatar().picUrl)) {
            try {
                img_avatar.setImageBitmap(RemoteResRefresh
                        .getpic(mUserInfo.getAvatar().picUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        edit_nickname.setText(mUserInfo.getNickname());
        edit_mobile.setText(mUserInfo.getMobile());
        // getGender() must not return null here, and any value other than the two checked strings
        // selects the third button.
        if (mUserInfo.getGender().equals("女")) {
            radioBtn_MM.setChecked(true);
        } else if (mUserInfo.getGender().equals("男")) {
            radioBtn_GG.setChecked(true);
        } else {
            radioBtn_secrecy.setChecked(true);
        }
        txt_birthday.setText(mUserInfo.getBirthday());
        edit_hometown.setText(mUserInfo.getCity());
        edit_mail.setText(mUserInfo.getEmail());
        edit_instr.setText(mUserInfo.getNote());
    }

    private DatePickerDialog.OnDateSetListener m_dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            // Builds "year-MM-dd" with zero padding, turning the picker's 0-based month into 1 to
            // 12. Year 1990, month 4, day 7 gives "1990-05-07", the same form the birthday tap
            // parses.
            String date = arg1 + "";
            if (arg2 + 1 < 10) {
                date += "-0" + (arg2 + 1);
            } else {
                date += "-" + (arg2 + 1);
            }
            if (arg3 < 10) {
                date += "-0" + arg3;
            } else {
                date += "-" + arg3;
            }
            txt_birthday.setText(date);
        }
    };

    /*
     * 对底层的封装弹出窗口
	 */
    private void showPopview() {
        // Each call inflates a new view and popup and rebinds the button fields. Only the camera,
        // gallery and cancel buttons stay visible.
        m_view = getLayoutInflater().inflate(R.layout.blog_more, null);
        // 初始化窗口

        m_pop = new PopupWindow(m_view, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        m_pop.setFocusable(true);
        m_pop.setAnimationStyle(R.style.PopupAnimation);
        // A focusable popup with a background drawable can be closed by touching outside it or by
        // pressing back.
        m_pop.setBackgroundDrawable(new BitmapDrawable());
        m_pop.showAtLocation(img_avatar, Gravity.BOTTOM, 0, 0);

        btn_photo = (Button) m_view.findViewById(R.id.btn_more1);
        btn_pic = (Button) m_view.findViewById(R.id.btn_more2);
        btn1 = (Button) m_view.findViewById(R.id.btn_more3);
        btn2 = (Button) m_view.findViewById(R.id.btn_more4);
        btn_cancel = (Button) m_view.findViewById(R.id.btn_cancel);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);

        btn_photo.setOnClickListener(this);
        btn_pic.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        btn_photo.setText(getResources().getString(R.string.pop_photo));
        btn_pic.setText(getResources().getString(R.string.pop_pic));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_LOCAL) {// 图库
            if (resultCode == RESULT_OK) {
                ContentResolver resolver = getContentResolver();
                InputStream in = null;
                try {
                    Uri originalUri = data.getData();
                    // The image is limited to 3,500,000 bytes. A longer stream makes
                    // ByteBuffer.put throw BufferOverflowException, and no picture is taken.
                    in = resolver.openInputStream(Uri.parse(originalUri
                            .toString()));
                    m_PicBytes = getBytesFromInputStream(in, 3500 * 1000);
                    // Decoding returns null for bytes that are not an image, and then nothing is
                    // shown or uploaded.
                    pic = getPicFromBytes(m_PicBytes, null);// bitmap
                    if (pic != null) {
                        img_avatar.setImageBitmap(pic);
                        // 上传
                         mEngine.uploadAvatar(m_PicBytes, this);
                    }
                } catch (IOException e) {
                    // Read failures and oversized streams are only printed, and the avatar shown
                    // and sent stays as it was.
                    System.out.println(e.getMessage());
                } catch (BufferOverflowException e) {
                    System.out.println(e.getMessage());
                } finally {
                    // Once the stream has been opened, it is closed on every path.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            System.out.println(e.getMessage());
                        }
                    }
                }
            }
        } else if (requestCode == IMAGE_CAMERA) {// 拍照
            if (resultCode == RESULT_OK) {
                // Without an output location, the camera app returns only a small thumbnail Bitmap
                // in the "data" extra.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);// 压缩有一些失真
                m_PicBytes = os.toByteArray();// 上传服务器
                // Decodes the compressed bytes back, so the view shows exactly what will be
                // uploaded.
                pic = getPicFromBytes(m_PicBytes, null);
                if (pic != null) {
                    img_avatar.setImageBitmap(pic);
                    // 上传
                    mEngine.uploadAvatar(m_PicBytes, this);
                }
            }
        }
    }

    /**
     * Copies the stream in 4096-byte reads into a buffer of bufferSize bytes, counting what was
     * read. flip makes the filled part readable from position 0, and exactly that many bytes are
     * returned. A 10,000-byte stream reads 4096, 4096 and 1808 bytes, giving a 10,000-byte array.
     * More than bufferSize bytes in total makes put throw BufferOverflowException. The whole
     * bufferSize is allocated up front, whatever the stream length.
     */
    public static byte[] getBytesFromInputStream(InputStream inputStream,
                                                 int bufferSize) throws IOException {
        byte buffer[] = new byte[4096];
        ByteBuffer byteArrayBuffer = ByteBuffer.allocate(bufferSize);
        int read = 0;
        int ret_all = 0;
        while ((read = inputStream.read(buffer)) != -1) {
            byteArrayBuffer.put(buffer, 0, read);
            ret_all += read;
        }
        byte[] ret_buffer = new byte[ret_all];
        byteArrayBuffer.flip();
        byteArrayBuffer.get(ret_buffer, 0, ret_all);
        return ret_buffer;
    }

    /**
     * Returns null for null bytes, and decodes with the given options only when they are non-null.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the bottom bar's service whether or not the screen is finishing.
        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if (mb != null)
            mb.unBindService();
        // A screen made again after a turn keeps what its caller handed over.
        if (!isFinishing())
            return;
        // Clearing the static field releases the engine until the next caller sets one.
        this.mEngine = null;
    }

}
