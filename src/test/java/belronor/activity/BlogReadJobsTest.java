/*
 * Drives the blog-reading screens end to end under Robolectric. Each flow starts from Home, goes
 * through PiaoHomepage to the feed or the kind menu, and checks lists, detail screens, toasts and
 * started intents. post and a raw forward request send new blogs as other users to
 * SResources.HOST_NAME while a test runs. Tests that call StubServer.stop check what the screens
 * still show without replies. Replies arrive asynchronously, so checks go through rows, shows and
 * toast, which poll with App.waitFor instead of reading once.
 */
package belronor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import txke.resource.FileResources;
import txke.resource.SResources;

/** Reading blogs: the feed, the six kinds, search, ranks and the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class BlogReadJobsTest {

	/**
	 * Home screen shared by the steps. piao() starts it only while it is null, so a test that
	 * calls App.start first reuses that same Home.
	 */
	private Home home;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, ahead of any screen start or post call.
		App.server();
	}

	/** The replies still under way reach this test's screens, not the start of the next test. */
	@After
	public void tearDown() {
		App.settle();
	}

	// ---------------------------------------------------------------- the friend-circle feed

	@Test
	public void feedListsOwnAndFollowedBlogsNewestFirst() {
		// The seed feed has five rows, with the newest at index 0 and the oldest at index 4.
		ListView lv = list(trip(), R.id.listview_blog);
		List<String> rows = rows(lv, 5);
		assertTrue(rows.get(0), rows.get(0).contains("#颐和园#春季摄影团"));
		assertTrue(rows.get(4), rows.get(4).contains("#北京烤鸭#全聚德的烤鸭"));
		// performItemClick counts adapter positions, headers included, while the rows() helper
		// indexes data rows only.
		shadowOf(lv).performItemClick(0);
		assertEquals(BlogOrganizedtourText.class.getName(), App.started().getComponent().getClassName());
	}

	@Test
	public void feedRefreshPutsNewBlogsAboveTheShownOnes() throws Exception {
		BlogTrip trip = trip();
		// Waits for the first five rows before posting, so the two new blogs can arrive only
		// through the refresh tap and not through the first load.
		rows(list(trip, R.id.listview_blog), 5);
		// Both posts are type 6 by anne. The second is newer, so after the refresh it leads at
		// index 0, and the old top row shifts to index 2 (5 + 2 = 7 rows).
		post("anne", 6, "<text>胡同里的早点摊</text>");
		post("anne", 6, "<text>鼓楼的日落</text>");
		trip.findViewById(R.id.lin_refresh).performClick();
		List<String> rows = rows(list(trip, R.id.listview_blog), 7);
		assertTrue(rows.get(0), rows.get(0).contains("鼓楼的日落"));
		assertTrue(rows.get(2), rows.get(2).contains("#颐和园#"));
	}

	@Test
	public void feedLoadsTheNextPageAtTheEnd() throws Exception {
		// Eight extra blogs make 13 in all (8 + 5 seed). The first page shows 10, and reaching the
		// end loads the last 3, so index 12 is the oldest seed blog.
		for (int i = 1; i <= 8; i++) {
			post("anne", 6, "<text>第" + i + "天</text>");
		}
		ListView lv = list(trip(), R.id.listview_blog);
		rows(lv, 10);
		scrollToEnd(lv);
		List<String> rows = rows(lv, 13);
		assertTrue(rows.get(12), rows.get(12).contains("全聚德的烤鸭"));
	}

	@Test
	public void feedFilterShowsOneKindOrItsPrompt() {
		BlogTrip trip = trip();
		ListView lv = list(trip, R.id.listview_blog);
		TextView prompt = (TextView) trip.findViewById(R.id.txt_prompt);
		rows(lv, 5);
		// Spinner position 3 keeps just the two food blogs. Position 6 matches none, which swaps
		// the list for the prompt with list_free. Position 0 brings all five back.
		select(trip, R.id.spinner, 3);
		List<String> rows = rows(lv);
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("#美食天下#三里屯"));
		select(trip, R.id.spinner, 6);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals(trip.getString(R.string.list_free), prompt.getText().toString());
		select(trip, R.id.spinner, 0);
		assertEquals(5, rows(lv).size());
	}

	@Test
	public void feedIsKeptInItsFileForTheNextVisit() {
		rows(list(trip(), R.id.listview_blog), 5);
		// With the server stopped, the second visit can only show rows read from the file the
		// first visit wrote.
		StubServer.stop();
		List<String> rows = rows(list(trip(), R.id.listview_blog), 5);
		assertTrue(rows.get(0), rows.get(0).contains("#颐和园#"));
	}

	// ---------------------------------------------------------------- the kinds

	@Test
	public void kindMenuOpensEachKindListAndItsAd() {
		// The menu reads its ads from the file that Home's ad request writes.
		home = App.start();
		App.waitFor(new File(RuntimeEnvironment.getApplication().getFilesDir() + FileResources.FILE_AD)::exists);
		BlogType menu = kindMenu();
		// lins and screens are parallel arrays: tapping lins[i] must start screens[i], checked
		// through App.started for each of the six kinds.
		int[] lins = {R.id.lin_organizedtour, R.id.lin_evaluation, R.id.lin_concessioninfo, R.id.lin_travel, R.id.lin_befriend, R.id.lin_free};
		Class<?>[] screens = {BlogOrganizedtour.class, BlogEvaluation.class, BlogConcessions.class, BlogTravel.class, BlogBefriend.class, BlogFree.class};
		for (int i = 0; i < lins.length; i++) {
			menu.findViewById(lins[i]).performClick();
			assertEquals(screens[i].getName(), App.started().getComponent().getClassName());
		}
		View ad = menu.findViewById(R.id.imgview_ad9_1);
		// Waits for the ad image to become visible before tapping it. Its click must start an
		// ACTION_VIEW intent.
		App.waitFor(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		Intent view = App.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().contains("m.app.example%2Fad%2F10"));
	}

	@Test
	public void kindListShowsOnlyItsKindAndOpensTheDetail() {
		// The travel list holds two travel blogs. Adapter position 2 lies past a header row, so it
		// reaches the second one, whose detail shows its single comment.
		ListView lv = list(kind(R.id.lin_travel, BlogTravel.class), R.id.listview_travel);
		List<String> rows = rows(lv, 2);
		assertTrue(rows.get(0), rows.get(0).contains("在外滩"));
		shadowOf(lv).performItemClick(2);
		BlogTravelText text = App.next(BlogTravelText.class);
		shows(text, "我在香山公园", "香山红叶正好，从东门上去人少", "评论：1");
		assertTrue(rows(list(text, R.id.listview), 1).get(0).contains("下周也去看看"));
	}

	@Test
	public void kindListPullsToRefresh() throws Exception {
		// Ten posts by bob fill the first page of ten. After an eleventh post, the pull reloads:
		// the new one leads and the page stays at ten rows.
		for (int i = 1; i <= 10; i++) {
			post("bob", 6, "<text>遛弯第" + i + "站</text>");
		}
		ListView lv = list(kind(R.id.lin_free, BlogFree.class), R.id.listview_free);
		rows(lv, 10);
		post("bob", 6, "<text>刚出炉的新帖</text>");
		pull(lv);
		// rows(lv) is re-read on each poll, since the refresh reply arrives asynchronously.
		App.waitFor(() -> rows(lv).get(0).contains("刚出炉的新帖"));
		assertEquals(10, rows(lv).size());
	}

	@Test
	public void kindSearchNeedsAKeywordAndFindsOnlyThatKind() throws Exception {
		// Eleven matching posts: the search page shows ten, and scrolling to the end adds the
		// eleventh, the oldest, at index 10.
		for (int i = 1; i <= 11; i++) {
			post("bob", 6, "<text>遛弯第" + i + "站</text>");
		}
		BlogFree free = kind(R.id.lin_free, BlogFree.class);
		// An empty box must toast and start nothing; assertNull checks that no screen was queued.
		toastOn(free.findViewById(R.id.imgbtn_search), "请输入搜索条件");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((EditText) free.findViewById(R.id.edit_search)).setText(" 西湖 ");
		free.findViewById(R.id.imgbtn_search).performClick();
		BlogSearchList found = App.next(BlogSearchList.class);
		assertTrue(rows(list(found, R.id.listview), 1).get(0).contains("今天的西湖雾蒙蒙的"));
		((EditText) found.findViewById(R.id.edit_search)).setText("遛弯");
		found.findViewById(R.id.imgbtn_search).performClick();
		ListView lv = list(found, R.id.listview);
		rows(lv, 10);
		scrollToEnd(lv);
		assertTrue(rows(lv, 11).get(10).contains("遛弯第1站"));
		((EditText) found.findViewById(R.id.edit_search)).setText("  ");
		toastOn(found.findViewById(R.id.imgbtn_search), "请输入搜索条件");
		((EditText) found.findViewById(R.id.edit_search)).setText("没有这回事");
		// A keyword with no hits toasts and also shows txt_prompt.
		toastOn(found.findViewById(R.id.imgbtn_search), "没有符合条件的结果");
		assertEquals(View.VISIBLE, found.findViewById(R.id.txt_prompt).getVisibility());
	}

	// ---------------------------------------------------------------- search across kinds

	@Test
	public void searchAcrossKindsShowsMatchingBlogs() {
		// Search across kinds returns two rows from different kinds for the one keyword.
		List<String> rows = rows(list(search(blogSearch(), "西湖"), R.id.listview_blog), 2);
		assertTrue(rows.get(0), rows.get(0).contains("#西湖龙井#明前龙井"));
		assertTrue(rows.get(1), rows.get(1).contains("今天的西湖雾蒙蒙的"));
	}

	@Test
	public void searchNeedsAKeywordAndKeepsItsHistory() {
		BlogSearch search = blogSearch();
		toastOn(search.findViewById(R.id.imgbtn_search), "请输入关键字！");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Reopening BlogSearch from the same feed screen (searchFrom) must list the keyword
		// exactly once in its history.
		search(search, "长城");
		BlogSearch again = reopenSearch();
		ListView history = list(again, R.id.listview_history);
		assertEquals(List.of("长城"), rows(history));
		// Tapping a history row copies its keyword into the search box.
		shadowOf(history).performItemClick(0);
		assertEquals("长城", ((EditText) again.findViewById(R.id.edit_search)).getText().toString());
		// The long-press listener is called directly, with a null view. Confirming the dialog
		// deletes the row, and a fresh BlogSearch shows none, so the delete persists.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rows(history, 0);
		assertEquals(0, rows(list(reopenSearch(), R.id.listview_history)).size());
	}

	// ---------------------------------------------------------------- group tours

	@Test
	public void groupRankOrdersToursBySignUps() {
		BlogOrganizedtour tours = kind(R.id.lin_organizedtour, BlogOrganizedtour.class);
		// Rank rows show the poster, the rank and the sign-up count, e.g. " 1 报名数：2" for the top
		// tour with two sign-ups.
		tours.findViewById(R.id.btn_rank).performClick();
		BlogOrganizedtourRank rank = App.next(BlogOrganizedtourRank.class);
		ListView lv = list(rank, R.id.listview_organizedtour);
		List<String> rows = rows(lv, 3);
		assertTrue(rows.get(0), rows.get(0).contains("导游小李") && rows.get(0).contains(" 1 报名数：2"));
		assertTrue(rows.get(1), rows.get(1).contains("大牛") && rows.get(1).contains(" 2 报名数：1"));
		shadowOf(lv).performItemClick(1);
		shows(App.next(BlogOrganizedtourText.class), "#千岛湖#千岛湖自驾两日，AA制，还差三人");
		// After going back and reopening, the fresh rank list must match the first one row for row
		// once App.settle has run.
		rank.findViewById(R.id.btn_back).performClick();
		tours.findViewById(R.id.btn_rank).performClick();
		ListView again = list(App.next(BlogOrganizedtourRank.class), R.id.listview_organizedtour);
		App.settle();
		assertEquals(rows, rows(again));
	}

	@Test
	public void groupDetailShowsSignUpsEvaluationsAndQuestions() {
		// Row 3 is the seed tour with two sign-ups, one evaluation and one question, each in its
		// own tab.
		BlogOrganizedtourText g = group(3);
		shows(g, "#慕田峪长城#五一长城徒步两日游，慕田峪进箭扣出，营地过夜", "报名后可查看联系方式", "已报名:2人", "评价:1人", "咨询:1人");
		List<String> signed = rows(list(g, R.id.listview_signed), 2);
		assertTrue(signed.get(0), signed.get(0).contains("老鲍") && signed.get(0).contains("算我一个"));
		shadowOf(list(g, R.id.listview_signed)).performItemClick(0);
		// Item 1 of the dialog that a signed-up row opens starts CenterOther for that user, passed
		// as the "username" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent profile = App.started();
		assertEquals(CenterOther.class.getName(), profile.getComponent().getClassName());
		assertEquals("bob", profile.getStringExtra("username"));
		// Tab indexes: 0 is sign-ups, 1 is evaluations, 2 is questions.
		TabWidget tabs = ((TabHost) g.findViewById(R.id.tabhost)).getTabWidget();
		tabs.getChildAt(1).performClick();
		assertTrue(rows(list(g, R.id.listview_evaluation), 1).get(0).contains("领队很专业，风景一流"));
		tabs.getChildAt(2).performClick();
		assertTrue(rows(list(g, R.id.listview_advice), 1).get(0).contains("需要自带帐篷吗？"));
		// btn_lookmore opens the full question list on BlogOrganizedtourList.
		g.findViewById(R.id.btn_lookmore).performClick();
		BlogOrganizedtourList all = App.next(BlogOrganizedtourList.class);
		shows(all, "咨询列表");
		assertTrue(rows(list(all, R.id.listview), 1).get(0).contains("需要自带帐篷吗？"));
	}

	@Test
	public void groupDetailShowsThePosterTheContactAndRefusesExpiredTours() throws Exception {
		home = App.start();
		// Time in Unix seconds. dan's tour ended an hour ago (now - 3600); the current user's tour
		// ends a day from now (now + 86400).
		long now = System.currentTimeMillis() / 1000;
		post("dan", 1, "<text>昨天的露营团</text><destination>莫干山</destination><maxnum>5</maxnum><overduetime>" + (now - 3600)
				+ "</overduetime><qq>777</qq><mobile></mobile>");
		// Posted second, so it is the newest and sits at row 1, while dan's tour is row 2.
		post(SResources.CurUserName, 1, "<text>周末爬香山</text><destination>香山</destination><maxnum>8</maxnum><overduetime>"
				+ (now + 86400) + "</overduetime><qq></qq><mobile>13512345678</mobile>");
		BlogOrganizedtourText mine = group(1);
		shows(mine, "#香山#周末爬香山", "手机:13512345678");
		// On one's own tour, the enroll, question and more buttons are all hidden.
		for (int id : new int[] {R.id.btn_enrollment, R.id.btn_advice, R.id.btn_more}) {
			assertEquals(View.GONE, mine.findViewById(id).getVisibility());
		}
		BlogOrganizedtourText expired = group(2);
		shows(expired, "#莫干山#昨天的露营团", "报名后可查看联系方式");
		// Enrolling in the expired tour only toasts.
		toastOn(expired.findViewById(R.id.btn_enrollment), "该团已过期！");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void questionShowsItsAnswers() {
		// Tab 2 holds the questions. Its row opens BlogAdvice with the asker, the counts, the
		// question and its one answer.
		BlogOrganizedtourText g = group(3);
		((TabHost) g.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		rows(list(g, R.id.listview_advice), 1);
		shadowOf(list(g, R.id.listview_advice)).performItemClick(0);
		BlogAdvice advice = App.next(BlogAdvice.class);
		shows(advice, "猫猫", "2", "1", "需要自带帐篷吗？", "共1次回答");
		String answer = rows(list(advice, R.id.listview_answer), 1).get(0);
		assertTrue(answer, answer.contains("导游小李") && answer.contains("营地提供帐篷，自带睡袋即可"));
	}

	@Test
	public void emptyGroupListIgnoresATapOnItsHeader() {
		BlogType menu = kindMenu();
		// The server stops after the menu is up but before the group list asks for data. The list
		// gets no rows, so position 0 can only be its header, and tapping it must start nothing.
		StubServer.stop();
		menu.findViewById(R.id.lin_organizedtour).performClick();
		ListView lv = list(App.next(BlogOrganizedtour.class), R.id.listview_organizedtour);
		App.settle();
		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aForwardWithoutWordsShowsTheForwardNoteInItsKindList() throws Exception {
		// Forwards blog 6 as bob with empty content through a plain GET. The free list then gains
		// a fourth row whose text is the forward note.
		new URL(SResources.HOST_NAME + SResources.LINK_FORWARDPIAOBO + "?username=bob&topicId=6&content=").openStream().close();
		List<String> rows = rows(list(kind(R.id.lin_free, BlogFree.class), R.id.listview_free), 4);
		assertTrue(rows.get(0), rows.get(0).contains("转发漂博"));
	}

	// ---------------------------------------------------------------- specialties and detail screens

	@Test
	public void specialtyRankLeadsToItsEvaluationsAndIntro() {
		// Rank rows start with the position: 1 for the top specialty, 5 for the last.
		kind(R.id.lin_evaluation, BlogEvaluation.class).findViewById(R.id.btn_rank).performClick();
		ListView lv = list(App.next(BlogEvaluationRank.class), R.id.listview_evaluation);
		List<String> ranked = rows(lv, 5);
		assertTrue(ranked.get(0), ranked.get(0).startsWith("1 西湖龙井"));
		assertTrue(ranked.get(4), ranked.get(4).startsWith("5 城隍庙五香豆"));
		shadowOf(lv).performItemClick(0);
		// The star image must still hold a drawable after App.rotate.
		BlogEvaluationList evals = App.rotate(App.next(BlogEvaluationList.class));
		assertNotNull(((ImageView) evals.findViewById(R.id.img_star0)).getDrawable());
		String row = rows(list(evals, R.id.listview_eval), 1).get(0);
		assertTrue(row, row.contains("猫猫") && row.contains("明前龙井，豆香浓郁，回甘明显"));
		// lin_blog opens the specialty's intro screen.
		evals.findViewById(R.id.lin_blog).performClick();
		shows(App.next(BlogEvaluationIntro.class), "西湖龙井", "色绿香郁味甘形美");
	}

	@Test
	public void detailScreensShowTheBlogWithItsCommentsOrForwards() {
		// Each detail call opens a kind list, waits until row pos is loaded, taps it and waits for
		// the detail screen.
		shows(detail(R.id.lin_evaluation, BlogEvaluation.class, R.id.listview_evaluation, 1, BlogEvaluationText.class),
				"猫猫", "西湖龙井", "明前龙井，豆香浓郁，回甘明显");
		BlogConcessionsText deal = detail(R.id.lin_concessioninfo, BlogConcessions.class, R.id.listview_concessions, 3, BlogConcessionsText.class);
		shows(deal, "小飘", "#休闲娱乐#本周末故宫夜场门票八折，官网预订", "共0次转发");
		// The link text starts a view intent for the deal's page.
		deal.findViewById(R.id.txt_piaobolink).performClick();
		assertTrue(App.started().getDataString().contains("m.app.example%2Fdeal%2F1"));
		BlogBefridendText friend = detail(R.id.lin_befriend, BlogBefriend.class, R.id.listview_friend, 2, BlogBefridendText.class);
		shows(friend, "24岁  北京 本科 5000-10000", "希望认识一起去旅行的朋友");
		List<String> votes = rows(list(friend, R.id.listview), 2);
		// Vote rows list the voters by nickname in order, and the last row ends with the
		// popularity note.
		assertEquals(List.of("大牛", "老鲍"), nicks(votes));
		assertTrue(votes.get(1), votes.get(1).endsWith("已加1人气"));
		BlogFreeText free = detail(R.id.lin_free, BlogFree.class, R.id.listview_free, 3, BlogFreeText.class);
		shows(free, "今天的西湖雾蒙蒙的，像一幅水墨画", "共1次转发");
		assertTrue(rows(list(free, R.id.listview), 1).get(0).contains("说得好，杭州的雾天最美"));
	}

	// ---------------------------------------------------------------- concessions and friends

	@Test
	public void concessionCategoryListsItsBlogsOrSaysNoneMatched() {
		BlogConcessions deals = kind(R.id.lin_concessioninfo, BlogConcessions.class);
		// A category picked on BlogConcessionsType lands on BlogSearchList with its search bar
		// hidden.
		BlogSearchList food = category(deals, R.id.lin_food);
		assertEquals(View.GONE, food.findViewById(R.id.lin_search).getVisibility());
		List<String> rows = rows(list(food, R.id.listview), 2);
		assertTrue(rows.get(0), rows.get(0).contains("#美食天下#三里屯新开的咖啡馆第二杯半价"));
		assertTrue(rows.get(1), rows.get(1).contains("#美食天下#新茶上市，老顾客九折"));
		// Reset, so the check below can only see a toast from the empty category.
		ShadowToast.reset();
		category(deals, R.id.lin_other);
		toast("没有符合条件的结果");
	}

	@Test
	public void befriendFindSortAndRanking() {
		BlogBefriend friends = kind(R.id.lin_befriend, BlogBefriend.class);
		// Region 1 with the female radio checked yields one row, starting with nickname, age, city
		// and distance.
		String woman = rows(list(find(friends, 1), R.id.listview), 1).get(0);
		assertTrue(woman, woman.startsWith("安妮 24岁 北京 距离0.94公里"));
		friends.findViewById(R.id.btn_sort).performClick();
		// lin_new on the sort screen orders friends newest first. lin_total on the top screen
		// gives the overall ranking.
		App.next(BlogBefriendSort.class).findViewById(R.id.lin_new).performClick();
		assertEquals(List.of("大牛", "安妮"), nicks(rows(list(App.next(BlogBefriendResult.class), R.id.listview), 2)));
		friends.findViewById(R.id.btn_top).performClick();
		App.next(BlogBefriendTop.class).findViewById(R.id.lin_total).performClick();
		BlogBefriendResult top = App.next(BlogBefriendResult.class);
		assertEquals(List.of("安妮", "大牛"), nicks(rows(list(top, R.id.listview), 2)));
		shows(top, "总排行榜");
		// The ranking screen must not show the search-result title string.
		assertFalse(App.texts(top).contains(top.getString(R.string.list_search_blog)));
		ShadowToast.reset();
		// Region 2 has no match, so only the toast is checked.
		find(friends, 2);
		toast("没有符合条件的结果");
	}

	// ---------------------------------------------------------------- steps

	private PiaoHomepage piao() {
		// Starts Home only once per test; later steps go back through the same Home's Piao button.
		if (home == null) {
			home = App.start();
		}
		home.findViewById(R.id.ib_piao).performClick();
		return App.next(PiaoHomepage.class);
	}

	private BlogTrip trip() {
		piao().findViewById(R.id.blog_expand).performClick();
		return App.next(BlogTrip.class);
	}

	private BlogType kindMenu() {
		piao().findViewById(R.id.btn_setstatus).performClick();
		return App.next(BlogType.class);
	}

	/**
	 * lin names a button on the kind menu and cls the screen it opens. App.next returns that
	 * started screen typed as cls.
	 */
	private <T extends Activity> T kind(int lin, Class<T> cls) {
		kindMenu().findViewById(lin).performClick();
		return App.next(cls);
	}

	/**
	 * Set by blogSearch, so reopenSearch can open search again from the same feed screen, as the
	 * history test needs.
	 */
	private BlogTrip searchFrom;

	/**
	 * Must run before reopenSearch, or searchFrom is still null.
	 */
	private BlogSearch blogSearch() {
		searchFrom = trip();
		return reopenSearch();
	}

	private BlogSearch reopenSearch() {
		searchFrom.findViewById(R.id.btn_search).performClick();
		return App.next(BlogSearch.class);
	}

	private static UserSearchBlog search(BlogSearch search, String keyword) {
		((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
		search.findViewById(R.id.imgbtn_search).performClick();
		return App.next(UserSearchBlog.class);
	}

	/** Opens row (1-based, under the pull header) of the group-tour list. */
	private BlogOrganizedtourText group(int row) {
		return detail(R.id.lin_organizedtour, BlogOrganizedtour.class, R.id.listview_organizedtour, row, BlogOrganizedtourText.class);
	}

	/** Opens row pos of a kind list, once loaded, and the detail screen it leads to. */
	private <T extends Activity> T detail(int lin, Class<? extends Activity> listCls, int listId, int pos, Class<T> cls) {
		ListView lv = list(kind(lin, listCls), listId);
		// Counts non-footer positions, header included, against pos. For example, an adapter count
		// of 6 with one footer gives 5 > 3, so position 3 exists and can be tapped.
		App.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() > pos);
		shadowOf(lv).performItemClick(pos);
		return App.next(cls);
	}

	private static BlogSearchList category(BlogConcessions deals, int lin) {
		deals.findViewById(R.id.btn_type).performClick();
		App.next(BlogConcessionsType.class).findViewById(lin).performClick();
		return App.next(BlogSearchList.class);
	}

	/** Looks for women in the region at that position of the region spinner. */
	private static BlogBefriendResult find(BlogBefriend friends, int region) {
		friends.findViewById(R.id.btn_findfriend).performClick();
		BlogBefriendFind find = App.next(BlogBefriendFind.class);
		// Picks the region by spinner position and checks radioBtn_MM before submitting.
		select(find, R.id.spinner_region, region);
		((RadioButton) find.findViewById(R.id.radioBtn_MM)).setChecked(true);
		find.findViewById(R.id.btn_submit).performClick();
		return App.next(BlogBefriendResult.class);
	}

	private static void select(Activity act, int spinner, int pos) {
		((Spinner) act.findViewById(spinner)).setSelection(pos, false);
		App.settle();
	}

	private static ListView list(Activity act, int id) {
		return (ListView) act.findViewById(id);
	}

	/** Waits until the list holds n data rows, and returns them. */
	private static List<String> rows(ListView lv, int n) {
		// Polls until there are exactly n rows. A wrong count fails showing the rows seen, e.g. "5
		// rows expected, not [...]".
		waitFor(() -> rows(lv).size() == n, () -> n + " rows expected, not " + rows(lv));
		return rows(lv);
	}

	/** Each data row's visible texts, joined by spaces (list headers and footers left out). */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Headers sit at the start and footers at the end. With a count of 7, one header and one
		// footer, positions 1 to 5 are read: five entries.
		int n = lv.getAdapter().getCount() - lv.getFooterViewsCount();
		for (int i = lv.getHeaderViewsCount(); i < n; i++) {
			// getView with no convert view builds a fresh row from the adapter's data, independent
			// of what is on screen.
			out.add(String.join(" ", App.texts(lv.getAdapter().getView(i, null, lv))));
		}
		return out;
	}

	/** The first word of each row: the nickname. */
	private static List<String> nicks(List<String> rows) {
		List<String> out = new ArrayList<String>();
		for (String r : rows) {
			// A row with no space comes back whole.
			out.add(r.split(" ")[0]);
		}
		return out;
	}

	/** Waits until the screen shows all these texts. */
	private static void shows(Activity act, String... texts) {
		// containsAll needs every text, in any order, each matching one whole visible string.
		waitFor(() -> App.texts(act).containsAll(List.of(texts)), () -> List.of(texts) + " not all in " + App.texts(act));
	}

	/** Clicks and waits for the toast the click brings. */
	private static void toastOn(View button, String text) {
		// Reset first, or a same-text toast from an earlier step would pass at once.
		ShadowToast.reset();
		button.performClick();
		toast(text);
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), () -> "toast " + ShadowToast.getTextOfLatestToast());
	}

	private static void waitFor(BooleanSupplier cond, Supplier<String> failure) {
		try {
			// App.waitFor signals a timeout with AssertionError. This swaps in the failure
			// message, which is built only then.
			App.waitFor(cond);
		} catch (AssertionError e) {
			fail(failure.get());
		}
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(ListView lv) {
		// setSelection moves the list without a real scroll. The idle state is therefore sent to
		// the list's own scroll listener by hand, and the tests then expect the next page to
		// appear.
		lv.setSelection(lv.getCount() - 1);
		App.settle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView lv) {
		// From the top, the finger goes down at y 10, drags to 500 and then 1000 over 30 ms of
		// event time, and lifts at 1000.
		lv.setSelection(0);
		App.settle();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Another user publishes a blog of a kind through the stand-in, as their phone would. */
	private static void post(String user, int type, String fields) throws Exception {
		// The body is the fields wrapped in a piao element. The header is "XML" plus the body's
		// UTF-8 byte count, right-aligned in eight places: "<piao><text>ab</text></piao>" is 28
		// bytes, sent as "XML      28". Chinese text counts three bytes per character.
		byte[] xml = ("<piao>" + fields + "</piao>").getBytes("UTF-8");
		// type picks the kind: these tests post 1 for group tours and 6 for blogs that land in the
		// feed and free list.
		HttpURLConnection c = (HttpURLConnection) new URL(SResources.HOST_NAME + SResources.LINK_SUMBITBLOG
				+ "?username=" + user + "&type=" + type).openConnection();
		// setDoOutput makes the connection send a request body, which HttpURLConnection sends as a
		// POST.
		c.setDoOutput(true);
		c.getOutputStream().write(("XML" + String.format("%8d", xml.length)).getBytes("UTF-8"));
		c.getOutputStream().write(xml);
		// getResponseCode sends the request, and the reply must be 200.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
