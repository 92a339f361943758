/*
 * Shows a promotion (Huodong) as a dialog with its content, up to nine option buttons and a
 * bulleted rule list, then draws a random award when any option is tapped. The content view is
 * inflated in the constructor but filled and attached only in onCreate, and only when a Huodong
 * was given, so a null Huodong gives an empty dialog. Tapping an option dismisses this dialog and
 * opens an alert naming the drawn award. The alert's confirm button passes the award's url through
 * UiUtils.buildRedirectUrl and opens it in a viewing activity.
 */
package txke.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Award;
import txke.entity.Huodong;
import txke.tools.UiUtils;

import belronor.activity.R;

public class HuodongDialog extends Dialog implements View.OnClickListener {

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
	private TextView txt_title;
	private TextView txt_rules;
	private TextView txt_contetn;
	private Context mContext;
	private View mView;
	/**
	 * The nine buttons in index order, so entry i of the select list goes to buttonList[i].
	 */
	private Button[] buttonList;

	public HuodongDialog(Context context, Huodong active) {
		super(context);
		mHuodong = active;
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.huodong_pop,
				null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mHuodong != null) {
			initView();
			String title = mHuodong.getTitle();
			// Falls back to a fixed Chinese title when the Huodong title is null or empty.
			if (title == null || title.length() < 1) {
				title = "旅途汇活动";
			}
			setTitle(title);
			setContentView(mView);
		}
	}

	private void initControl() {
		txt_title = (TextView) mView.findViewById(R.id.txt_title);
		txt_contetn = (TextView) mView.findViewById(R.id.txt_content);
		txt_rules = (TextView) mView.findViewById(R.id.txt_rules);
		// Each button starts hidden and sends its clicks to this dialog's onClick; initView later
		// shows only the buttons that get a label.
		btn_select0 = (Button) mView.findViewById(R.id.btn_select0);
		btn_select0.setVisibility(View.GONE);
		btn_select0.setOnClickListener(this);
		btn_select1 = (Button) mView.findViewById(R.id.btn_select1);
		btn_select1.setVisibility(View.GONE);
		btn_select1.setOnClickListener(this);
		btn_select2 = (Button) mView.findViewById(R.id.btn_select2);
		btn_select2.setVisibility(View.GONE);
		btn_select2.setOnClickListener(this);
		btn_select3 = (Button) mView.findViewById(R.id.btn_select3);
		btn_select3.setVisibility(View.GONE);
		btn_select3.setOnClickListener(this);
		btn_select4 = (Button) mView.findViewById(R.id.btn_select4);
		btn_select4.setVisibility(View.GONE);
		btn_select4.setOnClickListener(this);
		btn_select5 = (Button) mView.findViewById(R.id.btn_select5);
		btn_select5.setVisibility(View.GONE);
		btn_select5.setOnClickListener(this);
		btn_select6 = (Button) mView.findViewById(R.id.btn_select6);
		btn_select6.setVisibility(View.GONE);
		btn_select6.setOnClickListener(this);
		btn_select7 = (Button) mView.findViewById(R.id.btn_select7);
		btn_select7.setVisibility(View.GONE);
		btn_select7.setOnClickListener(this);
		btn_select8 = (Button) mView.findViewById(R.id.btn_select8);
		btn_select8.setVisibility(View.GONE);
		btn_select8.setOnClickListener(this);

		buttonList = new Button[] { btn_select0, btn_select1, btn_select2,
				btn_select3, btn_select4, btn_select5, btn_select6,
				btn_select7, btn_select8 };

	}

	private void initView() {
		initControl();
		// The title appears in the dialog's own title bar (set in onCreate), so the title view
		// inside the layout is hidden.
		txt_title.setVisibility(View.GONE);
		txt_contetn.setText(mHuodong.getContent());

		ArrayList<String> tSelectList = mHuodong.getSelectList();
		int i;
		// The select list may hold at most nine entries, the length of buttonList; buttons beyond
		// the list's size stay hidden.
		if (tSelectList != null && tSelectList.size() > 0) {
			for (i = 0; i < tSelectList.size(); i++) {
				buttonList[i].setVisibility(View.VISIBLE);
				buttonList[i].setText(tSelectList.get(i));
			}
		}

		String ruleStr = "";
		ArrayList<String> tRuleList = mHuodong.getRules();
		if (tRuleList != null && tRuleList.size() > 0) {
			for (i = 0; i < tRuleList.size(); i++) {
				// Each rule becomes its own line prefixed with "*"; with no rules the text is
				// empty.
				ruleStr += "*" + tRuleList.get(i) + "\n";
			}
		}
		txt_rules.setText(ruleStr);
	}

	@Override
	public void onClick(View v) {
		// Any of the nine option buttons starts the same award draw; which option was chosen is
		// not used.
		if (v == btn_select0 || v == btn_select1 || v == btn_select2
				|| v == btn_select3 || v == btn_select4 || v == btn_select5
				|| v == btn_select6 || v == btn_select7 || v == btn_select8) {
			dismiss();
			showAward();
		}
	}

	private void showAward() {
		final ArrayList<Award> awardlist = mHuodong.getAward();
		// An empty award list shows nothing. getAward must return a list, not null, because size()
		// is called on it directly.
		if (awardlist.size() >= 1) {
			final int size = awardlist.size();
			// Math.random() lies in [0,1), so the product lies in [0, 2*size) and the modulo folds
			// it into [0, size). For size 3 and a draw of 0.7: 4.2 % 3 = 1.2, which casts to index
			// 1.
			int random = (int) (Math.random() * 2 * size % size);

			final Award award = awardlist.get(random);
			String message = "    恭喜您，您可能获得的奖品为" + award.title + "，本奖品预计中奖率为"
					+ award.rate;

			AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(
					message).create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					String url = award.url;
					// A url that is null or at most one character long closes the alert without
					// opening anything.
					if (url == null || !(url.length() > 1)) {
						return;
					}
					url = UiUtils.buildRedirectUrl(url);

					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					mContext.startActivity(myIntent);

				}
			});
			dialog.show();

		}
	}
}
