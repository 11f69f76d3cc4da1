package com.ixrorex.shouxiner.activity;

import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * A user's page (EXTRA_DATA_UID). It lies outside this part of the app: the screen opens titled.
 */
public class MyHomePageActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_titled);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.my_home_page_title);
		title.setLeftButtonAsFinish(this);
	}
}
