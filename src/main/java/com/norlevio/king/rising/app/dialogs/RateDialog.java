/*
 * Shows a title-less prompt that reuses the continue-dialog layout with the rating texts. Accept
 * first tries the store app's market: link, and if no activity handles it, falls back to the web
 * store page. Both buttons then close the dialog.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlevio.king.R;

/**
 * Asks the player to rate the game; Rate opens the app's store page (the web page when no store
 * app is installed).
 */
public class RateDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept so the click handler can start the store activity and read the package name.
	 */
	private final Context context;

	public RateDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside are ignored, so only a button or Back closes the prompt.
		setCanceledOnTouchOutside(false);
		// The continue layout supplies textHeader, text1, btnAccept and btnExit, and its texts are
		// overwritten below.
		setContentView(R.layout.dialog_continue);
		((TextView) findViewById(R.id.textHeader)).setText(R.string.dRate_header);
		((TextView) findViewById(R.id.text1)).setText(R.string.dRate_text);
		((Button) findViewById(R.id.btnAccept)).setText(R.string.label_rate);
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAccept) {
			try {
				// The market: scheme needs an installed store app; without one, startActivity
				// throws ActivityNotFoundException.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			} catch (ActivityNotFoundException e) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
			}
		}
		// Reached for both buttons, after any store activity has been started.
		dismiss();
	}
}
