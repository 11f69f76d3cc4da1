/*
 * Shows the questions of the user in EXTRA_DATA_UID (0 when it is missing) inside an
 * AskOtherQuestionFragment, and passes activity results on to that fragment. On first creation the
 * fragment is made and added; after a restore it is looked up again in fragment_container.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.fragment.AskOtherQuestionFragment;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * A user's questions (EXTRA_DATA_UID): hosts AskOtherQuestionFragment.
 */
public class AskOtherActivity extends ActivityBase {
	private AskOtherQuestionFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_fragment);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.ask_other_title);
		title.setLeftButtonAsFinish(this);
		// A restored activity gets its fragment back from the fragment manager, so adding another
		// would stack two; the reference is found by container id instead.
		if (savedInstanceState == null) {
			mFragment = AskOtherQuestionFragment.newInstance(getIntent().getLongExtra("EXTRA_DATA_UID", 0));
			getFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
		} else {
			mFragment = (AskOtherQuestionFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of screens started from this activity are forwarded to the hosted fragment.
		mFragment.onActivityResult(requestCode, resultCode, data);
	}
}
