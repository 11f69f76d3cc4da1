package com.ixrorex.shouxiner;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrorex.shouxiner.image.ImageManager;

/**
 * The application: holds the app context and sets up image loading.
 */
public class App extends Application {
	private static App sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ImageManager.init(this);
	}

	public static Context getAppContext() {
		return sInstance;
	}

	/**
	 * Runs the task now when called on the main thread, otherwise posts it there.
	 */
	public static void runOnMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
