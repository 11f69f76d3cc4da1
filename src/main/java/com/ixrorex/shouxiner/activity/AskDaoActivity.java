package com.ixrorex.shouxiner.activity;

import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * The guides' questions ("from" a guide and a row's menu). They lie outside this part of the app: the screen
 * opens titled.
 */
public class AskDaoActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_titled);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.ask_dao_title);
		title.setLeftButtonAsFinish(this);
	}
}
