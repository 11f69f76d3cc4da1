/*
 * Hosts the question plaza fragment for the signed-in user's uid and a category from the intent.
 * changeCategory and activity results both go through the kept fragment reference, which onCreate
 * sets either by creating the fragment or, after a restore, by finding it in fragment_container.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.AskPlazaQuestionFragment;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * The question plaza: hosts AskPlazaQuestionFragment for the category in EXTRA_DATA_CATEGORYID (-1: all).
 */
public class AskPlazaActivity extends ActivityBase {
	private AskPlazaQuestionFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_fragment);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.ask_plaza_title);
		title.setLeftButtonAsFinish(this);
		if (savedInstanceState == null) {
			// With no signed-in user the uid passed is 0.
			long uid = AppService.getInstance().getCurrentUser() == null ? 0 : AppService.getInstance().getCurrentUser().uid;
			mFragment = AskPlazaQuestionFragment.newInstance(uid, getIntent().getIntExtra("EXTRA_DATA_CATEGORYID", -1));
			getFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
		} else {
			// After a restore the fragment manager has already re-added the fragment, so only the
			// reference is taken back for changeCategory and onActivityResult.
			mFragment = (AskPlazaQuestionFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
		}
	}

	/**
	 * Shows the category's questions in this screen.
	 */
	public void changeCategory(int categoryId) {
		mFragment.changeCategory(categoryId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of screens started from here are passed on to the fragment.
		mFragment.onActivityResult(requestCode, resultCode, data);
	}
}
