package com.ixrorex.shouxiner.activity;

import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * A vote's details (EXTRA_DATA_VOTEID). Votes lie outside this part of the app: the screen opens titled.
 */
public class VoteDetailsActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_titled);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.vote_details_title);
		title.setLeftButtonAsFinish(this);
	}
}
