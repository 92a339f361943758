package txke.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import belronor.activity.R;

/**
 * A ListView with a pull-down header and an optional load-more footer. Pulling the header down far
 * enough and letting go asks the listener to refresh; coming to rest scrolled to the footer asks it
 * for the next page. The header is adapter position 0 and the footer the last position. The owner
 * ends each request with onRefreshComplete or onLoadingComplete; until then the same request is not
 * made again.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public static interface OnRefreshListener {
		/** The header was pulled and released: reload from the top. */
		void onRefresh();

		/** The list came to rest with the footer showing: load the next page. */
		void onLoadingNextPage();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves one third of the finger's distance. */
	private static final int RATIO = 3;

	private OnRefreshListener mListener;
	private boolean mShowFooter = true;
	private boolean mLoading = false;
	private int mState = DONE;
	/** Where the current pull started, or -1 when no pull is tracked. */
	private float mStartY = -1;

	private View mHeader;
	private View mArrow;
	private View mProgress;
	private TextView mText;
	private TextView mUpdatedAt;
	private int mHeaderHeight;
	private View mFooter;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false leaves the footer out, so the next page is never asked for. Takes effect only when
	 * called before init.
	 */
	public void setFooterView(boolean show) {
		mShowFooter = show;
	}

	/** Adds the header, and the footer unless it was turned off. Call once, before setAdapter. */
	public void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mArrow = mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		addHeaderView(mHeader);
		setState(DONE);

		if (mShowFooter) {
			mFooter = inflater.inflate(R.layout.list_footer_loading, this, false);
			addFooterView(mFooter);
			showLoading(false);
		}
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Hides the header again and shows the time of this refresh in it. */
	public void onRefreshComplete() {
		mUpdatedAt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		mUpdatedAt.setVisibility(View.VISIBLE);
		setState(DONE);
	}

	/** Puts the footer back to its idle look, so the next page can be asked for again. */
	public void onLoadingComplete() {
		mLoading = false;
		if (mFooter != null)
			showLoading(false);
	}

	/**
	 * A pull is tracked from the first event seen while the top row shows. The header's top padding
	 * follows the finger from fully hidden (-height) to fully shown (0) and beyond, where letting go
	 * refreshes. The release is handled after the list's own, so a pull that ends with the list at
	 * rest does not also ask for the next page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			if (mState != REFRESHING && mStartY < 0 && getFirstVisiblePosition() == 0)
				mStartY = event.getY();
			if (mState != REFRESHING && action == MotionEvent.ACTION_MOVE && mStartY >= 0) {
				int top = (int) (event.getY() - mStartY) / RATIO - mHeaderHeight;
				if (top <= -mHeaderHeight) {
					setState(DONE);
				} else {
					setHeaderTop(top);
					setState(top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
			}
			return super.onTouchEvent(event);
		}
		boolean handled = super.onTouchEvent(event);
		mStartY = -1;
		if (mState == RELEASE_TO_REFRESH && action == MotionEvent.ACTION_UP) {
			setState(REFRESHING);
			mListener.onRefresh();
		} else if (mState != REFRESHING) {
			setState(DONE);
		}
		return handled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mFooter != null && !mLoading && mState == DONE
				&& getLastVisiblePosition() == getCount() - 1) {
			mLoading = true;
			showLoading(true);
			mListener.onLoadingNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/** DONE hides the header and REFRESHING shows it whole; the pull states leave its position. */
	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE
				: View.GONE);
		// The arrow points down while pulling and turns up once letting go would refresh.
		mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH)
			mText.setText(R.string.pull_to_refresh_release_label);
		else if (state == REFRESHING)
			mText.setText(R.string.pull_to_refresh_refreshing_label);
		else
			mText.setText(R.string.pull_to_refresh_pull_label);
		if (state == DONE)
			setHeaderTop(-mHeaderHeight);
		else if (state == REFRESHING)
			setHeaderTop(0);
	}

	private void setHeaderTop(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
	}

	/** The footer shows toload when idle, and loadingpb with loadingtv while a page loads. */
	private void showLoading(boolean loading) {
		mFooter.findViewById(R.id.loadingpb).setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooter.findViewById(R.id.loadingtv).setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooter.findViewById(R.id.toload).setVisibility(loading ? View.GONE : View.VISIBLE);
	}
}
