/*
 * Tests my centre, my profile and avatar, fans and follows, another user's page and the settings
 * screen under Robolectric. start launches the app and records the signed-in account in me, which
 * the URL-building helpers need, and centre opens my centre from Home. Tests move on through
 * clicks, App.next and results delivered by hand. They also change server state directly with get
 * and post, which call the server over HttpURLConnection with the app's session header, and read
 * it back to check what the app saved. rows, tab and pull turn lists into strings, open tabs and
 * simulate a pull on a list.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import txke.engine.HttpEngine;
import txke.resource.SResources;

/** My centre, my profile and avatar, fans and follows, another user's page, settings. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
	/**
	 * System property set in setUp and cleared in tearDown, so it holds only while this class's
	 * tests run.
	 */
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	/**
	 * Account name of this phone's user, filled by start. get, post and the asserts that build
	 * URLs need start to have run first.
	 */
	private String me;

	/**
	 * Spinners report a choice once its row is laid out, as on a phone, and not at once without the
	 * row: the screens colour the row they are given.
	 */
	@Before
	public void setUp() throws Exception {
		System.setProperty(REAL_SPINNER, "true");
		App.server();
	}

	@After
	public void tearDown() {
		App.settle();
		// Cleared after settle, so replies still arriving during settle see the same spinner
		// behaviour as the test.
		System.clearProperty(REAL_SPINNER);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void myCentreShowsMyCountsAndTheBlogsOfThoseIFollow() {
		CenterPersonal centre = centre(start());
		// A new user's header shows two follows and no fans.
		assertTrue(App.texts(centre).containsAll(Arrays.asList(SResources.userinfo.getNickname(), "关注:2", "粉丝:0")));

		ListView concern = tab(centre, 1, R.id.listview_concern);
		assertTrue(rows(concern).get(0).contains("春季摄影团：颐和园拍玉兰，名额有限"));
		assertEquals(5, rows(concern).size());
		// Row 1 opens the organised-tour blog screen, whose static blog field then holds blog 15.
		shadowOf(concern).performItemClick(1);
		App.next(BlogOrganizedtourText.class);
		assertEquals("15", BlogOrganizedtourText.blog.getId());
	}

	@Test
	public void myProfileIsShownAndItsEditIsSaved() throws Exception {
		CenterPersonal centre = centre(start());
		centre.findViewById(R.id.btn_myinfo).performClick();
		// Built from the started intent rather than taken from App.next, so the controller can
		// pause and resume it later.
		ActivityController<MyInformationActivity> info = Robolectric.buildActivity(MyInformationActivity.class, App.started()).setup();
		assertTrue(App.texts(info.get()).containsAll(Arrays.asList("我的资料", me, SResources.userinfo.getNickname(), "保密")));

		info.get().findViewById(R.id.btn_edit).performClick();
		MyInfoEditActivity edit = App.next(MyInfoEditActivity.class);
		((EditText) edit.findViewById(R.id.edit_nickname)).setText("山水<行者>");
		((RadioButton) edit.findViewById(R.id.radioBtn_GG)).setChecked(true);
		((EditText) edit.findViewById(R.id.edit_mail)).setText("walker@m.app.example");
		edit.findViewById(R.id.btn_save).performClick();
		App.waitFor(edit::isFinishing);
		assertEquals("用户资料修改成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming makes the screen show what it reads on resume, which must be the
		// saved edit.
		info.pause().resume();
		assertTrue(App.texts(info.get()).containsAll(Arrays.asList("山水<行者>", "男", "walker@m.app.example")));
		assertEquals("山水<行者>", SResources.userinfo.getNickname());
		String saved = get("/3g20/user/get_userinfo.html?user=" + me);
		// The server holds the nickname escaped as &lt; and &gt;, an empty mobile and the gender
		// 男.
		assertTrue(saved, saved.contains("<nickname>山水&lt;行者&gt;</nickname><mobile></mobile><gender>男</gender>"));
	}

	@Test
	public void myFansAndTheUsersIFollowAreListed() throws Exception {
		Home home = start();
		get(SResources.LINK_MYCENTER_ADDFOLLOW + "?action=add&username=bob&fan=" + me + "&type=follow");
		CenterPersonal centre = centre(home);
		centre.findViewById(R.id.txt_fans).performClick();
		CenterFans fans = App.next(CenterFans.class);
		ListView list = (ListView) fans.findViewById(R.id.listview_center);
		App.waitFor(() -> list.getCount() == 1);
		assertTrue(App.texts(fans).contains("我的粉丝"));
		assertTrue(rows(list).get(0).startsWith("老鲍|"));

		centre.findViewById(R.id.txt_attention).performClick();
		CenterConcern concern = App.next(CenterConcern.class);
		ListView follows = (ListView) concern.findViewById(R.id.listview_center);
		// Two follows; the second row is the one whose page the anne helper opens.
		App.waitFor(() -> follows.getCount() == 2);
		assertTrue(App.texts(concern).contains("我的关注"));
		assertTrue(rows(follows).get(1).startsWith("安妮|"));
	}

	@Test
	public void anotherUserCanBeUnfollowedAndFollowedAgain() throws Exception {
		CenterOther anne = anne(centre(start()));
		assertTrue(App.texts(anne).containsAll(Arrays.asList("安妮", "关注:2", "粉丝:3", "已关注")));
		assertEquals(3, rows((ListView) anne.findViewById(R.id.listview_piaobo)).size());

		TextView button = (TextView) anne.findViewById(R.id.btn_other);
		// The button text changes only after the server replies. The follow count on the server is
		// checked each time: anne's fan count drops to 2, then my name is back among her fans.
		button.performClick();
		App.waitFor(() -> button.getText().equals("关注TA"));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(get(SResources.LINK_GETUSERBASICINFO + "?username=anne").contains("<fanCnt>2</fanCnt>"));

		button.performClick();
		App.waitFor(() -> button.getText().equals("已关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(get(SResources.LINK_MYCENTER_ADDFOLLOW + "?action=list&username=anne&type=fan").contains("<username>" + me + "</username>"));
	}

	@Test
	public void aChosenCityIsSavedForMeAndSentToTheServer() {
		CenterPersonal centre = centre(start());
		centre.findViewById(R.id.btn_set).performClick();
		Setting setting = App.next(Setting.class);
		// At first automatic location is on and the current city is 北京.
		assertTrue(((CheckBox) setting.findViewById(R.id.check_auto)).isChecked());
		assertTrue(App.texts(setting).contains("当前位置：北京"));

		setting.findViewById(R.id.lin_location_manual).performClick();
		Intent pick = App.started();
		// The city screen is built from the started intent; its result goes back to setting
		// through receiveResult.
		CityAct cities = Robolectric.buildActivity(CityAct.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.listview_citys);
		shadowOf(list).performItemClick(5);
		App.settle();
		// After the province click and settle, the first row is the first city of province 5.
		list.getChildAt(0).performClick();
		cities.findViewById(R.id.btn_submit).performClick();
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertTrue(App.texts(setting).contains("当前位置：杭州"));
		// A manual choice switches automatic location off.
		assertFalse(((CheckBox) setting.findViewById(R.id.check_auto)).isChecked());

		// Engines counted before leaving; closing the setting screen must leave one fewer.
		int engines = App.engines();
		// Leaving setting sends the city to the server. LOCATIONCITY changes only once the reply
		// arrives, hence the wait.
		setting.findViewById(R.id.activityback).performClick();
		App.waitFor(() -> "杭州".equals(SResources.LOCATIONCITY));
		App.close(setting);
		assertEquals(engines - 1, App.engines());
		// The choice is stored per user in config_ plus the account name, under stutas_setcityid.
		assertEquals(9, setting.getSharedPreferences("config_" + me, 0).getInt("stutas_setcityid", 0));
		centre.findViewById(R.id.btn_set).performClick();
		assertTrue(App.texts(App.next(Setting.class)).contains("当前位置：杭州"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void newsShowsWhatOthersDidOnMyBlogsAndInvolvedWhatIDidOnTheirs() throws Exception {
		Home home = start();
		String mine = post(4, "长城脚下的小村子");
		get(SResources.LINK_REPLYPIAOBO + "?username=bob&content=%E4%B8%8B%E5%91%A8%E5%8E%BB&topicId=" + mine);
		get(SResources.LINK_REPLYPIAOBO + "?username=" + me + "&content=%E7%BE%A1%E6%85%95&topicId=4");
		CenterPersonal centre = centre(home);

		ListView news = (ListView) centre.findViewById(R.id.listview_news);
		App.waitFor(() -> news.getCount() > 1);
		// A news row reads name|action|time|text|kind:title; the time part is matched by .*.
		assertTrue(rows(news).get(0), rows(news).get(0).matches("老鲍\\|评论到此一游\\|.*\\|下周去\\|到此一游:长城脚下的小村子"));
		shadowOf(news).performItemClick(1);
		App.next(BlogTravelText.class);
		assertEquals(mine, BlogTravelText.travelblog.getId());
		// A blog opened from news carries no attachment list.
		assertNull(BlogTravelText.travelblog.getAttachList());

		ListView involved = tab(centre, 2, R.id.listview_involved);
		assertEquals(1, rows(involved).size());
		assertTrue(rows(involved).get(0), rows(involved).get(0).contains("已评论"));
	}

	@Test
	public void myEvaluationWithoutASpecialAndOneIEvaluatedShowTheirText() throws Exception {
		Home home = start();
		post(2, "湖边的小馆子很地道");
		get(SResources.LINK_REPLYPIAOBO + "?username=" + me + "&content=%E7%BE%A1%E6%85%95&topicId=2");
		CenterPersonal centre = centre(home);
		ListView involved = tab(centre, 2, R.id.listview_involved);
		assertTrue(rows(involved).get(0), rows(involved).get(0).contains("全聚德的烤鸭皮脆肉嫩，就是排队太久"));
		ListView blogs = tab(centre, 3, R.id.listview_blog);
		assertTrue(rows(blogs).get(0), rows(blogs).get(0).contains("湖边的小馆子很地道"));
	}

	@Test
	public void myBlogsFilterByKindAndMyFavouritesAreListed() throws Exception {
		Home home = start();
		post(4, "香山看红叶");
		// Two blogs of kinds 4 and 6; blog 13 is then added to my favourites.
		post(6, "今天天气真好");
		get(SResources.LINK_ADDFAVOR + "?topicId=13");
		CenterPersonal centre = centre(home);

		ListView blogs = tab(centre, 3, R.id.listview_blog);
		assertEquals(2, rows(blogs).size());
		Spinner kind = (Spinner) centre.findViewById(R.id.spinner_blog);
		// Position 4 keeps one kind only. settle lets the spinner report the choice before the
		// list is read.
		kind.setSelection(4);
		App.settle();
		assertEquals(1, rows(blogs).size());
		assertTrue(rows(blogs).get(0).contains("香山看红叶"));
		// Position 1 matches none of my blogs, so the list hides and its prompt shows.
		kind.setSelection(1);
		App.settle();
		assertEquals(View.GONE, blogs.getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.txt_prompt_blog).getVisibility());

		ListView favourites = tab(centre, 5, R.id.listview_collection);
		assertEquals(1, rows(favourites).size());
		assertTrue(rows(favourites).get(0).contains("三里屯新开的咖啡馆第二杯半价"));
	}

	@Test
	public void anEmptyTabShowsItsPromptAndPullingAFullFeedLoadsOlderBlogs() throws Exception {
		Home home = start();
		// Three more follow relations on the server, so the concern feed outgrows its first page.
		for (String u : new String[] {"bob", "cat", "dan"}) {
			get(SResources.LINK_MYCENTER_ADDFOLLOW + "?action=add&username=" + me + "&fan=" + u + "&type=follow");
		}
		CenterPersonal centre = centre(home);
		// With nothing done on my blogs, news hides its list and shows the prompt.
		App.waitFor(() -> centre.findViewById(R.id.listview_news).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.txt_prompt_news).getVisibility());

		ListView concern = tab(centre, 1, R.id.listview_concern);
		// The first page holds 10 rows; the pull below must add the remaining 2.
		assertEquals(10, rows(concern).size());
		pull(concern);
		App.waitFor(() -> rows(concern).size() == 12);
		assertTrue(rows(concern).get(11).contains("全聚德的烤鸭皮脆肉嫩"));
	}

	@Test
	public void anEmailWithoutAtIsRefusedAndAnEmptyOneIsKept() throws Exception {
		CenterPersonal centre = centre(start());
		centre.findViewById(R.id.lin_avatar).performClick();
		// The edit screen is rotated first, so the checks run on the recreated instance.
		MyInfoEditActivity edit = App.rotate(App.next(MyInfoEditActivity.class));
		EditText mail = (EditText) edit.findViewById(R.id.edit_mail);
		// Without an @ the save toasts and the screen stays open.
		mail.setText("walker.m.app.example");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入正确的电子邮件地址", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// An empty email passes and is saved as an empty element.
		mail.setText("");
		((EditText) edit.findViewById(R.id.edit_instr)).setText("爱旅行");
		edit.findViewById(R.id.btn_save).performClick();
		App.waitFor(edit::isFinishing);
		assertTrue(get("/3g20/user/get_userinfo.html?user=" + me).contains("<email></email><note>爱旅行</note>"));
	}

	@Test
	public void anAvatarFromTheGalleryIsUploadedAndServed() throws Exception {
		CenterPersonal centre = centre(start());
		centre.findViewById(R.id.lin_avatar).performClick();
		MyInfoEditActivity edit = App.next(MyInfoEditActivity.class);
		edit.findViewById(R.id.lin_avatar).performClick();
		// The avatar click opens a popup window, whose btn_more2 starts a gallery pick.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more2).performClick();
		Intent pick = App.started();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A picture past the 3,500,000-byte cap is left out, and the screen stays.
		Uri big = Uri.parse("content://media/external/images/media/8");
		// 3,600,000 bytes is past the cap, so this pick must not be uploaded.
		shadowOf(edit.getContentResolver()).registerInputStream(big, new ByteArrayInputStream(new byte[3600 * 1000]));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(big));

		byte[] jpeg = jpeg();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg));
		// The small JPEG is the pick that gets uploaded; the wait ends on the success toast.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		App.waitFor(() -> "用户头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = SResources.userinfo.getAvatar().picUrl;
		// The served avatar must equal, byte for byte, the JPEG that was picked.
		assertTrue(Arrays.equals(jpeg, send(avatar, null)));
		// Takes the number between id_ and _1.jpg, e.g. /pic/id_109_1.jpg gives 109, which the
		// profile must hold as avatarId.
		assertTrue(get("/3g20/user/get_userinfo.html?user=" + me).contains("<avatarId>" + avatar.replaceAll(".*/id_(\\d+)_1\\.jpg", "$1")));
	}

	@Test
	public void aListOpensOnlyFromANonZeroCountAndMyOwnRowOpensMyCentre() {
		CenterPersonal centre = centre(start());
		centre.findViewById(R.id.txt_fans).performClick();
		App.settle();
		// My fan count is zero, so tapping it starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		CenterOther anne = anne(centre);
		anne.findViewById(R.id.txt_fans).performClick();
		CenterFans fans = App.next(CenterFans.class);
		ListView list = (ListView) fans.findViewById(R.id.listview_center);
		App.waitFor(() -> list.getCount() == 3);
		assertTrue(App.texts(fans).contains("TA的粉丝"));
		// Anne has 3 fans. Row 2 is me and opens my centre; row 0 is another user, handed to the
		// open CenterOther.
		shadowOf(list).performItemClick(2);
		App.next(CenterPersonal.class);
		shadowOf(list).performItemClick(0);
		// The open page of anne is brought back and handed bob, whom it then shows.
		assertSame(anne, App.next(CenterOther.class));
		App.waitFor(() -> App.texts(anne).contains("老鲍"));
	}

	@Test
	public void anotherUsersBlogsFilterByKindAndLeadToTheirProfileAndMessages() {
		CenterOther anne = anne(centre(start()));
		ListView blogs = (ListView) anne.findViewById(R.id.listview_piaobo);
		// The two kind buttons filter anne's blogs: one leaves a single blog, the other none.
		anne.findViewById(R.id.imgbtn_feicheng).performClick();
		App.settle();
		assertEquals(1, rows(blogs).size());
		assertTrue(rows(blogs).get(0).contains("希望认识一起去旅行的朋友"));
		anne.findViewById(R.id.imgbtn_zutuan).performClick();
		App.settle();
		assertEquals(View.GONE, blogs.getVisibility());
		assertEquals(View.VISIBLE, anne.findViewById(R.id.txt_prompt).getVisibility());

		anne.findViewById(R.id.btn_sixin).performClick();
		Intent message = App.started();
		assertEquals(SendPrivateMessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("安妮", message.getStringExtra("nickname"));

		anne.findViewById(R.id.lin_avatar).performClick();
		MyInformationActivity profile = App.next(MyInformationActivity.class);
		App.waitFor(() -> App.texts(profile).contains("爱吃爱玩爱拍照"));
		assertTrue(App.texts(profile).containsAll(Arrays.asList("安妮", "anne", "女", "1988-3-8", "北京")));
		// On another user's profile the edit button is INVISIBLE and the mobile row GONE.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.lin_mobile).getVisibility());
	}

	@Test
	public void anotherUsersViewInfoButtonOpensTheirProfile() {
		CenterOther anne = anne(centre(start()));
		anne.findViewById(R.id.btn_viewinfo).performClick();
		MyInformationActivity profile = App.next(MyInformationActivity.class);
		App.waitFor(() -> App.texts(profile).contains("爱吃爱玩爱拍照"));
		assertTrue(App.texts(profile).containsAll(Arrays.asList("安妮", "anne")));
	}

	@Test
	public void aFollowThatCannotReachTheServerFails() {
		CenterOther anne = anne(centre(start()));
		// With the server down, the unfollow fails with a toast and the button keeps 已关注.
		StubServer.stop();
		anne.findViewById(R.id.btn_other).performClick();
		App.waitFor(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(App.texts(anne).contains("已关注"));
	}

	@Test
	public void automaticLocationIsSentBackAndACityMustBeChosen() throws Exception {
		Home home = start();
		get("/3g20/piaonew/set_user_state.html?username=" + me + "&type=1&cityId=9");
		CenterPersonal centre = centre(home);
		centre.findViewById(R.id.btn_set).performClick();
		Setting setting = App.next(Setting.class);
		assertTrue(App.texts(setting).contains("当前位置：杭州"));

		setting.findViewById(R.id.lin_location_manual).performClick();
		CityAct cities = App.next(CityAct.class);
		ListView list = (ListView) cities.findViewById(R.id.listview_citys);
		shadowOf(list).performItemClick(5);
		App.settle();
		cities.findViewById(R.id.btn_submit).performClick();
		// Submitting with no city chosen toasts, as on the map's city screen.
		assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
		cities.findViewById(R.id.btn_back).performClick();
		App.settle();
		// The first back only returns to the provinces, whose first row is 北京; the second
		// finishes.
		assertFalse(cities.isFinishing());
		assertEquals("北京", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		cities.findViewById(R.id.btn_back).performClick();
		assertTrue(cities.isFinishing());

		setting.findViewById(R.id.activityback).performClick();
		App.waitFor(() -> "北京".equals(SResources.LOCATIONCITY));
		// Leaving without a new choice keeps automatic mode: stutas_type is STATUS_AUTO and the
		// city is 北京 again.
		assertEquals(Setting.STATUS_AUTO, setting.getSharedPreferences("config_" + me, 0).getInt("stutas_type", 0));
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app, which signs this phone's new user in, and lets Home's first requests finish. */
	private Home start() {
		Home home = App.start();
		// Read after App.start, because the start signs the new user in.
		me = SResources.CurUserName;
		App.settle();
		return home;
	}

	/** Opens my centre from the bottom bar, once its header has its counts. */
	private static CenterPersonal centre(Home home) {
		home.findViewById(R.id.ib_personalcenter).performClick();
		CenterPersonal centre = App.next(CenterPersonal.class);
		// Waits for a fans count in the header, which appears once the counts have arrived.
		App.waitFor(() -> App.texts(centre).stream().anyMatch(t -> t.matches("粉丝:\\d+")));
		return centre;
	}

	/** Anne's page, reached from the list of those I follow. */
	private static CenterOther anne(CenterPersonal centre) {
		centre.findViewById(R.id.txt_attention).performClick();
		CenterConcern concern = App.next(CenterConcern.class);
		ListView follows = (ListView) concern.findViewById(R.id.listview_center);
		App.waitFor(() -> follows.getCount() == 2);
		shadowOf(follows).performItemClick(1);
		CenterOther anne = App.next(CenterOther.class);
		// Waits for both the fans count and at least one of her blogs, so callers can read either
		// at once.
		App.waitFor(() -> App.texts(anne).contains("粉丝:3") && ((ListView) anne.findViewById(R.id.listview_piaobo)).getCount() > 0);
		return anne;
	}

	/** Taps tab i of my centre and waits for its list to fill. */
	private static ListView tab(CenterPersonal centre, int i, int listId) {
		((TabHost) centre.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
		ListView list = (ListView) centre.findViewById(listId);
		// Waits for a non-empty list, so tab only suits tabs that have rows.
		App.waitFor(() -> !rows(list).isEmpty());
		return list;
	}

	/** The visible texts of each row of a list as it draws them, joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// The adapter counts headers and footers too. With one of each and 12 items it holds 14,
		// and i runs from 1 to 12.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			// Each row view is built afresh and its texts are joined with | in the order App.texts
			// gives.
			rows.add(String.join("|", App.texts(a.getView(i, null, list))));
		}
		return rows;
	}

	/** Pulls the list's header down and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Two moves, 10 ms apart, take the touch from y 10 to 2000 before the lift, a long pull on
		// the header.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	/** Publishes a blog of mine as the app's post does, and returns its id. */
	private String post(int type, String text) throws IOException {
		// The XML is encoded as UTF-8, so its length counts bytes: each Chinese character takes
		// three.
		byte[] xml = ("<piao><text>" + text + "</text></piao>").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A header of XML plus the byte length padded to 8 characters, e.g. a 30-byte XML gives
		// XML followed by six spaces and 30.
		body.write(("XML" + String.format("%8d", xml.length)).getBytes(StandardCharsets.UTF_8));
		body.write(xml);
		send(SResources.HOST_NAME + SResources.LINK_SUMBITBLOG + "?username=" + me + "&type=" + type, body.toByteArray());
		// Returns the first <id> in my blog list as the id of the blog just posted.
		Matcher id = Pattern.compile("<id>(\\d+)</id>").matcher(get(SResources.LINK_MYCENTER_BLOG + "?username=" + me));
		id.find();
		return id.group(1);
	}

	/** A small JPEG, as a gallery would hold. */
	private static byte[] jpeg() throws IOException {
		// An 8×8 RGB image with one red pixel, encoded as JPEG by ImageIO.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** A GET to the stand-in in this phone's session, where the username parameter says who acts. */
	private static String get(String pathAndQuery) throws IOException {
		// The reply is decoded as UTF-8, the encoding the asserts compare against.
		return new String(send(SResources.HOST_NAME + pathAndQuery, null), StandardCharsets.UTF_8);
	}

	/** The reply to a GET, or to a POST of body. */
	private static byte[] send(String url, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each request carries the session header HttpEngine defines, with its X_SID value.
		conn.setRequestProperty(HttpEngine.HEADER_SID, HttpEngine.X_SID);
		// A non-null body sets doOutput, which makes HttpURLConnection send a POST; otherwise the
		// request is a GET.
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = conn.getInputStream()) {
			// Reads the whole reply; a failing status makes getInputStream throw, which fails the
			// test.
			return in.readAllBytes();
		}
	}
}
