/*
 * Each test starts a fresh stub API server in setUp and stops it in tearDown. The tests check what
 * a sign-in leaves behind in AppService and AppConfig, as well as on the launcher.
 */
package com.ixrorex.shouxiner.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.api.AppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubapi.StubApiServer;

/** Sign in through the launcher against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubApiServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StubApi.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void rightPasswordSignsInAndKeepsTheUser() throws Exception {
		// On success the launcher finishes, the user and the IM port from the sign-in reply are
		// held by AppService, and the account is kept for the next start.
		assertTrue(StubApi.signIn("zhang", "zhang123").isFinishing());
		assertEquals("Zhang Wei", AppService.getInstance().getCurrentUser().userName);
		assertEquals(5222, AppService.getInstance().getInterfaceConfig().imServerPort);
		assertEquals("zhang", AppConfig.getInstance().getLastUserAccount());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity activity = StubApi.signIn("zhang", "nope");
		assertEquals("账号或密码错误",
				((TextView) activity.findViewById(R.id.login_message)).getText().toString());
		// A refused password leaves no user signed in and no account kept.
		assertFalse(AppService.getInstance().isLogined());
		assertNull(AppConfig.getInstance().getLastUserAccount());
	}

	@Test
	public void keptUserIsSignedInAtStart() throws Exception {
		// The kept user is set before the launcher is built, so the launcher signs in at start
		// without a tap.
		AppConfig.getInstance().setLastUser("li", "li123");
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		TextView message = (TextView) activity.findViewById(R.id.login_message);
		// The test waits for the signed-in message, then checks that the kept user (uid 1002) is
		// the current user.
		StubApi.idleUntil(() -> message.getText().toString().startsWith("已登录"));
		assertEquals(1002, AppService.getInstance().getCurrentUser().uid);
	}
}
