/*
 * Downloads a URL's body into a file on a new background thread. download does the HTTP transfer.
 * The result goes to the callback through App.runOnMainThread: onComplete on success, or onError
 * after the file is deleted when an IOException occurs.
 */
package com.ixrorex.shouxiner.net;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads in the background; the callback runs on the main thread.
 */
public class DataDownloader {

	/**
	 * Saves the body of url into file. A failure deletes the partial file.
	 */
	public static void downloadFileAsync(final String url, final File file, final IAsyncCallback<Void> callback) {
		// Each call starts its own plain thread, so several downloads can run at once with no
		// queue between them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, file);
					App.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onComplete(null);
						}
					});
				} catch (final IOException e) {
					file.delete();
					App.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onError(new IAsyncCallback.ErrorInfo(e));
						}
					});
				}
			}
		}).start();
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 is treated as a failure before the file is opened. In that
			// case the delete in the caller finds no new file to remove.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, and the n > 0 test ends the loop
				// there.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The finally block closes both streams even when a read or write throws.
				out.close();
				in.close();
			}
		} finally {
			// The connection is released after the streams close, on both success and failure.
			conn.disconnect();
		}
	}
}
