/*
 * Lets the user tick where a topic is also shown, the home page and the group circle, in a two-row
 * multiple-choice list. The ticks start from the caller's EXTRA_RECOMMENDTO_<KEY>_CHECKED extras.
 * Done sends back one RESULT_RECOMMENDTO_<KEY>_CHECKED flag per key plus the ticked labels joined.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Where else a topic is shown: the home page and the group circle, each "1" (checked) or "0". Returns both
 * and the EXTRA_RECOMMENDTO label of the checked ones.
 */
public class SelectRecommendToActivity extends ActivityBase {
	/**
	 * Row i of the list stands for KEYS[i] and labels[i]. Both loops index the two arrays
	 * together, so they must keep the same order and length.
	 */
	private static final String[] KEYS = { "HOMEPAGE", "UPGROUP" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_list);
		final String[] labels = { getString(R.string.recommend_to_home_page), getString(R.string.recommend_to_group_circle) };
		final ListView list = (ListView) findViewById(R.id.picker_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		for (int i = 0; i < KEYS.length; i++) {
			// Only the exact string "1" ticks a row; a missing extra gives null and leaves the row
			// unticked.
			list.setItemChecked(i, "1".equals(getIntent().getStringExtra("EXTRA_RECOMMENDTO_" + KEYS[i] + "_CHECKED")));
		}
		TitleView title = (TitleView) findViewById(R.id.picker_title);
		title.setTitle(R.string.recommend_to_title);
		title.setLeftButtonAsFinish(this);
		title.setRightButtonText(getString(R.string.picker_done));
		title.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				List<String> checked = new ArrayList<String>();
				for (int i = 0; i < KEYS.length; i++) {
					data.putExtra("RESULT_RECOMMENDTO_" + KEYS[i] + "_CHECKED", list.isItemChecked(i) ? "1" : "0");
					if (list.isItemChecked(i)) {
						checked.add(labels[i]);
					}
				}
				// Ticked labels in row order, comma joined: both ticked gives the two labels with
				// a comma between them, and none ticked gives an empty string.
				data.putExtra("EXTRA_RECOMMENDTO", TextUtils.join(",", checked));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
