/*
 * Builds a bottom-anchored popup menu from an inflated layout with favorites, follow,
 * private-message, forward-by-SMS and cancel buttons, and shows only the actions that fit a type
 * code. The constructor inflates the menu view once. Each init call wraps that view in a new
 * PopupWindow, shows it, wires the buttons and then sets their visibility. Taps go through onClick
 * to the caller-supplied BlogEngine or to SendPrivateMessageActivity, using the public fields, so
 * the caller must set those fields before the user can tap.
 */
package txke.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import txke.functionEngine.BlogEngine;
import txke.resource.SResources;

import belronor.activity.R;
import belronor.activity.SendPrivateMessageActivity;

public class MenuPop  implements android.view.View.OnClickListener{
	
	/**
	 * Type codes accepted by init; any other value skips the switch, and only the follow-button
	 * check after it changes visibility.
	 */
	private  static final int BLOG=1;
	private  static final int BLOG_ADVICE=2;
	private  static final int BLOG_EVALUATION_INTRO=3;
	private  static final int BLOG_EVALUATION_TEXT=4;
	
	private PopupWindow m_pop ;
	private View m_view ;
	private Context m_context ;
	
	private Button btn_favorites;
	private Button btn_concern;
	private Button btn_siXin;
	private Button btn_forward_SMS;	
	private Button btn_cancel;
	
	/**
	 * Read only in onClick; blogEngine must be non-null before a favorites, follow or SMS tap
	 * arrives.
	 */
	public String topicid ;
	public String username ;
	public String nickname ;
	public String content ;
	public BlogEngine blogEngine ;
	
	public MenuPop(Context m_context ){
		this.m_context = m_context ;
		// Inflated with no parent and kept for the object's lifetime, so every PopupWindow made by
		// init shows this same view and its button states.
		m_view  =LayoutInflater.from(m_context).inflate(R.layout.blog_more, null);
	}
	
	/**
	 * Requires m_view from the constructor; init calls this on every show, so the listeners are
	 * attached again each time.
	 */
	public void initControl(){
		btn_favorites =(Button)m_view.findViewById(R.id.btn_more1);
		btn_concern =(Button)m_view.findViewById(R.id.btn_more2);
		btn_siXin =(Button)m_view.findViewById(R.id.btn_more3);
		btn_forward_SMS =(Button)m_view.findViewById(R.id.btn_more4);
		btn_cancel =(Button) m_view.findViewById(R.id.btn_cancel);
		
		btn_favorites.setOnClickListener(this);
		btn_concern.setOnClickListener(this);
		btn_siXin.setOnClickListener(this);
		btn_forward_SMS.setOnClickListener(this);		
		btn_cancel.setOnClickListener(this);
	}
	/**
	 * Each call builds a fresh PopupWindow and shows it at the bottom of the window that holds
	 * view; view is only used as an anchor for that window.
	 */
	public void init(View view , int type){
		m_pop =new PopupWindow(m_view, 
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT); 
		// A focusable popup with a non-null background is dismissed by an outside touch or the
		// back key.
		m_pop.setFocusable(true);
		m_pop.setAnimationStyle(R.style.PopupAnimation);
		m_pop.setBackgroundDrawable(new BitmapDrawable());
		m_pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// Runs after the popup is shown but before the switch, which needs the button fields
		// filled.
		initControl();
		
		switch (type) {
		case BLOG:
			btn_favorites.setVisibility(View.VISIBLE);
    		btn_concern.setVisibility(View.VISIBLE);
    		btn_siXin.setVisibility(View.VISIBLE);
    		btn_forward_SMS.setVisibility(View.VISIBLE);
			break;
		case BLOG_ADVICE:
			btn_favorites.setVisibility(View.GONE);
    		btn_concern.setVisibility(View.VISIBLE);
    		btn_siXin.setVisibility(View.VISIBLE);
    		btn_forward_SMS.setVisibility(View.VISIBLE);
    		// No other case sets text, so these advice labels stay on the shared view for later
    		// init calls on this object.
    		btn_concern.setText(m_context.getResources().getString(R.string.concern_advice));
    		btn_siXin.setText(m_context.getResources().getString(R.string.sixin_advice));
			break;
		case BLOG_EVALUATION_INTRO:
			btn_favorites.setVisibility(View.VISIBLE);
			btn_concern.setVisibility(View.GONE);
    		btn_siXin.setVisibility(View.GONE);
    		btn_forward_SMS.setVisibility(View.VISIBLE);
			break;
		case BLOG_EVALUATION_TEXT:
			btn_favorites.setVisibility(View.GONE);
			btn_concern.setVisibility(View.VISIBLE);
    		btn_siXin.setVisibility(View.VISIBLE);
    		btn_forward_SMS.setVisibility(View.VISIBLE);
			break;
		}
    	
    	
    	// This runs after the switch, so it decides btn_concern's visibility for every type,
    	// except the one that hides it. A null username on either side leaves the button shown.
    	String myuserinfo = SResources.userinfo.getUsername();
    	if(myuserinfo !=null && myuserinfo.equals(username)){
    		btn_concern.setVisibility(View.GONE);
    	}else if(type != BLOG_EVALUATION_INTRO){
    		btn_concern.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Can be called before init, while m_pop is still null, and can be called repeatedly; it only
	 * dismisses a popup that is showing.
	 */
	public void dismiss(){
	    if(null!=m_pop&&m_pop.isShowing()){
	    	m_pop.dismiss();
	    	
	    }
	}
	
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the clicked view; favorites sends topicid, and
		// follow sends username.
		if(v == this.btn_favorites){
    		blogEngine.addFavor(topicid,m_context);
    		if(null!=m_pop&&m_pop.isShowing()){
    	    	m_pop.dismiss();
    	    }
		}else if(v  ==this.btn_concern){ 
    		blogEngine.addFollow(username,m_context);
    		if(null!=m_pop&&m_pop.isShowing()){
    	    	m_pop.dismiss();
    	    }
		}else if(v == this.btn_siXin){
    		// Opens the private-message screen with username and nickname under the "username" and
    		// "nickname" keys; unlike the other actions it leaves the popup open.
    		Intent intent=new Intent();
    		intent.setClass(m_context, SendPrivateMessageActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("username", username);
    		bundle.putString("nickname", nickname);
    		intent.putExtras(bundle);
    		m_context.startActivity(intent);    	    	
		}else if(v == this.btn_forward_SMS){
			blogEngine.sendSMS(content,m_context);
    		if(null!=m_pop&&m_pop.isShowing()){
    	    	m_pop.dismiss();
    	    }
		}
		
		// A separate check; cancel only dismisses and calls no engine.
		if(v  == this.btn_cancel){
		    if(null!=m_pop&&m_pop.isShowing()){
		    	m_pop.dismiss();
	    	}
		}
	}
}
