/*
 * Shows a one-button dialog as an Activity whose title, body, optional icon and optional button
 * image come from Intent extras. The static launch methods write those extras under private keys
 * that onCreate reads back. Pressing the button finishes the activity with BUTTON_RESULT_CODE.
 */
package com.cysavio.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class BBSimpleDialog extends Activity implements View.OnClickListener {

	private static final String TITLE_TEXT_KEY = "titleTextKey";
	private static final String BODY_TEXT_KEY = "bodyTextKey";
	private static final String ICON_KEY = "dialogIconKey";
	private static final String BUTTON_KEY = "buttonKey";
	/**
	 * Both codes are 99. A caller of launchDialogForResult gets SIMPLE_DIALOG_REQUEST_CODE as the
	 * request code and BUTTON_RESULT_CODE as the result code. Leaving with back instead gives the
	 * default canceled result.
	 */
	public static final int BUTTON_RESULT_CODE = 99;
	public static final int SIMPLE_DIALOG_REQUEST_CODE = 99;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		TextView bodyText = (TextView) findViewById(R.id.bodyText);
		ImageView titleIcon = (ImageView) findViewById(R.id.titleIcon);
		ImageButton okButton = (ImageButton) findViewById(R.id.okButton);

		// getExtras must return non-null here, which holds when the activity is started through
		// one of the launch methods below.
		String titleTextString = this.getIntent().getExtras().getString(TITLE_TEXT_KEY);
		String bodyTextString = this.getIntent().getExtras().getString(BODY_TEXT_KEY);
		int iconId = this.getIntent().getExtras().getInt(ICON_KEY);
		int imageButtonId = this.getIntent().getExtras().getInt(BUTTON_KEY);

		// A zero id, which is also getInt's default, keeps the icon or button image from the
		// layout.
		if (iconId != 0){
			titleIcon.setImageResource(iconId);
		}

		if (imageButtonId != 0){
			okButton.setImageResource(imageButtonId);
		}

		titleText.setText(titleTextString);
		bodyText.setText(bodyTextString);

		okButton.setOnClickListener(this);

	}


	/**
	 * launch dialog activity
	 */
	public static void launchDialog(Context context, String titleText, String bodyText, int iconId, int imageButtonId) {
		// The dialog is started with startActivity, so the button press is not reported back to
		// the caller.
		Intent intent = new Intent(context, BBSimpleDialog.class);

		intent.putExtra(TITLE_TEXT_KEY, titleText);
		intent.putExtra(BODY_TEXT_KEY, bodyText);
		intent.putExtra(ICON_KEY, iconId);
		intent.putExtra(BUTTON_KEY, imageButtonId);

		context.startActivity(intent);
	}

	/**
	 * launch dialog activity
	 */
	public static void launchDialogForResult(Activity activity, String titleText, String bodyText, int iconId, int imageButtonId) {
		Intent intent = new Intent(activity, BBSimpleDialog.class);

		intent.putExtra(TITLE_TEXT_KEY, titleText);
		intent.putExtra(BODY_TEXT_KEY, bodyText);
		intent.putExtra(ICON_KEY, iconId);
		intent.putExtra(BUTTON_KEY, imageButtonId);

		activity.startActivityForResult(intent, SIMPLE_DIALOG_REQUEST_CODE);
	}


	public void onClick(View v) {
		this.setResult(BUTTON_RESULT_CODE);
		this.finish();
	}
}
