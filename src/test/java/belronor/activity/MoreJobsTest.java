/*
 * Covers the screens the More menu leads to: bulletins, the menu itself and exit, feedback,
 * sharing by SMS, recommended software and About, each driven from Home under Robolectric. setUp
 * prepares the server through App.server and clears BulletinMain's static engine, and tearDown
 * lets pending replies land. Helpers open the menu from the bottom bar, and browsed unwraps the
 * redirect that web links pass through so tests can compare the target address.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import txke.resource.FileResources;
import txke.resource.SResources;

/**
 * Bulletins, the More menu, feedback, sharing, recommended software and About.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Before
	public void setUp() throws Exception {
		App.server();
		// The bulletin list keeps its engine in a static across openings; start as a fresh process.
		BulletinMain.m_engine = null;
	}

	/** The replies still under way reach this test's screens, not the start of the next test. */
	@After
	public void tearDown() {
		App.settle();
	}

	// ---------------------------------------------------------------- one test a job

	@Test
	public void bulletinsListNewestFirstAndOpenWithTheirPictureAndLink() {
		// Past its two hours, the cache is refreshed by the next launch.
		new File(loadedHome().getFilesDir() + FileResources.FILE_BULLETIN).setLastModified(System.currentTimeMillis() - 3 * 3600000L);
		// The bulletin file has been set three hours back (3 × 3600000 ms), so this second start
		// is the launch that refreshes it; settling lets the new list arrive before the menu is
		// opened.
		Home home = App.start();
		App.settle();
		more(home).findViewById(R.id.more_bulletin).performClick();
		BulletinMain list = App.next(BulletinMain.class);
		assertEquals(3, ((ListView) list.findViewById(R.id.listview_bulletin)).getCount());
		// The first text is the back button's label; the three titles after it come newest first.
		assertEquals(Arrays.asList("返回", "漂博有奖征文", "清明出行提醒", "春季旅游节开幕"), App.texts(list).subList(0, 4));
		shadowOf((ListView) list.findViewById(R.id.listview_bulletin)).performItemClick(0);
		BulletinDetail detail = App.next(BulletinDetail.class);
		assertTrue(App.texts(detail).containsAll(Arrays.asList("漂博有奖征文", "发表到此一游漂博即有机会获得精美礼品。")));
		assertTrue(detail.findViewById(R.id.txt_time).isShown());
		ImageView picture = (ImageView) detail.findViewById(R.id.img_ad);
		// The picture arrives after the screen, so the test waits until it is both shown and drawn
		// before clicking.
		App.waitFor(() -> picture.isShown() && picture.getDrawable() != null);
		picture.performClick();
		assertEquals("http://m.app.example/bulletin/3", browsed());
	}

	@Test
	public void moreMenuReachesEachItemAndExitAsksFirst() {
		MoreAct more = more(loadedHome());
		// The two arrays run in parallel: items[i] must start screens[i], and App.started takes
		// each start off the queue so the next check reads the next one.
		int[] items = {R.id.more_setting, R.id.more_msg, R.id.more_bulletin, R.id.more_feedback, R.id.more_softrecmmond, R.id.more_about};
		Class<?>[] screens = {Setting.class, MessageCenter.class, BulletinMain.class, FeedBack.class, SoftRecommend.class, About.class};
		for (int i = 0; i < items.length; i++) {
			more.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), App.started().getComponent().getClassName());
		}
		more.findViewById(R.id.more_exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(exit).getMessage().toString().startsWith("确定要退出"));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming exit starts Home with the quit extra set to true.
		Intent quit = App.started();
		assertEquals(Home.class.getName(), quit.getComponent().getClassName());
		assertTrue(quit.getBooleanExtra("quit", false));
	}

	@Test
	public void feedbackIsSentWithItsPhoneNumberAndTheScreenCloses() {
		FeedBack form = feedback();
		type(form, R.id.content, "希望增加火车票查询");
		type(form, R.id.phonenum, "13912345678");
		form.findViewById(R.id.submit).performClick();
		// Submission is asynchronous, so the test waits for the form to finish itself before
		// reading the success toast.
		App.waitFor(form::isFinishing);
		assertEquals("您的反馈意见已经提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensTheSmsComposerWithTheShareText() {
		more(App.start()).findViewById(R.id.more_share).performClick();
		Intent sms = App.started();
		// Sharing uses ACTION_SENDTO with an empty smsto: address and puts the share text in the
		// sms_body extra.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("我强烈推荐你使用《旅途伴侣》") && body.contains("http://m.app.example/"));
	}

	@Test
	public void softwareListShowsEachWithItsIconAndOpensItsLink() {
		more(App.start()).findViewById(R.id.more_softrecmmond).performClick();
		SoftRecommend soft = App.next(SoftRecommend.class);
		ListView rows = (ListView) soft.findViewById(R.id.softrecommandlist);
		// Rows and their icons load later; the wait ends once the first row's logo has a drawable.
		App.waitFor(() -> rows.getChildCount() > 0 && ((ImageView) rows.getChildAt(0).findViewById(R.id.soft_logo)).getDrawable() != null);
		assertEquals(3, rows.getCount());
		assertTrue(App.texts(soft).containsAll(Arrays.asList("旅途伴侣HD", "版本:1.0.2", "免费", "平板版旅途伴侣", "随身地图")));
		// Row 1, the second program, opens its own link through the redirect.
		shadowOf(rows).performItemClick(1);
		assertEquals("http://m.app.example/soft/2", browsed());
	}

	@Test
	public void aboutShowsTheVersion() {
		more(App.start()).findViewById(R.id.more_about).performClick();
		assertEquals(SResources.K_VERSION, ((TextView) App.next(About.class).findViewById(R.id.txt_v)).getText().toString());
	}

	// ---------------------------------------------------------------- rules and branches

	@Test
	public void withNoBulletinCachedTheListSaysSoAndStaysShut() {
		// Start is built by hand instead of through App.start, so the Home intent it starts can be
		// held while the server is stopped.
		Robolectric.buildActivity(Start.class, RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
		Intent home = App.started();
		// The network drops as Home opens, before any bulletin arrives.
		StubServer.stop();
		// Home and then its More menu are built with the server down, so no bulletin reaches the
		// cache.
		more(Robolectric.buildActivity(Home.class, home).setup().get()).findViewById(R.id.more_bulletin).performClick();
		assertEquals("目前没有快报信息", ShadowToast.getTextOfLatestToast());
		// The toast takes the place of the bulletin screen: no activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyFeedbackIsRefusedAndNotSent() {
		FeedBack form = feedback();
		// Only the phone number is filled, so the content check is what refuses the form.
		type(form, R.id.phonenum, "13912345678");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());
		App.settle();
		// After settling the form is still open, unlike a sent form, which closes.
		assertFalse(form.isFinishing());
	}

	// ---------------------------------------------------------------- steps

	/** Home once it shows the bulletins it has fetched. */
	private static Home loadedHome() {
		Home home = App.start();
		// Waiting for a bulletin title means the bulletin list has been fetched and cached, which
		// the first test's file timestamp change relies on.
		App.waitFor(() -> App.texts(home).contains("漂博有奖征文"));
		return home;
	}

	/** The More menu from the bottom bar. */
	private static MoreAct more(Home home) {
		home.findViewById(R.id.ib_more).performClick();
		return App.next(MoreAct.class);
	}

	private static FeedBack feedback() {
		more(App.start()).findViewById(R.id.more_feedback).performClick();
		return App.next(FeedBack.class);
	}

	/** The address the next browser Intent opens, through the redirect. */
	private static String browsed() {
		Intent view = App.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri uri = view.getData();
		// Web links go through the server's /redirect path; the real target is its url query
		// parameter, returned decoded.
		assertEquals("/redirect", uri.getPath());
		return uri.getQueryParameter("url");
	}

	private static void type(FeedBack form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}
}
