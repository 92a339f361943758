package belronor.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import txke.entity.MessageData;
import txke.functionEngine.MessageEngine;
import txke.resource.FileResources;
import txke.resource.SResources;

/**
 * 消息服务. While running it polls system and private messages for the signed-in user through
 * msgengine, and on every poll tells the bottom bars the unread counts with the "msgDataChanged"
 * broadcast. The engine handles the replies itself (stores them, raises the notifications and
 * updates the counts), so each broadcast carries the counts of the replies so far.
 */
public class MessageService extends Service {
	/** How often the messages are polled, in milliseconds. */
	private static final long POLL_INTERVAL = 60 * 1000;

	/** The engine MessageCenter reads. Null while the service is not running. */
	public static MessageEngine msgengine;

	private Handler mHandler;

	private Runnable mPoll = new Runnable() {
		public void run() {
			Intent intent = new Intent("msgDataChanged");
			intent.putExtra("privatemsg", SResources.PrivteMsgNum);
			intent.putExtra("message", msgengine.mMessageNum);
			sendBroadcast(intent);

			msgengine.downloadMsgs();
			msgengine.downloadPrivateMSG();
			mHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	/** Created on the main thread, so the engine's Handler runs there too. */
	@Override
	public void onCreate() {
		super.onCreate();
		initMsgFile();
		msgengine = new MessageEngine(this);
		mHandler = new Handler();
		mHandler.post(mPoll);
	}

	/** Starts an empty stored message list, which the engine only appends to, when there is none. */
	private void initMsgFile() {
		File file = new File(getFilesDir() + FileResources.FILE_Msg);
		if (file.exists()) {
			return;
		}
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(new ArrayList<MessageData>());
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPoll);
		msgengine = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
