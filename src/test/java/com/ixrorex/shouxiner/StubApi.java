package com.ixrorex.shouxiner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.api.AppService;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubapi.StubApiServer;

/**
 * Test helper: the stub API server (stubs/) started fresh on a free port, AppService pointed at it, and
 * waiting for replies, which arrive on the main looper.
 */
public class StubApi {
	public static StubApiServer start() throws Exception {
		StubApiServer server = StubApiServer.start(0, new File("stubs/seed.json"));
		AppService.getInstance().setBaseUrl("http://127.0.0.1:" + server.getPort());
		return server;
	}

	/** Signs in at the launcher as a user does; returns the launcher once the server has replied. */
	public static LoginActivity signIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		final View submit = login.findViewById(R.id.login_submit);
		submit.performClick();
		idleUntil(() -> submit.isEnabled());
		return login;
	}

	/** Runs the main looper until done holds (at most 10 s). */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no reply in time");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A callback that keeps what it is given; get() waits for it. */
	public static class Reply<T> implements IAsyncCallback<T> {
		private T mResult;
		private ErrorInfo mError;
		private boolean mDone;

		@Override
		public void onComplete(T result) {
			mResult = result;
			mDone = true;
		}

		@Override
		public void onError(ErrorInfo error) {
			mError = error;
			mDone = true;
		}

		public T get() throws Exception {
			idleUntil(() -> mDone);
			if (mError != null) throw new AssertionError(mError.error);
			return mResult;
		}
	}
}
