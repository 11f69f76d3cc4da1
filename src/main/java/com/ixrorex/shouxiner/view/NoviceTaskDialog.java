package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.view.View;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.NoviceTaskBase;

/**
 * Tells the user a novice task is done and what it earned. Either button closes it, then the
 * listener, if set, hears which one.
 */
public class NoviceTaskDialog extends IPhoneStyleDialog {

	public interface OnButtonClickListenter {
		void cancel();

		void confirm();
	}

	public NoviceTaskDialog(Context context, NoviceTaskBase.UserTaskAward award) {
		super(context, null, context.getString(R.string.novice_task_done, award.taskName, award.award),
				context.getString(R.string.novice_cancel), context.getString(R.string.novice_confirm));
	}

	public void setClickListenter(final OnButtonClickListenter listenter) {
		setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listenter.cancel();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listenter.confirm();
			}
		});
	}
}
