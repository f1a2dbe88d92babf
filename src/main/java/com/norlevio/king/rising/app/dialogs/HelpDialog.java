package com.norlevio.king.rising.app.dialogs;

import android.content.Context;

import com.norlevio.king.R;

/**
 * Help page for a screen. Type 2 explains the map screen; any other type shows the same page, the
 * only one the game has.
 */
public class HelpDialog extends TextDialog {

	public HelpDialog(Context context, int type) {
		super(context, R.string.dHelp_headerMap, R.string.dHelp_textMap, 1341, true);
	}
}
