/*
 * Splash screen that reads channel and ttid identifiers from raw resources, reports startup,
 * animates five progress dots and asks the server whether this device's user is known. A
 * one-second timer posts TIMESTEP ticks to uihandler, which also receives the FINDUSER reply from
 * HttpEngine. A parsed reply is saved to the user info file and signs in. After a bad URL, or
 * after more than ten ticks, a device with a saved profile signs in from that file, and a new
 * device on a bad URL gets a retry dialog. logIn publishes the user to SResources, starts
 * MessageService, seeds data files, opens Home and stops the timer.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.entity.TUserInfo;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.xmlParsing.UserInfoXmlParser;

public class Start extends Activity {
	private static final int FINDUSER = 1001;
	private static final int TIMESTEP = 1002;
	private static final int CMDUPLOADTTID = 1003;
	private static final int CMDUPLOADLOCALTTID = 1004;
	
	private static final int DIALOG_FAIL = 1;

	private String m_username;
	/**
	 * Stays null until a user is parsed; the handler tests it so a late reply or timer tick does
	 * not sign in a second time.
	 */
	private TUserInfo m_finduser;
	
	private final Timer timer = new Timer();
	private TimerTask task;
	
	private ImageView[] ivProgressSpots;
	private int ProgressSpotnum = 5;
	
	/**
	 * Incremented on the timer thread and passed to the handler as "times"; the retry button
	 * resets it to 0 so the ten-tick window starts over.
	 */
	private int itemp = 0;

	private boolean bnewUser = false; //用来判断本地设备是不是第一次登陆,将或是覆盖原有信息
	private String filepath;          //存取用户信息列表的路径
	
	private AlertDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);

		SResources.PHONE_IMEI = UiUtils.getIMEI(this);
		SResources.PHONE_IMSI = UiUtils.getIMSI(this);
		
		// Both must run before sentTaoBaoTTID, because the startup URL reads SResources.TTID.
		getChannel();
		getTtid();
		
		// The array size of 5 matches the five spot views and the handler's j<5 loop.
		ivProgressSpots = new ImageView[ProgressSpotnum];
        ivProgressSpots[0] = (ImageView) findViewById(R.id.logoprogressspot1);
        ivProgressSpots[1] = (ImageView) findViewById(R.id.logoprogressspot2);
        ivProgressSpots[2] = (ImageView) findViewById(R.id.logoprogressspot3);
        ivProgressSpots[3] = (ImageView) findViewById(R.id.logoprogressspot4);
        ivProgressSpots[4] = (ImageView) findViewById(R.id.logoprogressspot5);
        
        sentTaoBaoTTID(0);
        
        filepath = getFilesDir() + FileResources.FILE_USERINFO;
		if (FileEngine.isExist(filepath)) {
			bnewUser = false;
		}
		else {
			bnewUser = true;
		}
		
		task = new TimerTask() {          //超时控制
    		public void run() {
    			// Runs on the timer thread, so it only posts the count; uihandler was created on
    			// the main thread and changes the views there.
    			Message message = new Message();             
            	message.what = TIMESTEP; 
            	itemp ++;
            	message.getData().putInt("times", itemp);
            	uihandler.sendMessage(message);
            }  
    	};
    	// First tick after 200 ms, then one per second, so tick 11 (the first with times>10)
    	// arrives about 10.2 s after start.
    	timer.schedule(task, 200, 1000);
        
		findUser();
	}
	
	/**
	 * Requires m_finduser to be non-null; cancelling the timer before finishing stops further
	 * ticks from reaching the timeout path.
	 */
	private void logIn() {
		SResources.userinfo = m_finduser;
		SResources.CurUserName = m_finduser.getUsername();
		SResources.gender = m_finduser.getGender();
		SResources.systemTime = String.valueOf(System.currentTimeMillis()/1000);
		
		m_username = m_finduser.getUsername();
		String filepath = getFilesDir() + File.separator + m_username;
		FileEngine.createFolder(filepath);
		
		Intent serviceintent = new Intent(this, belronor.activity.MessageService.class);
		startService(serviceintent);
		isLocationChanged();
		
		preLoadData();
		
		Intent it = new Intent(this, Home.class);
		startActivity(it);
		timer.cancel();
		Start.this.finish();
	}
	
	/**
	 * The flag is false only when the saved and current ids are both non-null and equal, so a
	 * first run with no saved file reports a change. A null current id leaves the old saved id in
	 * place.
	 */
	private void isLocationChanged(){
		String filepath = getFilesDir() + File.separator + "locationId.dat";
		String oldId = FileEngine.read(filepath);
		
		Log.e("locationid", oldId+"");
		Log.e("X_LOCATIONID", SResources.LOCATIONCITYID+"");
		
		// 对比之前保存的locationid和当前得到的id，如果有变化的话则代表当前地址发生了变化。
		if(oldId != null && SResources.LOCATIONCITYID != null && oldId.equals(SResources.LOCATIONCITYID)){
			SResources.isLocationChanged = false;
		} else {
			SResources.isLocationChanged = true;
		}
		if(SResources.LOCATIONCITYID != null){
			//保存当前的locationid
			FileEngine.write(filepath, SResources.LOCATIONCITYID, false);
		}
	}
	
	/**
	 * 数据目录中文件不足时，从assets中复制预置数据文件到数据目录
	 */
	private void preLoadData(){
		String dataFolderPath = getFilesDir() + "/data";
		File dataFolder = new File(dataFolderPath);
		boolean isNeedInstall = false;
		if (dataFolder != null) {
			String[] fileList = dataFolder.list();
			// A missing folder (list returns null) or fewer than two entries triggers the copy;
			// one file present still leads to all eleven listed files being rewritten.
			if (fileList == null || fileList.length < 2) {
				isNeedInstall = true;
			}
		}
		if (isNeedInstall) {
			String[] preLoadFileName = new String[] {"homebulletin.dat", "homespecial.dat","homeflight.dat","homepiaobo.dat","jmspecial.dat","jmflight.dat",
						"emcospecial.dat","specialmsg.dat","recospecial.dat","recflight.dat","bloggrouptype.dat"};
			if (preLoadFileName != null  && preLoadFileName.length >=1) {
				for (int i = 0; i < preLoadFileName.length; i++) {
					try {
						InputStream in = getAssets().open(preLoadFileName[i]);
						if(in!= null)
						{
							// Each file is copied in 1 KB chunks into files/data, overwriting any
							// file of the same name; an IOException skips only that file.
							String temFilePath = getFilesDir() + "/data" + File.separator + preLoadFileName[i];
							File OutFile = new File(temFilePath);
							OutputStream out = new FileOutputStream(OutFile);
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	
		
	}
	//查找是否已经登陆过
	private void findUser() {
		String url = SResources.HOST_NAME + SResources.LINK_KEuLoginFindUserUrl;
		// The reply comes back to uihandler with what set to FINDUSER.
		HttpEngine.getHttpEngine().begineGet(url, FINDUSER, uihandler, this, false);
	}
	
	/**
	 * Keeps only the user element. For "<r><user>a</user></r>", startPos is 3 and the substring
	 * stops before "</user>", so the closing tag is appended again. A tag at position 0 fails the
	 * startPos > 0 test and nothing is written.
	 */
	private void storeUserInfo(String content) {
		int startPos = content.indexOf("<user>");
		int endPos = content.indexOf("</user>");
		
		if ((startPos > 0) && (endPos > startPos)) {
			String userinfo = content.substring(startPos, endPos);
			userinfo += "</user>";
			FileEngine.write(filepath, userinfo, false);
		}
	}
	/**
	 * 上传ttid给淘宝
	 * @param type
	 */
	private void sentTaoBaoTTID(int type){
		// Maps type 0 to "startup", 1 to "startup1" and 2 to "login1"; any other value also gives
		// "startup".
		String act = "startup";
		if(type == 1){
			act = "startup1";
		} else if(type == 2){
			act = "login1";
		}
		String url = "http://m.taobao.com/syscheck.htm?ttid=" + SResources.TTID + "&imei=" + UiUtils.getIMEI(this) + "&imsi=" + UiUtils.getIMSI(this) + "&clt_act=" + act;
		// A null handler means this reply is not handled by this activity.
		HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADTTID, null, this, false, 0);
	}
	
	/**
	 * 发送本地的ttid
	 */
	private void sentLocalTTID(){
		String url = "http://www.statlibrary.com/log.html";
		HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADLOCALTTID, null, this, false, 0);
	}
	
	//从资源文件中读取组的渠道信息
	//读取格式为:[渠道]
	private void getChannel() {
	    String channel = null;  
	    byte word_utf[]=new byte[512];  
	    try { 
	    	InputStream is = getResources().openRawResource(R.raw.channel); 
	      
	        int ch;  
	        int i = 0;  
	        while((ch = is.read())!=-1 && i<512){  	            
	            word_utf[i] = (byte)ch;  
	            i++;  
	        }  
	        try {
	            channel = new String(word_utf, 0, i);  
	        } catch (Exception e) {  
	          	e.printStackTrace();  
	        } 
	            
	        is.close();  
	    } catch (IOException ex) {  
	        System.out.println(ex);  
	    }  

	    if(channel != null) {
	    	int pos1 = channel.indexOf("[");
	    	int pos2 = channel.indexOf("]");
	    	if((pos1 >= 0) && (pos2 >= 0)) {
	    		channel = channel.substring(pos1+1, pos2);  
	    	}
	    	else {
	    		channel = "0_0";
	    	}
	    }
	    else {
	    	channel = "0_0";
	    }
	    SResources.K_CHANNEL = channel;
	}
	
	/**
	 * Same bracket scheme as getChannel, with a fixed default ttid when the text is missing or has
	 * no brackets.
	 */
	private void getTtid() {
	    String ttid = null;  
	    byte word_utf[]=new byte[512];  
	    try {
	    	InputStream is = getResources().openRawResource(R.raw.ttid);	    	

	        int ch;  
	        int i = 0;  
	        while((ch = is.read())!=-1 && i<512){	            
	            word_utf[i] = (byte)ch;
	            i++;
	        }
	        try {
	            ttid = new String(word_utf, 0, i);  
	        } catch (Exception e) {  
	          	e.printStackTrace();  
	        } 
	            
	        is.close();  
	    } catch (IOException ex) {  
	        System.out.println(ex);
	    }

	    if(ttid != null) {
	    	int pos1 = ttid.indexOf("[");
	    	int pos2 = ttid.indexOf("]");
	    	if((pos1 >= 0) && (pos2 >= 0)) {
	    		ttid = ttid.substring(pos1+1, pos2);
	    	}
	    	else {
	    		ttid = "400000_12295722@txk_android_1.2.0";
	    	}
	    }
	    else {
	    	ttid = "400000_12295722@txk_android_1.2.0";
	    }
	    
	    SResources.TTID = ttid;
	}
	
	Handler uihandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FINDUSER) {
				// A reply that comes after the timeout signed in from the saved profile is left.
				if (msg.getData().getBoolean("done") && m_finduser == null) {
					// The reply object is an Object[] whose element 1 holds the response bytes.
					byte[] data = (byte[])((Object[]) msg.obj)[1];
					
					InputStream is = new ByteArrayInputStream(data);
					//解析
					try {
						m_finduser = new UserInfoXmlParser().getUserInfo(is);
						if(m_finduser != null){
							String content = new String(data);
							storeUserInfo(content);	
							logIn();
						} else {
							// The reply arrived but held no user, so the retry dialog is shown.
							showDialog(DIALOG_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}			

				} else if (msg.getData().getBoolean("wrongurl")) {
					// Only a device with an existing profile file signs in offline. If that file
					// reads as empty, nothing happens here and the timer keeps running.
					if (bnewUser != true) {
						if (m_finduser == null) {

							String str = FileEngine.read(filepath);							

							if((str != null) && (str.length() > 0)) {
								InputStream in = new ByteArrayInputStream(str.getBytes());

								m_finduser = new UserInfoXmlParser().getUserInfo(in);
								logIn();
							}
						} 
					}
					else if (bnewUser == true) {
						 showDialog(DIALOG_FAIL);
					}
				}
			} else if (msg.what == TIMESTEP) {
				int times = msg.getData().getInt("times");
				// temptimes cycles 0 to 5: times 7 lights the second spot. At 5 no spot matches,
				// so all five show p3 for one tick.
				int temptimes = times%6;
				if((temptimes<6) && (temptimes >= 0)) {
					for(int j = 0; j<5; j++) {
						if(j == temptimes) {
							ivProgressSpots[j].setImageResource(R.drawable.p2);
						} 
						else {
							ivProgressSpots[j].setImageResource(R.drawable.p3);
						}
					}
				}
				// This check repeats every second until a sign-in cancels the timer. Unlike the
				// wrongurl branch, a new user gets no dialog here.
				if(times>10) {//wrongurl没有被触发,进行超时处理
					if (bnewUser != true) {
						if (m_finduser == null) {

							String str = FileEngine.read(filepath);
							if((str != null) && (str.length() > 0)) {
								InputStream in = new ByteArrayInputStream(str.getBytes());

								m_finduser = new UserInfoXmlParser().getUserInfo(in);							
								logIn();							
							}
						} 
					}
				}
			}
		}
		
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_FAIL:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("网络有误")
			.setMessage("网络有误，请确认网络设置正确或稍后重试！")
			.setIcon(R.drawable.icon);
			mProgressDialog = ab.create();  	                	                
			mProgressDialog.setButton("重试", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					itemp = 0;
					findUser();
				}
			});
			mProgressDialog.setButton2("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					timer.cancel();
					Start.this.finish();
				}
			});
			break;
		}
		return mProgressDialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null) {
			// Stops ticks from being posted after the activity is gone; Timer.cancel has no effect
			// if logIn or the exit button already called it.
			timer.cancel();
		}
	}
	
	

}
