/*
 * Drives the app from launch: Start signing in the device's user, its handling of a late reply and
 * of no network, the update prompt, both exits, and the Home dashboard with everything it opens,
 * including the daily event dialog. The host field keeps the address App.server returns, so a test
 * can point SResources.HOST_NAME elsewhere and restore it. StubServer.stop and
 * StubServer.newVersion take the server down or set the version it reports. Helpers find views by
 * their visible text, wait until a text shows, send taps and swipes, and unwrap the redirect that
 * web links pass through.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import txke.control.HuodongDialog;
import txke.entity.TFlight;
import txke.resource.SResources;

/** Start, sign-in by device, the update prompt, exit, and the Home dashboard with what it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeJobsTest {

	/**
	 * The server address App.server returns in setUp, used to restore HOST_NAME and to check
	 * redirect links.
	 */
	private String host;

	@Before
	public void setUp() throws Exception {
		host = App.server();
	}

	/** The replies still under way reach this test's screens, not the start of the next test. */
	@After
	public void tearDown() {
		App.settle();
	}

	// ---------------------------------------------------------------- sign-in by device

	@Test
	public void deviceUserIsSignedInAndHomeOpens() {
		Home home = App.start();
		// A user signed in by device gets a name starting with "tx", and the start also asks for
		// MessageService.
		assertTrue(SResources.CurUserName.startsWith("tx"));
		assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		App.waitFor(() -> App.texts(home).contains("北京"));
	}

	@Test
	public void aReplyAfterTheTimeoutSignsInNoSecondTime() throws Exception {
		App.start(); // the device's profile is saved
		App.settle();
		// A loopback socket with a backlog of one accepts Start's sign-in request and holds it
		// unanswered; HOST_NAME points at it only for the launch.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SResources.HOST_NAME = "http://127.0.0.1:" + slow.getLocalPort();
			launch();
			SResources.HOST_NAME = host;
			try (Socket asked = slow.accept()) {
				Thread.sleep(11500); // past the tenth tick
				// By now Start has given up on the held request, and Home must already have been
				// started.
				App.next(Home.class);
				// Token 1 of the HTTP request line is the path; the same path is fetched from the
				// real server, and its body is sent back as a minimal HTTP/1.0 reply with
				// Content-Length.
				String path = new BufferedReader(new InputStreamReader(asked.getInputStream())).readLine().split(" ")[1];
				byte[] reply = new URL(host + path).openStream().readAllBytes();
				OutputStream out = asked.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + reply.length + "\r\n\r\n").getBytes());
				out.write(reply);
				out.flush();
				App.settle();
			}
		}
		// After the late reply is handled, no further activity is started, so the user is not
		// signed in a second time.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void firstRunWithoutNetworkOffersRetryAndExit() throws Exception {
		StubServer.stop();
		Start start = launch();
		// With the server stopped, Start shows its failure dialog, and the negative button
		// finishes Start.
		AlertDialog fail = failDialog();
		press(fail, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(start.isFinishing());

		launch();
		fail = failDialog();
		// The positive button retries, and with the server back the launch goes on to Home.
		App.server(); // the network is back
		press(fail, DialogInterface.BUTTON_POSITIVE);
		App.next(Home.class);
	}

	// ---------------------------------------------------------------- update prompt

	@Test
	public void forcedUpdatePromptExitsAndStopsMessageService() {
		// The version string holds a version, a download link and a force flag separated by
		// semicolons; with force=1 the prompt says the current version is unsupported, and
		// declining closes Home and stops MessageService.
		StubServer.newVersion = "2.0;http://m.app.example/app.apk;force=1";
		Home home = App.start();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查找新版本", shadowOf(update).getTitle().toString());
		assertTrue(shadowOf(update).getMessage().toString().contains("V2.0,您的版本已经不再被支持"));
		press(update, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertStopped();
	}

	@Test
	public void optionalUpdateOpensLinkAndCurrentVersionIsNotPrompted() {
		StubServer.newVersion = "2.0;http://m.app.example/app.apk;force=0";
		loaded();
		// With force=0, no dialog has appeared by the time Home is loaded.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With only a version and a link, the optional prompt appears, and accepting opens the
		// link while Home stays open.
		StubServer.newVersion = "2.0;http://m.app.example/app.apk";
		Home home = App.start();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().contains("V2.0,是否下载最新版本"));
		press(update, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://m.app.example/app.apk"), App.started().getData());
		assertFalse(home.isFinishing());
	}

	// ---------------------------------------------------------------- exit

	@Test
	public void backOnHomeAsksThenExitsAndStopsMessageService() {
		Home home = App.start();
		back(home);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("确定要退出"));
		// Declining keeps Home; a second back and a confirm finish it and stop the service.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		back(home);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertStopped();
		// Closing Home must release exactly one engine, so the count read before drops by one.
		int engines = App.engines();
		App.close(home);
		assertEquals(engines - 1, App.engines());
	}

	@Test
	public void moreExitQuitsHome() {
		Home home = App.start();
		home.findViewById(R.id.ib_more).performClick();
		MoreAct more = App.next(MoreAct.class);
		more.findViewById(R.id.more_exit).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// App.next returns the same Home object, so exiting brings the running Home back rather
		// than building a new one.
		assertSame(home, App.next(Home.class));
		assertTrue(more.isFinishing());
		assertTrue(home.isFinishing());
		assertStopped();
	}

	// ---------------------------------------------------------------- dashboard (and sign-in offline: a returning user)

	@Test
	public void homeShowsDashboardFromServerThenOfflineFromCacheFiles() {
		checkDashboard(App.start());
		// The second start runs with the server stopped, so the same texts must come from the
		// files the first start cached.
		StubServer.stop();
		checkDashboard(App.start());
	}

	private void checkDashboard(Home home) {
		List<String> shown = Arrays.asList("北京", "晴", "9°", "22°", "#颐和园#春季摄影团：颐和园拍玉兰，名额有限", "组团拼团\n(2)",
				"特产评价\n(1)", "优惠信息\n(2)", "北京烤鸭 北京必吃", "￥88", "稻香村糕点 伴手礼", "漂博有奖征文", "春季旅游节开幕");
		// The wait ends when every text and both the first and fourth ads are shown; the grid must
		// then hold 28 cells.
		App.waitFor(() -> App.texts(home).containsAll(shown) && home.findViewById(R.id.imgview_ad1).isShown()
				&& home.findViewById(R.id.imgview_ad4).isShown());
		assertEquals(28, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void movedUserGetsHomeReloadedForTheNewCity() throws Exception {
		loaded();
		// The server now places the user in 杭州 (city 9), as after a move; the weather cache is still fresh.
		new URL(host + "/3g20/piaonew/set_user_state.html?type=1&cityId=9&username=" + SResources.CurUserName).openStream().close();
		// The new start must show the new city's weather and specialty.
		Home home = App.start();
		App.waitFor(() -> App.texts(home).containsAll(Arrays.asList("杭州", "24°", "西湖龙井 明前新茶")));
	}

	// ---------------------------------------------------------------- what Home opens

	@SuppressWarnings("unchecked")
	@Test
	public void sliderBlogOpensDetailScreenOfItsKind() {
		Home home = loaded();
		View slider = home.findViewById(R.id.bloglist);
		// Newest first: the slides 0, 1, 2, 4, 5 and 7 are of the kinds 1, 6, 3, 4, 5 and 2.
		Object[][] slides = {{0, BlogOrganizedtourText.class, "春季摄影团"}, {1, BlogFreeText.class, "杭州的雾天最美"},
				{2, BlogConcessionsText.class, "第二杯半价"}, {4, BlogTravelText.class, "外滩夜景"},
				{5, BlogBefridendText.class, "找个旅伴"}, {7, BlogEvaluationText.class, "明前龙井"}};
		// at is the slide shown now; each swipe from x 300 to 100 moves one slide on, and a tap at
		// 100 opens it. For slide 4 after slide 2, at goes from 2 to 4 with two swipes, so slides
		// 3 and 6 are passed over without a tap.
		int at = 0;
		for (Object[] slide : slides) {
			for (; at < (Integer) slide[0]; at++) {
				touch(slider, 300, 100);
			}
			touch(slider, 100, 100);
			assertShows(App.next((Class<? extends Activity>) slide[1]), (String) slide[2]);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void kindButtonsOpenTheirLists() {
		Home home = loaded();
		// Each kind button opens its list screen, which must show an entry of that kind.
		Object[][] buttons = {{R.id.btn_organizedtour, BlogOrganizedtour.class, "春季摄影团"},
				{R.id.btn_evalution, BlogEvaluation.class, "明前龙井"}, {R.id.btn_travel, BlogTravel.class, "在外滩"},
				{R.id.btn_befriend, BlogBefriend.class, "找个旅伴"}, {R.id.btn_concessioninfo, BlogConcessions.class, "第二杯半价"},
				{R.id.btn_free, BlogFree.class, "杭州的雾天最美"}};
		for (Object[] b : buttons) {
			home.findViewById((Integer) b[0]).performClick();
			assertShows(App.next((Class<? extends Activity>) b[1]), (String) b[2]);
		}
	}

	@Test
	public void specialOpensItsDetail() {
		Home home = loaded();
		// The special is found by its visible title, and its detail shows the price range.
		click(home, "稻香村糕点 伴手礼");
		assertShows(App.next(SpecialDetail.class), "￥39~128");
	}

	@Test
	public void lowPriceCellSearchesItsFlights() {
		Home home = loaded();
		click(home, "特价机票");
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Cell 0 of the low-price grid starts nothing, and peek leaves the queue as it is; cell 1
		// opens the flight search.
		shadowOf(grid).performItemClick(0);
		assertNull(shadowOf(app()).peekNextStartedActivity());
		shadowOf(grid).performItemClick(1);
		FlightSearchList list = App.next(FlightSearchList.class);
		Intent in = list.getIntent();
		assertEquals("北京", in.getStringExtra("citystart"));
		assertEquals("上海", in.getStringExtra("cityend"));
		// The date extra is tomorrow's date in ISO form.
		assertEquals(LocalDate.now().plusDays(1).toString(), in.getStringExtra("date"));
		assertShows(list, "北京-上海");
		// One row fills the list, and which flight is the cheaper one, and so first, depends on the day.
		ListView rows = (ListView) list.findViewById(R.id.listview_sort);
		App.waitFor(() -> rows.getCount() == 2);
		// Scrolling to the 13:30 row, whichever position it holds, makes its text visible so the
		// check can find it.
		rows.setSelection("13:30".equals(((TFlight) rows.getItemAtPosition(0)).getStart()) ? 0 : 1);
		assertShows(list, "起飞:13:30");
	}

	@Test
	public void bulletinOpensItsDetail() {
		Home home = loaded();
		// Row 1 of Home's bulletin list opens that bulletin's detail.
		shadowOf((ListView) home.findViewById(R.id.listview_txkeinfo)).performItemClick(1);
		assertShows(App.next(BulletinDetail.class), "清明假期出行高峰");
	}

	@Test
	public void shortcutsOpenTaobaoSearchesThroughTheRedirect() throws Exception {
		Home home = loaded();
		// The pattern 1[1-4]\d accepts a bracketed count from 110 to 149 on the label's second
		// line, such as "(125)".
		assertTrue(((TextView) home.findViewById(R.id.btn_recline)).getText().toString().matches("特价线路\\n\\(1[1-4]\\d\\)"));
		home.findViewById(R.id.btn_recline).performClick();
		// Each shortcut opens a search page for its URL-encoded term through the redirect.
		assertOpens("http://s.m.taobao.com/search.htm?q=" + URLEncoder.encode("旅游线路", "UTF-8"));
		home.findViewById(R.id.btn_rechotel).performClick();
		assertOpens("http://s.m.taobao.com/search.htm?q=" + URLEncoder.encode("客栈", "UTF-8"));
	}

	@Test
	public void adsOpenTheirOwnLinks() {
		Home home = loaded();
		// loaded waits only for the fourth ad, so this test waits for the second one on its own.
		App.waitFor(() -> home.findViewById(R.id.imgview_ad2).isShown());
		home.findViewById(R.id.imgview_ad2).performClick();
		assertOpens("http://m.app.example/ad/2");
		home.findViewById(R.id.imgview_ad4).performClick();
		assertOpens("http://m.app.example/ad/4");
	}

	// ---------------------------------------------------------------- event

	@Test
	public void dailyEventDrawsAPrizeAndOpensIt() {
		App.start();
		Dialog event = eventDialog();
		assertShows(event, "*每人每天可参加一次");
		// The event is joined by clicking a place name; the award dialog then names a prize and
		// gives its chance as a percentage.
		click(event, "西湖");
		AlertDialog award = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(award).getMessage().toString();
		Matcher m = Pattern.compile("恭喜您，您可能获得的奖品为(.+)，本奖品预计中奖率为(\\d+%)").matcher(message);
		assertTrue(message, m.find());
		press(award, DialogInterface.BUTTON_POSITIVE);
		// The opened prize link ends in the prize's place in the list plus one: the second name
		// gives 2.
		assertOpens("http://m.app.example/prize/" + (Arrays.asList("旅途伴侣定制背包", "景区门票一张", "100积分").indexOf(m.group(1)) + 1));
	}

	@Test
	public void eventShowsByItselfOnceADayThenFromTheLogo() {
		App.start();
		eventDialog().dismiss();
		// The number of event dialogs shown so far must not grow on the next start; only the logo
		// brings the dialog back.
		long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HuodongDialog).count();
		Home again = loaded();
		assertEquals(shown, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HuodongDialog).count());
		again.findViewById(R.id.img_logo).performClick();
		eventDialog();
	}

	// ---------------------------------------------------------------- helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Start launch() {
		// Start is launched with the package's own launch intent.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(Start.class, launch).setup().get();
	}

	/** Home started and filled from the stand-in, its last section (the ads) included. */
	private static Home loaded() {
		Home home = App.start();
		App.waitFor(() -> App.texts(home).contains("漂博有奖征文") && App.texts(home).contains("北京烤鸭 北京必吃")
				&& home.findViewById(R.id.imgview_ad4).isShown());
		return home;
	}

	/** A finger moving from x0 to x1 across the view: a tap when they are equal, else a swipe. */
	private static void touch(View v, float x0, float x1) {
		// All three events share the down time t; the move, sent only for a swipe, goes to the
		// midpoint (300 to 100 passes through 200), and the up comes 20 ms after the down, all at
		// height 20.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 20, 0));
		if (x0 != x1) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 20, 0));
		App.settle();
	}

	/** Clicks the visible text, or the nearest clickable view holding it. */
	private static void click(Activity act, String text) {
		click(act.getWindow().getDecorView(), text);
	}

	private static void click(Dialog dialog, String text) {
		click(dialog.getWindow().getDecorView(), text);
	}

	private static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// A text view is often not clickable itself, so the parents are climbed to the first one
		// that is.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		App.settle();
	}

	/** The first visible text view holding text. */
	private static View find(View v, String text) {
		// The search goes depth-first, parent before children; hidden views are skipped, and a
		// partial match counts.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until a visible text holds part. */
	private static void assertShows(Activity act, String part) {
		assertShows(act.getWindow().getDecorView(), part);
	}

	private static void assertShows(Dialog dialog, String part) {
		assertShows(dialog.getWindow().getDecorView(), part);
	}

	private static void assertShows(View root, String part) {
		// Repeating the search under App.waitFor lets text that loads later still count.
		App.waitFor(() -> find(root, part) != null);
	}

	/** The next screen the app starts views url through the stand-in's redirect. */
	private void assertOpens(String url) {
		Intent view = App.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link up to its '?' must be this host's /redirect; getQueryParameter decodes the
		// target so it can be compared with the plain URL.
		assertEquals(host + "/redirect", view.getData().toString().substring(0, view.getData().toString().indexOf('?')));
		assertEquals(url, view.getData().getQueryParameter("url"));
	}

	private static Dialog eventDialog() {
		// Only a HuodongDialog that is still showing counts, so an older or dismissed dialog does
		// not end the wait.
		App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HuodongDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static AlertDialog failDialog() {
		// The failure dialog appears only after the request fails, so the test waits for a showing
		// alert and then checks its title.
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络有误", shadowOf(d).getTitle().toString());
		return d;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		App.settle();
	}

	private static void back(Home home) {
		// Only key-down is sent, which is enough to raise the exit question here.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.settle();
	}

	private static void assertStopped() {
		Intent stopped = shadowOf(app()).getNextStoppedService();
		// A missing stop fails here with a clear assertion before the component is read.
		assertNotNull(stopped);
		assertEquals(MessageService.class.getName(), stopped.getComponent().getClassName());
	}
}
