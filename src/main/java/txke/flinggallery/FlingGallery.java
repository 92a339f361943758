package txke.flinggallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ViewFlipper;

/**
 * Shows one adapter view at a time. A horizontal fling slides to the next or previous one, a tap
 * reports the shown one, and auto switch moves on by itself every few seconds. The gallery passes
 * itself as parent to adapter.getView, which the slide adapters keep so that their
 * notifyDataSetChanged can call refresh.
 */
public class FlingGallery extends ViewFlipper {
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int ANIM_TIME = 300;

	private Adapter mAdapter;
	private OnItemClickListener mListener;
	private final GestureDetector mDetector;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimateFirstView(false);
		slide(true);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = getDisplayedChild();
				if (mListener != null && position < getChildCount())
					mListener.onItemClick(FlingGallery.this, getCurrentView(), position,
							mAdapter.getItemId(position));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				if (dx < -SWIPE_MIN_DISTANCE) {
					showNext();
				} else if (dx > SWIPE_MIN_DISTANCE) {
					// Back to the forward animations afterwards, which auto switch uses.
					slide(false);
					showPrevious();
					slide(true);
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		refresh();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Moves to the next slide every flip interval (3 s by default) while the gallery is shown. */
	public void setAutoSwitch(boolean autoSwitch) {
		if (autoSwitch)
			startFlipping();
		else
			stopFlipping();
	}

	/**
	 * Rebuilds the slides from the adapter, giving each old slide back as convertView and keeping
	 * the shown position when it still exists. The first position is asked for even when the
	 * adapter is empty, so the adapter learns its gallery; the null view it gives adds no slide.
	 */
	public void refresh() {
		int shown = getDisplayedChild();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		removeAllViews();
		int count = Math.max(mAdapter.getCount(), 1);
		for (int i = 0; i < count; i++) {
			View v = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			if (v != null)
				addView(v);
		}
		if (shown < getChildCount())
			setDisplayedChild(shown);
	}

	/** A single slide stays still. */
	@Override
	public void showNext() {
		if (getChildCount() > 1)
			super.showNext();
	}

	@Override
	public void showPrevious() {
		if (getChildCount() > 1)
			super.showPrevious();
	}

	/** Sets the animations for a move to the next slide (forward) or to the previous one. */
	private void slide(boolean forward) {
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, forward ? 1 : -1,
				Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, forward ? -1 : 1, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		in.setDuration(ANIM_TIME);
		out.setDuration(ANIM_TIME);
		setInAnimation(in);
		setOutAnimation(out);
	}

	/**
	 * Every event goes to the gesture detector as well as to the slides, so flings and taps are
	 * seen even when a slide's views handle touches themselves.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}
}
