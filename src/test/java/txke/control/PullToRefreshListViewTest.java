/*
 * Drives a pull-to-refresh list under Robolectric with synthetic touch gestures and scroll-state
 * callbacks, and counts how often each callback of its refresh listener fires. setUp builds an
 * activity, attaches a three-item adapter and a counting listener, shows the list and idles the
 * main looper before any test input. The tests expect only a long downward drag to refresh, and an
 * idle scroll state to request the next page once per load cycle.
 */
package txke.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {
	/**
	 * Listener counters: they start at zero for each test because JUnit makes a new instance per
	 * test method.
	 */
	private PullToRefreshListView list;
	private int refreshes;
	private int nextPages;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(act, null);
		list.init(act);
		list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadingNextPage() {
				nextPages++;
			}
		});
		act.setContentView(list);
		// Runs the work posted by setContentView so the gestures act on a list that has been laid
		// out.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One complete gesture: down at y=10, moves to half and then the full distance, and up at the
	 * end point, all sharing the down time; pull(2000) moves through y=1010 to y=2010.
	 */
	private void pull(float distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void pullingTheHeaderFullyDownRefreshes() {
		// A 10-pixel drag must not refresh; a 2000-pixel drag must refresh exactly once and must
		// not touch paging.
		pull(10);
		assertEquals(0, refreshes);
		pull(2000);
		assertEquals(1, refreshes);
		assertEquals(0, nextPages);
	}

	@Test
	public void restingAtTheFooterLoadsTheNextPageOncePerLoad() {
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle state arrives while a page load is still open, so it must not ask for
		// another page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, nextPages);
		list.onLoadingComplete();
		// After onLoadingComplete the same idle state loads a page again.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, nextPages);
		assertEquals(0, refreshes);
	}
}
