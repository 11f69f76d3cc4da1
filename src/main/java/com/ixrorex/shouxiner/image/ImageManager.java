package com.ixrorex.shouxiner.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images into views through Universal Image Loader: http(s), file and "drawable://<id>"
 * addresses.
 */
public class ImageManager {

	/**
	 * Sets up the loader for this application; the App calls it once at start.
	 */
	public static void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
	}

	/**
	 * Shows loadingRes while loading and failRes when the address is empty or fails.
	 */
	public static void displayImage(String uri, ImageView imageView, int loadingRes, int failRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
