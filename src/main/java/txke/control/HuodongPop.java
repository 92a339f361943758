/*
 * Shows a promotion (Huodong) in a popup window anchored at the bottom, listing its title,
 * content, up to nine option labels and a bulleted rule list. Callers must call setHuodong before
 * init, because init returns silently while no Huodong is set. init fills the inflated view, then
 * builds the PopupWindow and shows it over the decor view of the context, so that context has to
 * be an Activity.
 */
package txke.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Huodong;

import belronor.activity.R;

public class HuodongPop implements View.OnClickListener {

	private Button btn_select0;
	private Button btn_select1;
	private Button btn_select2;
	private Button btn_select3;
	private Button btn_select4;
	private Button btn_select5;
	private Button btn_select6;
	private Button btn_select7;
	private Button btn_select8;
	private Huodong mHuodong;
	private PopupWindow mPopWindow;
	private TextView txt_title;
	private TextView txt_rules;
	private TextView txt_contetn;
	private Context mContext;
	private View mView;
	private Button[] buttonList;

	public HuodongPop(Context context) {

		mContext = context;
		// The layout is inflated once here; initView fills this same view each time it runs.
		mView = LayoutInflater.from(mContext).inflate(R.layout.huodong_pop,
				null);

	}

	public void setHuodong(Huodong active) {
		mHuodong = active;
	}

	private void initControl() {
		txt_title = (TextView) mView.findViewById(R.id.txt_title);
		txt_contetn = (TextView) mView.findViewById(R.id.txt_content);
		txt_rules = (TextView) mView.findViewById(R.id.txt_rules);
		// All nine buttons start hidden; initView shows only those that receive an option label.
		btn_select0 = (Button) mView.findViewById(R.id.btn_select0);
		btn_select0.setVisibility(View.GONE);
		btn_select1 = (Button) mView.findViewById(R.id.btn_select1);
		btn_select1.setVisibility(View.GONE);
		btn_select2 = (Button) mView.findViewById(R.id.btn_select2);
		btn_select2.setVisibility(View.GONE);
		btn_select3 = (Button) mView.findViewById(R.id.btn_select3);
		btn_select3.setVisibility(View.GONE);
		btn_select4 = (Button) mView.findViewById(R.id.btn_select4);
		btn_select4.setVisibility(View.GONE);
		btn_select5 = (Button) mView.findViewById(R.id.btn_select5);
		btn_select5.setVisibility(View.GONE);
		btn_select6 = (Button) mView.findViewById(R.id.btn_select6);
		btn_select6.setVisibility(View.GONE);
		btn_select7 = (Button) mView.findViewById(R.id.btn_select7);
		btn_select7.setVisibility(View.GONE);
		btn_select8 = (Button) mView.findViewById(R.id.btn_select8);
		btn_select8.setVisibility(View.GONE);

		buttonList = new Button[] { btn_select0, btn_select1, btn_select2,
				btn_select3, btn_select4, btn_select5, btn_select6,
				btn_select7, btn_select8 };

	}

	public void init() {
		if (mHuodong == null) {
			return;
		}

		initView();

		mPopWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// With a background drawable set, even an empty BitmapDrawable, a focusable popup can
		// close on an outside touch or the back key.
		mPopWindow.setFocusable(true);
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// Casts the context to Activity to get the window's decor view, then places the popup at
		// the bottom edge with no offset.
		mPopWindow.showAtLocation(((Activity) mContext).getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	private void initView() {
		initControl();
		// Unlike HuodongDialog, the title is shown inside the layout and has no fallback text.
		txt_title.setText(mHuodong.getTitle());
		txt_contetn.setText(mHuodong.getContent());

		ArrayList<String> tSelectList = mHuodong.getSelectList();
		int i;
		// At most nine options fit, the length of buttonList; each option labels the button at the
		// same index and makes it visible.
		if (tSelectList != null && tSelectList.size() > 0) {
			for (i = 0; i < tSelectList.size(); i++) {
				buttonList[i].setVisibility(View.VISIBLE);
				buttonList[i].setText(tSelectList.get(i));
			}
		}

		String ruleStr = "";
		ArrayList<String> tRuleList = mHuodong.getRules();
		if (tRuleList != null && tRuleList.size() > 0) {
			// Rules are joined as "*rule" lines, each ending in a newline; with no rules the text
			// is empty.
			for (i = 0; i < tRuleList.size(); i++) {
				ruleStr += "*" + tRuleList.get(i) + "\n";
			}
		}
		txt_rules.setText(ruleStr);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_select0 || v == btn_select1 || v == btn_select2
				|| v == btn_select3 || v == btn_select4 || v == btn_select5
				|| v == btn_select6 || v == btn_select7) {

		}
	}
}
