/*
 * Checks that MessageService pushes both unread counts to an MBottomBar a minute after it is
 * created, using a bare Activity.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import txke.control.MBottomBar;
import txke.resource.SResources;

/**
 * A plain Application replaces the app's own, so only the service and the bar run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageServiceTest {

	@Test
	public void eachPollShowsUnreadCountsOnBottomBar() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		MBottomBar bar = new MBottomBar(act);
		SResources.PrivteMsgNum = 12;
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		// The first poll ran during create; the counts of the next one reach the bar a minute later.
		MessageService.msgengine.mMessageNum = 5;
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);

		TextView privateBadge = (TextView) bar.findViewById(R.id.notify_privatemsgnum);
		TextView msgBadge = (TextView) bar.findViewById(R.id.notify_msgnum);
		assertEquals(View.VISIBLE, privateBadge.getVisibility());
		// With 12 unread private messages the badge reads "9+", so counts above nine are capped,
		// while 5 shows as "5".
		assertEquals("9+", privateBadge.getText().toString());
		assertEquals(View.VISIBLE, msgBadge.getVisibility());
		assertEquals("5", msgBadge.getText().toString());

		// The service, the bar's binding and the static count are all undone so later tests start
		// from zero.
		service.destroy();
		bar.unBindService();
		SResources.PrivteMsgNum = 0;
	}
}
