/*
 * Drives each blog job end to end through the real screens against the freshly seeded stub server
 * that App.server starts before every test. Screens are opened and checked with App.start and
 * App.next, fields are set with type, buttons are pressed with click, and submit waits for the
 * toast that answers the tap. A finished child screen hands its result to its caller through back,
 * and resume calls a screen's onResume, as a return to it would. List rows are found by drawing
 * each adapter row and reading its visible texts, so a match follows what a person would see. Some
 * tests then read the server directly through fetch to prove the data was stored and not only
 * drawn.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import txke.resource.SResources;

/**
 * Posting on blogs: the six kinds of post, sign-ups, questions, answers, evaluations,
 * ratings, comments, forwards, the post's more menu and the full lists, each done through the
 * screens and seen coming back from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogPostJobsTest {

	@Before
	public void setUp() throws Exception {
		// App.server must run before any screen opens: it clears screen statics and toasts left by
		// the former test and repoints SResources.HOST_NAME, which every request and fetch below
		// uses.
		App.server();
		// A spinner tells its listener of a selection after layout, with the row's view, as on a phone.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Settling first lets the requests and pictures this test left under way finish while the
		// real spinner selection still applies.
		App.settle();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	// ---------------------------------------------------------------- one test a job

	@Test
	public void postMenuOpensEachKindsForm() {
		// Each form is opened and left on App's task with the menu beneath it; the menu is clicked
		// again while a form is on top, which works here because next checks only the started
		// intent's class.
		CenterPostBlog menu = postMenu();
		click(menu, R.id.lin_organizedtour);
		App.next(BlogOrganizedtourPost.class);
		click(menu, R.id.lin_evaluation);
		App.next(BlogInputTextEval.class);
		click(menu, R.id.lin_travel);
		App.next(BlogInputTextTravel.class);
		click(menu, R.id.lin_free);
		// The free post uses the shared BlogInputText screen, so the type extra is what selects
		// the free mode; a missing extra would read as 0 and fail.
		assertEquals(BlogInputText.MY_FREE, App.next(BlogInputText.class).getIntent().getIntExtra("type", 0));
		click(menu, R.id.lin_concessioninfo);
		App.next(BlogInputTextConcessions.class);
		click(menu, R.id.lin_befriend);
		App.next(BlogBefriendInsert.class);
	}

	@Test
	public void publishGroupTour() throws IOException {
		// open settles before returning, so the category list's first page is in before its post
		// button is used.
		BlogOrganizedtour list = open(R.id.btn_organizedtour, BlogOrganizedtour.class);
		click(list, R.id.btn_myOrganizedtour);
		BlogOrganizedtourPost post = App.next(BlogOrganizedtourPost.class);
		Spinner types = post.findViewById(R.id.spinner);
		// The group-type spinner is filled from a server reply, so the test waits for all five
		// entries before selecting index 2.
		App.waitFor(() -> types.getCount() == 5);
		types.setSelection(2);
		fillGroupTour(post, "长白山", "长白山滑雪三日游");
		// submit resets the toasts first, so only a toast raised by this tap can end the wait.
		submit(post, R.id.btn_send, "发表成功");
		// The post form finished itself; resume runs the list's onResume as a return to it would,
		// and detail then waits for the new row.
		resume(list);
		// The list draws a group as place and mission between # marks, so the row appears only
		// when both texts fillGroupTour typed were posted.
		BlogOrganizedtourText group = detail(list, R.id.listview_organizedtour, "#长白山#长白山滑雪三日游", BlogOrganizedtourText.class);
		assertTrue(shows(group, "手机:13911112222"));
		// The picture shows because fillGroupTour attached a camera photo to the mission; the test
		// that removes it checks the opposite.
		assertTrue(group.findViewById(R.id.img_piaobo).isShown());
		// The stored group type is read straight from the server, so the spinner choice is proved
		// to be posted, not just drawn.
		assertTrue(fetch(SResources.LINK_GETFELLOWBLOG + "?type=1").contains("<groupType>摄影</groupType>"));
	}

	@Test
	public void signUpForGroupTour() throws IOException {
		// The group must start unjoined: before sign-up the screen shows a notice in place of the
		// organiser's contact.
		BlogOrganizedtourText group = group("千岛湖");
		assertTrue(shows(group, "报名后可查看联系方式"));
		// signUp settles after handing the result back, so the toast is already in when this check
		// runs.
		signUp(group, "我想带孩子一起去");
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		// The reason appears only once the group screen reloads its sign-up list; the count and
		// the contact line come with the same reply.
		App.waitFor(() -> shows(group, "我想带孩子一起去"));
		assertTrue(shows(group, "已报名:2人"));
		assertTrue(shows(group, "QQ:123456"));
		// The sign-up must also reach the organiser's news feed on the server, read here by that
		// user name.
		assertTrue(fetch(SResources.LINK_MYCENTER_NEWS + "?username=dan").contains("我想带孩子一起去"));
	}

	@Test
	public void evaluateGroupTourAfterSigningUp() {
		BlogOrganizedtourText group = group("千岛湖");
		signUp(group, "算我一个");
		// Once signed up, the enrollment button's label changes to the evaluate text, and the same
		// button then opens the evaluation form.
		App.waitFor(() -> label(group, R.id.btn_enrollment).equals("评价"));
		click(group, R.id.btn_enrollment);
		BlogInputText eval = App.next(BlogInputText.class);
		// The form checks its fields in turn, text first and then the rating, so each submit fails
		// on exactly one rule before the next field is filled.
		submit(eval, "请输入评论内容");
		type(eval, R.id.edit_textInfo, "路线安排得很好");
		submit(eval, "请选择评价星级");
		((RatingBar) eval.findViewById(R.id.ratingbar)).setRating(4);
		submit(eval, "评论成功");
		resume(group);
		// Tab 1 of the group's TabHost lists evaluations; they come from a reply, hence the wait.
		tab(group, 1);
		App.waitFor(() -> shows(group, "路线安排得很好"));
	}

	@Test
	public void askQuestionAndFindNoFollowOnIt() {
		BlogOrganizedtourText group = group("千岛湖");
		click(group, R.id.btn_advice);
		BlogInputText ask = App.next(BlogInputText.class);
		submit(ask, "请填写咨询的内容或者取消咨询");
		type(ask, R.id.edit_textInfo, "几点集合？");
		submit(ask, "咨询成功");
		resume(group);
		// Tab 2 lists the group's questions.
		tab(group, 2);
		BlogAdvice mine = detail(group, R.id.listview_advice, "几点集合？", BlogAdvice.class);
		click(mine, R.id.btn_more);
		// The more menu is a PopupWindow, taken from the application's shadow as the latest one
		// shown.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// On the user's own question the follow entry is hidden, while the message entry still
		// shows.
		assertFalse(menu.findViewById(R.id.btn_more2).isShown());
		assertTrue(menu.findViewById(R.id.btn_more3).isShown());
	}

	@Test
	public void answerQuestion() {
		BlogOrganizedtourText group = group("长城");
		tab(group, 2);
		// The seeded question already carries one answer, which the question screen shows before
		// anything is added.
		BlogAdvice question = detail(group, R.id.listview_advice, "需要自带帐篷吗？", BlogAdvice.class);
		assertTrue(shows(question, "营地提供帐篷"));
		click(question, R.id.btn_answer);
		BlogInputText answer = App.next(BlogInputText.class);
		submit(answer, "请输入回答内容或者取消回答");
		type(answer, R.id.edit_textInfo, "防潮垫也要带");
		submit(answer, "回答成功");
		// The question screen is finished as Back would, so the group comes to the front; the next
		// call to next drops the finished screen from App's task.
		question.finish();
		resume(group);
		// Settling lets the group's reload finish, so the question reopened next shows the new
		// answer count.
		App.settle();
		BlogAdvice again = detail(group, R.id.listview_advice, "需要自带帐篷吗？", BlogAdvice.class);
		// The new answer raises the seeded count of one to two.
		assertTrue(shows(again, "共2次回答"));
		assertTrue(shows(again, "防潮垫也要带"));
	}

	@Test
	public void evaluateSpecialtyPickedFromSuggestions() throws IOException {
		BlogEvaluation list = open(R.id.btn_evalution, BlogEvaluation.class);
		click(list, R.id.btn_myEvaluation);
		BlogInputTextEval eval = App.next(BlogInputTextEval.class);
		// The specialty name is the first rule the form checks.
		submit(eval, "请填写特产名称");
		type(eval, R.id.exit_evalName, "龙井");
		AutoCompleteTextView names = eval.findViewById(R.id.autocomplete_evalName);
		// Typing part of a name starts the suggestion lookup; the test waits for the popup to show
		// exactly one match from the server.
		App.waitFor(() -> names.isPopupShowing() && names.getAdapter().getCount() == 1);
		assertEquals("西湖龙井", names.getAdapter().getItem(0));
		// Selecting row 0 and completing writes the full suggested name back into the form, as the
		// next assertion reads.
		names.setListSelection(0);
		names.performCompletion();
		assertEquals("西湖龙井", label(eval, R.id.exit_evalName));
		submit(eval, "请选择评价星级");
		((RatingBar) eval.findViewById(R.id.ratingbar)).setRating(5);
		submit(eval, "请输入评价内容或者取消评价");
		type(eval, R.id.edit_textInfo, "今年的新茶格外香");
		submit(eval, "发表成功");
		resume(list);
		App.waitFor(() -> shows(list, "今年的新茶格外香"));
		// The evaluation is also read back from the server's specialty comment list.
		assertTrue(fetch(SResources.LINK_GETSPECIALCOMMENT + "?product_id=2").contains("今年的新茶格外香"));
	}

	@Test
	public void postTravelNoteWithPhoto() {
		BlogTravel list = open(R.id.btn_travel, BlogTravel.class);
		click(list, R.id.btn_mytravel);
		BlogInputTextTravel note = App.next(BlogInputTextTravel.class);
		// With every field empty, the text rule fails first.
		submit(note, "请填写漂博的内容");
		type(note, R.id.edit_attra, "鼓浪屿");
		type(note, R.id.edit_textInfo, "日光岩上看海");
		// With place and text filled, the missing picture is the one rule left.
		submit(note, "请添加景点图片");
		photo(note);
		submit(note, "发表成功");
		resume(list);
		// The list shows the place inside a longer phrase; row and shows match on any part of a
		// text.
		BlogTravelText text = detail(list, R.id.listview_travel, "在鼓浪屿", BlogTravelText.class);
		assertTrue(shows(text, "日光岩上看海"));
		assertTrue(text.findViewById(R.id.img_piaopic).isShown());
	}

	@Test
	public void postConcessionInfo() {
		BlogConcessions list = open(R.id.btn_concessioninfo, BlogConcessions.class);
		click(list, R.id.btn_myConcessions);
		// rotate settles and turns the phone, recreating a form that handles no such change, so
		// the spinner and fields below are set on the screen that is shown after the turn.
		BlogInputTextConcessions form = App.rotate(App.next(BlogInputTextConcessions.class));
		((Spinner) form.findViewById(R.id.spinner_type)).setSelection(2);
		type(form, R.id.edit_textInfo, "西单商场满三百减五十");
		// gallery registers an 8x8 JPEG on the content resolver, so the form can read it through
		// the URI it gets back.
		gallery(form);
		submit(form, "发表成功");
		// A successful post finishes the form.
		assertTrue(form.isFinishing());
		resume(list);
		// The row joins the chosen type and the text between # marks.
		App.waitFor(() -> shows(list, "#城市生活#西单商场满三百减五十"));
	}

	@Test
	public void postFreeBlogWithPicture() {
		BlogFree list = open(R.id.btn_free, BlogFree.class);
		click(list, R.id.btn_myfree);
		BlogInputText form = App.next(BlogInputText.class);
		submit(form, "请填写漂博的内容");
		type(form, R.id.edit_textInfo, "后海的晚霞");
		gallery(form);
		submit(form, "发表成功");
		resume(list);
		BlogFreeText text = detail(list, R.id.listview_free, "后海的晚霞", BlogFreeText.class);
		assertTrue(text.findViewById(R.id.img_piaopic).isShown());
	}

	@Test
	public void freeBlogLeavesOutAPicturePastItsCap() {
		BlogFree list = open(R.id.btn_free, BlogFree.class);
		click(list, R.id.btn_myfree);
		BlogInputText form = App.next(BlogInputText.class);
		type(form, R.id.edit_textInfo, "什刹海的冰场");
		Uri picture = Uri.parse("content://media/external/images/media/8");
		// The registered stream is 4,000,000 bytes; the post below must still succeed, so the form
		// leaves the picture out instead of failing.
		shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[4000000]));
		click(form, R.id.imgBtn_pic);
		shadowOf(form).receiveResult(App.started(), Activity.RESULT_OK, new Intent().setData(picture));
		submit(form, "发表成功");
	}

	@Test
	public void createAndEditBefriendProfile() {
		CenterPostBlog menu = postMenu();
		click(menu, R.id.lin_befriend);
		BlogBefriendInsert form = App.next(BlogBefriendInsert.class);
		// At least one photo is checked before age and declaration.
		submit(form, "请至少添加一张照片！");
		photo(form);
		// Two photos are taken, so the profile must later show two pictures.
		photo(form);
		submit(form, "请填写年龄");
		type(form, R.id.edit_age, "26");
		submit(form, "请填写交友宣言");
		type(form, R.id.edit_dating, "想找人一起爬山");
		// This radio must read back as checked in the edit form below.
		click(form, R.id.radioBtn_MM);
		submit(form, "发表成功");
		resume(menu);
		BlogBefridendText mine = profile(menu);
		assertTrue(shows(mine, "想找人一起爬山"));
		// pictures counts the five picture slots that are on show.
		assertEquals(2, pictures(mine));

		click(mine, R.id.btn_modify);
		BlogBefriendInsert edit = App.next(BlogBefriendInsert.class);
		// The edit form is prefilled from the stored profile.
		assertTrue(((CompoundButton) edit.findViewById(R.id.radioBtn_MM)).isChecked());
		assertEquals("26", label(edit, R.id.edit_age));
		type(edit, R.id.edit_dating, "想找人一起爬山看日出");
		// Deleting one photo and adding one keeps the total at two, which the edited profile
		// checks.
		click(edit, R.id.imgbtn_del1);
		photo(edit);
		submit(edit, "用户资料修改成功");
		resume(menu);
		BlogBefridendText edited = profile(menu);
		assertTrue(shows(edited, "想找人一起爬山看日出"));
		assertTrue(shows(edited, "26岁"));
		assertEquals(2, pictures(edited));
		// The gender is read from the screen's static profile, filled from the server reply behind
		// the screen just opened.
		assertEquals("女", BlogBefridendText.blog.getGender());
	}

	@Test
	public void rateBefriendPostGoodAndBad() {
		BlogBefriend list = open(R.id.btn_befriend, BlogBefriend.class);
		BlogBefridendText text = detail(list, R.id.listview_friend, "希望认识一起去旅行的朋友", BlogBefridendText.class);
		click(text, R.id.btn_good);
		BlogInputTextBeFri good = App.next(BlogInputTextBeFri.class);
		type(good, R.id.edit_text, "笑容很甜");
		// The good rating posts with the typed reason, which then shows on the post.
		submit(good, "提交成功");
		resume(text);
		App.waitFor(() -> shows(text, "笑容很甜"));
		click(text, R.id.btn_bad);
		BlogInputTextBeFri bad = App.next(BlogInputTextBeFri.class);
		// A bad rating submits with an empty text and still succeeds.
		submit(bad, "提交成功");
		resume(text);
		// The bad rating appears as a count on the post rather than as text.
		App.waitFor(() -> shows(text, "已丢1鸡蛋"));
	}

	@Test
	public void commentOnTravelNote() {
		BlogTravelText note = travelNote();
		click(note, R.id.btn_features);
		BlogInputText comment = App.next(BlogInputText.class);
		submit(comment, "请填写评论内容或者取消评论");
		type(comment, R.id.edit_textInfo, "周末人多吗？");
		submit(comment, "评论成功");
		resume(note);
		App.waitFor(() -> shows(note, "周末人多吗？"));
		// The seeded note has one comment, so the count becomes two.
		assertTrue(shows(note, "评论：2"));
	}

	@Test
	public void forwardFreeBlog() {
		BlogFree list = open(R.id.btn_free, BlogFree.class);
		BlogFreeText text = detail(list, R.id.listview_free, "炸酱面", BlogFreeText.class);
		click(text, R.id.btn_features);
		BlogInputText forward = App.next(BlogInputText.class);
		type(forward, R.id.edit_textInfo, "转给爱拍照的朋友");
		submit(forward, "转发成功");
		resume(text);
		App.waitFor(() -> shows(text, "转给爱拍照的朋友"));
		// The seeded post has no forward before this one, so the count reads one.
		assertTrue(shows(text, "共1次转发"));
		// Only the text screen is finished; resuming the list and opening the row again proves the
		// forward was stored, not just drawn.
		text.finish();
		resume(list);
		BlogFreeText again = detail(list, R.id.listview_free, "炸酱面", BlogFreeText.class);
		assertTrue(shows(again, "转给爱拍照的朋友"));
	}

	@Test
	public void moreMenuFavouritesFollowsMessagesAndShares() throws IOException {
		BlogTravelText note = travelNote();
		more(note, R.id.btn_more1);
		// Each menu action answers with a toast only after a server reply, hence waitFor in place
		// of an immediate check.
		App.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		more(note, R.id.btn_more2);
		App.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Share starts an SMS intent; App.started takes it without opening any screen.
		more(note, R.id.btn_more4);
		Intent sms = App.started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("香山红叶正好"));
		more(note, R.id.btn_more3);
		// Messaging opens the private-message screen addressed to the note's author.
		assertEquals("bob", App.next(SendPrivateMessageActivity.class).getIntent().getStringExtra("username"));
		String me = SResources.CurUserName;
		// Favourite and follow are confirmed on the server for the current user.
		assertTrue(fetch(SResources.LINK_MYCENTER_COLLECTION + "?username=" + me).contains("香山红叶正好"));
		assertTrue(fetch(SResources.LINK_FOLLOW + "?action=list&type=follow&username=" + me).contains("<username>bob</username>"));
	}

	@Test
	public void fullListsOfAGroupAndANote() {
		BlogOrganizedtourText group = group("长城");
		// rows[i] is a text expected on the full list behind tab i; tab 1 holds evaluations and
		// tab 2 questions.
		String[] rows = {"算我一个", "领队很专业", "需要自带帐篷吗？"};
		for (int i = 0; i < 3; i++) {
			// The row is copied into a local because the lambda below cannot capture the changing
			// loop index.
			String row = rows[i];
			tab(group, i);
			// The look-more button is shown only once the tab's list has loaded.
			App.waitFor(() -> group.findViewById(R.id.btn_lookmore).isShown());
			click(group, R.id.btn_lookmore);
			BlogOrganizedtourList all = App.next(BlogOrganizedtourList.class);
			App.waitFor(() -> row(all.findViewById(R.id.listview), row) >= 0);
			// Each full list is finished and the group resumed before the next tab, so the group
			// is on top again when its button is clicked.
			all.finish();
			resume(group);
		}
		BlogTravelText note = travelNote();
		App.waitFor(() -> note.findViewById(R.id.btn_lookmore).isShown());
		click(note, R.id.btn_lookmore);
		ListView comments = App.next(BlogOrganizedtourList.class).findViewById(R.id.listview);
		App.waitFor(() -> row(comments, "下周也去看看") >= 0);
	}

	// ---------------------------------------------------------------- rules, branches and errors

	@Test
	public void groupTourFormChecksEachFieldInTurn() {
		BlogOrganizedtour list = open(R.id.btn_organizedtour, BlogOrganizedtour.class);
		click(list, R.id.btn_myOrganizedtour);
		BlogOrganizedtourPost post = App.next(BlogOrganizedtourPost.class);
		// An empty form fails on the description first.
		submit(post, R.id.btn_send, "请输入组团描述！");
		type(post, R.id.edit_des, "雪乡");
		submit(post, R.id.btn_send, "请输入联系方式！");
		// QQ is chosen as the contact kind, so the contact field is read as a QQ number.
		click(post, R.id.radioBtn_qq);
		type(post, R.id.edit_contactHelp, "12345");
		submit(post, R.id.btn_send, "请输入人数上限！");
		// A limit of 0 passes here, where only presence is checked; it is refused at the last
		// submit, once every other field is set.
		type(post, R.id.edit_maxNumHelp, "0");
		submit(post, R.id.btn_send, "请选择截止日期！");
		click(post, R.id.lin_date);
		CalendarAct cal = App.next(CalendarAct.class);
		// Going back a month and picking day 1 gives a date before today, which the calendar
		// refuses with a toast while staying open.
		click(cal, R.id.left);
		pick(cal, "1");
		assertEquals("不能选择今天以前的日期！", ShadowToast.getTextOfLatestToast());
		assertFalse(cal.isFinishing());
		// The refused calendar is finished with no result; expiry then opens a new one.
		cal.finish();
		expiry(post);
		submit(post, R.id.btn_send, "请填写拼团说明！");
		click(post, R.id.lin_inputText);
		BlogInputText mission = App.next(BlogInputText.class);
		type(mission, R.id.edit_textInfo, "雪乡穿越");
		// The mission form needs only its text here; back hands its result to the post form.
		click(mission, R.id.btn_submit);
		back(post, mission);
		submit(post, R.id.btn_send, "人数上限最少为1人");
	}

	@Test
	public void signUpNeedsAContactAndAnOpenGroup() {
		BlogOrganizedtourText open = group("千岛湖");
		click(open, R.id.btn_enrollment);
		BlogInputText form = App.next(BlogInputText.class);
		type(form, R.id.edit_textInfo, "带上我");
		// Without a contact the sign-up is refused.
		submit(form, "请输入联系方式");
		// group calls App.start again, which settles first, then opens a group that has expired.
		BlogOrganizedtourText over = group("长城");
		click(over, R.id.btn_enrollment);
		// The expired group refuses the sign-up on the tap itself, before any form.
		assertEquals("该团已过期！", ShadowToast.getTextOfLatestToast());
		App.settle();
		// Nothing is started even after settling, so no form opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void fullForwardListPagesOnAndStops() {
		BlogConcessions list = open(R.id.btn_concessioninfo, BlogConcessions.class);
		BlogConcessionsText deal = detail(list, R.id.listview_concessions, "故宫夜场", BlogConcessionsText.class);
		// Six forwards are posted one after another; each waits for its own text before the next
		// begins.
		for (int i = 1; i <= 6; i++) {
			String text = "第" + i + "次转发";
			click(deal, R.id.btn_forward);
			BlogInputText forward = App.next(BlogInputText.class);
			type(forward, R.id.edit_textInfo, text);
			submit(forward, "转发成功");
			resume(deal);
			App.waitFor(() -> shows(deal, text));
		}
		click(deal, R.id.btn_lookmore);
		BlogOrganizedtourList all = App.next(BlogOrganizedtourList.class);
		ListView rows = all.findViewById(R.id.listview);
		// The full list's first page holds five rows; a swipe to the end loads the sixth, and a
		// second swipe finds no more, so the count stays at six.
		App.waitFor(() -> rows.getCount() == 5);
		swipe(rows);
		App.waitFor(() -> rows.getCount() == 6);
		swipe(rows);
		App.settle();
		assertEquals(6, rows.getCount());
		// The first forward is present once paging is done.
		assertTrue(row(rows, "第1次转发") >= 0);
	}

	@Test
	public void groupTourMissionKeepsTextTypedBeforeAPhoto() {
		BlogOrganizedtour list = open(R.id.btn_organizedtour, BlogOrganizedtour.class);
		click(list, R.id.btn_myOrganizedtour);
		BlogOrganizedtourPost post = App.next(BlogOrganizedtourPost.class);
		// The post form's own mission field gets one text, and the mission form below gets
		// another.
		type(post, R.id.edit_FightMissionHelp, "雁荡山一日游");
		click(post, R.id.lin_inputText);
		BlogInputText mission = App.next(BlogInputText.class);
		type(mission, R.id.edit_textInfo, "雁荡山两日游");
		// The photo comes back through an activity result, and the text typed before it must
		// survive that return.
		photo(mission);
		// resume models coming back from the camera to the mission form.
		resume(mission);
		assertEquals("雁荡山两日游", label(mission, R.id.edit_textInfo));
	}

	@Test
	public void groupTourPictureRemovedFromTheMissionIsNotPosted() {
		BlogOrganizedtour list = open(R.id.btn_organizedtour, BlogOrganizedtour.class);
		click(list, R.id.btn_myOrganizedtour);
		BlogOrganizedtourPost post = App.next(BlogOrganizedtourPost.class);
		Spinner types = post.findViewById(R.id.spinner);
		App.waitFor(() -> types.getCount() == 5);
		fillGroupTour(post, "雁荡山", "雁荡山徒步");
		click(post, R.id.lin_inputText);
		BlogInputText again = App.next(BlogInputText.class);
		// Reopening the mission shows the photo attached earlier, and this button removes it.
		click(again, R.id.imgbtn_del);
		click(again, R.id.btn_submit);
		back(post, again);
		submit(post, R.id.btn_send, "发表成功");
		resume(list);
		BlogOrganizedtourText group = detail(list, R.id.listview_organizedtour, "#雁荡山#雁荡山徒步", BlogOrganizedtourText.class);
		// With the photo removed, the posted group shows no picture.
		assertFalse(group.findViewById(R.id.img_piaobo).isShown());
	}

	// ---------------------------------------------------------------- steps

	/** Fills the group-tour form's place, contact, size and expiry, and posts its mission with a photo. */
	private static void fillGroupTour(BlogOrganizedtourPost post, String place, String text) {
		type(post, R.id.edit_des, place);
		click(post, R.id.radioBtn_mobile);
		// This number is what the publish test later expects on the group screen.
		type(post, R.id.edit_contactHelp, "13911112222");
		// 8 meets the rule of at least one person.
		type(post, R.id.edit_maxNumHelp, "8");
		expiry(post);
		click(post, R.id.lin_inputText);
		BlogInputText mission = App.next(BlogInputText.class);
		type(mission, R.id.edit_textInfo, text);
		photo(mission);
		click(mission, R.id.btn_submit);
		// back hands the mission's result to the post form, which needs it to fill in the mission.
		back(post, mission);
	}

	/** Opens a blog category list from Home's buttons. */
	private static <T extends Activity> T open(int button, Class<T> cls) {
		// App.start settles first when the app was already launched, so a second open in one test
		// starts from a quiet app.
		Home home = App.start();
		click(home, button);
		T list = App.next(cls);
		// Settling lets the list's first page arrive before the caller searches or clicks it.
		App.settle();
		return list;
	}

	/** My centre's post menu. */
	private static CenterPostBlog postMenu() {
		click(App.start(), R.id.ib_personalcenter);
		click(App.next(CenterPersonal.class), R.id.btn_post);
		return App.next(CenterPostBlog.class);
	}

	/** Opens the row showing text, on a list of screen a, in the screen cls. */
	private static <T extends Activity> T detail(Activity a, int list, String text, Class<T> cls) {
		// tap waits for the row, then next checks that a screen of class cls opened.
		tap(a.findViewById(list), text);
		T shown = App.next(cls);
		App.settle();
		return shown;
	}

	/** Opens a group tour from its category list. */
	private static BlogOrganizedtourText group(String text) {
		BlogOrganizedtour list = open(R.id.btn_organizedtour, BlogOrganizedtour.class);
		return detail(list, R.id.listview_organizedtour, text, BlogOrganizedtourText.class);
	}

	/** Bob's travel note of the seed, with one comment. */
	private static BlogTravelText travelNote() {
		BlogTravel list = open(R.id.btn_travel, BlogTravel.class);
		return detail(list, R.id.listview_travel, "在香山公园", BlogTravelText.class);
	}

	/** My befriending profile, opened from the post menu. */
	private static BlogBefridendText profile(CenterPostBlog menu) {
		click(menu, R.id.lin_befriend);
		BlogBefridendText mine = App.next(BlogBefridendText.class);
		// Settling lets the profile's reply and pictures land before the checks.
		App.settle();
		return mine;
	}

	/** Signs up for the group with a reason and a QQ number. */
	private static void signUp(BlogOrganizedtourText group, String reason) {
		click(group, R.id.btn_enrollment);
		BlogInputText form = App.next(BlogInputText.class);
		type(form, R.id.edit_textInfo, reason);
		click(form, R.id.radioBtn_qq);
		type(form, R.id.edit_contactInfo, "55667788");
		click(form, R.id.btn_submit);
		// The sign-up form finishes after submitting; its result goes back to the group, which is
		// then resumed.
		back(group, form);
		// Settling lets the sign-up toast and the group's reload arrive.
		App.settle();
	}

	/** Picks the 15th of next month in the calendar as the group's last day. */
	private static void expiry(BlogOrganizedtourPost post) {
		click(post, R.id.lin_date);
		CalendarAct cal = App.next(CalendarAct.class);
		// Moving a month ahead keeps day 15 after today, whatever today is.
		click(cal, R.id.right);
		pick(cal, "15");
		back(post, cal);
	}

	private static void pick(CalendarAct cal, String day) {
		GridView grid = cal.findViewById(R.id.calender);
		for (int i = 0; i < grid.getCount(); i++) {
			// The first cell whose item equals day is clicked; if the grid also shows days of
			// neighbouring months, the first match wins.
			if (day.equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(null, i, 0);
				return;
			}
		}
		// No matching cell fails the test instead of picking nothing.
		fail("no day " + day);
	}

	private static void tab(BlogOrganizedtourText group, int tab) {
		((TabHost) group.findViewById(R.id.tabhost)).setCurrentTab(tab);
	}

	/** Opens the post's more menu and taps one of its buttons. */
	private static void more(Activity a, int button) {
		click(a, R.id.btn_more);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The button is taken from the popup's content view, since the menu is not part of the
		// screen's own views.
		menu.getContentView().findViewById(button).performClick();
	}

	/** Takes a photo with the camera for the form. */
	private static void photo(Activity form) {
		click(form, R.id.imgBtn_photo);
		// The camera result carries an 8x8 bitmap in the data extra.
		shadowOf(form).receiveResult(App.started(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** Picks a picture from the gallery for the form. */
	private static void gallery(Activity form) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
		click(form, R.id.imgBtn_pic);
		// The started intent is the gallery request, answered with the registered URI.
		shadowOf(form).receiveResult(App.started(), Activity.RESULT_OK, new Intent().setData(picture));
	}

	private static void click(Activity a, int id) {
		// A hidden button fails here, since a person could not tap it.
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the form's submit button and waits for the toast that answers it. */
	private static void submit(Activity form, String toast) {
		submit(form, R.id.btn_submit, toast);
	}

	private static void submit(Activity form, int button, String toast) {
		ShadowToast.reset();
		click(form, button);
		App.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Hands a finished screen's result back to the screen that started it, which comes to the front. */
	private static void back(Activity caller, Activity child) {
		// The child must have finished itself, so its result is final.
		assertTrue(child.isFinishing());
		// The shadow matches the result to the caller's request by the child's intent.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The caller is then resumed, as after its result arrives on a phone.
		resume(caller);
	}

	/** The user is back on a screen: the one on top of it finished. */
	private static void resume(Activity a) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(a);
	}

	/** Drags the list up to its end and lets go there. */
	private static void swipe(ListView list) {
		// Starting 5 pixels above the bottom and moving 3000 pixels up drags well past the list's
		// end.
		drag(list, list.getHeight() - 5, -3000);
	}

	/** A finger's drag from y to y2 on the list, held still before it lifts. */
	private static void drag(ListView list, float y, float y2) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves spread over 100 ms; a final move held until 1000 ms before the lift keeps
			// the release from flinging.
			list.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20, y + (y2 - y) * i / 10, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 20, y2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, y2, 0));
	}

	/** Taps the row of a list that shows text, as the adapter draws it. */
	private static void tap(ListView list, String text) {
		App.waitFor(() -> row(list, text) >= 0);
		int position = row(list, text);
		// The row's item id is passed, so the list's listener gets the same id a real tap would
		// give.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is drawn fresh by the adapter, so rows not on screen are searched too; -1
			// means no row matched.
			if (App.texts(list.getAdapter().getView(i, null, list)).stream().anyMatch(t -> t.contains(text))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean shows(Activity a, String text) {
		// Any visible text containing text counts as a match.
		return App.texts(a).stream().anyMatch(t -> t.contains(text));
	}

	/** The profile's pictures on show. */
	private static int pictures(BlogBefridendText profile) {
		int n = 0;
		for (int id : new int[] {R.id.img_piaopic1, R.id.img_piaopic2, R.id.img_piaopic3, R.id.img_piaopic4, R.id.img_piaopic5}) {
			n += profile.findViewById(id).isShown() ? 1 : 0;
		}
		return n;
	}

	/** What the stand-in now answers on a path. */
	private static String fetch(String path) throws IOException {
		try (InputStream in = new URL(SResources.HOST_NAME + path).openStream()) {
			// The whole reply is read as UTF-8 text, without going through any screen.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
