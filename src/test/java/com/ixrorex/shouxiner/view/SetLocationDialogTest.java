package com.ixrorex.shouxiner.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetLocationDialogTest {

	@Test
	public void textsSettersCancelAndOk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SetLocationDialog dialog = new SetLocationDialog(activity);
		dialog.show();
		TextView prompt = (TextView) dialog.findViewById(R.id.prompt);
		assertEquals(activity.getString(R.string.set_location_prompt), prompt.getText().toString());
		dialog.setTitle("T");
		dialog.setPrompt("P");
		dialog.setCancelButtonText("C");
		dialog.setOkButtonText("O");
		assertEquals("T", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("P", prompt.getText().toString());
		assertEquals("O", ((TextView) dialog.findViewById(R.id.ok)).getText().toString());

		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.cancel).performClick();
		assertTrue(AppConfig.getInstance().getLocationPromptDate() >= before);
		assertFalse(dialog.isShowing());

		dialog = new SetLocationDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.ok).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		assertEquals(1234, started.requestCode);
		assertFalse(dialog.isShowing());

		// no screen takes the location settings
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog = new SetLocationDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(activity.getString(R.string.set_location_cant_found), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
