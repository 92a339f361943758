/*
 * A page indicator built as a ViewFlipper with one horizontal row of dots per page. In row i, dot
 * i uses the p2 drawable and every other dot uses p1. Flipping to row i therefore moves the
 * highlight to page i. Each dot follows a 5-pixel-wide spacer TextView.
 */
package txke.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import belronor.activity.R;

public class ViewFlipperBottom_extendView extends ViewFlipper{
	private Context m_context = null;
	LinearLayout[] linearLayout;
	TextView[] textView;
	ImageView[] imageView;
	
	public ViewFlipperBottom_extendView(Context context) {
		super(context);
		m_context = context;
	}

	public ViewFlipperBottom_extendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}

	/**
	 * pageId rows of pageId dots each. For 3 pages, row 1 shows p1, p2, p1. Rows are added in
	 * order, so child index i is page i.
	 */
	public void init(int pageId){
		linearLayout = new LinearLayout[pageId];
		imageView = new ImageView[pageId];
		textView = new TextView[pageId];
		
		for(int i=0;i<pageId;i++){
			linearLayout[i] = new LinearLayout(m_context);
			linearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
			linearLayout[i].setGravity(Gravity.CENTER);
			linearLayout[i].setBackgroundResource(R.color.trans);
			for(int j=0;j<pageId;j++){
					// The arrays are overwritten for each row, so after init they hold only the
					// last row's views.
					imageView[j] = new ImageView(m_context);
					imageView[j].setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					textView[j] = new TextView(m_context);
					textView[j].setLayoutParams(new FrameLayout.LayoutParams(5, LayoutParams.WRAP_CONTENT));
					if(i == j){
						imageView[j].setBackgroundResource(R.drawable.p2);
					}else{
						imageView[j].setBackgroundResource(R.drawable.p1);
					}
					linearLayout[i].addView(textView[j]);
					linearLayout[i].addView(imageView[j]);
			}
			addView(linearLayout[i]);
		}
	}
}
