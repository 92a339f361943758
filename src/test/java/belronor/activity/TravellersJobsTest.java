/*
 * Tests the travellers tab end to end under Robolectric. Each test starts the app, opens the map
 * screen through openMap, then acts on it with synthetic touches, dialog item clicks and activity
 * results delivered by hand. It then checks what the map draws, what its pop-up or chooser lists,
 * and which screen is started. The fields map and view are set by openMap(Home) and read by every
 * touch and query helper, so openMap must come first in each test. Positions are built with at,
 * which turns degrees into the integer micro-degrees GeoPoint uses.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import txke.resource.SResources;

/**
 * The travellers tab: the map, moving it to a city, its markers, the
 * list mode and the user search, against the seed's people: in Beijing 导游小李 alone,
 * 安妮 and 阿菲 on one spot, 老鲍 further out; in Hangzhou 大牛, 猫猫 and 龙井茶庄; in Shanghai 小夏,
 * offline. With me they are ten, nine of them online.
 */
@RunWith(RobolectricTestRunner.class)
public class TravellersJobsTest {

	/**
	 * Positions of the seed's people, converted by at. A tap at BOB only reveals his pop-up once
	 * the map has been dragged there. DAN and EVE belong to other cities and are reached through
	 * the city chooser.
	 */
	private static final GeoPoint GUIDE = at(39.9163, 116.3972), ANNE = at(39.9042, 116.4074), BOB = at(39.9990, 116.2755),
			DAN = at(30.2741, 120.1551), EVE = at(31.2304, 121.4737);
	/** The middle of the block (x 820, y 995 of the stand-in's grid) that holds 安妮 and 阿菲. */
	private static final GeoPoint ANNE_BLOCK = at(39.91, 116.41);

	/**
	 * The map screen opened by the latest openMap; null until then, so every helper that reads it
	 * needs openMap first.
	 */
	private PiaoHomepage map;
	/**
	 * The MapView of that screen. Taps and drags turn positions into pixels through its
	 * projection, so it must belong to the screen in map.
	 */
	private MapView view;

	@Before
	public void setUp() throws Exception {
		// The user's place is a static too, which a new process starts without.
		SResources.m_userLocation = null;
		// Runs before every test, after the location reset, so each test meets the server
		// App.server prepares even if an earlier test stopped it.
		App.server();
	}

	/** The replies still under way reach this test's screens, not the start of the next test. */
	@After
	public void tearDown() {
		App.settle();
	}

	// ---------------------------------------------------------------- the map

	@Test
	public void mapShowsTravellersAroundMeAndWhereverItIsDragged() {
		openMap();
		// The count is online/total and is empty until the first people arrive, which openMap
		// already waited for.
		assertEquals("9/10", count());
		assertTrue(shows(GUIDE, "导游小李"));
		// The guide's pop-up shows a role text beside the name.
		assertTrue(App.texts(map).contains("导游"));
		// Before any drag, a tap at this spot opens no pop-up with his name.
		assertFalse(shows(BOB, "老鲍"));

		drag(BOB);
		// Travellers for the new area arrive asynchronously after the drag, so the check is polled
		// rather than asserted at once.
		App.waitFor(() -> shows(BOB, "老鲍"));
	}

	@Test
	public void zoomLevelsShowPeopleHeadCountsOrNothing() {
		openMap();
		// Item 1 of the zoom dialog is level 12, where the map draws head counts as text instead
		// of markers.
		zoom(1);
		assertEquals(12, view.getZoomLevel());
		// The shared spot's block is drawn with the count 2.
		App.waitFor(() -> drawn().contains("2"));

		// A tap on a head-count block zooms in to 15 and centres on the block's middle.
		tap(ANNE_BLOCK);
		assertEquals(15, view.getZoomLevel());
		// A tolerance of 10 micro-degrees absorbs rounding between pixels and coordinates.
		assertEquals(ANNE_BLOCK.getLatitudeE6(), view.getMapCenter().getLatitudeE6(), 10);
		assertEquals(ANNE_BLOCK.getLongitudeE6(), view.getMapCenter().getLongitudeE6(), 10);
		assertEquals(Arrays.asList("安妮", "阿菲"), chooser(ANNE));

		// Item 0 is level 9, where nothing is drawn and a tap opens no chooser.
		zoom(0);
		assertEquals(9, view.getZoomLevel());
		assertTrue(drawn().isEmpty());
		assertTrue(chooser(ANNE).isEmpty());
	}

	@Test
	public void hidingOfflineTravellersAndReturningToMe() {
		openMap();
		// The third province row and its first city; the wait below shows this brings EVE's city
		// into view.
		chooseCity(2, 0);
		App.waitFor(() -> shows(EVE, "小夏"));

		// The online toggle drops offline people: the count loses its total and the offline marker
		// no longer opens a pop-up. A second click restores both.
		map.findViewById(R.id.map_online).performClick();
		assertEquals("9", count());
		assertFalse(shows(EVE, "小夏"));
		map.findViewById(R.id.map_online).performClick();
		assertEquals("9/10", count());
		assertTrue(shows(EVE, "小夏"));

		// The my-location button centres exactly on the stored location, so no tolerance is used
		// here.
		map.findViewById(R.id.map_mylocation).performClick();
		assertEquals(SResources.m_userLocation.getLatitudeE6(), view.getMapCenter().getLatitudeE6());
		assertEquals(SResources.m_userLocation.getLongitudeE6(), view.getMapCenter().getLongitudeE6());
		App.waitFor(() -> shows(SResources.m_userLocation, "我"));
	}

	@Test
	public void blockCacheServesTheMapOfflineUntilItIsOld() {
		openMap();
		// A second launch finds the location unchanged, so the map keeps its cache; then the network goes.
		Home home = App.start();
		App.settle();
		// From here on requests fail, so whatever the map shows next must come from its cache
		// file.
		StubServer.stop();

		openMap(home);
		App.waitFor(() -> count().length() > 0);
		assertEquals("9/10", count());
		assertTrue(shows(SResources.m_userLocation, "我"));

		// Backdates the per-user cache file by five hours (5 × 3,600,000 ms). With the server
		// still down, the map then shows no count and no own marker, so a cache this old is not
		// used.
		new File(home.getFilesDir(), SResources.CurUserName + "/tlrcache").setLastModified(System.currentTimeMillis() - 5 * 3600000L);
		openMap(home);
		App.settle();
		assertEquals("", count());
		assertFalse(shows(SResources.m_userLocation, "我"));
	}

	// ---------------------------------------------------------------- another city

	@Test
	public void chosenCityRecentresTheMapAndLoadsItsTravellers() {
		openMap();
		// Province row 5, city 0 centres the map on 30.27, 120.16 exactly, i.e. 30270000 and
		// 120160000 micro-degrees.
		chooseCity(5, 0);
		assertEquals(30270000, view.getMapCenter().getLatitudeE6());
		assertEquals(120160000, view.getMapCenter().getLongitudeE6());
		App.waitFor(() -> shows(DAN, "大牛"));
	}

	@Test
	public void cityChoiceWantsACityAndTheBackKeyStepsOut() {
		openMap();
		map.findViewById(R.id.map_choosecity).performClick();
		CityAct city = App.next(CityAct.class);
		ListView list = (ListView) city.findViewById(R.id.listview_citys);
		// A province click only opens its cities. Submitting before a city is picked toasts and
		// keeps the screen.
		shadowOf(list).performItemClick(5);
		city.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());

		// The first back steps from the cities to the provinces, whose first row returns. Only the
		// second back finishes, with RESULT_CANCELED.
		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("北京", list.getAdapter().getItem(0));
		assertFalse(city.isFinishing());
		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(city).getResultCode());
	}

	// ---------------------------------------------------------------- markers

	@Test
	public void tapOnASharedSpotOffersAChooserThatOpensThePerson() {
		openMap();
		// Two people share this pixel, so the tap opens the chooser dialog instead of a single
		// pop-up.
		tap(ANNE);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择用户", shadowOf(chooser).getTitle());
		ListView list = (ListView) chooser.findViewById(R.id.listview_map);
		assertEquals(Arrays.asList("安妮", "阿菲"), rows(list, R.id.mappop_name));

		// Row 1 is the second person. The started intent carries username, nickname and avatar URL
		// extras.
		shadowOf(list).performItemClick(1);
		Intent other = App.started();
		assertEquals(CenterOther.class.getName(), other.getComponent().getClassName());
		assertEquals("fay", other.getStringExtra("username"));
		assertEquals("阿菲", other.getStringExtra("nickname"));
		// Only the path tail of the avatar URL is checked, so the host may differ.
		assertTrue(other.getStringExtra("avatarid").endsWith("/pic/id_109_1.jpg"));
	}

	@Test
	public void popupActionOpensMyCentreOrTheAttachedBlog() {
		openMap();
		// At start the pop-up is the user's own, and its action opens the personal centre.
		assertTrue(shows(SResources.m_userLocation, "我"));
		map.findViewById(R.id.mappop_action).performClick();
		assertEquals(CenterPersonal.class.getName(), App.started().getComponent().getClassName());

		// The guide's pop-up shows a blog title. Its action opens that blog, whose id is read from
		// the static blog field of the started screen.
		assertTrue(shows(GUIDE, "导游小李"));
		assertTrue(App.texts(map).contains("五一长城徒步两日游，慕田峪进箭扣出，营地过夜"));
		map.findViewById(R.id.mappop_action).performClick();
		assertEquals(BlogOrganizedtourText.class.getName(), App.started().getComponent().getClassName());
		assertEquals("1", BlogOrganizedtourText.blog.getId());
	}

	// ---------------------------------------------------------------- list mode

	@Test
	public void listModeRowOpensThatTravellersPage() {
		ListView rows = (ListView) openList().findViewById(R.id.listview_tlr);
		// The row is found by nickname, so the click does not depend on list order.
		shadowOf(rows).performItemClick(rows(rows, R.id.txt_nickname).indexOf("安妮"));
		Intent other = App.started();
		assertEquals(CenterOther.class.getName(), other.getComponent().getClassName());
		assertEquals("anne", other.getStringExtra("username"));
	}

	@Test
	public void listModeLoadsTheNextPageAtTheEndAndOpensOnlyPeoplesPages() {
		ListView rows = (ListView) openList().findViewById(R.id.listview_tlr);
		assertTrue(rows(rows, R.id.txt_nickname).contains("安妮"));
		// This name is not on the first page; it only appears after the next page loads.
		assertFalse(rows(rows, R.id.txt_nickname).contains("龙井茶庄"));
		// Selecting the last row and then reporting the idle scroll state (0) is what asks for the
		// next page.
		rows.setSelection(rows.getCount() - 1);
		App.settle();
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, 0);
		App.waitFor(() -> rows(rows, R.id.txt_nickname).contains("龙井茶庄"));

		// My own row opens my centre rather than another user's page.
		shadowOf(rows).performItemClick(rows(rows, R.id.txt_nickname).indexOf(SResources.userinfo.getNickname()));
		assertEquals(CenterPersonal.class.getName(), App.started().getComponent().getClassName());
		// The row of this nickname starts nothing, so no next activity is recorded.
		shadowOf(rows).performItemClick(rows(rows, R.id.txt_nickname).indexOf("小飘"));
		App.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- user search

	@Test
	public void userSearchFindsPeopleByNickname() {
		// The text matches part of a nickname, and exactly one person has it.
		ListView found = (ListView) searchUsers(openList(), "安").findViewById(R.id.listview_contact);
		assertEquals(Arrays.asList("安妮"), rows(found, R.id.txt_nickname));
		shadowOf(found).performItemClick(0);
		Intent other = App.started();
		assertEquals(CenterOther.class.getName(), other.getComponent().getClassName());
		assertEquals("anne", other.getStringExtra("username"));
	}

	@Test
	public void searchedAccountIsRememberedAndALongPressDeletesIt() {
		TlrListMode list = openList();
		// Searching by account name returns that person's nickname and stores the query in the
		// search history.
		assertEquals(Arrays.asList("老鲍"), rows((ListView) searchUsers(list, "bob").findViewById(R.id.listview_contact), R.id.txt_nickname));

		BlogSearch search = openSearch(list);
		ListView history = (ListView) search.findViewById(R.id.listview_history);
		assertEquals(Arrays.asList("bob"), rows(history, R.id.title));
		// Tapping a history row puts its text back in the search field.
		shadowOf(history).performItemClick(0);
		assertEquals("bob", ((TextView) search.findViewById(R.id.edit_search)).getText().toString());

		// The long-press listener is called directly on the first row; confirming the dialog must
		// empty the history.
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除搜索历史", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> history.getCount() == 0);
		// A freshly opened search screen also shows no history, so the deletion outlives the
		// screen.
		assertEquals(0, ((ListView) openSearch(list).findViewById(R.id.listview_history)).getCount());
	}

	@Test
	public void noMatchShowsThePromptAndMyOwnRowOpensMyCentre() {
		TlrListMode list = openList();
		// A search with no match shows the prompt and hides the list.
		UserSearchResultActivity none = searchUsers(list, "无此人");
		assertEquals(View.VISIBLE, none.findViewById(R.id.txt_prompt).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.listview_contact).getVisibility());

		// Searching my own account name lists my row, which opens my centre.
		ListView mine = (ListView) searchUsers(list, SResources.CurUserName).findViewById(R.id.listview_contact);
		shadowOf(mine).performItemClick(0);
		assertEquals(CenterPersonal.class.getName(), App.started().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- steps

	private static GeoPoint at(double lat, double lng) {
		// Rounds degrees to micro-degrees, e.g. 39.9163 becomes 39916300.
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	/** Starts the app, opens the 漂 tab and waits for the first people. */
	private void openMap() {
		openMap(App.start());
		// The count stays empty until the first people arrive, so a non-empty count marks a loaded
		// map.
		App.waitFor(() -> count().length() > 0);
	}

	/** Opens the 漂 tab from Home. */
	private void openMap(Home home) {
		home.findViewById(R.id.ib_piao).performClick();
		// App.next gives the activity the click started. Both fields are replaced, so the helpers
		// act on this screen from now on.
		map = App.next(PiaoHomepage.class);
		view = (MapView) map.findViewById(R.id.map_view);
	}

	/** The online/total count of the map, once the first people arrived. */
	private String count() {
		return ((TextView) map.findViewById(R.id.text_count)).getText().toString();
	}

	private void touch(int action, Point p) {
		// Down time and event time are both now, with no meta state.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
	}

	private void tap(GeoPoint at) {
		// The projection gives the point's current pixel, so the tap follows any earlier pan or
		// zoom.
		Point p = view.getProjection().toPixels(at, null);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
	}

	/** Drags the point to the middle of the map. */
	private void drag(GeoPoint at) {
		// The move and the up both land at the middle, so the map pans by the vector from the
		// point to the centre.
		Point middle = new Point(view.getWidth() / 2, view.getHeight() / 2);
		touch(MotionEvent.ACTION_DOWN, view.getProjection().toPixels(at, null));
		touch(MotionEvent.ACTION_MOVE, middle);
		touch(MotionEvent.ACTION_UP, middle);
	}

	/** Whether a tap on the point opens the pop-up of the named person. */
	private boolean shows(GeoPoint at, String name) {
		// The tap may leave a pop-up or chooser open, and the result depends on every text the map
		// screen shows.
		tap(at);
		return App.texts(map).contains(name);
	}

	/** Taps the point and returns whom the chooser offers, closing it; none when no chooser opens. */
	private List<String> chooser(GeoPoint at) {
		tap(at);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog yet, or a latest dialog that is already closed from an earlier tap, means this
		// tap opened no chooser.
		if (dialog == null || !dialog.isShowing()) {
			return new ArrayList<String>();
		}
		// Closed before reading; its list view is still looked up from the dialog afterwards.
		dialog.dismiss();
		return rows((ListView) dialog.findViewById(R.id.listview_map), R.id.mappop_name);
	}

	/** The texts the map draws: the head counts at city zoom. */
	private List<String> drawn() {
		List<String> texts = new ArrayList<String>();
		// Draws into an off-screen bitmap through a Canvas whose drawText(String, float, float,
		// Paint) records the text instead of painting. Texts drawn through other overloads are not
		// collected.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Picks an item of the zoom dialog: 0 for level 9, 1 for 12, 2 for 15. */
	private void zoom(int item) {
		map.findViewById(R.id.map_zoom).performClick();
		// The latest dialog is the zoom dialog the click just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Chooses the city by the positions of its province and of it in the city screen. */
	private void chooseCity(int province, int city) {
		map.findViewById(R.id.map_choosecity).performClick();
		CityAct cities = App.next(CityAct.class);
		ListView list = (ListView) cities.findViewById(R.id.listview_citys);
		shadowOf(list).performItemClick(province);
		// Cities arrive after the province click, so this waits until row city exists.
		App.waitFor(() -> list.getChildCount() > city);
		list.getChildAt(city).performClick();
		cities.findViewById(R.id.btn_submit).performClick();
		// The city screen's result is handed to the map by hand, so the map's result handling sees
		// the chosen city.
		shadowOf(map).receiveResult(cities.getIntent(), Activity.RESULT_OK, shadowOf(cities).getResultIntent());
	}

	/** Opens the list mode from the map and waits for its first page. */
	private TlrListMode openList() {
		openMap();
		map.findViewById(R.id.tlr_expand).performClick();
		TlrListMode list = App.next(TlrListMode.class);
		ListView rows = (ListView) list.findViewById(R.id.listview_tlr);
		// A first page with at least one row marks the list as loaded.
		App.waitFor(() -> rows.getCount() > 0);
		return list;
	}

	private BlogSearch openSearch(TlrListMode list) {
		list.findViewById(R.id.btn_search).performClick();
		return App.next(BlogSearch.class);
	}

	/** Searches users for the text and waits for the answer. */
	private UserSearchResultActivity searchUsers(TlrListMode list, String text) {
		BlogSearch search = openSearch(list);
		((TextView) search.findViewById(R.id.edit_search)).setText(text);
		search.findViewById(R.id.imgbtn_search).performClick();
		UserSearchResultActivity found = App.next(UserSearchResultActivity.class);
		View prompt = found.findViewById(R.id.txt_prompt), rows = found.findViewById(R.id.listview_contact);
		// Waits until exactly one of prompt and list is GONE. That is the finished state, either
		// "no match" or results.
		App.waitFor(() -> (prompt.getVisibility() == View.GONE) != (rows.getVisibility() == View.GONE));
		return found;
	}

	/** The text each row of the list shows in the view of the given id. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row view is built afresh from the adapter with no view to reuse, so rows off
			// screen are included. Every row must hold a TextView with the given id.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}
}
