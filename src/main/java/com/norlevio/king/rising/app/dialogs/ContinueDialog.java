/*
 * A yes/no confirmation whose type picks both the question text and what Accept does. Accept
 * dismisses the dialog first and then acts. Exit and the back key both run onCancelled, which only
 * matters for type 7. Type 1 needs the CompanyDataDialog passed as parent, and type 8 needs a
 * MapActivity set as owner.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.activities.MapActivity;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;

/**
 * Asks the player to confirm an action. Types: 1 delete the unused company design of the parent
 * CompanyDataDialog, 6 end the turn, 7 preload all icons (subject is the option's CheckBox,
 * unticked on cancel), 8 leave the game from the map.
 */
public class ContinueDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final int type;
	private final Object subject;
	private final Dialog parent;

	public ContinueDialog(Context context, int type) {
		this(context, type, null, null);
	}

	public ContinueDialog(Context context, int type, Object subject, Dialog parent) {
		super(context);
		this.context = context;
		this.type = type;
		this.subject = subject;
		this.parent = parent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_continue);

		// Any type other than 1, 6 or 7 shows the quit text, but Accept acts only for 1, 6, 7 and
		// 8.
		int text = type == 1 ? R.string.dContinue_textObsolete : type == 6 ? R.string.dContinue_textEndTurn
				: type == 7 ? R.string.dContinue_textPreload : R.string.dContinue_textQuit;
		((TextView) findViewById(R.id.textHeader)).setText(R.string.dContinue_header);
		((TextView) findViewById(R.id.text1)).setText(text);
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
		// Closing by the back key counts as cancel.
		setOnCancelListener(dialog -> onCancelled());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnExit) {
			onCancelled();
			dismiss();
			return;
		}
		// Dismissing before acting means any dialog or activity the action opens appears after
		// this one has closed.
		dismiss();
		if (type == 1) {
			((CompanyDataDialog) parent).removeData();
		} else if (type == 6) {
			// The end-turn request goes to ProgressActivity, with action "4", only while the world
			// is active; otherwise an error dialog is shown instead.
			if (MainActivity.AppWorldMemory.world.isActive()) {
				Intent intent = new Intent();
				intent.setAction("4");
				// The class name is built from the package name, so the intent names the activity
				// explicitly.
				intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");
				context.startActivity(intent);
			} else {
				new TextDialog(context, R.string.dText_error_headerNA, R.string.dText_error_textEndTurn, 1651, true).show();
			}
		} else if (type == 7) {
			ImageMethods.preloadGraphics(context.getResources());
			// Option 7 is stored as true and the settings are saved right after the icons are
			// preloaded.
			MainActivity.AppLayoutMemory.settings.getOptions().put(7, true);
			FileMethods.saveSettings(context);
		} else if (type == 8) {
			((MapActivity) getOwnerActivity()).quit();
		}
	}

	/** On cancel the preload option's checkbox goes back to unticked. */
	private void onCancelled() {
		// The instanceof check lets callers of other types pass a null subject.
		if (type == 7 && subject instanceof CheckBox)
			((CheckBox) subject).setChecked(false);
	}
}
