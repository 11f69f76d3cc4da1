package com.ixrorex.shouxiner.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrorex.shouxiner.model.MediaModel;

import java.util.ArrayList;

/**
 * The media picked for the topic being written, shared by the compose screen and the media screens: the
 * chosen images and video, the working (temp) list, and where the camera writes its photo.
 */
public class MediaStoreConstants {
	/** images and video a topic may carry */
	public static final int MAX_MEDIA_LIMIT = 9;

	public static Uri URI_CameraPhoto;
	public static ArrayList<MediaModel> SelectedImageList = new ArrayList<MediaModel>();
	public static MediaModel SelectedVideoItem;
	public static ArrayList<MediaModel> TempImageList = new ArrayList<MediaModel>();

	public static void resetMediaConstntsSelectItemAndList() {
		SelectedImageList.clear();
		SelectedVideoItem = null;
	}

	public static void resetMediaConstntsTempItemAndList() {
		TempImageList.clear();
	}

	/** Has the media scanner add the new file (uri) to the gallery. */
	public static void updateMedia(Context context, String uri) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
	}
}
