/*
 * Displays one image from the "extra_images" list, chosen by "image_index" (0 when it is missing),
 * in a full-screen view built in code. Its URL goes through AttachHelper.getBigUrl before
 * ImageManager loads it, with placeholder and error drawables.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;

import java.util.ArrayList;

/**
 * Shows the image at "image_index" of "extra_images" full size; a tap closes it.
 */
public class ImagesActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> images = getIntent().getStringArrayListExtra("extra_images");
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Opaque black (alpha 0xFF) fills the area the fitted image doesn't cover.
		image.setBackgroundColor(0xFF000000);
		setContentView(image);
		ImageManager.displayImage(AttachHelper.getBigUrl(images.get(getIntent().getIntExtra("image_index", 0))), image,
				R.drawable.image_default, R.drawable.image_error);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
