/*
 * Feedback form that sends the typed content and phone number through a shared MoreEngine. When
 * the engine reports CMD_SUBMIT, the screen shows a success toast and closes. initEngine creates
 * the engine only if none exists and records that in isDeleteObserver, so onDestroy detaches the
 * observer and stops the engine only when this screen created it. The static field is set to null
 * on destroy in every case.
 */
package belronor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import txke.control.MBottomBar;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MoreEngine;

/**
 *意见反馈
 */
public class FeedBack extends Activity{

	/**
	 * True only when this instance created m_engine; decides whether onDestroy calls
	 * setObserver(null) and onStop.
	 */
	private boolean isDeleteObserver = false;
	public static MoreEngine m_engine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackmain);
		
		initEngine();
		
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if( mb!=null ){
			mb.setParent( 5 , false );
		}
		
		Button actBack=(Button)this.findViewById(R.id.activityback);
		actBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FeedBack.this.finish();
			}
			
		});
		final EditText et_content = (EditText)this.findViewById(R.id.content);//意见内容
		final EditText et_phonenum = (EditText)this.findViewById(R.id.phonenum);//手机号码
		Button submit = (Button)this.findViewById(R.id.submit);//提交按钮
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// String.valueOf turns the editable text into a plain string; empty fields are
				// passed to feedBack as they are, with no check here.
				String content = String.valueOf(et_content.getText());
				String phonenum = String.valueOf(et_phonenum.getText());
				m_engine.feedBack(content, phonenum,FeedBack.this);
			}
		});
	}
	private void initEngine(){
		if( m_engine==null ){
			isDeleteObserver = true;
			m_engine = new MoreEngine(this);
		}
		m_engine.setObserver(m_observer);
	}
	
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 
		 MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		 if( mb!=null ){
			 mb.unBindService();
		 }
		 m_observer = null;
		 if( m_engine!=null && isDeleteObserver ){
			 m_engine.setObserver(null);
			 m_engine.onStop();
		 }
		 m_engine = null;
	 }
	 private EngineObserver m_observer = new EngineObserver(){
		 @Override
		 public void NotifyDataProcess(int i_task, int process) {

		 }
		 @Override
		 public void NotifyDataResult(int task) {
			// Only CMD_SUBMIT is acted on; any other task code falls to default and is ignored.
			switch (task) {
			case MoreEngine.CMD_SUBMIT://意见反馈

				Toast.makeText(FeedBack.this, "您的反馈意见已经提交成功", Toast.LENGTH_SHORT).show();
				FeedBack.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
}
