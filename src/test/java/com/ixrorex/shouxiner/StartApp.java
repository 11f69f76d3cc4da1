package com.ixrorex.shouxiner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.api.AppService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the app's start (./start.sh runs it with -Dtest=StartApp). Runs the app under Robolectric from its
 * launcher against the API server at -Dshouxiner.api.url, signs in as -Daccount / -Dpassword, then opens each
 * screen the app starts, in turn, and writes a PNG of every screen it shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void run() throws Exception {
		Activity activity = StubApi.signIn(System.getProperty("account", "zhang"), System.getProperty("password", "zhang123"));
		System.out.println("Sign-in: " + ((TextView) activity.findViewById(R.id.login_message)).getText());
		// Robolectric only records the services the app starts (the push service): run each
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
					.create().startCommand(0, 1);
		}
		int screen = 1;
		screenshot(activity, screen);
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// replies to the screen's own calls come in meanwhile
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			screenshot(activity, ++screen);
		}
		assertTrue("not signed in", AppService.getInstance().isLogined());
	}

	private static void screenshot(Activity activity, int screen) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + screen + ": " + file.getAbsolutePath());
	}
}
