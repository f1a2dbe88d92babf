/*
 * Shows the credits header and text string resources through TextDialog's two-argument
 * constructor.
 */
package com.norlevio.king.rising.app.dialogs;

import android.content.Context;

import com.norlevio.king.R;

/**
 * Shows the game's credits.
 */
public class CreditsDialog extends TextDialog {

	public CreditsDialog(Context context) {
		super(context, R.string.dCredits_header, R.string.dCredits_text);
	}
}
