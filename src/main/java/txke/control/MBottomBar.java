/*
 * Draws a five-button bottom navigation bar and shows unread-message badges fed by broadcasts.
 * Construction inflates the bar layout, wires each button and registers a receiver for the
 * "msgDataChanged" action on the given context, so the owner must call unBindService to unregister
 * it. setParent records which tab hosts the bar and highlights that button; the click handlers
 * then use that id and the mIsParent flag to decide whether to navigate. Each tab other than home
 * first returns to Home with FLAG_ACTIVITY_CLEAR_TOP, unless the bar is already on Home, and then
 * starts the target activity on top of it.
 */
package txke.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import belronor.activity.CenterPersonal;
import belronor.activity.Home;
import belronor.activity.JourncyMustActivity;
import belronor.activity.MoreAct;
import belronor.activity.PiaoHomepage;
import belronor.activity.R;

public class MBottomBar extends LinearLayout {

	private ImageButton m_homepage;
	private ImageButton m_piao;
	private ImageButton m_personalcenter;
	private ImageButton m_shopTrader;
	private ImageButton m_more;
	private TextView m_notifyPrivateMsgnum;
	private TextView m_notifyMsgNum;

	private Context m_context;

	/**
	 * Holds one of the tab constants below; it stays 0, which matches no tab, until setParent is
	 * called.
	 */
	private int m_parentId;

	public static final int HOMEPAGE = 1;
	public static final int PIAOBLOG = 2;
	public static final int PERSONALCENTER = 3;
	public static final int SHOPTRADER = 4;
	public static final int MORE = 5;

	
	/**
	 * When true and the tapped button is the current tab, the tap does nothing; when false, the
	 * tab's activity is started again even if it is the current one.
	 */
	private boolean mIsParent = false;
	/**
	 * Latest badge state from notifyPrivateMsgChangeNum, passed to CenterPersonal as the
	 * "privatemsg" extra.
	 */
	private boolean isHasNewPrivateMsg = false;

	private DataReceiver mDataReceiver;
	
	/**
	 * Needs the buttons that init finds, so it works only after construction. An id outside 1..5
	 * highlights nothing. It only sets the selected background on one button and never resets the
	 * others.
	 */
	public void setParent(int parent,boolean isTrue)
	{
		m_parentId =parent;
		mIsParent = isTrue;
		if (m_parentId == HOMEPAGE )
		{
			m_homepage.setBackgroundResource(R.drawable.menu_home_select );
			
		}else if (m_parentId == PIAOBLOG)
		{
			m_piao.setBackgroundResource(R.drawable.menu_blog_select );
		}
		else if (m_parentId == PERSONALCENTER)
		{
			m_personalcenter.setBackgroundResource(R.drawable.menu_mycenter_select);
		}else if (m_parentId == SHOPTRADER)
		{
			m_shopTrader.setBackgroundResource(R.drawable.menu_journey_select);
		}
		else if (m_parentId  == MORE)
		{
			m_more.setBackgroundResource(R.drawable.menu_more_select);
		}
	}

	public MBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		this.setStaticTransformationsEnabled(true);
		init();
	}

	public MBottomBar(Context context) {
		super(context);
		m_context = context;
		this.setStaticTransformationsEnabled(true);
		init();
	}

	private void init() {
		bindObserver();
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View bottombarView = LayoutInflater.from(m_context).inflate(
				R.layout.buttombar, null);
		this.addView(bottombarView, lp);

		m_notifyPrivateMsgnum = (TextView)findViewById(R.id.notify_privatemsgnum);
		m_notifyPrivateMsgnum.setVisibility(View.INVISIBLE);
		m_notifyMsgNum = (TextView)findViewById(R.id.notify_msgnum);
		m_notifyMsgNum.setVisibility(View.INVISIBLE);
		m_homepage = (ImageButton) findViewById(R.id.ib_homepage);
		m_homepage.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// On the home tab the tap is ignored. Elsewhere, FLAG_ACTIVITY_CLEAR_TOP returns
				// to Home and closes the activities above it if Home is already in the task.
				if (m_parentId != MBottomBar.HOMEPAGE)
				{
					Intent intent = new Intent();
					intent.setClass(m_context, Home.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					m_context.startActivity(intent);
				}
			}
		});


		m_piao = (ImageButton)findViewById(R.id.ib_piao);

		m_piao.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Skips only when the bar already hosts this tab and mIsParent is true. Otherwise
				// it clears back to Home first, unless already there, then starts PiaoHomepage, so
				// the stack becomes Home with the target above it.
				if (m_parentId != MBottomBar.PIAOBLOG || !mIsParent)
				{
					if (m_parentId != MBottomBar.HOMEPAGE)
					{
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}
					Intent intent2 = new Intent();
					intent2.setClass(m_context, PiaoHomepage.class);
					m_context.startActivity(intent2);
				}
			}
		});

		m_personalcenter = (ImageButton)findViewById(R.id.ib_personalcenter);
		m_personalcenter.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (m_parentId != MBottomBar.PERSONALCENTER || !mIsParent)
				{
					if (m_parentId != MBottomBar.HOMEPAGE)
					{
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}
					Intent intent2 = new Intent();
					Bundle b = new Bundle();
					// Tells CenterPersonal whether the badge currently shows unread private
					// messages.
					b.putBoolean("privatemsg", isHasNewPrivateMsg);
					intent2.putExtras(b);
					
					intent2.setClass(m_context, CenterPersonal.class);
					m_context.startActivity(intent2);
				}
			}
		});


		m_shopTrader = (ImageButton)findViewById(R.id.ib_journey);
		m_shopTrader.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Same pattern as the other tabs: skip only when this tab hosts the bar as parent,
				// otherwise go back to Home and open JourncyMustActivity on top.
				if (m_parentId != MBottomBar.SHOPTRADER || !mIsParent)
				{
					if (m_parentId != MBottomBar.HOMEPAGE)
					{
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}
					Intent intent2 = new Intent();
					intent2.setClass(m_context, JourncyMustActivity.class);
					m_context.startActivity(intent2);
				}
			}
		});

		m_more = (ImageButton)findViewById(R.id.ib_more);
		m_more.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (m_parentId != MBottomBar.MORE || !mIsParent)
				{
					if (m_parentId != MBottomBar.HOMEPAGE)
					{
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}
					Intent intent2 = new Intent();
					intent2.setClass(m_context, MoreAct.class);
					m_context.startActivity(intent2);
				}
			}
		});

	}

	
	/**
	 * A count of zero or less hides the badge and clears the flag that the personal-center button
	 * passes on.
	 */
	public void notifyPrivateMsgChangeNum(int childcount) {
		if (childcount < 1) {
			isHasNewPrivateMsg = false;
			m_notifyPrivateMsgnum.setVisibility(View.INVISIBLE);
		} else {
			isHasNewPrivateMsg = true;
			m_notifyPrivateMsgnum.setVisibility(View.VISIBLE);
			String _messagestxt;
			// Counts above 9 show "9+", so the badge text is never longer than two characters: 12
			// reads "9+", 3 reads "3".
			if (childcount > 9)
				_messagestxt = "9+";
			else
				_messagestxt = childcount + "";
			m_notifyPrivateMsgnum.setText(_messagestxt);
		}
	}
	
	/**
	 * Unlike the private-message badge, this number is shown in full with no cap.
	 */
	private void notifyMsgChangeNum(int count) {
		if (count < 1) {
			
			m_notifyMsgNum.setVisibility(View.INVISIBLE);
		} else {
			m_notifyMsgNum.setVisibility(View.VISIBLE);
				
			m_notifyMsgNum.setText(new Integer(count).toString());
		}
	}
	
	/**
	 * Undoes the registration made in bindObserver; the receiver stays registered with the context
	 * until this is called.
	 */
	public void unBindService() {
		if (mDataReceiver != null)
			m_context.unregisterReceiver(mDataReceiver);
	}

	private void bindObserver() {
		mDataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action string reach DataReceiver.
		filter.addAction("msgDataChanged");
		m_context.registerReceiver(mDataReceiver, filter);
	}
	
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry extras, because getExtras can return null. Bundle.getInt
			// returns 0 for a missing key, so an absent count hides its badge.
			Bundle b = intent.getExtras();
			int privateMsg = b.getInt("privatemsg");
			int msg = b.getInt("message");
			notifyPrivateMsgChangeNum(privateMsg);
			notifyMsgChangeNum(msg);

		}
	}
}
