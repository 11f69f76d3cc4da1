/*
 * Runs the same scenarios against two activity classes of the same name in different packages,
 * which share view ids and picker flow. Each picker row is driven by building the requested
 * activity, tapping its list items and its title's right button, then handing the picker's result
 * back to the post screen. The camera is faked by copying a sample photo to the output file the
 * screen asks for. After a send, the checks read the stub server's topics table and the local
 * topic database.
 */
package com.ixrorex.shouxiner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.InsertTopicToDbAsync;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubapi.StubApiServer;

/** Both behaviour post screens, driven with their pickers against the stub API (as zhang). */
@RunWith(RobolectricTestRunner.class)
public class SendBehaviorActivityTest {
	/**
	 * Every test finds views by the same ids, so both classes must use them.
	 */
	private static final Class<?>[] VERSIONS = { SendBehaviorActivity.class,
			com.ixrorex.shouxiner.activity.sendTopic.SendBehaviorActivity.class };
	private StubApiServer mServer;
	/**
	 * Kept so the screen can be paused and resumed around each result handed back.
	 */
	private ActivityController<? extends Activity> mController;
	private Activity mScreen;

	@Before
	public void setUp() throws Exception {
		mServer = StubApi.start();
		StubApi.Reply<ApiResult> login = new StubApi.Reply<ApiResult>();
		AppService.getInstance().loginAsync("zhang", "zhang123", false, login);
		assertEquals(0, login.get().resultCode);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@SuppressWarnings("unchecked")
	private void open(Class<?> version) {
		mController = Robolectric.buildActivity((Class<? extends Activity>) version).setup();
		mScreen = mController.get();
	}

	/** Taps the row, lets the picker load its list and tap the items, and hands its result back. */
	private Activity pick(int rowId, Class<? extends Activity> picker, int... items) throws Exception {
		mScreen.findViewById(rowId).performClick();
		// The request the row made; its intent is used to build the picker so the extras arrive.
		IntentForResult request = shadowOf(mScreen).getNextStartedActivityForResult();
		Activity activity = tap(Robolectric.buildActivity(picker, request.intent).setup().get(), items);
		if (picker == SelectStudentListActivity.class) { // its "done" goes on to the badges, whose result comes back
			// The badges screen is tapped at item 0; its result, not the student list's, is what
			// comes back to the post screen.
			activity = tap(Robolectric.buildActivity(BadgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get(), 0);
		}
		// Pausing before the result and resuming after it gives the screen the same lifecycle
		// order as a real return from another activity.
		mController.pause();
		shadowOf(mScreen).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		mController.resume();
		return activity;
	}

	private Activity tap(Activity picker, int... items) throws Exception {
		final ListView list = (ListView) picker.findViewById(R.id.picker_list);
		StubApi.idleUntil(() -> list.getAdapter() != null);
		for (int item : items) {
			// Only the position matters here, so no row view is passed.
			list.performItemClick(null, item, 0);
		}
		// A picker that already finished on an item tap is left alone; otherwise its title's right
		// button is tapped to finish it.
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.title_right).performClick();
		}
		return picker;
	}

	/** The add cell starts the camera (request 50); the "camera" writes the photo and returns. */
	private File takePhoto() throws Exception {
		GridView grid = (GridView) mScreen.findViewById(R.id.mGridView);
		// The add cell is the grid's last item; with no photos the grid holds only that cell.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.grid_add).performClick();
		IntentForResult camera = shadowOf(mScreen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// 50 is the request code the screen must use for the camera.
		assertEquals(50, camera.requestCode);
		// The photo is written to the path of the screen's output Uri, where the screen will look
		// for it.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/media/photo.png").toPath(), photo.toPath());
		shadowOf(mScreen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return photo;
	}

	private void send(String text) {
		((EditText) mScreen.findViewById(R.id.mEdt_Content)).setText(text);
		mScreen.findViewById(R.id.title_right).performClick();
	}

	private String rowText(int rowId) {
		return ((TextView) mScreen.findViewById(rowId).findViewById(R.id.list_item_right)).getText().toString();
	}

	private void postsWithStudentsBadgeAndPhoto(Class<?> version) throws Exception {
		open(version);
		// Empty content is refused first, then content without a class.
		send("");
		assertEquals("请先写点内容", ShadowToast.getTextOfLatestToast());
		send("Well done");
		assertEquals("请选择要发布到的班级", ShadowToast.getTextOfLatestToast());

		pick(R.id.mView_GroupName, SelectGroupActivity.class, 0);
		pick(R.id.mView_RecommendTo, SelectRecommendToActivity.class, 0);
		// Students at positions 1 and 2 appear as "Xiao Hong,Xiao Ming" on the row, yet are sent
		// as ids 2002,2001.
		pick(R.id.mView_Reward, SelectStudentListActivity.class, 1, 2);
		assertEquals("Class 3-1", rowText(R.id.mView_GroupName));
		assertEquals("主页", rowText(R.id.mView_RecommendTo));
		assertEquals("Xiao Hong,Xiao Ming", rowText(R.id.mView_Reward));
		String hint = "获得「Star reader」徽章。";
		// The chosen badge's text becomes the content's hint, and the hint is put in front of the
		// posted text.
		assertEquals(hint, ((EditText) mScreen.findViewById(R.id.mEdt_Content)).getHint().toString());
		takePhoto();
		// One photo plus the add cell makes 2.
		assertEquals(2, ((GridView) mScreen.findViewById(R.id.mGridView)).getAdapter().getCount());

		send("Well done");
		StubApi.idleUntil(() -> mScreen.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> topics = mServer.rows("topics");
		assertEquals(1, topics.size());
		JSONObject topic = topics.get(0);
		assertEquals(hint + "Well done", topic.getString("content"));
		assertEquals("2002,2001", topic.getString("studentIds"));
		assertEquals("501", topic.getString("groupId"));
		assertEquals("true", topic.getString("toHomePage"));
		assertEquals("false", topic.getString("toUpGroup"));
		assertEquals("31", topic.getString("honorId"));
		// The attachment was uploaded to the stub server, and its URL points there.
		assertTrue(topic.getString("attachs").matches("http://127\\.0\\.0\\.1:\\d+/attach/\\d+/IMG_\\d+\\.jpg"));
		// The local database write runs in the background, so the test waits for the row to
		// appear.
		final SQLiteDatabase db = InsertTopicToDbAsync.getDbHelper(mScreen).getReadableDatabase();
		StubApi.idleUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM topic WHERE topicId = ? AND groupId = 501",
				new String[] { topic.getString("topicid") }) == 1);
	}

	@Test
	public void firstVersionPostsWithStudentsBadgeAndPhoto() throws Exception {
		postsWithStudentsBadgeAndPhoto(VERSIONS[0]);
	}

	@Test
	public void otherVersionPostsWithStudentsBadgeAndPhoto() throws Exception {
		postsWithStudentsBadgeAndPhoto(VERSIONS[1]);
	}

	@Test
	public void oneFailedUploadSendsNoTopic() throws Exception {
		// Both versions run in one test against one server, so server rows would pile up across
		// the loop.
		for (Class<?> version : VERSIONS) {
			open(version);
			pick(R.id.mView_GroupName, SelectGroupActivity.class, 0);
			// The first photo's file is deleted before sending, so its upload fails while the
			// second one exists.
			takePhoto().delete();
			takePhoto();
			send("Two photos");
			StubApi.idleUntil(() -> "附件上传失败".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(mServer.rows("topics").isEmpty());
			assertFalse(mScreen.isFinishing());
			// Reset so the next version's wait cannot match the previous version's toast.
			ShadowToast.reset();
		}
	}

	@Test
	public void anotherGroupDropsTheStudents() throws Exception {
		for (Class<?> version : VERSIONS) {
			open(version);
			pick(R.id.mView_GroupName, SelectGroupActivity.class, 0);
			pick(R.id.mView_Reward, SelectStudentListActivity.class, 1, 2);
			// Choosing another class clears the chosen students.
			pick(R.id.mView_GroupName, SelectGroupActivity.class, 1);
			assertEquals("", rowText(R.id.mView_Reward));
			send("New class");
			StubApi.idleUntil(() -> mScreen.isFinishing());
		}
		List<JSONObject> topics = mServer.rows("topics");
		// Topics come back in posting order: index 0 from the first version, index 1 from the
		// second.
		assertEquals("502", topics.get(1).getString("groupId"));
		assertEquals("", topics.get(0).getString("studentIds"));
		assertEquals("", topics.get(1).getString("studentIds"));
	}

	@Test
	public void backWithInputAsksFirst() throws Exception {
		open(VERSIONS[0]);
		((EditText) mScreen.findViewById(R.id.mEdt_Content)).setText("Draft");
		// With text in the field, back opens a confirmation instead of finishing; its positive
		// button then finishes the screen.
		mScreen.onBackPressed();
		assertFalse(mScreen.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the dialog's click is handled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mScreen.isFinishing());
	}
}
