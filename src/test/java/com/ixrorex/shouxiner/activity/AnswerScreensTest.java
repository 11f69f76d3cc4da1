/*
 * Each test starts a fresh stub server and signs in through AppService before any screen is built.
 * It then drives the views with clicks and key events and runs the main looper through
 * StubApi.idleUntil until the server's replies have been handled. started() picks up the activity
 * that an earlier start call recorded with the application and builds it with that intent. Checks
 * cover both the screen and the server: the answer and question helpers re-read data through
 * AppService, so a vote or reply is shown to have reached the server and not only the view.
 */
package com.ixrorex.shouxiner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.StubApi.Reply;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.AskNewMessage;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.QuestionAnswer;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import stubapi.StubApiServer;

/**
 * The new-message list, the answer detail and the answer editor, through their screens against the stub API server,
 * signed in as zhang (uid 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerScreensTest {
	/**
	 * A new server per test, stopped in tearDown, so each test begins from the seed data and the
	 * port is freed.
	 */
	private StubApiServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = StubApi.start();
		mApp = RuntimeEnvironment.getApplication();
		Reply<ApiResult> login = new Reply<ApiResult>();
		AppService.getInstance().loginAsync("zhang", "zhang123", false, login);
		// A result code of 0 is the successful sign-in these tests need; Reply.get throws if the
		// call reported an error.
		assertEquals(0, login.get().resultCode);
		// Grants the microphone permission that the recording tests use.
		shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Takes the next recorded activity start, fails if it is for another class, and builds that
	 * class with the same intent, so its extras arrive; setup runs create, start and resume. A
	 * start must have been recorded since the last call, because getNextStartedActivity returns
	 * null otherwise.
	 */
	private <T extends Activity> T started(Class<T> cls) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Builds a new-message item of question type: subType picks the event, id holds the question
	 * and subId the answer.
	 */
	private static AskNewMessage message(int subType, long questionId, long answerId) {
		AskNewMessage m = new AskNewMessage();
		m.type = AskNewMessage.ASK_TYPE_QUESTION;
		m.subType = subType;
		m.id = questionId;
		m.subId = answerId;
		return m;
	}

	/**
	 * Reads the answer back from the server through the client itself and waits for the reply on
	 * the main looper.
	 */
	private static QuestionAnswer answer(long id) throws Exception {
		Reply<ApiDataResult<QuestionAnswer>> reply = new Reply<ApiDataResult<QuestionAnswer>>();
		AppService.getInstance().getQuestionAnswerDetails(id, reply);
		return reply.get().data;
	}

	private static Question question(long id) throws Exception {
		Reply<ApiDataResult<Question>> reply = new Reply<ApiDataResult<Question>>();
		AppService.getInstance().getQuestionDetailsAsync(id, reply);
		return reply.get().data;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The view turning visible is taken as the sign that the screen has loaded its data; idleUntil
	 * fails after 10 s.
	 */
	private static void waitFor(Activity a, final int id) throws Exception {
		final View view = a.findViewById(id);
		StubApi.idleUntil(() -> view.getVisibility() == View.VISIBLE);
	}

	@Test
	public void detailShowsATextAnswerAndVotesOnce() throws Exception {
		// An array, so the lambda passed below can set it.
		final boolean[] told = new boolean[1];
		// The last argument is called once the vote is done, and the test waits on it after the
		// click.
		NewAskAnsComDetialActivity.start(mApp, message(AskNewMessage.ASK_TYPE_QUESTION_SUPPORTED, 2, 103), true,
				() -> told[0] = true);
		NewAskAnsComDetialActivity a = started(NewAskAnsComDetialActivity.class);
		waitFor(a, R.id.asncom_expert_content);
		assertEquals("Ten to eleven hours is right at that age.", text(a, R.id.asncom_expert_content));
		ViewGroup avatars = a.findViewById(R.id.support_img_body);
		// Answer 103 has one voter before the test, so one avatar is shown.
		assertEquals(1, avatars.getChildCount());

		a.findViewById(R.id.asncom_count).performClick();
		StubApi.idleUntil(() -> told[0]);
		// After the vote, the avatars, the count text and the server all show 2.
		assertEquals(2, avatars.getChildCount());
		assertEquals("2" + a.getString(R.string.news_support_number), text(a, R.id.support_text));
		assertEquals(2, answer(103).agreeCount);
		// A second tap is refused on the screen with the "can't agree again" toast.
		a.findViewById(R.id.asncom_count).performClick();
		assertEquals(a.getString(R.string.activity_ask_question_cant_agree_again), ShadowToast.getTextOfLatestToast());

		// Tapping the supporters row opens the supporter list, which holds one row per voter, 2
		// here.
		a.findViewById(R.id.ascom_support_body).performClick();
		ListView users = started(SupportUsersActivity.class).findViewById(R.id.list);
		assertEquals(2, users.getAdapter().getCount());
	}

	@Test
	public void detailLoadsAVoiceAnswerByIdAndPlaysIt() throws Exception {
		// The shadow media player reports 3000 ms for any source, so playback can start without
		// real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Opened through a scheme argument carrying answer id 102, not through a new-message item.
		Intent intent = new Intent(mApp, NewAskAnsComDetialActivity.class)
				.putExtra("command_argument", new CommandArgument("shouxiner://askanswer?id=102"));
		NewAskAnsComDetialActivity a = Robolectric.buildActivity(NewAskAnsComDetialActivity.class, intent).setup().get();
		waitFor(a, R.id.voice_answer_layout);
		// A voice answer shows the voice layout and hides the text content.
		assertEquals(View.GONE, a.findViewById(R.id.asncom_normal_content).getVisibility());
		final View icon = a.findViewById(R.id.voice_answer_icon);
		a.findViewById(R.id.voice_answer).performClick();
		// Playback swaps the icon's background for an AnimationDrawable, which the test waits for
		// and checks is running.
		StubApi.idleUntil(() -> icon.getBackground() instanceof AnimationDrawable);
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
	}

	@Test
	public void detailSendsAReplyOnEnter() throws Exception {
		NewAskAnsComDetialActivity.start(mApp, message(AskNewMessage.ASK_TYPE_QUESTION_SUBTYPE_ANSWERED, 2, 103), true, null);
		NewAskAnsComDetialActivity a = started(NewAskAnsComDetialActivity.class);
		waitFor(a, R.id.asncom_bottom);
		EditText edit = a.findViewById(R.id.asncom_edittext);
		edit.setText("Thanks!");
		// Enter sends the reply, and the field is already empty before the looper runs, so
		// clearing it happens during the key event itself.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("", edit.getText().toString());
		// The award dialog appearing shows the reply was accepted; question 2 then counts 3
		// answers.
		StubApi.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoviceTaskDialog);
		assertEquals(3, question(2).answerCount);
	}

	@Test
	public void voteGuards() throws Exception {
		// one's own answer: refused on the screen
		NewAskAnsComDetialActivity.start(mApp, message(AskNewMessage.ASK_TYPE_QUESTION_SUBTYPE_ANSWERED, 1, 102));
		// Started with no listener; the refusal comes from the screen, since answer 102 keeps 0
		// votes below.
		NewAskAnsComDetialActivity a = started(NewAskAnsComDetialActivity.class);
		waitFor(a, R.id.voice_answer_layout);
		a.findViewById(R.id.asncom_count).performClick();
		assertEquals(a.getString(R.string.activity_ask_question_cant_agree_self), ShadowToast.getTextOfLatestToast());
		// an answer voted for earlier
		NewAskAnsComDetialActivity.start(mApp, message(AskNewMessage.ASK_TYPE_QUESTION_SUBTYPE_ANSWERED, 1, 101), true, null);
		a = started(NewAskAnsComDetialActivity.class);
		waitFor(a, R.id.asncom_expert_content);
		a.findViewById(R.id.asncom_count).performClick();
		assertEquals(a.getString(R.string.activity_ask_question_cant_agree_again), ShadowToast.getTextOfLatestToast());
		// Neither refused vote reaches the server: 102 stays at 0 and 101 at 2.
		assertEquals(0, answer(102).agreeCount);
		assertEquals(2, answer(101).agreeCount);
	}

	private NewAskAnswerEditActivity editor(long questionId) {
		// A plain host activity gives start() an activity to launch from; the editor is then built
		// from the intent the host recorded.
		Activity host = Robolectric.setupActivity(Activity.class);
		NewAskAnswerEditActivity.start(host, questionId, "title");
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(NewAskAnswerEditActivity.class, intent).setup().get();
	}

	/** Sends and confirms the award dialog (zhang's first answer); the editor finishes with RESULT_OK. */
	private static void sendAndFinish(NewAskAnswerEditActivity e) throws Exception {
		// performClick returns whether a click listener ran, so an assertFalse elsewhere means the
		// editor left the send button with no action.
		assertTrue(e.findViewById(R.id.title_right).performClick());
		StubApi.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoviceTaskDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		assertTrue(e.isFinishing());
		// checkNeedFlushResult is given request code 1 and the editor's result code, and must
		// report that the caller should refresh.
		assertTrue(NewAskAnswerEditActivity.checkNeedFlushResult(1, shadowOf(e).getResultCode()));
	}

	@Test
	public void editorSendsATextAnswer() throws Exception {
		NewAskAnswerEditActivity e = editor(5);
		EditText edit = e.findViewById(R.id.ansedit_edit);
		// Text made only of spaces counts as empty, so there is nothing to send.
		edit.setText("   ");
		assertFalse(e.findViewById(R.id.title_right).performClick());
		edit.setText("Piano first.");
		sendAndFinish(e);
		assertEquals(2, question(5).answerCount);
	}

	/** Records for the given seconds, the microphone's file supplied, and stops; returns the file. */
	private static File record(NewAskAnswerEditActivity e, int seconds) throws Exception {
		e.findViewById(R.id.record_btn).performClick();
		// idleFor moves the looper clock forward, so the recorder's timing sees this many seconds
		// pass between the two taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// The target file is read from the editor's private field. Under Robolectric the recorder
		// writes no audio, so the sample is copied there before the second tap stops recording.
		Field field = NewAskAnswerEditActivity.class.getDeclaredField("mAudioFile");
		field.setAccessible(true);
		File file = (File) field.get(e);
		Files.copy(new File("stubs/media/hello.amr").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		e.findViewById(R.id.record_btn).performClick();
		return file;
	}

	@Test
	public void editorRecordsPreviewsDeletesAndSendsAVoiceAnswer() throws Exception {
		// 4000 ms for any source, which the preview shows as 4".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		NewAskAnswerEditActivity e = editor(5);
		e.findViewById(R.id.switch_audio).performClick();
		File first = record(e, 4);
		assertTrue(e.findViewById(R.id.voice_answer).isShown()); // the preview to play
		assertEquals("4\"", text(e, R.id.voice_answer_time));
		e.findViewById(R.id.voice_answer).performClick();
		assertTrue(e.findViewById(R.id.voice_answer_icon).getBackground() instanceof AnimationDrawable);

		e.findViewById(R.id.voice_delete).performClick();
		// The confirmation dialog's right button confirms: the file is deleted, the preview
		// hidden, and send has no action again.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		assertFalse(first.exists());
		assertEquals(View.GONE, e.findViewById(R.id.voice_preview_layout).getVisibility());
		assertFalse(e.findViewById(R.id.title_right).performClick());

		// A second, 3 s recording after the deletion can be sent.
		record(e, 3);
		sendAndFinish(e);
		assertEquals(2, question(5).answerCount);
	}

	@Test
	public void refusedVoiceAnswerKeepsTheRecordingToSendAgain() throws Exception {
		NewAskAnswerEditActivity e = editor(999); // a question deleted meanwhile: the upload goes, the answer is refused
		e.findViewById(R.id.switch_audio).performClick();
		File file = record(e, 3);
		// Sending twice checks that a refusal leaves the editor ready to send again: each send
		// adds one toast and the recording stays.
		for (int i = 1; i <= 2; i++) {
			assertTrue(e.findViewById(R.id.title_right).performClick());
			final int shown = i;
			// Counts toasts from the start of this test, so it holds only because no other toast
			// was shown before.
			StubApi.idleUntil(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("问题不存在或已被删除", ShadowToast.getTextOfLatestToast());
			assertTrue(file.exists());
		}
		assertFalse(e.isFinishing());
	}

	@Test
	public void recordingOfTwoSecondsOrLessIsDiscarded() throws Exception {
		NewAskAnswerEditActivity e = editor(5);
		e.findViewById(R.id.switch_audio).performClick();
		// A 2 s recording is deleted, and the recorder label shows the too-short text.
		File file = record(e, 2);
		assertFalse(file.exists());
		assertEquals(e.getString(R.string.chat_voice_too_short), text(e, R.id.id_recorder_dialog_label));
		assertEquals(View.GONE, e.findViewById(R.id.voice_preview_layout).getVisibility());
		assertFalse(e.findViewById(R.id.title_right).performClick());
		// Lets the looper's delayed work from the discarded recording run before the next
		// recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		record(e, 3);
		// A 3 s recording is kept and its preview shown.
		assertEquals(View.VISIBLE, e.findViewById(R.id.voice_preview_layout).getVisibility());
	}

	@Test
	public void messageListOpensAnAnswerAndAVoteUpdatesItsRow() throws Exception {
		NewAskMessageListActivity list = Robolectric.setupActivity(NewAskMessageListActivity.class);
		final ListView rows = list.findViewById(R.id.list);
		// The adapter is set once the list reply arrives; the seed data gives one message.
		StubApi.idleUntil(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Wang Fang 回答了你的问题", ((TextView) row.findViewById(R.id.item_text)).getText().toString());

		final boolean[] redrawn = new boolean[1];
		// Registered after the first render, so the flag is only set by a change that follows the
		// vote.
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// Tapping row 0 opens the detail screen for that message's answer.
		rows.performItemClick(row, 0, 0);
		NewAskAnsComDetialActivity a = started(NewAskAnsComDetialActivity.class);
		waitFor(a, R.id.asncom_expert_content);
		a.findViewById(R.id.asncom_count).performClick();
		StubApi.idleUntil(() -> redrawn[0]);
		assertEquals(2, answer(103).agreeCount);
		// A newly built row view shows the updated vote count in its subtitle.
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Is ten hours of sleep enough for an eight year old? · 2 赞同",
				((TextView) row.findViewById(R.id.item_sub)).getText().toString());
	}
}
