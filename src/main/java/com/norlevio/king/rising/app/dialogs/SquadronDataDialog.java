/*
 * Shows a squadron design read-only in the end-dialog layout. The header shows the design's type
 * and the icon is drawn for the player's empire id. One formatted string fills the text with nine
 * figures plus the abilities. Exit closes this dialog and, when given, the dialog that opened it.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.ImageMethods;

/**
 * Shows a squadron design's figures, read-only. The counterpart of CompanyDataDialog for ships;
 * type 2 is the fleet view. A given parent dialog is closed together with this one.
 */
public class SquadronDataDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final SquadronData data;
	/**
	 * May be null; when set, it is closed together with this dialog.
	 */
	private final Dialog parent;

	public SquadronDataDialog(Context context, int type, SquadronData data, Dialog parent) {
		super(context);
		this.context = context;
		this.data = data;
		this.parent = parent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only Exit or Back can close it, so the parent is always closed along with it.
		setCanceledOnTouchOutside(false);
		// The statements below read MainActivity.AppWorldMemory.empire, so it must be set before
		// showing. An empty abilities list shows text_none; otherwise ["A","B"] is joined as "A,
		// B".
		setContentView(R.layout.dialog_end);

		((TextView) findViewById(R.id.textHeader)).setText(data.type);
		((ImageView) findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getSquadronBitmap(MainActivity.AppWorldMemory.empire.getId(), data));
		((TextView) findViewById(R.id.text1)).setText(context.getString(R.string.dSquadron_text, data.ships, data.structureValue, data.combatValue,
				data.rangedValue, data.cargo, data.maxMove, data.moveReg, data.wages, data.buildTime,
				data.abilities.isEmpty() ? context.getString(R.string.text_none) : TextUtils.join(", ", data.abilities)));
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closing the parent first means the dialog that opened this one does not remain on
		// screen.
		if (parent != null)
			parent.dismiss();
		dismiss();
	}
}
