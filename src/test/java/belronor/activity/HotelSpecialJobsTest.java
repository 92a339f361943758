/*
 * Drives the hotel, local-special, Journey and business screens under Robolectric by tapping views
 * and then checking the texts shown, the rows of lists and the Intents started. Tests reach their
 * screens by chaining the private step helpers: journey opens the Journey page from the start
 * screen, hotelHome and specialHome go on from it and wait for their sliders and news lists, and
 * search fills the hotel form and waits for the first result page. Loads that finish later are
 * awaited with App.waitFor conditions on view state rather than fixed pauses. Browser opens are
 * read through browsed, which expects a redirect path carrying the real address as its url
 * parameter.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import txke.entity.BlogBase;
import txke.entity.MerchantReferral;
import txke.resource.FileResources;

/**
 * Hotels, local specials, the Journey page and the business page: the two homes, the
 * hotel search, search results with their sorts and pages, the detail pages with their merchants,
 * evaluations and "guess you like", and LocalBusiness opened by an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelSpecialJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every test below relies on this running first, since none of them sets up a server
		// itself.
		App.server();
	}

	/** The replies still under way reach this test's screens, not the start of the next test. */
	@After
	public void tearDown() {
		App.settle();
	}

	// ---------------------------------------------------------------- one test a job

	@Test
	public void hotelHomeShowsLocalHotelsSalesNewsAndShopsUnderTheCityTitle() {
		// hotelHome has already waited for two slider tiles and two news rows, so the texts
		// checked next are on screen.
		HotelMain home = hotelHome();
		// containsAll ignores order and extra texts, so this checks the city title, the section
		// heading, a tile's title and price and the news sellers without fixing the layout.
		assertTrue(App.texts(home).containsAll(Arrays.asList("北京酒店预订", "推荐酒店", "北京王府井大饭店 近故宫 交通便利", "￥480", "北京什刹海四合院客栈",
				"背包客", "杭州西湖国宾馆")));
		ListView shops = list(home, R.id.listview_recommend);
		// The recommendation list fills separately from the slider, so all eight rows are awaited
		// before the first one is tapped.
		App.waitFor(() -> shops.getCount() == 8);
		shadowOf(shops).performItemClick(0);
		assertEquals("http://m.app.example/shop/601", browsed());

		// Index 1 is the second tile in depth-first order of the slider's lin views.
		tile(home, R.id.hotel_slide, 1);
		App.next(HotelDetail.class);
		// The static HotelDetail.detail carries the chosen hotel's name as its tag, which shows
		// that the second tile's hotel reached the detail screen.
		assertEquals("北京什刹海四合院客栈", HotelDetail.detail.getTag());
	}

	@Test
	public void hotelSearchSendsCityKeywordAndPriceBand() {
		HotelSearch form = hotelSearch(hotelHome());
		type(form, R.id.edit_city, "北京");
		type(form, R.id.edit_keywords, "北京");
		// Position 2 is the third price band; choose makes the selection reach the spinner's
		// listener as a real tap would.
		choose((Spinner) form.findViewById(R.id.spinner_priceRange), 2);
		form.findViewById(R.id.imgbtn_indate).performClick();
		// The calendar opened by the check-in button picks day 1 of next month, and back delivers
		// that choice to the form before the form resumes.
		back(form, pickDay(1));
		form.findViewById(R.id.imgbtn_outdate).performClick();
		back(form, pickDay(2));
		// day(m) prints the first of the month m ahead as yyyy-MM-dd, so this checks that both
		// calendar picks were copied into the form in that format.
		assertEquals(Arrays.asList(day(1), day(2)), Arrays.asList(text(form, R.id.txt_indate), text(form, R.id.txt_outdate)));
		form.findViewById(R.id.btn_submit).performClick();
		SearchResult result = results(App.next(SearchResult.class));
		// The result title joins the city and the keyword with a hyphen.
		assertEquals("北京-北京", text(result, R.id.txt_title));
		// With the price band applied, only one room is left of the three that the unfiltered
		// search returns.
		assertEquals(Arrays.asList("北京什刹海四合院客栈 庭院房"), titles(result));
	}

	@Test
	public void hotelResultsSortByPriceEitherWayThenVolumeAndCredit() {
		SearchResult result = search("北京", "北京");
		// The first page comes back sorted by price from low to high.
		assertEquals(Arrays.asList("80", "288", "498"), column(result, MerchantReferral::getPrice));
		// A second tap in a row on the price turns it round.
		for (int tap = 0; tap < 2; tap++) {
			result.findViewById(R.id.btn_sort1).performClick();
			// Each tap reloads the list, so the loop waits for the three rows again before the
			// next tap.
			App.waitFor(() -> list(result, R.id.listview).getCount() == 3);
		}
		// The descending page holds 568 and drops 80, so turning the order fetches a different
		// first page of three rather than reversing the rows already shown.
		App.waitFor(() -> column(result, MerchantReferral::getPrice).equals(Arrays.asList("568", "498", "288")));
		assertEquals("价格从高到低", text(result, R.id.btn_sort1));
		result.findViewById(R.id.btn_sort2).performClick();
		// Volume sorts from high to low: 310, 230, 120.
		App.waitFor(() -> column(result, MerchantReferral::getVolume).equals(Arrays.asList("310", "230", "120")));
		result.findViewById(R.id.btn_sort3).performClick();
		App.waitFor(() -> column(result, MerchantReferral::getTaobaocredit).equals(Arrays.asList("12", "9", "7")));
		// After another sort, the price button starts from the lowest again.
		result.findViewById(R.id.btn_sort1).performClick();
		// Tapping price after another sort goes back to ascending instead of flipping the last
		// price order.
		App.waitFor(() -> column(result, MerchantReferral::getPrice).equals(Arrays.asList("80", "288", "498")));
		assertEquals("价格从低到高", text(result, R.id.btn_sort1));
	}

	@Test
	public void hotelDetailShowsTheHotelItsPicturesShopsAndGuessYouLike() {
		HotelDetail detail = hotelDetail(0);
		assertTrue(App.texts(detail).containsAll(Arrays.asList("北京王府井大饭店", "￥480~1280", "地处王府井商圈，步行可达故宫和天安门",
				"北京市东城区王府井大街57号", "地铁1号线王府井站步行5分钟", "好评:320 中评:40  差评:6")));
		// views searches the whole slider subtree, so this counts every picture view it holds,
		// however deeply nested.
		assertEquals(3, views(detail.findViewById(R.id.hoteldetail_slide), R.id.iv_pic).size());
		ListView shops = list(detail, R.id.listview_referral);
		App.waitFor(() -> shops.getCount() == 2);
		// Referral rows are MerchantReferral objects, while the guess-you-like rows below are
		// plain names.
		assertEquals("北京王府井大饭店 豪华大床房 含双早", ((MerchantReferral) shops.getItemAtPosition(0)).getTitle());

		detail.findViewById(R.id.lin_like).performClick();
		// The guess-you-like screen is passed through App.rotate, and the list and tap below work
		// on the screen that call returns.
		GuessLikeAct like = App.rotate(App.next(GuessLikeAct.class));
		ListView others = list(like, R.id.listview_product);
		App.waitFor(() -> others.getCount() == 4);
		// The first suggestion is the other hotel, not the one already shown.
		assertEquals("北京什刹海四合院客栈", others.getItemAtPosition(0));
		shadowOf(others).performItemClick(0);
		// The detail screen is brought back and handed the other hotel, which its buttons then use.
		assertSame(detail, App.next(HotelDetail.class));
		// The picker finishes itself once it has handed back its choice.
		assertTrue(like.isFinishing());
		assertTrue(App.texts(detail).contains("北京什刹海四合院客栈"));
		detail.findViewById(R.id.btn_taobao).performClick();
		// The search button now searches with the newly shown hotel's name, taken from the keyword
		// extra of the result screen's Intent.
		assertEquals("北京什刹海四合院客栈", App.next(SearchResult.class).getIntent().getStringExtra("keyword"));
	}

	@Test
	public void specialsHomeShowsLocalSpecialsSalesNewsAndMerchantPicks() {
		SpecialMain home = specialHome();
		assertTrue(App.texts(home).containsAll(Arrays.asList("北京特产", "北京烤鸭 北京必吃", "￥88", "稻香村糕点 伴手礼",
				"吃货小王", "茶友老陈")));
		ListView picks = list(home, R.id.listview_recommend);
		// Seven merchant picks are awaited; the third one, at index 2, opens shop 611.
		App.waitFor(() -> picks.getCount() == 7);
		shadowOf(picks).performItemClick(2);
		assertEquals("http://m.app.example/shop/611", browsed());

		tile(home, R.id.special_slide, 1);
		App.next(SpecialDetail.class);
		// As on the hotel home, the second tile's name reaches the detail screen as the static
		// detail's tag.
		assertEquals("稻香村糕点", SpecialDetail.detail.getTag());
	}

	@Test
	public void specialDetailShowsFactsPicturesTradersEvaluationsAndGuessYouLike() {
		SpecialMain home = specialHome();
		tile(home, R.id.special_slide, 0);
		SpecialDetail detail = App.next(SpecialDetail.class);
		// The facts include the price range, the keeping time, the weight, the origin and the
		// counts line built from three separate numbers.
		assertTrue(App.texts(detail).containsAll(Arrays.asList("北京烤鸭", "￥88~268", "7天", "1000g", "北京", "整只", "否",
				"果木挂炉烤制，皮酥肉嫩", "好评:121 中评:20  差评:3")));
		assertEquals(3, views(detail.findViewById(R.id.specialdetail_slide), R.id.iv_pic).size());
		ListView traders = list(detail, R.id.listview_referral);
		App.waitFor(() -> traders.getCount() == 2);

		detail.findViewById(R.id.lin_appraise).performClick();
		// evaluations waits for the rows, so this one entry is everything the list shows for this
		// special.
		assertEquals(Arrays.asList("全聚德的烤鸭皮脆肉嫩，就是排队太久"), evaluations(App.next(BlogEvaluationList.class)));
		detail.findViewById(R.id.lin_like).performClick();
		GuessLikeAct like = App.next(GuessLikeAct.class);
		ListView others = list(like, R.id.listview_product);
		App.waitFor(() -> others.getCount() == 4);
		assertEquals("稻香村糕点", others.getItemAtPosition(0));
		// The search opens while the guess-you-like list is still held, and that list is tapped
		// afterwards, so a tap there still reaches this detail screen.
		detail.findViewById(R.id.btn_search).performClick();
		SearchResult found = results(App.next(SearchResult.class));
		assertEquals(Arrays.asList("便宜坊北京烤鸭 焖炉整只", "全聚德北京烤鸭 真空礼盒"), titles(found));
		shadowOf(others).performItemClick(0);
		// The same detail instance comes back and shows the picked special, and its search then
		// uses that name.
		assertSame(detail, App.next(SpecialDetail.class));
		assertTrue(App.texts(detail).contains("稻香村糕点"));
		detail.findViewById(R.id.btn_search).performClick();
		assertEquals("稻香村糕点", App.next(SearchResult.class).getIntent().getStringExtra("keyword"));
	}

	@Test
	public void journeyPageShowsSpecialsAndCheapFlightsAndLeadsToTheThreeHomes() {
		JourncyMustActivity journey = journey();
		// Both the specials and the hotel sections fill later, so the test waits for their texts
		// together.
		App.waitFor(() -> App.texts(journey).containsAll(Arrays.asList("北京烤鸭 北京必吃", "￥88", "稻香村糕点 伴手礼",
				"北京王府井大饭店 近故宫 交通便利", "￥480", "北京什刹海四合院客栈 胡同风情")));
		// Only two specials are listed above, and the third slot stays hidden.
		assertEquals(View.GONE, journey.findViewById(R.id.lin_specil3).getVisibility());
		journey.findViewById(R.id.lin_specil2).performClick();
		App.next(SpecialDetail.class);
		assertEquals("稻香村糕点", SpecialDetail.detail.getTag());

		GridView flights = (GridView) journey.findViewById(R.id.jm_gridView);
		// The cheap-flight grid has 28 cells; the second cell carries its destination city in the
		// cityend extra.
		App.waitFor(() -> flights.getCount() == 28);
		shadowOf(flights).performItemClick(1);
		assertEquals("上海", App.next(FlightSearchList.class).getIntent().getStringExtra("cityend"));
		// tiles and homes are parallel arrays: each tap must start the home at the same index,
		// compared by class name.
		int[] tiles = {R.id.jm_tospechome, R.id.jm_tohotelhome, R.id.jm_toflighthome};
		Class<?>[] homes = {SpecialMain.class, HotelMain.class, FlightMainActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			journey.findViewById(tiles[i]).performClick();
			assertEquals(homes[i].getName(), App.started().getComponent().getClassName());
		}
		type(journey, R.id.edit_search, "龙井");
		journey.findViewById(R.id.imgbtn_search).performClick();
		// The typed text arrives percent-encoded as the q parameter of the address handed through
		// the redirect.
		assertEquals("http://s.m.taobao.com/search.htm?q=%E9%BE%99%E4%BA%95", browsed());
	}

	@Test
	public void businessPageOpenedByIntentShowsHeaderAdsAndTabs() {
		App.start();
		File ads = new File(RuntimeEnvironment.getApplication().getFilesDir() + FileResources.FILE_AD);
		// The page is built only once the ad file exists in the files directory, so the ad views
		// checked below do not depend on a load still under way.
		App.waitFor(ads::exists);
		// The engine count taken before the page is built is compared after destroy, so the page
		// must give back whatever it added.
		int engines = App.engines();
		// The page is built straight from an Intent, not by navigation; setup runs it through
		// create, start and resume.
		ActivityController<LocalBusiness> opened = Robolectric.buildActivity(LocalBusiness.class,
				new Intent(RuntimeEnvironment.getApplication(), LocalBusiness.class)).setup();
		LocalBusiness page = opened.get();
		assertTrue(App.texts(page).containsAll(Arrays.asList("商家名称", "关注:0", "粉丝:0", "商家", "分类", "漂博")));
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgview_ad1_2).getVisibility());
		// The second ad slot is shown and the third hidden, which matches two ads being shown.
		assertEquals(View.GONE, page.findViewById(R.id.imgview_ad1_3).getVisibility());
		page.findViewById(R.id.imgview_ad1_1).performClick();
		assertEquals("http://m.app.example/ad/11", browsed());

		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(2);
		// On the third tab the user info is hidden and the lower panel shown; tapping the title
		// brings the info back.
		assertEquals(View.GONE, page.findViewById(R.id.lin_userinfo).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.lin_down).getVisibility());
		page.findViewById(R.id.rel_title).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.lin_userinfo).getVisibility());
		page.findViewById(R.id.btn_other).performClick();
		assertEquals("已关注", text(page, R.id.btn_other));
		opened.pause().stop().destroy();
		// This also needs the pause, stop and destroy just above to run in that order.
		assertEquals(engines, App.engines());
	}

	// ---------------------------------------------------------------- rules, branches and errors

	@Test
	public void hotelSearchRefusesCheckOutBeforeCheckInThenEmptyCityThenEmptyKeyword() {
		HotelSearch form = hotelSearch(hotelHome());
		form.findViewById(R.id.imgbtn_indate).performClick();
		back(form, pickDay(0, LocalDate.now().getDayOfMonth()));
		form.findViewById(R.id.btn_submit).performClick();
		// Check-in is set to today and the city is empty, so the city check comes first here.
		assertEquals("请输入城市！", ShadowToast.getTextOfLatestToast());

		type(form, R.id.edit_city, "北京");
		type(form, R.id.edit_keywords, "北京");
		form.findViewById(R.id.imgbtn_indate).performClick();
		back(form, pickDay(2));
		form.findViewById(R.id.imgbtn_outdate).performClick();
		back(form, pickDay(1));
		form.findViewById(R.id.btn_submit).performClick();
		// Check-in two months ahead and check-out one month ahead trips the date check even with
		// city and keyword filled.
		assertEquals("退房日期不能早于入住日期！", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.imgbtn_outdate).performClick();
		back(form, pickDay(2));
		type(form, R.id.edit_city, "");
		// The second search button checks the city as well.
		form.findViewById(R.id.btn_search_hotel).performClick();
		assertEquals("请输入城市！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_city, "北京");
		type(form, R.id.edit_keywords, "");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
		// Nothing was left started after the calendars, so none of the four refused taps opened
		// the results.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void resultsLoadTheNextPageAtTheEndUntilNoneIsLeftAndOpenAnItemsLink() {
		SearchResult result = search("北京", "北京");
		ListView rows = list(result, R.id.listview);
		// The first page holds three rows; reaching the end asks for the next page, which adds
		// one.
		scrollToEnd(rows);
		App.waitFor(() -> rows.getCount() == 4);
		scrollToEnd(rows);
		// The second scroll is settled but adds nothing, which shows the list stops asking once no
		// rows are left.
		assertEquals(4, rows.getCount());
		shadowOf(rows).performItemClick(3);
		// The fourth row links to shop 601, the same shop as the hotel home's first
		// recommendation.
		assertEquals("http://m.app.example/shop/601", browsed());
	}

	@Test
	public void anEmptyResultHidesTheSortBarAndAFailedSearchSaysSo() {
		SearchResult result = search("上海", "客栈");
		assertTrue(App.texts(result).contains("没有找到相关商品"));
		// An empty search shows the prompt and hides the sort bar.
		assertEquals(View.GONE, result.findViewById(R.id.lin_sort).getVisibility());

		StubServer.stop();
		result.findViewById(R.id.btn_sort2).performClick();
		// With the stub server stopped, a sort tap fails later and reports it in a toast, hence
		// the wait.
		App.waitFor(() -> "网络错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void salesNewsOpenTheirLinkElseSearchTheSoldItemAsHotelOrSpecial() {
		HotelMain hotels = hotelHome();
		ListView news = list(hotels, R.id.listview_news);
		shadowOf(news).performItemClick(1);
		// News row 1 has a link and opens it; row 0 has none and searches for what it sold
		// instead.
		assertEquals("http://m.app.example/shop/603", browsed());
		shadowOf(news).performItemClick(0);
		SearchResult hotel = results(App.next(SearchResult.class));
		assertEquals(Arrays.asList("杭州西湖国宾馆", "酒店搜索"), Arrays.asList(text(hotel, R.id.txt_title), text(hotel, R.id.txt_subtitle)));
		assertEquals(Arrays.asList("杭州西湖国宾馆 湖景房"), titles(hotel));

		ListView specialNews = list(specialHome(), R.id.listview_new);
		shadowOf(specialNews).performItemClick(0);
		SearchResult special = results(App.next(SearchResult.class));
		assertEquals(Arrays.asList("北京烤鸭", "搜索特产"), Arrays.asList(text(special, R.id.txt_title), text(special, R.id.txt_subtitle)));
		// A search started from special news hides its own search button.
		assertEquals(View.INVISIBLE, special.findViewById(R.id.btn_search).getVisibility());
		assertEquals(Arrays.asList("便宜坊北京烤鸭 焖炉整只", "全聚德北京烤鸭 真空礼盒"), titles(special));
	}

	@Test
	public void hotelEvaluationsListWhatUsersWroteAboutThatHotel() {
		HotelDetail detail = hotelDetail(0);
		detail.findViewById(R.id.btn_appraise).performClick();
		BlogInputTextEval form = App.next(BlogInputTextEval.class);
		type(form, R.id.exit_evalName, "北京王府井大饭店");
		((RatingBar) form.findViewById(R.id.ratingbar)).setRating(4);
		type(form, R.id.edit_textInfo, "房间宽敞，早餐丰富");
		form.findViewById(R.id.btn_submit).performClick();
		// The form finishing shows that the evaluation was sent.
		App.waitFor(form::isFinishing);
		detail.findViewById(R.id.lin_appraise).performClick();
		BlogEvaluationList list = App.next(BlogEvaluationList.class);
		assertEquals(Arrays.asList("房间宽敞，早餐丰富"), evaluations(list));
		// The list repeats the hotel name and the same 320/40/6 counts the detail header shows.
		assertTrue(App.texts(list).containsAll(Arrays.asList("北京王府井大饭店", "320", "40", "6")));
	}

	@Test
	public void journeySearchNeedsText() {
		JourncyMustActivity journey = journey();
		journey.findViewById(R.id.imgbtn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aHotelPickedBackFromGuessYouLikeIsShownAgain() {
		HotelDetail detail = hotelDetail(0);
		// The first round switches to the second hotel and the second round switches back, because
		// the first suggestion always differs from the hotel being shown.
		for (String pick : Arrays.asList("北京什刹海四合院客栈", "北京王府井大饭店")) {
			detail.findViewById(R.id.lin_like).performClick();
			ListView others = list(App.next(GuessLikeAct.class), R.id.listview_product);
			App.waitFor(() -> others.getCount() == 4);
			assertEquals(pick, others.getItemAtPosition(0));
			shadowOf(others).performItemClick(0);
			assertSame(detail, App.next(HotelDetail.class));
			assertTrue(App.texts(detail).contains(pick));
		}
	}

	@Test
	public void theBusinessAvatarOpensTheHotelPageWithNoHotelChosen() {
		App.start();
		LocalBusiness page = Robolectric.buildActivity(LocalBusiness.class,
				new Intent(RuntimeEnvironment.getApplication(), LocalBusiness.class)).setup().get();
		page.findViewById(R.id.img_avatar).performClick();
		// With no hotel chosen, the detail screen still opens and shows its back text.
		assertTrue(App.texts(App.next(HotelDetail.class)).contains("返回"));
	}

	// ---------------------------------------------------------------- steps

	private static JourncyMustActivity journey() {
		// Each test starts again from the start screen's journey button.
		App.start().findViewById(R.id.ib_journey).performClick();
		return App.next(JourncyMustActivity.class);
	}

	/** The hotel home from the Journey page, once its slider holds the hotels. */
	private static HotelMain hotelHome() {
		journey().findViewById(R.id.jm_tohotelhome).performClick();
		HotelMain home = App.next(HotelMain.class);
		// The home is returned only once its two slider tiles and two news rows are on screen.
		App.waitFor(() -> views(home.findViewById(R.id.hotel_slide), R.id.lin).size() == 2
				&& list(home, R.id.listview_news).getCount() == 2);
		return home;
	}

	private static SpecialMain specialHome() {
		journey().findViewById(R.id.jm_tospechome).performClick();
		SpecialMain home = App.next(SpecialMain.class);
		// The specials home waits for two tiles and three news rows.
		App.waitFor(() -> views(home.findViewById(R.id.special_slide), R.id.lin).size() == 2
				&& list(home, R.id.listview_new).getCount() == 3);
		return home;
	}

	private static HotelDetail hotelDetail(int tile) {
		tile(hotelHome(), R.id.hotel_slide, tile);
		return App.next(HotelDetail.class);
	}

	private static HotelSearch hotelSearch(HotelMain home) {
		home.findViewById(R.id.btn_search).performClick();
		return App.next(HotelSearch.class);
	}

	private static SearchResult search(String city, String keyword) {
		// No dates are picked here, so these searches send only the city and the keyword.
		HotelSearch form = hotelSearch(hotelHome());
		type(form, R.id.edit_city, city);
		type(form, R.id.edit_keywords, keyword);
		form.findViewById(R.id.btn_submit).performClick();
		return results(App.next(SearchResult.class));
	}

	/** Waits until the first page has arrived: rows, or the prompt that there are none. */
	private static SearchResult results(SearchResult result) {
		// Either rows or the no-results prompt ends the wait, so an empty search returns as well.
		App.waitFor(() -> list(result, R.id.listview).getCount() > 0 || result.findViewById(R.id.txt_prompt).isShown());
		return result;
	}

	private static List<String> titles(SearchResult result) {
		return column(result, MerchantReferral::getTitle);
	}

	/**
	 * Reads the row count at call time and casts each row to MerchantReferral; callers wait for
	 * the load before calling it.
	 */
	private static List<String> column(SearchResult result, Function<MerchantReferral, String> field) {
		ListView rows = list(result, R.id.listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(field.apply((MerchantReferral) rows.getItemAtPosition(i)));
		}
		return out;
	}

	/** The texts of the evaluations a list shows, once they have arrived. */
	private static List<String> evaluations(BlogEvaluationList screen) {
		ListView rows = list(screen, R.id.listview_eval);
		// An empty evaluation list leaves this wait unmet, so it is used only where rows are
		// expected.
		App.waitFor(() -> rows.getCount() > 0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((BlogBase) rows.getItemAtPosition(i)).text);
		}
		return out;
	}

	/** Taps a tile of a slider. */
	private static void tile(Activity act, int slide, int index) {
		// Tiles are counted in the depth-first order that views returns.
		views(act.findViewById(slide), R.id.lin).get(index).performClick();
	}

	/**
	 * Walks the tree depth-first, adding a matching root before its children, so matches nested
	 * inside other matches are collected too.
	 */
	private static List<View> views(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(ListView rows) {
		// For an empty list this asks for row -1.
		rows.setSelection(rows.getCount() - 1);
		App.settle();
		// The idle state is sent to the list's own scroll listener by hand, which is where the
		// screen checks for the end of the list.
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.settle();
	}

	/** Picks a spinner's item as a tap on it would, the listener getting the shown row. */
	private static void choose(Spinner spinner, int position) {
		// This Robolectric property makes setSelection behave like a real selection; the finally
		// clears it even if selection throws, so it applies only to this call.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			spinner.setSelection(position);
			App.settle();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** Opens the next calendar and taps day 1 of the month that many months ahead. */
	private static CalendarAct pickDay(int months) {
		// Day 1 is used because every month has it.
		return pickDay(months, 1);
	}

	/** Opens the next calendar and taps that day of the month that many months ahead. */
	private static CalendarAct pickDay(int months, int day) {
		CalendarAct calendar = App.next(CalendarAct.class);
		for (int i = 0; i < months; i++) {
			// Each tap on the right arrow moves the calendar one month ahead.
			calendar.findViewById(R.id.right).performClick();
		}
		GridView days = (GridView) calendar.findViewById(R.id.calender);
		int first = 0;
		// Scans for the first cell whose item equals the day as a string, e.g. "15" for pickDay(0,
		// 15), so blank or other cells before it are skipped.
		while (!String.valueOf(day).equals(days.getItemAtPosition(first))) {
			first++;
		}
		shadowOf(days).performItemClick(first);
		return calendar;
	}

	private static String day(int months) {
		// plusMonths runs before withDayOfMonth(1), so day(0) is the first of the current month
		// and day(2) the first of the month two ahead.
		return LocalDate.now().plusMonths(months).withDayOfMonth(1).toString();
	}

	/** Hands a finished screen's result to the one that opened it, which resumes as on a phone. */
	private static void back(Activity caller, Activity child) {
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		ins.callActivityOnPause(caller);
		// The result is delivered between pause and resume, the order in which a real device
		// returns to the caller.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ins.callActivityOnResume(caller);
	}

	/** The address the next browser Intent opens, through the redirect. */
	private static String browsed() {
		Intent view = App.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri uri = view.getData();
		// Every browser open goes through the redirect path, and the real address is its url
		// parameter.
		assertEquals("/redirect", uri.getPath());
		return uri.getQueryParameter("url");
	}

	private static ListView list(Activity act, int id) {
		return (ListView) act.findViewById(id);
	}

	private static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		// Returns the shown text as a String, so buttons can be checked for their current labels.
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
