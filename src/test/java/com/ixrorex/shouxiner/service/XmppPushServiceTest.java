/*
 * Tests XmppPushService against a local prosody server. setUp signs zhang in at the launcher,
 * builds the service from the intent the launcher started, runs that start command, and waits
 * until the service is logged in. The tests cover a pushed message, an unparsable stanza, restart
 * after an unrequested end, and login after a dropped connection. They also check queued commands.
 * idleUntilDone waits for the service's command queue to empty and for no command to be running,
 * so each check follows the work the commands started.
 */
package com.ixrorex.shouxiner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.StubApi;
import com.ixrorex.shouxiner.im.ParsingException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stubapi.StubApiServer;

/**
 * The push service against prosody (stubs/prosody.sh, started by .ci/run), as the launcher starts it after
 * zhang (jid u1001) signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppPushServiceTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private StubApiServer mServer;
	private ServiceController<XmppPushService> mController;
	private XmppPushService mService;

	@Before
	public void setUp() throws Exception {
		mServer = StubApi.start();
		// signed in from the launcher, which starts the service
		StubApi.signIn("zhang", "zhang123");
		// Takes the service intent the launcher started during sign-in, so the service runs with
		// the same action and extras it got from the launcher.
		mController = Robolectric.buildService(XmppPushService.class, shadowOf(mApp).getNextStartedService());
		// Uses 0 as the flags and 1 as the start id.
		mService = mController.create().startCommand(0, 1).get();
		idleUntilDone();
		assertTrue(mService.mImService.isLogined());
	}

	@After
	public void tearDown() throws Exception {
		// A test that already stopped or destroyed the service sets mController to null, so the
		// service is not stopped twice.
		if (mController != null) {
			stop();
		}
		mServer.stop();
	}

	@Test
	public void pushedMessageIsShownAndStopLogsOut() throws Exception {
		// A second user logs in over plain TCP only to send a message to u1001.
		XMPPTCPConnection li = connect("u1002", "x1002pw", "test");
		Message msg = new Message("u1001@localhost", Message.Type.chat);
		msg.setBody("Homework is due on Friday");
		li.sendPacket(msg);
		final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls the notifications until one carries the message body as its content text.
		StubApi.idleUntil(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ("Homework is due on Friday".equals(shadowOf(n).getContentText().toString())) return true;
			}
			return false;
		});
		// an unparsable stanza reaches the error listener
		li.sendPacket(new Packet() {
			@Override
			public CharSequence toXML() {
				return "<message to='u1001@localhost' type='chat'><body>x</body>"
						+ "<event xmlns='http://jabber.org/protocol/pubsub#event'><bogus/></event></message>";
			}
		});
		StubApi.idleUntil(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(XmppPushService.TAG)) {
				if (item.throwable instanceof ParsingException) return true;
			}
			return false;
		});
		li.disconnect();
		// stop asks for the end before destroying, so the service logs out and disconnects. No
		// restart command is started.
		stop();
		assertTrue(!mService.mImService.isLogined() && !mService.mImService.isConnected());
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void endNotAskedForStartsTheServiceAgain() throws Exception {
		// Destroying without XmppPushService.stop is an end that was not asked for, so the service
		// starts itself again with the connect action.
		mController.destroy();
		mController = null;
		idleUntilDone();
		assertEquals("com.ixrorex.shouxiner.service.PushService.connect",
				shadowOf(mApp).getNextStartedService().getAction());
		// Stops the restarted service, since tearDown now skips stop with mController null.
		XmppPushService.stop(mApp);
	}

	@Test
	public void closedConnectionLogsInAgain() throws Exception {
		// the same jid and resource logging in elsewhere makes prosody close the service's connection
		final XMPPTCPConnection other = connect("u1001", "x1001pw", DeviceHelper.getDeviceId());
		// The wait ends only once the other connection has been closed, and the service has logged
		// in again with no command running.
		StubApi.idleUntil(() -> !other.isConnected() && mService.mImService.isLogined() && !mService.mIsCommanding);
	}

	@Test
	public void logoutFinishesBeforeNextLogin() throws Exception {
		// a logout in progress, then a re-login (logout, login) queued behind it
		command("disconnect");
		command("disconnect");
		command("connect");
		idleUntilDone();
		assertTrue(mService.mImService.isLogined());
	}

	private void stop() throws Exception {
		XmppPushService.stop(mApp);
		mController.destroy();
		mController = null;
		idleUntilDone();
	}

	private void command(String action) {
		mController.withIntent(new Intent(mApp, XmppPushService.class)
				.setAction("com.ixrorex.shouxiner.service.PushService." + action)).startCommand(0, 2);
	}

	private void idleUntilDone() throws Exception {
		StubApi.idleUntil(() -> !mService.mIsCommanding && mService.mCommandQueue.isEmpty());
	}

	private static XMPPTCPConnection connect(String jid, String password, String resource) throws Exception {
		// Port 5222 on the loopback address with the service name "localhost", matching the
		// "@localhost" jids used above.
		XMPPTCPConnection conn = new XMPPTCPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
		conn.connect();
		conn.login(jid, password, resource);
		return conn;
	}
}
