/*
 * Tests the video guide that the launcher can start after sign-in. Each test signs in through a
 * real LoginActivity, takes the guide intent from the activities the launcher started, and builds
 * the guide from that intent. The first test registers media info for the bundled video so that
 * the shadow media player ends it after one second. It then checks the teacher page and its
 * buttons. The second test shows that a guide already shown is not started on the next sign-in,
 * even with the feature flag set. Clearing the "guide_config" preferences lets a guide start
 * again.
 */
package com.ixrorex.shouxiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoGuideActivityTest {

	/**
	 * Robolectric's application, used here to reach the bundled assets and the shared preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own set-up
	 * launcher with an empty queue of started activities.
	 */
	private final LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();

	/** The guide the launcher starts after sign-in, or null; other screens it starts are passed over. */
	private Intent signedIn() {
		// Sign-in can start more than one screen, so the guide has to be picked out of the queue.
		launcher.onSignedIn();
		Intent intent;
		// The loop has an empty body and takes intents off the queue until it finds the guide or
		// the queue returns null. The intents it skips are used up, so a later call sees only
		// screens started after it.
		while ((intent = shadowOf(launcher).getNextStartedActivity()) != null
				&& !VideoGuideActivity.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private VideoGuideActivity startGuide() {
		Intent intent = signedIn();
		// Fails the test here when the launcher started no guide, rather than building an activity
		// from a null intent.
		assertNotNull(intent);
		return Robolectric.buildActivity(VideoGuideActivity.class, intent).setup().get();
	}

	@Test
	public void videoFromAssetThenTeacherPageHelpAndLater() throws Exception {
		// the player's stand-in knows only the asset's place inside the resource package
		long offset = app.getAssets().openFd("guide_android.mp4").getStartOffset();
		// The transform turns any file descriptor into "apk@" plus its start offset. The key
		// registered next is built the same way, so it matches what the activity hands to the
		// player.
		DataSource.setFileDescriptorTransform((fd, start) -> "apk@" + start);
		// The video is given a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("apk@" + offset), new MediaInfo(1000, 0));

		VideoGuideActivity guide = startGuide();
		View teacherPage = guide.findViewById(R.id.teacher_guide_body);
		assertEquals(View.GONE, teacherPage.getVisibility());
		// Advancing the clock by 1100 ms goes past the 1000 ms duration, so completion has fired
		// and the teacher page has replaced the video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.VISIBLE, teacherPage.getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.video_body).getVisibility());

		// Back is ignored while the teacher page shows.
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
		// next_now opens the help page in WebActivity with an https URL and finishes the guide.
		guide.findViewById(R.id.next_now).performClick();
		Intent help = shadowOf(guide).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("帮助", help.getStringExtra(WebActivity.EXTRA_TITLE));
		assertTrue(help.getStringExtra(WebActivity.EXTRA_URL).startsWith("https://"));
		assertTrue(guide.isFinishing());

		// second guide: the next button skips the video, later closes the guide
		app.getSharedPreferences("guide_config", 0).edit().clear().commit();
		// This works only because the preferences were cleared; otherwise this sign-in would start
		// no guide and the assert inside startGuide would fail.
		guide = startGuide();
		// next_bt jumps to the teacher page without advancing the clock, so the video never
		// reaches its end.
		guide.findViewById(R.id.next_bt).performClick();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.teacher_guide_body).getVisibility());
		guide.findViewById(R.id.next_later).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void gateShowsGuideOnlyUntilBothMarksAreKept() {
		// the feature flag alone does not stop the guide
		AppConfig.getInstance().setFeatureGuideFlag(128);
		// The flag is saved before the sign-ins below, so they read it.
		AppConfig.getInstance().save();
		startGuide();
		// A second sign-in after a guide was shown drains the queue without finding a guide, so
		// signedIn returns null.
		assertNull(signedIn());
	}
}
