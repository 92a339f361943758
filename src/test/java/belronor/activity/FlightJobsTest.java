/*
 * Drives flight booking and the flight and hotel search histories through Robolectric, starting
 * each flow from Home's Journey tab. Screens that return a result, such as the city picker,
 * calendar, sort and history, are handed back to their caller with back(), which pauses the
 * caller, delivers the result and resumes it. Days are picked with pickDay relative to the shown
 * month, so DAY, the first of next month, is the expected date in titles and flights. Prices are
 * read with price() and summed with the 140 fuel and 50 airport fees the details screen shows.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import txke.entity.TFlight;
import txke.tools.UiUtils;

/**
 * Flights: the booking home, results with sorting and the return search, a flight's
 * details with agents and round trips, and the flight and hotel search histories.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {

	/** The first day of next month, always a day the calendar accepts. */
	private static final LocalDate DAY = LocalDate.now().plusMonths(1).withDayOfMonth(1);

	@Before
	public void setUp() throws Exception {
		App.server();
	}

	/** The replies still under way reach this test's screens, not the start of the next test. */
	@After
	public void tearDown() {
		App.settle();
	}

	@Test
	public void bookingHomeSearchesPickedCitiesOnPickedDay() {
		FlightMainActivity home = flightHome();
		home.findViewById(R.id.imgbtn_start).performClick();
		FlightCityAct cities = App.next(FlightCityAct.class);
		// Position 0 of the city list is 北京, as the later assertion checks.
		shadowOf((ListView) cities.findViewById(R.id.listview_citys)).performItemClick(0);
		back(home, cities);
		// The destination is typed, while the start city came from the picker via back().
		text(home, R.id.flight_end).setText("上海");
		home.findViewById(R.id.lin_date).performClick();
		// pickDay(1) moves one month ahead and taps day 1, which gives DAY.
		back(home, pickDay(1));
		assertEquals("北京", text(home, R.id.flight_start).getText().toString());
		assertEquals(DAY.toString(), text(home, R.id.txt_date).getText().toString());

		home.findViewById(R.id.btn_search).performClick();
		FlightSearchList list = results(App.next(FlightSearchList.class));
		// The title is the route, then DAY's month and day. substring(5) of ISO yyyy-MM-dd drops
		// the year and its dash.
		assertEquals("北京-上海 " + DAY.toString().substring(5), text(list, R.id.txt_title).getText().toString());
		List<TFlight> found = flights(list);
		assertEquals(2, found.size());
		// The default order is cheapest first.
		assertTrue(price(found.get(0)) <= price(found.get(1)));
		assertEquals(DAY.toString(), found.get(0).getDate());
	}

	@Test
	public void hotRoutePriceCellSearchesItsRouteAndDay() {
		FlightMainActivity home = flightHome();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Waits for at least two cells. Cell 0 starts no screen when tapped, while cell 1 is a
		// route cell whose map holds fromcity, tocity, date and price.
		App.waitFor(() -> grid.getCount() > 1);
		shadowOf(grid).performItemClick(0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		@SuppressWarnings("unchecked")
		HashMap<String, Object> cell = (HashMap<String, Object>) grid.getItemAtPosition(1);
		shadowOf(grid).performItemClick(1);
		FlightSearchList list = results(App.next(FlightSearchList.class));
		String date = String.valueOf(cell.get("date"));
		assertEquals(cell.get("fromcity") + "-" + cell.get("tocity") + " " + date.substring(5), text(list, R.id.txt_title).getText().toString());
		assertEquals(date, flights(list).get(0).getDate());
		// The cell's price string must equal the first result's price after str2int.
		assertEquals(UiUtils.str2int(String.valueOf(cell.get("price"))), price(flights(list).get(0)));
	}

	@Test
	public void bookingHomeRefusesNoHistoryEmptyCityAndPastDay() {
		FlightMainActivity home = flightHome();
		// With no searches yet, the history button only toasts.
		home.findViewById(R.id.btn_history).performClick();
		assertEquals("您当前没有查询历史", ShadowToast.getTextOfLatestToast());

		// Only the start city is set, so search is refused with a toast and no screen opens.
		text(home, R.id.flight_start).setText("北京");
		home.findViewById(R.id.btn_search).performClick();
		assertEquals("出发城市或者到达城市不能为空！！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		home.findViewById(R.id.imgbtn_date).performClick();
		// pickDay(-1) goes back a month, so day 1 is in the past: the calendar toasts toast_date
		// and stays open.
		CalendarAct calendar = pickDay(-1);
		assertEquals(home.getString(R.string.toast_date), ShadowToast.getTextOfLatestToast());
		assertFalse(calendar.isFinishing());
	}

	@Test
	public void resultsSortByPriceAndSearchTheReturnWithCitiesSwapped() {
		FlightSearchList list = search(flightHome(), "北京", "上海");
		FlightSort sort = openSort(list);
		// lin_high picks high-to-low. choose() confirms it and hands the sort back to the list.
		sort.findViewById(R.id.lin_high).performClick();
		choose(list, sort);
		assertEquals(list.getString(R.string.sort_hightolow), text(list, R.id.txt_sort).getText().toString());
		assertTrue(price(flights(list).get(0)) > price(flights(list).get(1)));

		// After a day is picked, the same list reloads with the cities swapped, so the wait checks
		// that the first flight now leaves from the old destination.
		list.findViewById(R.id.btn_searchreturn).performClick();
		back(list, pickDay(1));
		App.waitFor(() -> flights(list).size() > 0 && "上海".equals(flights(list).get(0).getFromCity()));
		assertEquals("上海-北京 " + DAY.toString().substring(5), text(list, R.id.txt_title).getText().toString());
		assertEquals("MU5101", flights(list).get(0).getFlightNo());
	}

	@Test
	public void timeOfDayFilterKeepsThatPartOfTheDayAndStaysChosen() {
		FlightSearchList list = search(flightHome(), "北京", "上海");
		FlightSort sort = openSort(list);
		// Morning keeps only CA1501, and reopening shows the morning box still checked with "all"
		// unchecked. Afternoon keeps MU5102; night keeps nothing, and the list is hidden behind
		// the prompt.
		sort.findViewById(R.id.lin_am).performClick();
		choose(list, sort);
		assertEquals(Arrays.asList("CA1501"), numbers(list));

		sort = openSort(list);
		assertTrue(((CheckBox) sort.findViewById(R.id.check_am)).isChecked());
		assertFalse(((CheckBox) sort.findViewById(R.id.check_all)).isChecked());
		sort.findViewById(R.id.lin_pm).performClick();
		choose(list, sort);
		assertEquals(Arrays.asList("MU5102"), numbers(list));

		sort = openSort(list);
		sort.findViewById(R.id.lin_timenight).performClick();
		choose(list, sort);
		assertTrue(App.texts(list).contains("没有找到任何符合条件的机票"));
		assertEquals(View.GONE, list.findViewById(R.id.listview_sort).getVisibility());
	}

	@Test
	public void routeWithoutFlightsShowsThePrompt() {
		// A route with no flights shows the prompt; results() returns on the prompt as well as on
		// rows.
		FlightSearchList list = search(flightHome(), "阿勒泰", "上海");
		assertTrue(App.texts(list).contains("没有找到任何符合条件的机票"));
		assertEquals(0, flights(list).size());
	}

	@Test
	public void detailsShowFareRulesAndAgentsToCallOrBook() {
		FlightDetails details = details(search(flightHome(), "北京", "上海"), "CA1501");
		// The test reads the shown flight from the static FlightDetails.info.
		TFlight f = FlightDetails.info;
		// Each agent's total is the fare plus 140 fuel and 50 airport fee; a 930 fare gives 1120.
		int total = price(f) + 140 + 50;
		List<String> seen = App.texts(details);
		assertTrue(seen.containsAll(Arrays.asList("北京-上海", "单程:", "国航", "CA1501", "价格:￥" + f.getPrice(), "全价:￥1240",
				"机建:￥50", "燃油:￥140", "起飞前24小时外退票收取票面5%手续费", "起飞前可免费改期一次", "不得签转")));
		assertTrue(seen.containsAll(Arrays.asList("畅游机票:￥" + total, "蓝天票务:￥" + total, "飞客旅行:￥" + total)));
		// The discount is the fare over the 1240 full fare, in tenths with one decimal: 930 / 1240
		// * 10 = 7.5, shown as "7.5折".
		assertTrue(seen.contains(String.format("%.1f折", price(f) / 1240f * 10)));
		// With three agents listed, the block for index 3 stays hidden.
		assertEquals(View.GONE, details.findViewById(R.id.lin_total_3).getVisibility());
		assertEquals(R.drawable.company_ca,
				shadowOf(((ImageView) details.findViewById(R.id.img_go_logo)).getDrawable()).getCreatedFromResId());

		// Agent 0's phone button opens the dialer. Agent 1's booking button opens a redirect page
		// with the agent's target in its url parameter.
		details.findViewById(R.id.btn_phone_0).performClick();
		Intent dial = App.started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4006001234", dial.getDataString());
		details.findViewById(R.id.btn_booking_1).performClick();
		Uri booking = App.started().getData();
		assertEquals("/redirect", booking.getPath());
		assertEquals("http://m.app.example/air/2", booking.getQueryParameter("url"));

		// Tapping the outbound title folds its details away.
		details.findViewById(R.id.lin_go_title).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.lin_go_details).getVisibility());
	}

	@Test
	public void roundTripNeedsAReturnDayAndSumsBothLegs() {
		FlightSearchList list = search(flightHome(), "北京", "上海");
		FlightDetails out = details(list, "CA1501");
		// The return search opens FlightSearch with the cities swapped and, right after it, a
		// calendar. Backing out of that calendar leaves no date, so searching toasts.
		out.findViewById(R.id.btn_searchreturn).performClick();
		FlightSearch ret = App.next(FlightSearch.class);
		CalendarAct cancelled = App.next(CalendarAct.class);
		cancelled.findViewById(R.id.btn_back).performClick();
		back(ret, cancelled);
		assertEquals("上海", text(ret, R.id.flight_start).getText().toString());
		assertEquals("北京", text(ret, R.id.flight_end).getText().toString());
		ret.findViewById(R.id.btn_search).performClick();
		assertEquals("日期不对", ShadowToast.getTextOfLatestToast());

		ret.findViewById(R.id.imgbtn_date).performClick();
		back(ret, pickDay(1));
		ret.findViewById(R.id.btn_search).performClick();
		FlightSearchList returns = results(App.next(FlightSearchList.class));
		FlightDetails both = details(returns, "MU5101");
		// info holds the outbound leg and mRtnFlightInfo the return leg.
		TFlight go = FlightDetails.info, home = FlightDetails.mRtnFlightInfo;
		List<String> seen = App.texts(both);
		assertTrue(seen.containsAll(Arrays.asList("机票详情", "去程:", "CA1501", "返程:", "MU5101", DAY.toString().substring(5))));
		// The round-trip total is both fares plus the fees twice, e.g. 930 + 900 + 2 × 190 = 2210.
		// The discount is taken over 2480, twice the full fare.
		assertTrue(seen.contains("畅游机票:￥" + (price(go) + price(home) + 2 * (140 + 50))));
		assertTrue(seen.contains(String.format("%.1f折", (price(go) + price(home)) / 2480f * 10)));

		// Back on the outbound list, which still filters its own flights.
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		// Pauses the outbound list and destroys the three screens above it, newest first, before
		// resuming it. The time-of-day filter must then still act on the outbound flights.
		ins.callActivityOnPause(list);
		for (Activity left : new Activity[] {both, returns, out}) {
			ins.callActivityOnDestroy(left);
		}
		ins.callActivityOnResume(list);
		FlightSort sort = openSort(list);
		sort.findViewById(R.id.lin_am).performClick();
		choose(list, sort);
		assertEquals(Arrays.asList("CA1501"), numbers(list));
	}

	@Test
	public void flightHistoryPicksDeletesOneAndDeletesAll() {
		FlightMainActivity home = flightHome();
		// Two identical searches and one reverse search. Each started screen is taken with
		// App.started, and the history must then hold each route only once.
		for (String[] route : new String[][] { { "北京", "上海" }, { "北京", "上海" }, { "上海", "北京" } }) {
			text(home, R.id.flight_start).setText(route[0]);
			text(home, R.id.flight_end).setText(route[1]);
			home.findViewById(R.id.btn_search).performClick();
			App.started();
		}
		FlightHistory history = App.rotate(openHistory(home));
		// App.texts lists the two button labels first, then one row per route.
		assertEquals(Arrays.asList("返回", "清空", "北京-上海", "上海-北京"), App.texts(history));
		// Row 1 fills the start and end fields with that route.
		shadowOf((ListView) history.findViewById(R.id.listview_hisory)).performItemClick(1);
		back(home, history);
		assertEquals("上海", text(home, R.id.flight_start).getText().toString());
		assertEquals("北京", text(home, R.id.flight_end).getText().toString());

		history = openHistory(home);
		ListView rows = (ListView) history.findViewById(R.id.listview_hisory);
		// A real long press on the first row opens the delete dialog. The history screen stays
		// open, and the deletion still holds when the history is reopened.
		longPress(rows.getChildAt(0));
		confirm("删除搜索历史");
		assertFalse(history.isFinishing());
		assertEquals(Arrays.asList("返回", "清空", "上海-北京"), App.texts(history));
		assertEquals(Arrays.asList("返回", "清空", "上海-北京"), App.texts(openHistory(home)));

		history = openHistory(home);
		// Clearing all leaves the empty-history text. Pressing clear again only toasts, and the
		// booking home's history button again reports none.
		history.findViewById(R.id.btn_delete).performClick();
		confirm("删除历史记录");
		assertEquals(Arrays.asList("返回", "清空", "当前没有搜索历史记录"), App.texts(history));
		history.findViewById(R.id.btn_delete).performClick();
		assertEquals("当前没有搜索历史记录", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_history).performClick();
		assertEquals("您当前没有查询历史", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotelHistoryReturnsCityAndKeywordAndDeletesAll() {
		// The hotel search reuses FlightHistory: rows join city and keyword with a dash, and a
		// tapped row refills both fields.
		Home home = App.start();
		home.findViewById(R.id.ib_journey).performClick();
		App.next(JourncyMustActivity.class).findViewById(R.id.jm_tohotelhome).performClick();
		HotelMain hotels = App.next(HotelMain.class);
		HotelSearch form = hotelSearch(hotels);
		text(form, R.id.edit_city).setText("杭州");
		text(form, R.id.edit_keywords).setText("西湖");
		form.findViewById(R.id.btn_submit).performClick();
		App.next(SearchResult.class);

		form = hotelSearch(hotels);
		form.findViewById(R.id.btn_search_history).performClick();
		FlightHistory history = App.next(FlightHistory.class);
		assertEquals(Arrays.asList("返回", "清空", "杭州-西湖"), App.texts(history));
		shadowOf((ListView) history.findViewById(R.id.listview_hisory)).performItemClick(0);
		back(form, history);
		assertEquals("杭州", text(form, R.id.edit_city).getText().toString());
		assertEquals("西湖", text(form, R.id.edit_keywords).getText().toString());

		form.findViewById(R.id.btn_search_history).performClick();
		history = App.next(FlightHistory.class);
		history.findViewById(R.id.btn_delete).performClick();
		confirm("删除历史记录");
		// After clearing, the form's history button only toasts.
		form.findViewById(R.id.btn_search_history).performClick();
		assertEquals("您当前没有查询历史", ShadowToast.getTextOfLatestToast());
	}

	/** Home, then the Journey tab, then its flight tile. */
	private static FlightMainActivity flightHome() {
		App.start().findViewById(R.id.ib_journey).performClick();
		App.next(JourncyMustActivity.class).findViewById(R.id.jm_toflighthome).performClick();
		return App.next(FlightMainActivity.class);
	}

	private static FlightSearchList search(FlightMainActivity home, String from, String to) {
		text(home, R.id.flight_start).setText(from);
		text(home, R.id.flight_end).setText(to);
		home.findViewById(R.id.btn_search).performClick();
		return results(App.next(FlightSearchList.class));
	}

	/** Waits until the results have arrived: rows, or the prompt that there are none. */
	private static FlightSearchList results(FlightSearchList list) {
		// Either condition ends the wait: rows for a route with flights, or a shown txt_prompt
		// when none match.
		App.waitFor(() -> flights(list).size() > 0 || list.findViewById(R.id.txt_prompt).isShown());
		return list;
	}

	private static List<TFlight> flights(FlightSearchList list) {
		ListView rows = (ListView) list.findViewById(R.id.listview_sort);
		List<TFlight> out = new ArrayList<TFlight>();
		// Reads every adapter position as a TFlight.
		for (int i = 0; i < rows.getCount(); i++) {
			out.add((TFlight) rows.getItemAtPosition(i));
		}
		return out;
	}

	private static List<String> numbers(FlightSearchList list) {
		List<String> out = new ArrayList<String>();
		for (TFlight f : flights(list)) {
			out.add(f.getFlightNo());
		}
		return out;
	}

	private static FlightDetails details(FlightSearchList list, String flightNo) {
		ListView rows = (ListView) list.findViewById(R.id.listview_sort);
		// Taps the row whose flight number matches, by its index in numbers().
		shadowOf(rows).performItemClick(numbers(list).indexOf(flightNo));
		return App.next(FlightDetails.class);
	}

	private static FlightSort openSort(FlightSearchList list) {
		list.findViewById(R.id.lin_sort).performClick();
		return App.next(FlightSort.class);
	}

	private static void choose(FlightSearchList list, FlightSort sort) {
		// btn_select confirms the choice, and back() hands the sort screen's result to the list.
		sort.findViewById(R.id.btn_select).performClick();
		back(list, sort);
	}

	/** A finger held on a row past the long-press time, then lifted. */
	private static void longPress(View row) {
		ListView rows = (ListView) row.getParent();
		// The touch point is the row's centre in list coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles the main looper for twice the long-press timeout, so the pending long-press check
		// fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static FlightHistory openHistory(FlightMainActivity home) {
		home.findViewById(R.id.btn_history).performClick();
		return App.next(FlightHistory.class);
	}

	private static HotelSearch hotelSearch(HotelMain hotels) {
		hotels.findViewById(R.id.btn_search).performClick();
		return App.next(HotelSearch.class);
	}

	/** Opens the next calendar and taps day 1 of the month that many months away. */
	private static CalendarAct pickDay(int months) {
		CalendarAct calendar = App.next(CalendarAct.class);
		// Positive months tap right and negative months tap left, once per month.
		for (int i = 0; i < Math.abs(months); i++) {
			calendar.findViewById(months > 0 ? R.id.right : R.id.left).performClick();
		}
		GridView days = (GridView) calendar.findViewById(R.id.calender);
		int first = 0;
		// Skips cells until the one holding "1", the first day of the shown month.
		while (!"1".equals(days.getItemAtPosition(first))) {
			first++;
		}
		shadowOf(days).performItemClick(first);
		return calendar;
	}

	/** Hands a finished screen's result to the one that opened it, which resumes as on a phone. */
	private static void back(Activity caller, Activity child) {
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		ins.callActivityOnPause(caller);
		// Delivers the child's request intent, result code and result intent to the caller between
		// its pause and resume.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ins.callActivityOnResume(caller);
	}

	/** Confirms the alert dialog with that title. */
	private static void confirm(String title) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Fails unless the latest dialog has this title. Its positive button is then pressed and
		// the looper settled.
		assertEquals(title, dialog.getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	private static TextView text(Activity act, int id) {
		return (TextView) act.findViewById(id);
	}

	private static int price(TFlight f) {
		// str2int turns the price text into the int used in the sums.
		return UiUtils.str2int(f.getPrice());
	}
}
