/*
 * Shows the caller's strings as a sheet along the bottom of the screen, built from an ArrayAdapter
 * over the given items. A tap on a row closes the dialog first and then hands the tap to the
 * listener, whose position indexes the items list that was passed in.
 */
package com.ixrorex.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrorex.shouxiner.R;

import java.util.List;

/**
 * A list of choices at the bottom of the screen with a cancel button. A choice closes the dialog
 * and is passed to the listener.
 */
public class SelectDialog extends Dialog {

	public interface SelectDialogListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public SelectDialog(Activity activity, int theme, final SelectDialogListener listener, List<String> items) {
		super(activity, theme);
		setContentView(R.layout.view_select_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		// The window takes the full screen width and only the height of its content, so the list
		// sits along the bottom edge.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView list = (ListView) findViewById(R.id.select_list);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.view_select_dialog_item, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is closed before the listener runs; with a null listener a tap only
				// closes it.
				dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener, so no choice is reported.
				dismiss();
			}
		});
	}
}
