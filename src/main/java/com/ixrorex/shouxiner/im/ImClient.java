package com.ixrorex.shouxiner.im;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push service's IM client. Logins and logouts run one at a time on one worker thread, in the order they
 * were asked for, so a logout finishes before the next login; each callback comes on the main thread after
 * its command is done.
 */
public class ImClient extends XmppClient {
	private final ExecutorService mCommands = Executors.newSingleThreadExecutor();

	private interface Command {
		void run() throws Exception;
	}

	public void loginToServerAsync(final String ip, final int port, final String domain, final String jid,
			final String suid, IAsyncCallback<Void> callback) {
		exec(new Command() {
			@Override
			public void run() throws Exception {
				close();
				try {
					connect(ip, port, domain);
					login(jid, suid);
				} catch (Exception e) {
					close();
					throw e;
				}
				mIsLogined = true;
			}
		}, callback);
	}

	public void logoutAsync(IAsyncCallback<Void> callback) {
		exec(new Command() {
			@Override
			public void run() throws Exception {
				close();
			}
		}, callback);
	}

	/**
	 * Closes the current connection, if any. The re-login listener is taken off first: a logout asked for
	 * (or a failed login) is not a lost connection.
	 */
	private void close() {
		mIsLogined = false;
		if (mConn != null) {
			if (mConnectionListener != null) {
				mConn.removeConnectionListener(mConnectionListener);
			}
			try {
				mConn.disconnect();
			} catch (Exception e) {
				// not connected: nothing to close
			}
			mConn = null;
		}
	}

	private void exec(final Command command, final IAsyncCallback<Void> callback) {
		mCommands.execute(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				try {
					command.run();
				} catch (Throwable t) {
					error = t;
				}
				final Throwable result = error;
				App.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callback.onComplete(null);
						} else {
							callback.onError(new IAsyncCallback.ErrorInfo(result));
						}
					}
				});
			}
		});
	}
}
