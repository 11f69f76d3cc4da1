/*
 * Tests AskOtherActivity, which lists one user's questions, and the question rows it shares with
 * the plaza. The settle, rows and list helpers come from AskPlazaTest. setUp logs in as zhang
 * directly through AppService, without going through the launcher. open builds the screen for a
 * uid and waits for its first page. The tests cover another user's list, a refused refresh, an
 * empty list, following, the answer editor, opening a question's details, deleting with a confirm,
 * and a voice answer.
 */
package com.ixrorex.shouxiner.fragment;

import static com.ixrorex.shouxiner.fragment.AskPlazaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.activity.AskOtherActivity;
import com.ixrorex.shouxiner.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.QuestionOtherList;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubapi.StubApiServer;

/** A user's questions and the question rows, signed in as zhang (uid 1001). */
@RunWith(RobolectricTestRunner.class)
public class QuestionRowsTest {
	private StubApiServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StubApi.start();
		StubApi.Reply<ApiResult> login = new StubApi.Reply<ApiResult>();
		AppService.getInstance().loginAsync("zhang", "zhang123", false, login);
		// The login has to finish before any screen is opened, or the list calls would run without
		// a session.
		login.get();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static Activity open(long uid) throws Exception {
		// The uid extra selects whose questions are listed.
		Intent intent = new Intent().putExtra("EXTRA_DATA_UID", uid);
		Activity activity = Robolectric.buildActivity(AskOtherActivity.class, intent).setup().get();
		settle(activity);
		return activity;
	}

	private static View row(Activity activity, int position) {
		// Each call inflates a new row bound to the current item, so clicks reach the adapter's
		// current data.
		return rows(activity).getView(position, null, list(activity));
	}

	@Test
	public void usersQuestionsShowTheSupportCountAndEndWithTheirOnlyPage() throws Exception {
		// User 1002 has 6 questions, all on one page, and a support count of 2.
		Activity activity = open(1002);
		assertEquals("2", ((TextView) activity.findViewById(R.id.support_count)).getText().toString());
		assertEquals(6, rows(activity).getCount());
		// The delete button is hidden on questions the signed-in user did not ask.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.qaitem_delete).getVisibility()); // not zhang's
		// With only one page, scrolling to the end loads nothing and shows the footer.
		scrollToEnd(activity);
		assertEquals(6, rows(activity).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.last_item).getVisibility());
	}

	@Test
	public void refusedRefreshEndsTheSpinner() throws Exception {
		Activity activity = open(1002);
		mServer.stop();
		// A restarted server has no session, so the pull below is refused.
		mServer = StubApi.start(); // a new server knows no session
		final PullToRefreshListView ptr = pull(activity);
		StubApi.idleUntil(() -> !ptr.isRefreshing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userWithoutQuestionsShowsTheEmptyRow() throws Exception {
		ListView list = list(open(2001));
		// A user with no questions gets an EmptyAdapter in place of QuestionItemAdapter inside the
		// header wrapper.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof EmptyAdapter);
	}

	@Test
	public void rowFollowsOnceOpensTheEditorAndTheDetailWhoseResultDeletesIt() throws Exception {
		Activity activity = open(1001);
		assertEquals("Drawing contest theme ideas", ((Question) rows(activity).getItem(0)).title);
		// The first follow raises followCount from 0 to 1, and the row's label shows the new
		// count.
		row(activity, 0).findViewById(R.id.qaitem_follow).performClick();
		StubApi.idleUntil(() -> ((Question) rows(activity).getItem(0)).followCount == 1);
		assertEquals("关注 1", ((TextView) row(activity, 0).findViewById(R.id.qaitem_follow)).getText().toString());
		// A second follow is refused by the server, shown as a toast, and the count stays 1.
		row(activity, 0).findViewById(R.id.qaitem_follow).performClick();
		StubApi.idleUntil(() -> "你已经关注了这个问题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((Question) rows(activity).getItem(0)).followCount);

		row(activity, 1).findViewById(R.id.qaitem_answerbtn).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAskAnswerEditActivity.class.getName(), editor.getComponent().getClassName());

		// The row body opens the details for a result, carrying question id 9.
		row(activity, 1).findViewById(R.id.qaitem_layout).performClick();
		Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AskQuestionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(9L, details.getLongExtra("EXTRA_DATA_QUESTIONID", 0));
		// A RESULT_OK result drops that question from the list, taking it from 4 rows to 3, and
		// the next question moves up to row 1.
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
		assertEquals(3, rows(activity).getCount());
		assertEquals("Reading log: daily or weekly?", ((Question) rows(activity).getItem(1)).title);
	}

	@Test
	public void ownQuestionIsDeletedOnlyAfterTheConfirmAlsoOnTheServer() throws Exception {
		Activity activity = open(1001);
		row(activity, 0).findViewById(R.id.qaitem_delete).performClick();
		// Cancelling the dialog leaves all 4 rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_cancel).performClick();
		assertEquals(4, rows(activity).getCount());

		row(activity, 0).findViewById(R.id.qaitem_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		((ListView) confirm.findViewById(R.id.select_list)).performItemClick(null, 0, 0);
		assertEquals(3, rows(activity).getCount());
		// Then polls the server's own list for user 1001 (page 0, 10 a page, -1 as the last
		// argument) until its total is also 3, which shows the delete reached the server.
		StubApi.idleUntil(() -> {
			StubApi.Reply<ApiDataResult<QuestionOtherList>> reply = new StubApi.Reply<ApiDataResult<QuestionOtherList>>();
			AppService.getInstance().getUserQuestionList(1001, 0, 10, -1, reply);
			return reply.get().data.totalRecordCount == 3;
		});
	}

	@Test
	public void voiceAnswerDownloadsAndPlaysWithTheRowAnimated() throws Exception {
		// Every media source gets a duration of 2000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity activity = open(1002);
		Question question = (Question) rows(activity).getItem(3);
		assertEquals("Which musical instrument to start with?", question.title);
		final Question.AudioInfo audio = question.hotAnswer.audio;
		View row = row(activity, 3);
		row.findViewById(R.id.voice_answer).performClick();
		// The click downloads the audio; filePath is set once the file is saved.
		StubApi.idleUntil(() -> audio.filePath != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The saved file has the full 4806 bytes.
		assertEquals(4806, new java.io.File(audio.filePath).length());
		View icon = row.findViewById(R.id.voice_answer_icon);
		// While it plays, the icon's background is an animation.
		assertTrue(icon.getBackground() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // played to its end
		// After 3 seconds the 2000 ms clip has ended, and the icon goes back to the static
		// expert_voice_answer_icon_3 drawable.
		assertEquals(R.drawable.expert_voice_answer_icon_3, shadowOf(icon.getBackground()).getCreatedFromResId());
	}
}
