/*
 * Exercises private messaging, the message centre, the bottom-bar badges and MessageService
 * polling by driving real screens under Robolectric against the server App.server prepares before
 * each test. Most tests begin with startPolling, because conversations and counts only arrive
 * through the service's first poll. After that, poll advances the main looper one minute for each
 * later round. The static SResources.PrivteMsgNum and the service field are the state shared
 * between steps; the count is reset in setUp and tearDown, and the service is destroyed in
 * tearDown, so one test's counts cannot satisfy the next test's waits. Helpers reach each screen
 * from Home by clicking and App.next, and server reads or posts through plain URLs to check what
 * really reached the server.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import txke.entity.PrivateMessage;
import txke.resource.SResources;

/** Private messages, the message centre, the badges and the message service. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/** The seed's private message from admin (小飘) to every user, and its system message to all. */
	private static final String WELCOME = "欢迎来到旅途伴侣！有任何问题都可以私信我。";
	private static final String NEWS = "旅途伴侣新版上线，快来体验";

	/**
	 * Set only by startPolling, so it stays null in tests that never start the service, which is
	 * why tearDown checks it before destroying.
	 */
	private ServiceController<MessageService> service;

	@Before
	public void setUp() throws Exception {
		// The unread count is a static that outlives a test; a leftover value above zero would let
		// startPolling's wait pass before the first poll has run.
		App.server();
		SResources.PrivteMsgNum = 0;
	}

	@After
	public void tearDown() {
		// Pending replies are let through first, while the screens and the service they call back
		// into still exist, and only then is the service destroyed.
		App.settle();
		if (service != null) {
			service.destroy();
		}
		SResources.PrivteMsgNum = 0;
	}

	// ---------------------------------------------------------------- one test a job

	@Test
	public void conversationIsReadAndAnswered() throws Exception {
		CenterPersonal centre = privateTab(startPolling());
		shadowOf(list(centre, R.id.listview_sixin)).performItemClick(0);
		PrivateMSGContentActivity chat = App.next(PrivateMSGContentActivity.class);
		assertTrue(App.texts(chat).contains(WELCOME));
		// With the reply box still empty, the toast count taken before and after the click must
		// match: an empty reply is dropped without any toast at all.
		int toasts = ShadowToast.shownToastCount();
		chat.findViewById(R.id.btn_send).performClick();
		App.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		reply(chat, "谢谢小飘");
		assertTrue(App.texts(chat).contains("谢谢小飘"));
		// The conversation list the server returns for admin now holding the reply shows it was
		// posted, not only added to the screen.
		assertTrue(server(SResources.LINK_PRIVATEMSGLIST + "?username=admin").contains("谢谢小飘"));

		// The chat's header opens the partner's profile page, named by its username extra.
		chat.findViewById(R.id.lin_blog).performClick();
		Intent page = App.started();
		assertEquals("admin", page.getStringExtra("username"));
		// The page is left before its replies arrive, and its engine with it.
		int engines = App.engines();
		Robolectric.buildActivity(CenterOther.class, page).create().start().resume().pause().stop().destroy();
		App.settle();
		assertEquals(engines, App.engines());
	}

	@Test
	public void newMessageReachesTheTypedRecipient() throws Exception {
		Home home = App.start();
		SendPrivateMessageActivity send = compose(centre(home));
		type(send, R.id.edit_contact, "anne");
		type(send, R.id.edit_info, "周六一起爬香山");
		send.findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous, so the test waits until the composer finishes itself, then
		// checks the success toast it leaves.
		App.waitFor(send::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server(SResources.LINK_PRIVATEMSGLIST + "?username=anne").contains("周六一起爬香山"));
		// Opening the private tab afterwards checks the sent message is also listed in the
		// sender's own conversations.
		assertTrue(App.texts(privateTab(home)).contains("周六一起爬香山"));
	}

	@Test
	public void messageCentreListsSystemMessagesAndOpensTheirWebLinks() {
		MessageCenter centre = messageCentre(startPolling());
		assertTrue(App.texts(centre).contains(NEWS));
		shadowOf(list(centre, R.id.listview_msg)).performItemClick(0);
		Intent view = App.started();
		// A system message carrying a web link opens it with ACTION_VIEW and that link as the
		// data.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.app.example/news", view.getDataString());
	}

	@Test
	public void badgesCountUnreadMessagesAndLeadToThem() {
		Home home = startPolling();
		// One more poll lets the service push its counts to the bottom bar: the welcome private
		// message and the news system message give 1 and 1.
		poll();
		assertEquals("1", badge(home, R.id.notify_privatemsgnum));
		assertEquals("1", badge(home, R.id.notify_msgnum));

		CenterPersonal centre = centre(home);
		// The centre opened from Home while a private message is unread is on tab 4, the same tab
		// privateTab selects.
		assertEquals(4, tab(centre));
		assertTrue(App.texts(centre).contains(WELCOME));
		// Once the message has been viewed, the next poll reports nothing unread and the private
		// badge turns INVISIBLE rather than showing 0.
		poll();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.notify_privatemsgnum).getVisibility());
	}

	// ---------------------------------------------------------------- the rules they rest on

	@Test
	public void messageFromAnotherUserArrivesOnce() throws Exception {
		Home home = anneWrites(startPolling());
		// An extra poll and settle after anneWrites must leave the count at 2, the welcome plus
		// the message from anne, so fetching the same message again does not count it twice.
		poll();
		App.settle();
		assertEquals(2, SResources.PrivteMsgNum);

		// The personal centre shows the sender's nickname next to the message text.
		assertTrue(App.texts(centre(home)).containsAll(List.of("安妮", "香山红叶正好")));
	}

	@Test
	public void unreadConversationsComeFirstAndOpeningOneReadsIt() throws Exception {
		Home home = anneWrites(startPolling());
		CenterPersonal centre = privateTab(home);
		List<String> texts = App.texts(centre);
		// The conversation order is not fixed here, so the row clicked is whichever holds anne's
		// message: 0 when its text comes before the welcome in the screen's texts, else 1.
		shadowOf(list(centre, R.id.listview_sixin)).performItemClick(texts.indexOf("香山红叶正好") < texts.indexOf(WELCOME) ? 0 : 1);
		assertTrue(App.texts(App.next(PrivateMSGContentActivity.class)).contains("香山红叶正好"));

		// Anne's newer conversation is read now, so the unread older one goes first.
		centre = privateTab(home);
		texts = App.texts(centre);
		assertTrue(texts.indexOf(WELCOME) < texts.indexOf("香山红叶正好"));
		// Row 0 is now the welcome conversation with the unread icon and row 1 anne's with the
		// read icon; icons are compared by the drawable resource they were made from.
		assertEquals(R.drawable.img_unread, icon(list(centre, R.id.listview_sixin), 0, R.id.iv_pvivatemessage_icon));
		assertEquals(R.drawable.img_read, icon(list(centre, R.id.listview_sixin), 1, R.id.iv_pvivatemessage_icon));
	}

	@Test
	public void recordDeletesOneMessageThenTheWholeConversation() {
		Home home = startPolling();
		shadowOf(list(privateTab(home), R.id.listview_sixin)).performItemClick(0);
		PrivateMSGContentActivity chat = App.next(PrivateMSGContentActivity.class);
		// A reply is added first so the conversation still holds a message after the welcome one
		// is deleted.
		reply(chat, "好的");
		chat.findViewById(R.id.btn_rec).performClick();
		PrivateMSGRecordActivity record = App.next(PrivateMSGRecordActivity.class);
		ListView rows = list(record, R.id.listview_rec);
		// The long-click listener is called directly on row 0, the welcome message, and the
		// confirmation dialog is then accepted.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm();

		chat.findViewById(R.id.btn_rec).performClick();
		record = App.next(PrivateMSGRecordActivity.class);
		assertFalse(App.texts(record).contains(WELCOME));
		assertTrue(App.texts(record).contains("好的"));
		// Deleting the whole record asks first; after confirming, the record's empty prompt shows.
		record.findViewById(R.id.btn_del).performClick();
		assertEquals("删除所有私信记录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(View.VISIBLE, record.findViewById(R.id.txt_prompt).getVisibility());

		// The centre's private tab loses the conversation too and shows its own empty prompt.
		CenterPersonal centre = privateTab(home);
		assertFalse(App.texts(centre).contains("好的"));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.txt_prompt_sixin).getVisibility());
	}

	@Test
	public void sendRefusesAnEmptyRecipientOrText() throws Exception {
		SendPrivateMessageActivity send = compose(centre(App.start()));
		// With nothing typed the recipient check comes first; with a recipient but no text the
		// content check follows.
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写收件人信息", ShadowToast.getTextOfLatestToast());
		type(send, R.id.edit_contact, "anne");
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		App.settle();
		// After settling, the composer is still open and the server's list for anne holds nothing
		// from the current user, so a refused message never reaches the server.
		assertFalse(send.isFinishing());
		assertFalse(server(SResources.LINK_PRIVATEMSGLIST + "?username=anne").contains(SResources.CurUserName));
	}

	@Test
	public void recentContactsOfferTheLastRecipient() {
		CenterPersonal centre = centre(App.start());
		ContactActivity contacts = contacts(compose(centre));
		// With nothing sent yet, the contacts screen shows its empty prompt.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.txt_prompt).getVisibility());

		SendPrivateMessageActivity send = compose(centre);
		type(send, R.id.edit_contact, "anne");
		type(send, R.id.edit_info, "你好");
		send.findViewById(R.id.btn_send).performClick();
		App.waitFor(send::isFinishing);

		send = compose(centre);
		contacts = contacts(send);
		// The last recipient now appears as "(anne)" in the contacts list.
		assertTrue(App.texts(contacts).contains("(anne)"));
		shadowOf(list(contacts, R.id.listview_center)).performItemClick(0);
		// The result the contacts screen set on the click is delivered to the composer through
		// receiveResult, which fills the recipient box from it.
		shadowOf(send).receiveResult(contacts.getIntent(), Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("anne", ((EditText) send.findViewById(R.id.edit_contact)).getText().toString());
	}

	@Test
	public void aRecipientTypedOverAPickedOneIsStoredWithoutItsNickname() {
		Home home = App.start();
		// The profile page of anne is built with her nickname, so the composer it opens starts
		// with anne picked.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), CenterOther.class)
				.putExtra("username", "anne").putExtra("nickname", "安妮");
		Robolectric.buildActivity(CenterOther.class, page).setup().get().findViewById(R.id.btn_sixin).performClick();
		// The engine count is taken before App.next builds the composer, so closing the composer
		// must bring the count back to this value.
		int engines = App.engines();
		SendPrivateMessageActivity send = App.next(SendPrivateMessageActivity.class);
		// Typing bob replaces the picked recipient, and the message goes to bob.
		type(send, R.id.edit_contact, "bob");
		type(send, R.id.edit_info, "周日去爬山吗");
		send.findViewById(R.id.btn_send).performClick();
		App.waitFor(send::isFinishing);
		App.close(send);
		assertEquals(engines, App.engines());

		// The contacts list then shows "(bob)" and not anne's nickname, so the picked nickname is
		// not kept for a recipient typed over it.
		List<String> rows = App.texts(list(contacts(compose(centre(home))), R.id.listview_center));
		assertTrue(rows.contains("(bob)"));
		assertFalse(rows.contains("安妮"));
	}

	@Test
	public void twoRepliesSentBeforeTheirAnswersAreBothShownOnce() throws Exception {
		CenterPersonal centre = privateTab(startPolling());
		shadowOf(list(centre, R.id.listview_sixin)).performItemClick(0);
		PrivateMSGContentActivity chat = App.next(PrivateMSGContentActivity.class);
		ListView rows = list(chat, R.id.listview_msg);
		// Waiting for the welcome row first means both replies are added to a list that has
		// already loaded.
		App.waitFor(() -> rows.getCount() == 1);
		type(chat, R.id.edit_replay, "明天见");
		// The second send follows the first at once, before the first one's answer is in.
		chat.findViewById(R.id.btn_send).performClick();
		type(chat, R.id.edit_replay, "不见不散");
		chat.findViewById(R.id.btn_send).performClick();
		App.settle();
		List<String> shown = new ArrayList<String>();
		// Rows are read from the adapter items, not the views, so every row counts whether or not
		// it is laid out.
		for (int i = 0; i < rows.getCount(); i++) {
			shown.add(((PrivateMessage) rows.getItemAtPosition(i)).getContent());
		}
		// Exactly three rows in this order: the welcome, then each reply once, none doubled by the
		// answers arriving after both sends.
		assertEquals(Arrays.asList(WELCOME, "明天见", "不见不散"), shown);
	}

	@Test
	public void systemMessagesArriveOnceByNotificationUnreadFirstAndStayRead() throws Exception {
		Home home = startPolling();
		anneFollows();
		poll();
		// The follow message raises a notification titled with it; waiting on the title makes sure
		// the poll delivered it before polling again.
		App.waitFor(() -> "安妮关注了你".equals(title()));
		// The second poll with settle checks that a repeated fetch does not add the follow message
		// again: the centre below holds 2 rows, the news and the follow.
		poll();
		App.settle();

		// The notification's content intent is taken back out of its PendingIntent and used to
		// build the message centre it would open.
		Intent opened = shadowOf(notification().contentIntent).getSavedIntent();
		MessageCenter centre = Robolectric.buildActivity(MessageCenter.class, opened).setup().get();
		assertEquals(2, list(centre, R.id.listview_msg).getCount());
		// Row 0 is the news, in arrival order; clicking it reads it and starts its link, which
		// App.started consumes so it cannot be mistaken for a later start.
		shadowOf(list(centre, R.id.listview_msg)).performItemClick(0);
		App.started();

		centre = messageCentre(home);
		List<String> texts = App.texts(centre);
		// Reopened from Home, the still-unread follow message now comes before the read news, and
		// the news row, now row 1, shows the read icon.
		assertTrue(texts.indexOf("安妮关注了你") < texts.indexOf(NEWS));
		assertEquals(R.drawable.img_read, icon(list(centre, R.id.listview_msg), 1, R.id.ivItemPortrait));
	}

	@Test
	public void inAppLinksOpenMyCentreOnTheTabTheyName() throws Exception {
		Home home = startPolling();
		anneFollows();
		anneWrites(home);

		// Rows in arrival order: the news, then Anne's follow and her private message.
		MessageCenter msgs = messageCentre(home);
		// Row 2 is anne's private message; its in-app link opens the personal centre on tab 4 with
		// the message shown.
		shadowOf(list(msgs, R.id.listview_msg)).performItemClick(2);
		CenterPersonal centre = App.next(CenterPersonal.class);
		assertEquals(4, tab(centre));
		assertTrue(App.texts(centre).contains("香山红叶正好"));
		// Row 1, the follow, names tab 0 instead.
		shadowOf(list(msgs, R.id.listview_msg)).performItemClick(1);
		assertEquals(0, tab(App.next(CenterPersonal.class)));
	}

	@Test
	public void messageDetailShowsTheTimeAndContentItIsGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
				.putExtra("content", NEWS).putExtra("time", "2011-05-01 10:00");
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
		assertTrue(App.texts(detail).containsAll(List.of(NEWS, "2011-05-01 10:00")));
	}

	@Test
	public void pollingStopsWhenHomeExits() {
		Home home = startPolling();
		// Only the key-down event is sent; it raises the exit dialog, which confirm accepts.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		// Exiting stops MessageService, seen as the next service stop the application recorded.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MessageService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	// ---------------------------------------------------------------- shared steps

	/** Starts the app and the message service Start asks for, and waits for its first poll. */
	private Home startPolling() {
		Home home = App.start();
		// Robolectric records a started service without running it, so the service is built from
		// the recorded intent and created here; create runs its first poll.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MessageService.class, started).create();
		// Both the private count and the engine's message count must be positive, which marks the
		// first poll's results as in.
		App.waitFor(() -> SResources.PrivteMsgNum > 0 && MessageService.msgengine.mMessageNum > 0);
		return home;
	}

	/** Anne sends me a private message, which the next poll brings. */
	private static Home anneWrites(Home home) throws IOException {
		// The message is posted as anne through the server's post link, with the content
		// URL-encoded because it is not ASCII.
		server(SResources.LINK_PRIVATEMSGPOST + "?from=anne&to=" + SResources.CurUserName + "&content="
				+ URLEncoder.encode("香山红叶正好", "UTF-8"));
		poll();
		// Count 2 is the welcome plus this message, and the notification title confirms the poll
		// saw it.
		App.waitFor(() -> SResources.PrivteMsgNum == 2 && "安妮给你发了私信".equals(title()));
		return home;
	}

	/** Anne follows me, which the server tells me by a system message. */
	private static void anneFollows() throws IOException {
		// The follow is recorded on the server with the current user as fan; the callers' next
		// poll turns it into a system message.
		server(SResources.LINK_FOLLOW + "?action=add&type=follow&username=anne&fan=" + SResources.CurUserName);
	}

	/** Lets a minute pass: the service tells the bars what it has and polls again. */
	private static void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
	}

	private static CenterPersonal centre(Home home) {
		home.findViewById(R.id.ib_personalcenter).performClick();
		return App.next(CenterPersonal.class);
	}

	private static int tab(CenterPersonal centre) {
		return ((TabHost) centre.findViewById(R.id.tabhost)).getCurrentTab();
	}

	private static CenterPersonal privateTab(Home home) {
		CenterPersonal centre = centre(home);
		((TabHost) centre.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		// Settling lets the private tab's list load before its texts or rows are read.
		App.settle();
		return centre;
	}

	private static MessageCenter messageCentre(Home home) {
		// The message centre is reached through the More menu.
		home.findViewById(R.id.ib_more).performClick();
		App.next(MoreAct.class).findViewById(R.id.more_msg).performClick();
		return App.next(MessageCenter.class);
	}

	private static SendPrivateMessageActivity compose(CenterPersonal centre) {
		centre.findViewById(R.id.lin_postsixin).performClick();
		return App.next(SendPrivateMessageActivity.class);
	}

	private static ContactActivity contacts(SendPrivateMessageActivity send) {
		send.findViewById(R.id.btn_contact).performClick();
		return App.next(ContactActivity.class);
	}

	private static void reply(PrivateMSGContentActivity chat, String text) {
		// The toast count is taken before sending, so the wait ends on the toast this send causes,
		// not an older one.
		int toasts = ShadowToast.shownToastCount();
		type(chat, R.id.edit_replay, text);
		chat.findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static ListView list(Activity act, int id) {
		return (ListView) act.findViewById(id);
	}

	private static String badge(Home home, int id) {
		TextView badge = (TextView) home.findViewById(id);
		// A hidden badge reads as "", so it never matches a count.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static int icon(ListView rows, int row, int id) {
		// getChildAt indexes laid-out rows, so row means a visible position in an unscrolled list;
		// getCreatedFromResId gives the drawable's resource id.
		return shadowOf(((ImageView) rows.getChildAt(row).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void confirm() {
		// Accepts the most recent dialog and settles, so whatever the confirmation starts has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	/** The one notification the messages raise, each replacing the last. */
	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	private static String title() {
		// The title tells which message raised the notification.
		return shadowOf(notification()).getContentTitle().toString();
	}

	/** What the stand-in answers another phone on path. */
	private static String server(String path) throws IOException {
		// The path is appended to HOST_NAME as given, so callers pass query strings already
		// encoded; the body is read fully as UTF-8.
		try (InputStream in = new URL(SResources.HOST_NAME + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
