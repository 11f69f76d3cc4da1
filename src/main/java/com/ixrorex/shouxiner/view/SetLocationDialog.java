/*
 * Asks the user to turn on location. Cancel stores the current time in AppConfig as the prompt
 * date and closes the dialog. OK opens the system location settings screen from the owning
 * activity with request code 1234, shows a toast if no screen handles it, and closes either way.
 * The views are bound in onCreate, so the text setters work only once the dialog has been created.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.shouxiner.AppConfig;

import java.util.Date;

public class SetLocationDialog extends AlertDialog
{

	TextView	mTv_Title;
	TextView	mTv_Prompt;
	TextView	mTv_Cancel;
	TextView	mTv_Ok;

	public Activity	mActivity;

	public SetLocationDialog(Activity context)
	{
		// Uses the transparent frame style when no theme is given.
		super(context, R.style.transparentFrameWindowStyle);
		mActivity = context;
	}

	public SetLocationDialog(Activity context, int theme)
	{
		super(context, theme);
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A transparent window background lets only the layout's own drawing show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
		setContentView(R.layout.view_set_location_dialog);
		bindView();
		setListener();
	}

	private void bindView()
	{
		mTv_Title = (TextView) findViewById(R.id.title);		
		mTv_Prompt = (TextView) findViewById(R.id.prompt);
		mTv_Cancel = (TextView) findViewById(R.id.cancel);
		mTv_Ok = (TextView) findViewById(R.id.ok);
		mTv_Title.getPaint().setFakeBoldText(true);
	}

	private void setListener()
	{
		mTv_Cancel.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Milliseconds since the epoch.
				long now = new Date().getTime();
				AppConfig.getInstance().setLocationPromptDate(now);
				dismiss();
			}
		});

		mTv_Ok.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The result comes back to mActivity's onActivityResult under request code
					// 1234.
					mActivity.startActivityForResult(intent, 1234);
				} catch (ActivityNotFoundException e)
				{
					Toast.makeText(mActivity,
							mActivity
									.getString(R.string.set_location_cant_found),
							Toast.LENGTH_SHORT).show();
				} finally
				{
					// The finally block closes the dialog whether or not the settings screen
					// opened.
					dismiss();
				}
			}
		});
	}

	/**
	 * mTv_Title is assigned in onCreate, so this must be called after the dialog has been shown.
	 */
	public void setTitle(String title)
	{
		mTv_Title.setText(title);
	}

	public void setPrompt(String prompt)
	{
		mTv_Prompt.setText(prompt);
	}
	
	public void setCancelButtonText(String text)
	{
		mTv_Cancel.setText(text);
	}
	
	public void setOkButtonText(String text)
	{
		mTv_Ok.setText(text);
	}

}
