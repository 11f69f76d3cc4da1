package com.ixrorex.shouxiner.helper;

import com.ixrorex.shouxiner.App;

import java.io.File;

/**
 * Files the app keeps on the device.
 */
public class LocalStorageHelper {

	/**
	 * A new, not yet written audio file in the user's folder (files/audio/<uid>/), or null when the
	 * folder can't be made.
	 */
	public static File createChatAudioFile(long uid) {
		File dir = new File(App.getAppContext().getFilesDir(), "audio/" + uid);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, System.currentTimeMillis() + ".amr");
	}
}
