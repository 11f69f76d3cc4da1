package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** Taking photos with the camera app. */
public class PhotoUtil {
	/**
	 * Starts the camera for requestCode to write a new photo into the app's pictures folder.
	 *
	 * @return the uri the photo is written to
	 */
	public static Uri takePhoto(Activity activity, int requestCode) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/** The path of the photo the camera wrote to uri. */
	public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
		return uri.getPath();
	}
}
