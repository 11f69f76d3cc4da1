/*
 * Tests the question plaza screen against the stub server, reached through a real sign-in at the
 * launcher. setUp waits with settle until the first page is shown and the started calls are
 * answered. The static helpers list, rows, title, scrollToEnd and pull are shared with
 * QuestionRowsTest and work on any activity holding listView_AskList. The tests cover paging and
 * the footer, the three filter tabs, the category link on a row, the category popup, failed and
 * refused loads, and the daily pager.
 */
package com.ixrorex.shouxiner.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.activity.AskPlazaActivity;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.NewAskMessageListActivity;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.AskCategory;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.view.AskListItemPopupWindowView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubapi.StubApiServer;

/** The question plaza against the stub server, signed in as zhang (12 questions, 10 a page). */
@RunWith(RobolectricTestRunner.class)
public class AskPlazaTest {
	/**
	 * A tab number from 1 to 3 maps to TABS[tab - 1].
	 */
	private static final int[] TABS = { R.id.ask_bar_item1, R.id.ask_bar_item2, R.id.ask_bar_item3 };
	private StubApiServer mServer;
	private AskPlazaActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so sessions and data do not carry over between tests.
		mServer = StubApi.start();
		// signs in at the launcher, which opens the plaza
		LoginActivity login = StubApi.signIn("zhang", "zhang123");
		Intent plaza;
		// Loops over the started intents until it reaches the plaza. The loop has no null check,
		// so a launcher that started no plaza ends it with an exception.
		do { // the video guide may follow it
			plaza = shadowOf(login).getNextStartedActivity();
		} while (!AskPlazaActivity.class.getName().equals(plaza.getComponent().getClassName()));
		mActivity = Robolectric.buildActivity(AskPlazaActivity.class, plaza).setup().get();
		// setup() only creates the screen; the first page arrives asynchronously.
		settle(mActivity);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Waits until the first page is shown and the calls the screen started are answered. */
	static void settle(Activity activity) throws Exception {
		final ListView list = list(activity);
		// Waits until the list has an adapter and at least one entry. The first page's rows are
		// then bound.
		StubApi.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		// Then runs the main looper every 20 ms for half a second, so that replies to calls still
		// in flight, such as the banner or dailies, get posted and handled.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listView_AskList)).getRefreshableView();
	}

	static QuestionItemAdapter rows(Activity activity) {
		// The list wraps its rows in a HeaderViewListAdapter because of its header and footer, so
		// the row adapter is unwrapped here.
		return (QuestionItemAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	static String title(Activity activity, int row) {
		return ((Question) rows(activity).getItem(row)).title;
	}

	/** Scrolls the list to its end as the list reports it, then waits for what that loads. */
	static void scrollToEnd(Activity activity) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listView_AskList);
		ListView list = ptr.getRefreshableView();
		// Reports the last entry as the only one visible. For example, with 12 entries the first
		// visible is 11, 1 is visible and the total is 12. Switching to the idle state then
		// triggers the list's end-of-list callback.
		ptr.onScroll(list, list.getCount() - 1, 1, list.getCount());
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(activity);
	}

	/** Pulls the list down to refresh, as the list does on release. */
	@SuppressWarnings("unchecked")
	static PullToRefreshListView pull(Activity activity) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listView_AskList);
		// setRefreshing starts the spinner. The release gesture is not simulated, so the
		// fragment's onRefresh is then called directly, as the list would call it.
		ptr.setRefreshing();
		((PullToRefreshBase.OnRefreshListener<ListView>) activity.getFragmentManager()
				.findFragmentById(R.id.fragment_container)).onRefresh(ptr);
		return ptr;
	}

	/** Opens filter tab (1 to 3) and picks a row of its popup. */
	private void filter(int tab, int position) throws Exception {
		// Clicking a tab opens its popup. Picking a row with the position as its id closes the
		// popup and reloads the list, which settle waits for.
		mActivity.findViewById(TABS[tab - 1]).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(null, position, position);
		assertFalse(popup.isShowing());
		settle(mActivity);
	}

	private String label(int tab) {
		return ((TextView) mActivity.findViewById(TABS[tab - 1]).findViewById(R.id.ask_bar_text)).getText().toString();
	}

	@Test
	public void listsFirstPageThenNextAtTheEndAndFooterOnTheLast() throws Exception {
		// Twelve questions at ten a page: the first page holds 10, and scrolling to the end loads
		// the remaining 2.
		assertEquals(10, rows(mActivity).getCount());
		assertEquals("Talking with children about screen time", title(mActivity, 0)); // the topmost first
		View footer = mActivity.findViewById(R.id.last_item);
		scrollToEnd(mActivity);
		assertEquals(12, rows(mActivity).getCount());
		// The footer stays hidden while a page could still follow.
		assertEquals(View.GONE, footer.getVisibility());
		// The second scroll finds no more questions, so the count stays 12 and the footer shows.
		scrollToEnd(mActivity);
		assertEquals(12, rows(mActivity).getCount());
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Pulling reloads from the first page, which brings the count back to 10 and hides the
		// footer again.
		pull(mActivity);
		StubApi.idleUntil(() -> rows(mActivity).getCount() == 10);
		assertEquals(View.GONE, footer.getVisibility());

		// the new-message banner: zhang has one unread answer
		TextView banner = (TextView) mActivity.findViewById(R.id.new_message_text);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.new_message_layout).getVisibility());
		// The banner text is the string resource formatted with the unread count, here "1".
		assertEquals(mActivity.getString(R.string.activity_ask_new_message, "1"), banner.getText().toString());
		banner.performClick();
		assertEquals(NewAskMessageListActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotAndSortExcludeEachOtherAndAllClearsTheCategory() throws Exception {
		filter(2, 1); // most followed
		assertEquals("关注最多", label(2));
		assertEquals("Talking with children about screen time", title(mActivity, 0));
		assertEquals("How much homework is normal in grade 3?", title(mActivity, 1));
		// Choosing a sort resets the hot tab to its default label, because the two filters exclude
		// each other.
		filter(3, 1); // oldest: the hot filter goes
		assertEquals("最早", label(3));
		assertEquals("热门", label(2));
		assertEquals("How much homework is normal in grade 3?", title(mActivity, 0));
		// Position 0 of the category popup is "all", so position 2 is the second category.
		filter(1, 2); // the second category (Health)
		assertEquals("Health", label(1));
		assertEquals(3, rows(mActivity).getCount());
		assertEquals("Is ten hours of sleep enough for an eight year old?", title(mActivity, 0));
		// Position 0 clears the category: the tab label goes back to its default and the full
		// first page of 10 returns.
		filter(1, 0); // all
		assertEquals("分类", label(1));
		assertEquals(10, rows(mActivity).getCount());
	}

	@Test
	public void fromLinkSwitchesTheCategoryInPlace() throws Exception {
		// A null convertView makes the adapter inflate a new row for position 2.
		View row = rows(mActivity).getView(2, null, list(mActivity)); // "Myopia: how much outdoor time?", Health
		TextView from = (TextView) row.findViewById(R.id.qaitem_from);
		assertEquals("来自 Health", from.getText().toString());
		from.performClick();
		settle(mActivity);
		// Clicking the category link starts no new screen; it applies the category filter on this
		// screen.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertEquals("Health", label(1));
		assertEquals(3, rows(mActivity).getCount());
		// the same view drawn again for a question without a source shows none
		int plain = 0;
		while (((Question) rows(mActivity).getItem(plain)).type != 3) plain++;
		// Passing the old row as convertView makes the adapter reuse it. The same link view must
		// then lose both its text and its click listener.
		assertSame(row, rows(mActivity).getView(plain, row, list(mActivity)));
		assertEquals("", from.getText().toString());
		assertFalse(from.hasOnClickListeners());
	}

	@Test
	public void categoryPopupTakesALongerListTheNextTime() throws Exception {
		// The popup is built directly, without a tab click.
		AskListItemPopupWindowView popup = new AskListItemPopupWindowView(mActivity);
		List<AskCategory> categories = new ArrayList<AskCategory>();
		// On pass 0 the popup shows one category, and on pass 1 it shows two. The row at index i,
		// which is new on each pass, must carry the name "C" + i. This shows that the second show
		// takes the longer list.
		for (int i = 0; i < 2; i++) {
			categories.add(new AskCategory());
			categories.get(i).name = "C" + i;
			popup.showTitleWindow((LinearLayoutAskBarView) mActivity.findViewById(R.id.mLBV_ToolBar),
					(parent, view, position, id) -> {}, null, categories);
			ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.listView);
			View last = items.getAdapter().getView(i, null, items);
			assertEquals("C" + i, ((TextView) last.findViewById(R.id.text1)).getText().toString());
			// Picking the new row closes the popup before the next pass shows it again.
			items.performItemClick(null, i, i);
		}
	}

	@Test
	public void failedPageIsAskedForAgainAndARefusedPullEndsTheSpinner() throws Exception {
		// With the server down, the request for the second page fails and the count stays at 10.
		mServer.stop(); // no server: the next page fails
		scrollToEnd(mActivity);
		// A restarted server has no session, so the test logs in again before retrying.
		mServer = StubApi.start();
		StubApi.Reply<ApiResult> login = new StubApi.Reply<ApiResult>();
		AppService.getInstance().loginAsync("zhang", "zhang123", false, login);
		login.get();
		// The same end-of-list scroll asks again for the page that failed, and the count reaches
		// 12.
		scrollToEnd(mActivity);
		assertEquals(12, rows(mActivity).getCount());

		mServer.stop();
		mServer = StubApi.start(); // a new server knows no session: refused
		// The pull goes to a server without a session, so it is refused. The spinner must still
		// stop and the refusal is shown as a toast.
		final PullToRefreshListView ptr = pull(mActivity);
		StubApi.idleUntil(() -> !ptr.isRefreshing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dailiesShowAtMostFourPagesAndTurnByThemselves() throws Exception {
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.daily_viewpager);
		// The pager holds 4 pages, matching 4 children in daily_layout, even if more dailies
		// exist.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((android.view.ViewGroup) mActivity.findViewById(R.id.daily_layout)).getChildCount());
		// Four seconds of clock time is enough for the pager to turn from page 0 to page 1 by
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		mActivity.findViewById(R.id.more_daily).performClick();
		assertEquals(DailyActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}
}
